/*
 * Authorises Sina Weibo through the social SDK, fetches the user's Weibo friends, sends them to
 * the app's server and lists the Recommend reply with RecommendAdapter. onCreate registers a
 * SinaSsoHandler and starts getWeiboFriends. When authorisation completes, getFriends runs, each
 * UMFriend is copied into a SinaFriend, and getEmoFriends posts that list as JSON.
 * onActivityResult passes results back to the registered SSO handler. The loading dialog appears
 * when the friend fetch starts and is dismissed in each server callback.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.RecommendAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.LoadingDialog;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.Recommend;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.google.gson.Gson;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.UMFriend;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MyFriendsActivity extends BaseActivity {
    /**
     * Values named by the FriendType annotation below.
     */
    public static final int PHONE_FRIENDS = 0;
    public static final int WEIBO_FRIENDS = 1;

    private TextView tvTitle;
    private ImageView ivBack;

    private ListView lvFriends;
    /**
     * Made visible only when the server returns a non-null, empty list.
     */
    private View emptyView;

    private int friendType;
    private LoadingDialog loadingDialog;
    /**
     * One service instance is used for authorisation, for the friend fetch and, in
     * onActivityResult, for finding the SSO handler by request code.
     */
    private UMSocialService mController = UMServiceFactory
            .getUMSocialService("com.zenlemex.im");

    private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_friends);

        ivBack = (ImageView) findViewById(R.id.iv_addfriend_back);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        lvFriends = (ListView) findViewById(R.id.lv_friends);
        emptyView = findViewById(R.id.empty_view);

        // Must be registered before doOauthVerify runs, so the SSO flow and onActivityResult can
        // find the handler.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());

        loadingDialog = new LoadingDialog(this);
        getWeiboFriends();
    }

    /**
     * The onStart, onError and onCancel callbacks are empty. A failed or cancelled authorisation
     * leaves the list unfilled, and the loading dialog never appears because only the friend fetch
     * shows it.
     */
    private void getWeiboFriends() {

        mController.doOauthVerify(this, SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {
            @Override
            public void onStart(SHARE_MEDIA arg0) {

            }

            @Override
            public void onError(SocializeException arg0, SHARE_MEDIA arg1) {

            }

            @Override
            public void onComplete(Bundle bundle, SHARE_MEDIA p) {
                mController.getFriends(MyFriendsActivity.this,
                        new SocializeListeners.FetchFriendsListener() {

                            @Override
                            public void onStart() {
                                // Dismissed only by the getEmoFriends callbacks once the server
                                // replies.
                                loadingDialog.show();
                            }

                            @Override
                            public void onComplete(int arg0,
                                    List<UMFriend> friends) {
                                // Copies each friend into a SinaFriend so that Gson writes head,
                                // name and weibo_id keys. An empty friend list is still posted.
                                ArrayList<SinaFriend> sinaFriends = new ArrayList<SinaFriend>();
                                for (UMFriend friend : friends) {
                                    SinaFriend sinaFriend = new SinaFriend();
                                    sinaFriend.name = friend.getName();
                                    sinaFriend.weibo_id = friend.getUsid();
                                    sinaFriend.head = friend.getIcon();
                                    sinaFriends.add(sinaFriend);
                                }
                                getEmoFriends(sinaFriends);
                            }
                        }, SHARE_MEDIA.SINA);
            }

            @Override
            public void onCancel(SHARE_MEDIA arg0) {

            }
        });
    }

    private void getEmoFriends(ArrayList<SinaFriend> sinaFriends) {
        Map<String, String> params = new HashMap<String, String>();
        // The "list" value is itself a JSON string holding an array of objects with head, name and
        // weibo_id keys, and bodyJson wraps the map as the request body.
        params.put("list", new Gson().toJson(sinaFriends));
        client.post(this, AppConfig.ServiceUrl.strWeiboFriendList,
                EmoHttpRestClient.bodyJson(params),
                new EmoJsonResponseHandler<Recommend>(Recommend.class) {

                    @Override
                    public void failure(int code, Throwable e) {
                        loadingDialog.dismiss();
                        UIUtils.showShortToast("获取微博好用失败");
                    }

                    @Override
                    public void success(int code, Recommend response, String result) {
                        loadingDialog.dismiss();
                        // The adapter is set before the empty check. A null list hides the empty
                        // view, and an empty non-null list shows it.
                        lvFriends.setAdapter(new RecommendAdapter(
                                MyFriendsActivity.this, response));
                        if (response.data.list != null && response.data.list.isEmpty()) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void error(int statusCode, int errno,
                            String errmsg, final String usermsg) {
                        loadingDialog.dismiss();
                        // errno -3 shows a dialog that closes every activity and opens
                        // GuideActivity. Any other errno shows the same toast as a transport
                        // failure.
                        if (errno == -3) {
                            final OkDialog dialog = new OkDialog(
                                    MyFriendsActivity.this,
                                    R.style.dialog_no_frame,
                                    usermsg);
                            dialog.setListener(new OkDialog.BtnClickListener() {

                                @Override
                                public void onBtnClick(Dialog dialog,
                                        int id) {
                                    AppManager.getAppManager()
                                            .finishAllActivity();
                                    UIUtils.openActivity(MyFriendsActivity.this,
                                            GuideActivity.class);
                                }
                            });
                            dialog.show();
                        } else {
                            UIUtils.showShortToast("获取微博好用失败");
                        }
                    }
                });
    }

    /**
     * flag = true allows the values to be combined as bits.
     */
    @IntDef(flag = true, value = {PHONE_FRIENDS, WEIBO_FRIENDS})
    public @interface FriendType {
    }

    /**
     * 根据不同的requestCode获取不同的分享平台的handler
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }


    /**
     * Only its field names matter: Gson uses them as the keys of the posted friend list.
     */
    public class SinaFriend {
        public String head;
        public String name;
        public String weibo_id;
    }
}
