package com.zenlemex.im;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.zenlemex.im.config.AppConfig;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import stubserver.EmoStubServer;

/**
 * Every app test runs on one Robolectric configuration (Fast2Blur's native library binds to one
 * class loader) against the stub server, started once per JVM before any app class reads
 * emo.server.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35)
public abstract class EmoTestBase {
    protected static final String BASE;

    static {
        BASE = "http://127.0.0.1:" + EmoStubServer.start(0);
        System.setProperty("emo.server", BASE);
    }

    /** ServiceUrl fields that redirect changed, with their own values. */
    private final Map<String, String> redirected = new HashMap<String, String>();
    private HttpServer odd;

    /**
     * Points the AppConfig.ServiceUrl field at a local server answering every call with status and
     * body, answers the stub server never gives. The field is put back after the test.
     */
    protected void redirect(String field, int status, String body) throws Exception {
        if (odd == null) {
            odd = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            odd.start();
        }
        odd.createContext("/" + field, ex -> answer(ex, status, body));
        java.lang.reflect.Field url = AppConfig.ServiceUrl.class.getField(field);
        redirected.putIfAbsent(field, (String) url.get(null));
        url.set(null, "http://127.0.0.1:" + odd.getAddress().getPort() + "/" + field);
    }

    protected static void answer(HttpExchange ex, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    @After
    public void putBackRedirected() throws Exception {
        for (Map.Entry<String, String> e : redirected.entrySet()) {
            AppConfig.ServiceUrl.class.getField(e.getKey()).set(null, e.getValue());
        }
        if (odd != null) {
            odd.stop(0);
        }
    }

    protected static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Posts a JSON body straight to the stub server, as another device would. */
    protected static JsonObject call(String path, String token, String json) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        if (token != null) {
            c.setRequestProperty("X-Kata-Token", token);
        }
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    /** Registers a user through the server's SMS flow; returns its {token, uid}. */
    protected static String[] register(String phone, String name) throws Exception {
        call("/u/send_code.php", null, "{\"ph\":\"" + phone + "\"}");
        JsonObject data = call("/u/register.php", null, "{\"ph\":\"" + phone + "\",\"pw\":\"secret\",\"name\":\"" + name
                + "\",\"head\":\"\",\"svc\":\"" + EmoStubServer.sentCode(phone) + "\"}").getAsJsonObject("data");
        return new String[]{data.get("token").getAsString(), data.getAsJsonObject("user_basic").get("id").getAsString()};
    }

    /** Publishes a feed of a placeholder photo, a repost when more names a repost_id; more adds JSON fields. Returns its id. */
    protected static String publish(String token, String content, String more) throws Exception {
        return call(more.contains("\"repost_id\"") ? "/f/repost.php" : "/f/publish.php", token, "{\"image_url\":\"" + BASE
                + "/none.jpg\",\"direction\":\"0\",\"content\":\"" + content + "\"" + more + "}")
                .getAsJsonObject("data").get("id").getAsString();
    }

    /** The location field of a feed, for publish's more. */
    protected static String location(String latlng, String area) {
        return ",\"location\":{\"latlng\":\"" + latlng + "\",\"area\":\"" + area + "\"}";
    }

    /** Follows (on 1) or stops following (on 0) uid; returns the server's relation after it. */
    protected static int follow(String token, String uid, int on) throws Exception {
        return call("/u/follow.php", token, "{\"uid\":\"" + uid + "\",\"is_follow\":\"" + on + "\"}")
                .getAsJsonObject("data").get("relation").getAsInt();
    }

    protected static void like(String token, String fid) throws Exception {
        call("/f/like.php", token, "{\"fid\":\"" + fid + "\",\"is_like\":\"true\"}");
    }

    /** The server's relation of the token's user to uid (2 = follows). */
    protected static int relation(String token, String uid) {
        try {
            return call("/u/personal_feed.php", token, "{\"uid\":\"" + uid + "\",\"last_fid\":\"0\"}")
                    .getAsJsonObject("data").get("relation").getAsInt();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected static void saveToken(String token, String uid) {
        app().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString("X-Kata-Token", token).putString("uid", uid).putBoolean("isLogined", true).commit();
    }

    /** Lets the HTTP clients answer: runs the main looper until cond holds or 10 s pass. */
    protected static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (cond.getAsBoolean() || System.currentTimeMillis() > end) {
                return;
            }
            Thread.sleep(20);
        }
    }

    protected static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
