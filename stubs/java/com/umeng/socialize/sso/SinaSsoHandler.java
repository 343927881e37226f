/*
 * Stand-in for the Umeng social SDK: the Weibo SSO handler.
 */
package com.umeng.socialize.sso;

public class SinaSsoHandler extends UMSsoHandler {

    /** Request code of the Weibo sign-in activity. */
    public static final int REQUEST_CODE = 0x5151;

    public SinaSsoHandler() {
        super(REQUEST_CODE);
    }
}
