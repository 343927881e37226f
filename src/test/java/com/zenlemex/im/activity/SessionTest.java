/*
 * Drives the session flow of MainActivity and SettingActivity against the stub server. A token
 * stored with saveToken is later read back, along with the uid and the login flag, from the
 * "config" shared preferences. main() builds MainActivity with a loginStatue extra. With
 * LOGIN_AUTO the saved token is checked against the server; LOGIN_SUCCESS serves as an already
 * logged-in home screen for the logout test. Each test waits with waitFor for the asynchronous
 * result before asserting.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;
import com.zenlemex.im.userinfo.UserBasicInfo;
import com.zenlemex.im.userinfo.UserInfoManager;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubserver.EmoStubServer;

/** Auto-login with a saved token, and logout from the settings. */
public class SessionTest extends EmoTestBase {

    private static MainActivity main(String loginStatue) {
        Intent intent = new Intent(app(), MainActivity.class).putExtra("loginStatue", loginStatue);
        // setup() runs the activity through its whole start-up, so the login handling tied to its
        // lifecycle has been triggered by the time this returns.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static SharedPreferences prefs() {
        // Mode 0 is Context.MODE_PRIVATE; "config" is the preference file holding the session keys
        // checked below.
        return app().getSharedPreferences("config", 0);
    }

    @Test
    public void validTokenShowsHomeWithTheUsersHead() throws Exception {
        String head = BASE + "/photos/t8_head.jpg";
        // Registration needs a verification code: send_code.php makes the stub server issue one,
        // and EmoStubServer.sentCode reads it back for the svc field.
        call("/u/send_code.php", null, "{\"ph\":\"18808004001\"}");
        String token = call("/u/register.php", null, "{\"ph\":\"18808004001\",\"pw\":\"pw8\",\"name\":\"t8_auto\",\"head\":\""
                + head + "\",\"svc\":\"" + EmoStubServer.sentCode("18808004001") + "\"}")
                .getAsJsonObject("data").get("token").getAsString();
        // Only the token is saved, with an empty uid, so the uid assertion below shows that
        // auto-login itself stores the server's user id.
        saveToken(token, "");
        MainActivity a = main(MainActivity.LOGIN_AUTO);
        waitFor(() -> a.findViewById(R.id.vp_main_pager) != null);

        assertNotNull(a.findViewById(R.id.vp_main_pager));
        assertFalse(a.isFinishing());
        UserBasicInfo user = UserInfoManager.getInstance().getUserBasicInfo();
        assertEquals("t8_auto", user.name);
        assertEquals(head, user.head);
        assertEquals(user.id, prefs().getString("uid", null));
        assertEquals(token, prefs().getString("X-Kata-Token", null));
    }

    @Test
    public void unknownTokenIsClearedAndTheGuideOpens() throws Exception {
        // A token the stub server never issued, saved with a uid so that auto-login has a complete
        // saved session to reject.
        saveToken("t8-unknown-token", "1");
        MainActivity a = main(MainActivity.LOGIN_AUTO);
        // The guide is started only after the server has answered, so the test waits for a queued
        // activity start instead of asserting at once.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(GuideActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertNull(prefs().getString("X-Kata-Token", null));
    }

    @Test
    public void logoutEndsTheSessionFinishesEveryScreenAndOpensTheGuide() throws Exception {
        String[] me = register("18808004002", "t8_bye");
        saveToken(me[0], me[1]);
        // The home screen is kept so the test can check that logging out from settings finishes it
        // too.
        MainActivity home = main(MainActivity.LOGIN_SUCCESS);
        Intent intent = new Intent(app(), SettingActivity.class).putExtra("name", "t8_bye").putExtra("header", "");
        SettingActivity a = Robolectric.buildActivity(SettingActivity.class, intent).setup().get();
        a.findViewById(R.id.ll_setting_logout).performClick();
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);

        assertEquals(GuideActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertTrue(home.isFinishing());
        assertNull(prefs().getString("X-Kata-Token", null));
        assertFalse(prefs().getBoolean("isLogined", true));
        // The server answers -3 to the old token, so logout ended the session on the server, not
        // only in the preferences.
        assertEquals(-3, call("/u/auto_login.php", me[0], "{}").get("errno").getAsInt());
    }
}
