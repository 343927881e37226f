/*
 * Makes real HTTP calls through EmoHttpRestClient with EmoJsonResponseHandler, and through the
 * Retrofit API from RetrofitProvider. Probe subclasses the handler and records which of success,
 * error or failure fired, with its arguments; the post helpers send through the shared client and
 * poll until a callback has fired. A second HttpServer, started on demand by startOdd on a free
 * local port and stopped after each test, gives answers that lead to the error and failure paths.
 * Got does the same job for Retrofit callbacks. The saved token lives in the "config" preferences
 * under X-Kata-Token, so tests set or remove it before the calls whose outcome depends on it.
 */
package com.zenlemex.im.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.ContextWrapper;

import com.google.gson.JsonObject;
import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;
import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.retrofit.EmoJsonBody;
import com.zenlemex.im.retrofit.RetrofitProvider;
import com.zenlemex.im.struct.NormalBean;
import com.zenlemex.im.struct.SingleFeed;
import com.zenlemex.im.struct.UpYunBean;

import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/** The loopj helper with its JSON handler, and the Retrofit API, against the stub server. */
public class HttpHelpersTest extends EmoTestBase {
    /**
     * The client is a shared singleton, so its pool and settings carry over from one test to the
     * next.
     */
    private final EmoHttpRestClient client = EmoHttpRestClient.getInstance();
    /** Answers the stub server never gives. */
    private HttpServer odd;

    /** Records which callback an answer reached. */
    static class Probe<T> extends EmoJsonResponseHandler<T> {
        /**
         * got stays null until a callback fires, which is what await polls for; only the fields
         * that callback writes are set.
         */
        String got;
        int status;
        int errno;
        String usermsg;
        T response;

        /**
         * clazz goes to the handler, which hands success a response already of that type.
         */
        Probe(Class<T> clazz) {
            super(clazz);
        }

        @Override
        public void success(int statusCode, T response, String raw) {
            got = "success";
            status = statusCode;
            this.response = response;
        }

        @Override
        public void error(int statusCode, int errno, String errmsg, String usermsg) {
            got = "error";
            status = statusCode;
            this.errno = errno;
            this.usermsg = usermsg;
        }

        @Override
        public void failure(int statusCode, Throwable e) {
            got = "failure";
            status = statusCode;
        }
    }

    /**
     * Returns the same probe, so a call and its wait can be written inline.
     */
    private <T> Probe<T> await(Probe<T> p) throws InterruptedException {
        waitFor(() -> p.got != null);
        return p;
    }

    /**
     * Sends a JSON string as the body.
     */
    private <T> Probe<T> post(String url, String json, Class<T> clazz) throws InterruptedException {
        Probe<T> p = new Probe<T>(clazz);
        client.post(app(), url, json, p);
        return await(p);
    }

    /**
     * Sends RequestParams, as form fields or multipart, or as JSON when the streamer is on.
     */
    private <T> Probe<T> post(String url, RequestParams params, Class<T> clazz) throws InterruptedException {
        Probe<T> p = new Probe<T>(clazz);
        client.post(app(), url, params, p);
        return await(p);
    }

    @After
    public void stopOdd() {
        // odd is set only by tests that call startOdd, so the other tests skip the stop; stop(0)
        // closes without waiting for open exchanges.
        if (odd != null) {
            odd.stop(0);
        }
    }

    private String startOdd() throws IOException {
        // Port 0 lets the system choose a free port, which is read back through getAddress.
        odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The four contexts give errno -7, a body that is not JSON, status 201 with errno 0, and a
        // code/message body with code 500.
        odd.createContext("/errno", ex -> answer(ex, 200, "{\"errno\":-7}"));
        odd.createContext("/bad", ex -> answer(ex, 200, "<html>oops"));
        odd.createContext("/created", ex -> answer(ex, 201, "{\"errno\":0}"));
        odd.createContext("/unknown", ex -> answer(ex, 200, "{\"code\":500,\"message\":\"fail\"}"));
        odd.start();
        // Returns the base URL that the tests add paths to.
        return "http://127.0.0.1:" + odd.getAddress().getPort();
    }

