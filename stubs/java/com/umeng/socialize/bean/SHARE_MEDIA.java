/*
 * Stand-in for the Umeng social SDK: the platforms the app signs in to or shares to.
 */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, WEIXIN, WEIXIN_CIRCLE, QZONE
}
