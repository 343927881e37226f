/*
 * Shows the user's messages as a paged list and opens the related feed when a row is tapped.
 * onCreate wires the views and listeners, then getMessageListEx(0) requests the first page with
 * last_mid "0". Reaching the bottom of the list calls getMessageListEx(1) for the next page, and
 * the lastMid, hasMore and isLoading fields act as the shared cursor and guard. A successful
 * response is passed through uiHandler, which builds a new adapter for the first page or passes
 * the new rows to the existing adapter, depending on the type field set before the request. An
 * errno of -3 shows a dialog that closes all activities and opens GuideActivity.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.MessageListAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.listener.MessageListItemOnItemClickListener;
import com.zenlemex.im.listener.MessageOnClickListener;
import com.zenlemex.im.listener.RequestMessageListener;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.struct.EmoMessage;
import com.zenlemex.im.struct.EmoMessageDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.loopj.android.http.RequestParams;

import java.util.HashMap;
import java.util.Map;

public class MessageActivity extends BaseActivity {

    protected static final String TAG = "MessageActivity";

    /**
     * 0 for a first-page load and 1 for a next-page load. It is set before each request and read
     * by uiHandler. isLoading allows only one request at a time, so the value read matches the
     * response being handled.
     */
    private int type = 0;
    ImageView ivClose;
    ListView lvMsgList;

    private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
    /**
     * Paging cursor sent as last_mid. It is reset to "0" for a first-page load and replaced by
     * data.last_mid after each successful response.
     */
    private String lastMid;
    /**
     * The server's has_more flag; 0 stops next-page requests. It starts at 0 and is reset to 0 on
     * first-page loads, so paging waits until a response sets it.
     */
    private int hasMore;
    /**
     * True while a request is in flight; getMessageListEx does nothing while it is set.
     */
    private boolean isLoading;

    MessageOnClickListener onClickListener;
    /**
     * Latest response. The row click handler requires its data and message_list to be non-null
     * before it reads from the adapter.
     */
    private EmoMessage emoMsg;
    MessageListAdapter msgListAdapter;
    MessageListItemOnItemClickListener onItemClickListener;
    SharedPreferences sp;

    /**
     * Created on the main thread during field initialisation, so handleMessage runs on the main
     * looper and can touch the ListView. Only what == 0 is handled.
     */
    private Handler uiHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                EmoMessage result = (EmoMessage) msg.obj;
                onItemClickListener = new MessageListItemOnItemClickListener(
                        MessageActivity.this, result, msgListAdapter);
                // A first-page load replaces the adapter. A next-page load passes only the new
                // page's message_list, so it needs an adapter built by an earlier first-page
                // success.
                if (type == 0) {
                    msgListAdapter = new MessageListAdapter(
                            MessageActivity.this, result);
                    lvMsgList.setAdapter(msgListAdapter);
                } else if (type == 1) {
                    msgListAdapter.refreshMessageList(result.data.message_list);
                }
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        onClickListener = new MessageOnClickListener(this);
        ivClose = (ImageView) findViewById(R.id.iv_message_close);
        lvMsgList = (ListView) findViewById(R.id.lv_message_msgs);

        ivClose.setOnClickListener(onClickListener);
        // Read by getMessageList for the X-Kata-Token header.
        sp = getSharedPreferences("config", MODE_PRIVATE);

        lvMsgList.setOnScrollListener(new OnListScrollListener());
        lvMsgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // The row is looked up in the adapter, which holds every page loaded. If any link
                // in the chain is null, the click does nothing.
                if (emoMsg != null && emoMsg.data != null
                        && emoMsg.data.message_list != null) {
                    EmoMessageDataItem msgItem = (EmoMessageDataItem) msgListAdapter
                            .getItem(position);
                    if (msgItem != null && msgItem.feed != null
                            && msgItem.feed.id != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("fid", msgItem.feed.id);
                        UIUtils.openActivity(MessageActivity.this,
                                SingleFeedActivity.class, bundle);
                    }
                }
            }
        });

        // Loads the first page once the list and its listeners are in place.
        getMessageListEx(0);
    }

    /**
     * For example, if the first response carries last_mid "57" and has_more 1, the next scroll
     * sends last_mid "57". Once a response brings has_more 0, every type 1 call returns before
     * sending anything.
     */
    private void getMessageListEx(int type) {
        if (!isLoading) {
            Log.i(TAG, "hasMore=" + hasMore);
            // Resetting the cursor makes a first-page load start from the beginning even after
            // later pages were fetched.
            if (type == 0) {
                lastMid = "0";
                hasMore = 0;
                isLoading = false;
            } else if (hasMore == 0) {
                return;
            }
            // Stored before the request so that uiHandler can tell a first page from a next page.
            this.type = type;
            isLoading = true;
            RequestParams params = new RequestParams();
            params.put("last_mid", lastMid);
            // Sends the parameters as a JSON body instead of form fields.
            params.setUseJsonStreamer(true);
            client.post(this, AppConfig.ServiceUrl.strMessageList, params,
                    new EmoJsonResponseHandler<EmoMessage>(EmoMessage.class) {
                        @Override
                        public void failure(int arg0, Throwable arg1) {
                            isLoading = false;
                        }

                        @Override
                        public void success(int statusCode, EmoMessage response,
                                String jsonStr) {
                            Log.i(TAG, "result:" + jsonStr);
                            isLoading = false;
                            emoMsg = response;
                            // Responses with a non-zero errno end here and never reach uiHandler.
                            if (emoMsg != null && emoMsg.errno == 0) {
                                if (emoMsg != null) {
                                    if (emoMsg.data != null) {
                                        // Advances the cursor and also saves it under "last_mid"
                                        // in the "config" preferences, the same file the sp field
                                        // reads.
                                        lastMid = emoMsg.data.last_mid;
                                        hasMore = emoMsg.data.has_more;
                                        SharedPreferences sp = getSharedPreferences(
                                                "config", MODE_PRIVATE);
                                        sp.edit().putString("last_mid", lastMid)
                                                .commit();
                                        Log.i("lastMid", "Message lastMid="
                                                + lastMid);
                                    }

                                    // The response is handed to uiHandler, which makes the adapter
                                    // changes on the main looper.
                                    Message msg = uiHandler.obtainMessage();
                                    msg.what = 0;
                                    msg.obj = emoMsg;
                                    uiHandler.sendMessage(msg);
                                }
                            }
                        }

                        @Override
                        public void error(int statusCode, int errno,
                                String errmsg, final String usermsg) {
                            // Only errno -3 gets a reaction. Its dialog button closes every
                            // activity tracked by AppManager and then opens GuideActivity.
                            if (errno == -3) {
                                final OkDialog dialog = new OkDialog(
                                        MessageActivity.this,
                                        R.style.dialog_no_frame,
                                        usermsg);
                                dialog.setListener(new OkDialog.BtnClickListener() {

                                    @Override
                                    public void onBtnClick(Dialog dialog,
                                            int id) {
                                        AppManager.getAppManager()
                                                .finishAllActivity();
                                        UIUtils.openActivity(MessageActivity.this,
                                                GuideActivity.class);
                                    }
                                });
                                dialog.show();
                            }
                        }
                    });
        }
    }

    /**
     * Sends the message-list request through EmoHttpClient instead of the REST client. It adds the
     * X-Kata-Token stored in sp as a header and sends results to a RequestMessageListener tied to
     * uiHandler. No last_mid is sent, so this path plays no part in the paging done by
     * getMessageListEx.
     */
    private void getMessageList() {
        Map<String, String> headers = new HashMap<String, String>();
        headers.put("X-Kata-Token",
                sp.getString("X-Kata-Token", null));
        RequestMessageListener listener = new RequestMessageListener(this,
                uiHandler);
        EmoRequest request = new EmoStringRequest(AppConfig.ServiceUrl.strMessageList,
                headers, null, listener);
        EmoHttpClient.getInstance().doPost(request);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen with the base_empty/botton_out animation. Returning true stops
        // the default back handling from running as well.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            this.finish();
            this.overridePendingTransition(R.anim.base_empty,
                    R.anim.botton_out);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * onScroll fires on every scroll and layout pass. For example, with items 10 to 19 visible out
     * of 20, 10 + 10 equals 20 and triggers a next-page call. Even an empty list (0 + 0 == 0)
     * triggers one. Repeated calls are dropped by the isLoading and hasMore checks in
     * getMessageListEx.
     */
    class OnListScrollListener implements AbsListView.OnScrollListener {

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem,
                int visibleItemCount, int totalItemCount) {
            int lastItem = firstVisibleItem + visibleItemCount;
            if (lastItem == totalItemCount) {
                getMessageListEx(1);
            }
        }
    }
}
