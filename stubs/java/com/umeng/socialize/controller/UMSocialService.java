/*
 * Stand-in for the Umeng social SDK's service: sign-in, the signed-in account's friends and sharing.
 * There is no network behind it: the account (uid and friends) is what the host set with
 * setUid/setFriends. Every call reports onStart at once and its completion on the main thread.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.ArrayList;
import java.util.List;

public class UMSocialService {

    /** Status code of a completed call. */
    public static final int STATUS_OK = 200;

    private static String sUid = "0";
    private static List<UMFriend> sFriends = new ArrayList<UMFriend>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final SocializeConfig config = new SocializeConfig();
    private String shareContent;

    UMSocialService() {
    }

    /** Host/test side: the uid the next sign-in reports. */
    public static void setUid(String uid) {
        sUid = uid;
    }

    /** Host/test side: the friends of the signed-in account. */
    public static void setFriends(List<UMFriend> friends) {
        sFriends = new ArrayList<UMFriend>(friends);
    }

    public SocializeConfig getConfig() {
        return config;
    }

    /** Signs in: onStart, then onComplete with a Bundle holding "uid". */
    public void doOauthVerify(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.UMAuthListener listener) {
        listener.onStart(platform);
        final Bundle bundle = new Bundle();
        bundle.putString("uid", sUid);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(bundle, platform);
            }
        });
    }

    /** onStart, then onComplete(200, a copy of the friends the host set). */
    public void getFriends(Context context, final SocializeListeners.FetchFriendsListener listener,
            SHARE_MEDIA platform) {
        listener.onStart();
        final List<UMFriend> friends = new ArrayList<UMFriend>(sFriends);
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(STATUS_OK, friends);
            }
        });
    }

    public void setShareContent(String content) {
        shareContent = content;
    }

    public String getShareContent() {
        return shareContent;
    }

    /** Shares the content set before: onStart, then onComplete(platform, 200). */
    public void postShare(Context context, final SHARE_MEDIA platform,
            final SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.onComplete(platform, STATUS_OK);
            }
        });
    }
}
