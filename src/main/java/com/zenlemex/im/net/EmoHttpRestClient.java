/*
 * Wraps one shared AsyncHttpClient behind a lazily built singleton and posts either JSON strings
 * or form parameters through it. Before each post, the token stored under "X-Kata-Token" in the
 * "config" preferences is added as a header or, when empty, removed. Because headers live on the
 * shared client, that state carries over between calls. Requests started with a Context can later
 * be cancelled together through that same Context.
 */
package com.zenlemex.im.net;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.json.JSONObject;

public class EmoHttpRestClient {
    private static final String CONTENT_TYPE = "application/json; charset=UTF-8";
    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile EmoHttpRestClient instance;
    private AsyncHttpClient client;

    private EmoHttpRestClient() {
        client = new AsyncHttpClient();
    }

    public static EmoHttpRestClient getInstance() {
        if (instance == null) {
            synchronized (EmoHttpRestClient.class) {
                if (instance == null) {
                    instance = new EmoHttpRestClient();
                }
            }
        }
        return instance;
    }

    public AsyncHttpClient getClient() {
        return client;
    }

    /**
     * Copies each entry into a flat JSON object of strings, e.g. {a=1} becomes {"a":"1"}; if an
     * exception is thrown, copying stops and the entries already copied are returned.
     */
    public static String bodyJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        try {
            for (Map.Entry<String, String> entry : map.entrySet()) {
                jsonObject.put(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {

        }
        return jsonObject.toString();
    }

    public void post(Context context, String url, String jsonBody, AsyncHttpResponseHandler handler) {
        // config 可以换作context.getPackageName()
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String token = sp.getString("X-Kata-Token", null);
        // The header is reset on every post because it stays on the shared client; without the
        // removal, a token from an earlier call would still be sent.
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("X-Kata-Token", token);
        } else {
            client.removeHeader("X-Kata-Token");
        }
        StringEntity entity = null;
        try {
            entity = new StringEntity(jsonBody, "UTF-8");
        } catch (Exception e) {

        }
        // The context passed here is the one cancleByContext later uses to cancel this request.
        client.post(context, url, entity, CONTENT_TYPE, handler);
    }

    public void post(Context context, String url, RequestParams params, AsyncHttpResponseHandler handler) {
        // config 可以换作context.getPackageName()
        SharedPreferences sp = context.getSharedPreferences("config", Context.MODE_PRIVATE);
        String token = sp.getString("X-Kata-Token", null);
        if (!TextUtils.isEmpty(token)) {
            client.addHeader("X-Kata-Token", token);
        } else {
            client.removeHeader("X-Kata-Token");
        }
        client.post(context, url, params, handler);
    }

    public void cancleByContext(Context context, boolean mayInterruptIfRunning) {
        if (context == null) {
            Log.w("EasouNewsRestClient", "context must not be null!");
            return;
        }
        client.cancelRequests(context, mayInterruptIfRunning);
    }
}
