/*
 * Runnable that keeps a context and a string parameter in protected fields for subclasses; its own
 * run body is empty.
 */
package com.zenlemex.im.runnable;

import android.content.Context;

public class RequestFeedDataRunnable implements Runnable {
    protected Context context;
    protected String param;

    public RequestFeedDataRunnable(Context context, String param) {
        this.context = context;
        this.param = param;
    }

    @Override
    public void run() {

    }
}
