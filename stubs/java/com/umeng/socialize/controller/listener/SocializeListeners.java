/*
 * Stand-in for the Umeng social SDK: the listeners of sign-in, friend fetch and share.
 */
package com.umeng.socialize.controller.listener;

import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.exception.SocializeException;

import java.util.List;

public class SocializeListeners {

    public interface UMAuthListener {
        void onStart(SHARE_MEDIA platform);

        void onError(SocializeException e, SHARE_MEDIA platform);

        void onComplete(Bundle value, SHARE_MEDIA platform);

        void onCancel(SHARE_MEDIA platform);
    }

    public interface FetchFriendsListener {
        void onStart();

        void onComplete(int status, List<UMFriend> friends);
    }

    public interface SnsPostListener {
        void onStart();

        /** eCode 200 means the share succeeded. */
        void onComplete(SHARE_MEDIA platform, int eCode);
    }
}
