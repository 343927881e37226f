package com.zenlemex.im.net;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.zenlemex.im.volley.EmoVolley;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends EmoRequests through the Volley queue of EmoVolley. Volley delivers on the main thread,
 * so the listeners are called there.
 */
public class EmoHttpClient {
    private static final String CONTENT_TYPE = "application/json; charset=utf-8";
    private static EmoHttpClient instance;

    private EmoHttpClient() {
    }

    public static synchronized EmoHttpClient getInstance() {
        if (instance == null) {
            instance = new EmoHttpClient();
        }
        return instance;
    }

    /**
     * POSTs the request's body with its headers. 2xx answers go to onSuccess, anything else to
     * onFailed with the HTTP status (-1 when there is none).
     */
    public void doPost(final EmoRequest request) {
        EmoVolley.getRequestQueue().add(new JsonStringRequest(request));
    }

    private static class JsonStringRequest extends StringRequest {
        private final EmoRequest request;

        JsonStringRequest(final EmoRequest request) {
            super(Request.Method.POST, request.url, new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    request.mListener.onSuccess(request.url, request.body, response);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    int code = -1;
                    String response = null;
                    NetworkResponse nr = error.networkResponse;
                    if (nr != null) {
                        code = nr.statusCode;
                        if (nr.data != null) {
                            try {
                                response = new String(nr.data, "UTF-8");
                            } catch (UnsupportedEncodingException e) {
                                response = new String(nr.data);
                            }
                        }
                    }
                    request.mListener.onFailed(request.url, request.body, code, response);
                }
            });
            this.request = request;
            setShouldCache(false);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>();
            if (request.headers != null) {
                for (Map.Entry<String, String> entry : request.headers.entrySet()) {
                    if (entry.getValue() != null) {
                        headers.put(entry.getKey(), entry.getValue());
                    }
                }
            }
            return headers;
        }

        @Override
        public String getBodyContentType() {
            return CONTENT_TYPE;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (request.body == null) {
                return null;
            }
            try {
                return request.body.getBytes("UTF-8");
            } catch (UnsupportedEncodingException e) {
                return null;
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            String parsed;
            try {
                parsed = new String(response.data, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                parsed = new String(response.data);
            }
            return Response.success(parsed, HttpHeaderParser.parseCacheHeaders(response));
        }

        /** Volley delivers nothing for a cancelled request. */
        @Override
        public boolean isCanceled() {
            return request.isCancelled || super.isCanceled();
        }
    }
}
