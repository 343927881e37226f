/*
 * Turns an HTTP response into one of three callbacks: failure for transport-level errors, error
 * for server-reported or unreadable results, and success otherwise. The base class first builds T
 * from the body with Gson through parseResponse. onSuccess then inspects the raw JSON to choose
 * between success and error.
 */
package com.zenlemex.im.net;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.loopj.android.http.BaseJsonHttpResponseHandler;
import com.zenlemex.im.config.AppErrorNo;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对json进行解析封装成相应类型的数据
 *
 * @param <T> 原始数据类型
 */
public abstract class EmoJsonResponseHandler<T> extends
        BaseJsonHttpResponseHandler<T> {

    /**
     * Target type for Gson in parseResponse; it must match the shape of the response body.
     */
    private Class<T> clazz;

    public EmoJsonResponseHandler(Class<T> clazz) {

        this.clazz = clazz;
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, Throwable throwable,
                          String rawJsonData, T response) {
        failure(statusCode, throwable);
    }

    /**
     * @param statusCode
     * @param headers
     * @param rawJsonResponse string类型的原始数据
     */
    @Override
    public void onSuccess(int statusCode, Header[] headers,
                          String rawJsonResponse, T response) {
        // Routing by body: {"error":{"errno":3,"errmsg":"x","usermsg":"y"}} calls error with 3,
        // "x", "y"; {"errno":0} calls success; {"errno":5} calls error with null messages;
        // {"message":"ok"} calls success; anything else is an unknown error.
        if (statusCode == 200) {
            String errmsg = null;
            String usermsg = null;
            try {
                JSONObject jsonObject = new JSONObject(rawJsonResponse);
                int errno;
                if (jsonObject.has("error")) {
                    // If the error object lacks errno, errmsg or usermsg, the get call throws and
                    // the catch below reports an unknown error instead.
                    JSONObject error = jsonObject.getJSONObject("error");
                    //获得错误的标示,以及提示语句
                    errno = error.getInt("errno");
                    errmsg = error.getString("errmsg");
                    usermsg = error.getString("usermsg");
                    error(statusCode, errno, errmsg, usermsg);
                } else if (jsonObject.has("errno")) {
                    errno = jsonObject.getInt("errno");
                    if (errno == 0) {
                        success(statusCode, response, rawJsonResponse);
                    } else {
                        error(statusCode, errno, errmsg, usermsg);
                    }
                } else if (jsonObject.has("message") && !TextUtils.isEmpty(jsonObject.getString("message")) && TextUtils.equals(jsonObject.getString("message"), "ok")) {
                    success(statusCode, response, rawJsonResponse);
                } else {
                    error(statusCode, AppErrorNo.PublicError.peUnkonwnError, "unknown error", "未知错误");
                }
            } catch (JSONException e) {
                error(statusCode, AppErrorNo.PublicError.peUnkonwnError, "unknow error", "未知错误");
            }
        } else {
            //code not 200 ok
            error(statusCode, AppErrorNo.PublicError.peUnkonwnError, "unknown error", "未知错误");
        }
    }

    public abstract void success(int statusCode, T response,
                                 String rawJsonResponse);

    public abstract void error(int statusCode, int errno, String errmsg, String usermsg);

    public abstract void failure(int statusCode, Throwable e);

    @Override
    protected T parseResponse(String rawJsonData, boolean isFailure)
            throws Throwable {

        // A new Gson is made per response; its result is what arrives as response in onSuccess and
        // onFailure.
        return new Gson().fromJson(rawJsonData, clazz);
    }

}