    @Test
    public void jsonPostSendsTheTokenOnlyWhenSaved() throws Exception {
        String[] user = register("13912100001", "hh_a");
        Map<String, String> body = new HashMap<String, String>();
        body.put("ph", "13912100001");
        body.put("pw", "secret");
        // bodyJson turns the map into the JSON string body that the login call sends.
        Probe<JsonObject> login = post(AppConfig.ServiceUrl.strLogin, EmoHttpRestClient.bodyJson(body), JsonObject.class);
        assertEquals("success", login.got);
        assertEquals(user[1], login.response.getAsJsonObject("data").getAsJsonObject("user_basic").get("id").getAsString());

        // Without a token the server's error object reaches error() with its user message.
        Probe<JsonObject> anonymous = post(AppConfig.ServiceUrl.strAutoLogin, "{}", JsonObject.class);
        assertEquals("error", anonymous.got);
        assertEquals(-3, anonymous.errno);
        assertEquals("登录已失效，请重新登录", anonymous.usermsg);

        // Saves the token from the login answer, and the next call sends it.
        saveToken(login.response.getAsJsonObject("data").get("token").getAsString(), user[1]);
        Probe<JsonObject> me = post(AppConfig.ServiceUrl.strAutoLogin, "{}", JsonObject.class);
        assertEquals("success", me.got);
        assertEquals("hh_a", me.response.getAsJsonObject("data").getAsJsonObject("user_basic").get("name").getAsString());

        // A removed token is no longer sent.
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit().remove("X-Kata-Token").commit();
        // Once the key is removed the same call fails with -3 again, so the token is read from the
        // preferences each time a request is sent.
        assertEquals(-3, post(AppConfig.ServiceUrl.strAutoLogin, "{}", JsonObject.class).errno);
    }

    @Test
    public void paramsPostGetsAnUploadSlotAndUploads() throws Exception {
        String[] user = register("13912100002", "hh_b");
        saveToken(user[0], user[1]);
        RequestParams params = new RequestParams();
        // setUseJsonStreamer makes loopj send the params as a JSON body in place of form fields.
        params.setUseJsonStreamer(true);
        Probe<UpYunBean> slot = post(AppConfig.ServiceUrl.strGetImageParam, params, UpYunBean.class);
        assertEquals("success", slot.got);
        assertEquals(0, slot.response.errno);

        // The photo store answers {"code":200,"message":"ok"}: a success.
        RequestParams upload = new RequestParams();
        // A three-byte stream named a.jpg goes as a multipart file part, together with the slot's
        // policy and signature.
        upload.put("file", new ByteArrayInputStream(new byte[]{1, 2, 3}), "a.jpg");
        upload.put("policy", slot.response.data.policy);
        upload.put("signature", slot.response.data.signature);
        assertEquals("success", post(slot.response.data.upload_url, upload, NormalBean.class).got);

        // A bad slot answers HTTP 403: a failure.
        upload.put("signature", "bad");
        // The same upload is sent again with only the signature replaced.
        Probe<NormalBean> refused = post(slot.response.data.upload_url, upload, NormalBean.class);
        assertEquals("failure", refused.got);
        // HTTP 403 goes to failure, not to error, so the status code is all the probe holds.
        assertEquals(403, refused.status);
    }

    @Test
    public void oddAnswersReachTheirCallbacks() throws Exception {
        String base = startOdd();
        // HTTP 200 with errno -7 reaches error with that errno; the body has no user message, so
        // usermsg stays null.
        Probe<NormalBean> errno = post(base + "/errno", "{}", NormalBean.class);
        assertEquals("error", errno.got);
        assertEquals(-7, errno.errno);
        assertNull(errno.usermsg);

        // A body that is not JSON reaches failure even though the status is 200.
        Probe<NormalBean> bad = post(base + "/bad", "{}", NormalBean.class);
        assertEquals("failure", bad.got);
        assertEquals(200, bad.status);

        // Status 201 does not count as success even with errno 0; the handler reports it through
        // error with errno -4.
        Probe<NormalBean> created = post(base + "/created", "{}", NormalBean.class);
        assertEquals("error", created.got);
        assertEquals(201, created.status);
        assertEquals(-4, created.errno);

        // Neither error, errno nor message "ok": an error all the same.
        Probe<NormalBean> unknown = post(base + "/unknown", "{}", NormalBean.class);
        assertEquals("error", unknown.got);
        // The code/message answer is reported with errno -4, the same value as the 201 case.
        assertEquals(-4, unknown.errno);
    }

