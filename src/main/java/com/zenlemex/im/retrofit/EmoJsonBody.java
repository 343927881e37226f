package com.zenlemex.im.retrofit;

/**
 * JSON body of the Retrofit calls: {} for getUpYunParams, {"fid": ...} for getSingleFeed.
 * Gson leaves out a null fid.
 */
public class EmoJsonBody {
    public String fid;

    public EmoJsonBody() {
    }

    public EmoJsonBody(String fid) {
        this.fid = fid;
    }
}
