package com.zenlemex.im.net;

import java.util.Map;

/**
 * One JSON POST for EmoHttpClient: where to send it, its headers and body, and who gets the answer.
 */
public class EmoRequest {
    public String url;
    /** Extra headers; entries with a null value are not sent. */
    public Map<String, String> headers;
    /** The JSON body. */
    public String body;
    public IEmoHttpListener mListener;
    public Object tag;
    /** A cancelled request gets no answer. */
    public boolean isCancelled;

    public EmoRequest() {
    }
}