    @Test
    public void cancelByContextDropsOnlyThatContextsAnswers() throws Exception {
        String base = startOdd();
        CountDownLatch arrived = new CountDownLatch(1);
        CountDownLatch release = new CountDownLatch(1);
        // /slow signals that the request arrived, then holds its answer until release opens or 10
        // seconds pass.
        odd.createContext("/slow", ex -> {
            arrived.countDown();
            try {
                release.await(10, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                // Keeps the interrupt flag set and still sends the answer.
                Thread.currentThread().interrupt();
            }
            answer(ex, 200, "{\"errno\":0}");
        });
        // The ContextWrapper is a separate context object, so cancelling by it matches only the
        // requests posted with it.
        Context closing = new ContextWrapper(app());
        Probe<NormalBean> dropped = new Probe<NormalBean>(NormalBean.class);
        client.post(closing, base + "/slow", "{}", dropped);
        // Waits until the request has reached the server, so the cancel hits a request in flight
        // and not one still unsent.
        assertTrue(arrived.await(10, TimeUnit.SECONDS));
        // From a worker thread loopj cancels at once (from the main thread it hands that to its pool).
        Thread canceller = new Thread(() -> client.cancleByContext(closing, true));
        canceller.start();
        // join makes sure the cancel has finished before the slow answer is released.
        canceller.join();
        release.countDown();

        Probe<NormalBean> other = new Probe<NormalBean>(NormalBean.class);
        // A request under a different context must still reach its callback.
        client.post(new ContextWrapper(app()), base + "/errno", "{}", other);
        assertEquals("error", await(other).got);
        // This is checked after other's answer has come, and the cancelled request has still
        // reached no callback.
        assertNull(dropped.got);
    }

    /** Records the Retrofit answer. */
    static class Got<T> implements Callback<T> {
        /**
         * value stays null until success, which await polls for.
         */
        T value;

        @Override
        public void success(T t, Response response) {
            value = t;
        }

        @Override
        public void failure(RetrofitError error) {
            // Throws the RetrofitError on the callback thread; value stays null, so await keeps
            // polling.
            throw error;
        }
    }

    /**
     * The Retrofit counterpart of await: polls until success has stored a value and returns it.
     */
    private <T> T await(Got<T> got) throws InterruptedException {
        waitFor(() -> got.value != null);
        return got.value;
    }

    @Test
    public void retrofitApiIsAnsweredWithTheSavedToken() throws Exception {
        String[] user = register("13912100003", "hh_c");
        // call publishes with the token user[0] and returns the answer as a JsonObject, whose
        // data.id is the new post's id.
        String fid = call("/f/publish.php", user[0], "{\"image_url\":\"http://127.0.0.1/p.jpg\",\"content\":\"hh\"}")
                .getAsJsonObject("data").get("id").getAsString();

        Got<SingleFeed> anonymous = new Got<SingleFeed>();
        RetrofitProvider.getAPI().getSingleFeed(new EmoJsonBody(fid), anonymous);
        // No token is saved yet, so the server's -3 comes inside an HTTP answer that reaches
        // success, since failure would have thrown.
        assertEquals(-3, await(anonymous).errno);

        saveToken(user[0], user[1]);
        Got<SingleFeed> feed = new Got<SingleFeed>();
        RetrofitProvider.getAPI().getSingleFeed(new EmoJsonBody(fid), feed);
        // After saveToken the same request succeeds and returns the post with its author.
        assertEquals(0, await(feed).errno);
        assertEquals(fid, feed.value.data.id);
        assertEquals("hh_c", feed.value.data.user.name);

        Got<UpYunBean> slot = new Got<UpYunBean>();
        RetrofitProvider.getAPI().getUpYunParams(new EmoJsonBody(), slot);
        assertEquals(0, await(slot).errno);
        // The upload URL points back to the service's base URL.
        assertTrue(slot.value.data.upload_url.startsWith(AppConfig.ServiceUrl.baseUrl));
    }
}
