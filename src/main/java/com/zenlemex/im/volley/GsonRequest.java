/*
 * Sends a request whose body is the ParamsList turned into a JSON object, adds the token saved in
 * the "config" preferences as a header, and parses the UTF-8 answer with Gson into the given
 * class. Volley calls getHeaders, getBodyContentType and getBody when it sends, and
 * parseNetworkResponse on its network thread when the answer arrives. After that, deliverResponse
 * hands the parsed object to the listener, while parse failures go to the error listener instead.
 */
package com.zenlemex.im.volley;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenlemex.im.config.EmoApplication;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * POSTs its params as one JSON object, with the saved token header, and parses the answer with
 * Gson into T.
 */
public class GsonRequest<T> extends Request<T> {
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private final Gson gson = new Gson();
    private final ParamsList params;
    private final Class<T> clazz;
    private final Response.Listener<T> listener;

    public GsonRequest(int method, String url, ParamsList params, Class<T> clazz,
                       Response.Listener<T> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.params = params;
        this.clazz = clazz;
        this.listener = listener;
        // Each request goes to the network; no cached answer is reused.
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<String, String>();
        String token = EmoApplication.getInstance().getSharedPreferences("config", Context.MODE_PRIVATE)
                .getString("X-Kata-Token", null);
        // A missing or empty token leaves the header out entirely.
        if (!TextUtils.isEmpty(token)) {
            headers.put("X-Kata-Token", token);
        }
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return CONTENT_TYPE;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        JSONObject json = new JSONObject();
        try {
            for (ParamsList.Params p : params) {
                // Every value is sent as a JSON string, and a repeated key keeps its last value:
                // ("uid","7") then ("uid","8") gives {"uid":"8"}.
                json.put(p.key, p.value);
            }
            return json.toString().getBytes("UTF-8");
        } catch (JSONException e) {
            return null;
        } catch (UnsupportedEncodingException e) {
            return null;
        }
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            // The body is read as UTF-8 whatever charset the response headers name.
            String json = new String(response.data, "UTF-8");
            return Response.success(gson.fromJson(json, clazz), HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            // Malformed JSON becomes a ParseError, so the error listener gets it rather than
            // listener.
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected void deliverResponse(T response) {
        listener.onResponse(response);
    }
}
