/*
 * Callbacks for a request's outcome, each given its URL and body.
 */
package com.zenlemex.im.net;

public interface IEmoHttpListener {
    public void onSuccess(String url, String body, String response);

    public void onFailed(String url, String body, int code, String response);

}
