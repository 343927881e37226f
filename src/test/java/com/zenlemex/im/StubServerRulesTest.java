/*
 * Talks to the stub server directly through call, with no screen involved, to pin the answers the
 * UI tests rely on. The first test covers registration against the code from send_code and the
 * token checks of auto_login before and after logout. The second traces the relation value after
 * each follow and unfollow. Each test registers its own phone numbers so that users do not clash
 * on the shared server.
 */
package com.zenlemex.im;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonObject;

import org.junit.Test;

import stubserver.EmoStubServer;

/** The stub server's own rules the jobs rest on: token check, SMS code check, relation after follow. */
public class StubServerRulesTest extends EmoTestBase {

    /**
     * Reads only the top-level errno; on failure the server also repeats it inside "error",
     * together with a usermsg.
     */
    private static int errno(JsonObject answer) {
        return answer.get("errno").getAsInt();
    }

    @Test
    public void smsCodeAndTokenAreChecked() throws Exception {
        String phone = "13912000001";
        call("/u/send_code.php", null, "{\"ph\":\"" + phone + "\"}");
        JsonObject wrong = call("/u/register.php", null,
                "{\"ph\":\"" + phone + "\",\"pw\":\"pw\",\"name\":\"srt_a\",\"svc\":\"wrong\"}");
        assertEquals(-6, errno(wrong));
        assertEquals(-6, wrong.getAsJsonObject("error").get("errno").getAsInt());
        assertEquals("验证码错误", wrong.getAsJsonObject("error").get("usermsg").getAsString());
        // Leaving out svc gives -5, which differs from the -6 for a wrong code.
        assertEquals(-5, errno(call("/u/register.php", null, "{\"ph\":\"" + phone + "\",\"pw\":\"pw\",\"name\":\"srt_a\"}")));

        JsonObject ok = call("/u/register.php", null, "{\"ph\":\"" + phone + "\",\"pw\":\"pw\",\"name\":\"srt_a\",\"svc\":\""
                + EmoStubServer.sentCode(phone) + "\"}");
        String token = ok.getAsJsonObject("data").get("token").getAsString();

        // Both a missing token and an unknown one give -3.
        assertEquals(-3, errno(call("/u/auto_login.php", null, "{}")));
        assertEquals(-3, errno(call("/u/auto_login.php", "nosuchtoken", "{}")));
        JsonObject me = call("/u/auto_login.php", token, "{}");
        assertEquals("srt_a", me.getAsJsonObject("data").getAsJsonObject("user_basic").get("name").getAsString());
        assertEquals(0, errno(call("/u/logout.php", token, "{}")));
        JsonObject after = call("/u/auto_login.php", token, "{}");
        // After logout the same token is refused with -3, at the top level and inside "error".
        assertEquals(-3, errno(after));
        assertEquals(-3, after.getAsJsonObject("error").get("errno").getAsInt());
    }

    @Test
    public void relationFollowsTheFollows() throws Exception {
        String[] a = register("13912000002", "srt_b");
        String[] b = register("13912000003", "srt_c");
        assertEquals(0, relation(a[0], b[1]));
        assertEquals(2, follow(a[0], b[1], 1));
        assertEquals(1, relation(b[0], a[1]));
        assertEquals(3, follow(b[0], a[1], 1));
        assertEquals(3, relation(a[0], b[1]));
        assertEquals(1, follow(a[0], b[1], 0));
        assertEquals(2, relation(b[0], a[1]));
    }
}
