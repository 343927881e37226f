/*
 * Stand-in for the Umeng social SDK: an SSO handler, found again by the request code of its
 * sign-in activity.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {

    private final int requestCode;

    protected UMSsoHandler(int requestCode) {
        this.requestCode = requestCode;
    }

    public int getRequestCode() {
        return requestCode;
    }

    /**
     * Hands an activity result to the handler. The stand-in's sign-in completes inside
     * doOauthVerify, so there is never a pending result to finish here.
     */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
