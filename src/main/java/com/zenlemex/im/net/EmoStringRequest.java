/*
 * Builds a string-bodied request by filling inherited fields with a URL, a body and a result
 * listener, plus optionally a cancelled flag or extra headers. Every constructor except the
 * no-argument one sets tag to null.
 */
package com.zenlemex.im.net;

import java.util.Map;

public class EmoStringRequest extends EmoRequest {

    public EmoStringRequest() {
        super();
    }

    public EmoStringRequest(String url, String body, IEmoHttpListener mListener) {
        super();
        this.url = url;
        this.body = body;
        this.mListener = mListener;
        this.tag = null;
    }

    public EmoStringRequest(String url, String body, IEmoHttpListener mListener, boolean isCancelled) {
        super();
        this.url = url;
        this.body = body;
        this.mListener = mListener;
        this.isCancelled = isCancelled;
        this.tag = null;
    }

    public EmoStringRequest(String url, Map<String, String> headers, String body, IEmoHttpListener mListener) {
        super();
        this.url = url;
        this.headers = headers;
        this.body = body;
        this.mListener = mListener;
        this.tag = null;
    }
}
