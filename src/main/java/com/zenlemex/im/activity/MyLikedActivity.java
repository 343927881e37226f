/*
 * Lists, in pages, the users who liked the feed named by the "fid" intent extra, and opens
 * PersonalFeedActivity for a tapped user. getLikedUserList(0) fetches the first page with last_uid
 * "0". The scroll listener calls getLikedUserList(1) at the end of the list. Both share lastUid,
 * hasMore and isLoading as cursor and guard. The success callback builds MyLikedUserAdapter for
 * the first page and passes later pages to refreshListView. An errno of -3 shows a dialog that
 * leads to GuideActivity.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.MyLikedUserAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.loopj.android.http.RequestParams;

public class MyLikedActivity extends BaseActivity implements View.OnClickListener {
    ListView lvLikedList;
    ImageView ivBackLeft;
    MyLikedUserAdapter myLikedAdapter;
    FollowFeed myLikedFeed;
    private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
    protected static final String TAG = "MyLikedActivity";
    /**
     * Cursor sent as last_uid. It is reset to "0" on first-page loads and replaced by
     * data.last_uid after each successful response.
     */
    String lastUid;
    /**
     * Starts false, so scrolling fetches nothing until a response reports more pages.
     */
    boolean hasMore;
    boolean isLoading;
    /**
     * Read again from the intent extras on every request. It is sent with the request and passed
     * on to PersonalFeedActivity.
     */
    String fid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.my_liked_user);
        lvLikedList = (ListView) findViewById(R.id.lv_liked_list);
        ivBackLeft = (ImageView) findViewById(R.id.iv_liked_backleft);
        ivBackLeft.setOnClickListener(this);
        // The request is asynchronous, so the listeners attached next run while no adapter exists
        // yet. The click handler guards this case by checking myLikedFeed.
        getLikedUserList(0);
        setListViewScrollListener();
        setListViewOnItemClickListener();
    }

    private void setListViewOnItemClickListener() {
        lvLikedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Positions index the adapter's list, which holds every page loaded.
                if (myLikedFeed != null) {
                    FollowFeedDataItem item = (FollowFeedDataItem) myLikedAdapter
                            .getItem(position);
                    String uid = item.user.id;
                    String name = item.user.name;
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    // The feed id travels with the liker's uid and name.
                    bundle.putString("fid", fid);
                    bundle.putString("name", name);
                    UIUtils.openActivity(MyLikedActivity.this, PersonalFeedActivity.class, bundle);
                }
            }
        });
    }

    private void setListViewScrollListener() {
        lvLikedList.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                    int visibleItemCount, int totalItemCount) {
                // For example, with items 0 to 9 visible out of 10, 0 + 10 equals 10, so a next
                // page is requested if hasMore is true and no load is running.
                int last = firstVisibleItem + visibleItemCount;
                Log.i(TAG, "last=" + last + " totalCount=" + totalItemCount);
                if (hasMore && !isLoading && last == totalItemCount) {
                    Log.i(TAG, "onScroll ... ");
                    getLikedUserList(1);
                }
            }
        });
    }

    private void getLikedUserList(int type) {
        // isLoading is set before the type checks. The next-page early return therefore has to
        // clear it again, or no later request could ever start.
        if (isLoading) {
            return;
        }
        isLoading = true;
        if (type == 0) {
            lastUid = "0";
        } else if (type == 1) {
            if (!hasMore) {
                isLoading = false;
                return;
            }
        }
        // The activity must be started with extras, because getString is called on them directly.
        Bundle bundle = getIntent().getExtras();
        fid = bundle.getString("fid");
        RequestParams params = new RequestParams();
        params.put("fid", fid);
        params.put("last_uid", lastUid);
        // Sends fid and last_uid as a JSON body.
        params.setUseJsonStreamer(true);
        client.post(this, AppConfig.ServiceUrl.strGetLikerList, params,
                new EmoJsonResponseHandler<FollowFeed>(FollowFeed.class) {

                    @Override
                    public void failure(int arg0, Throwable arg1) {
                        isLoading = false;
                    }

                    @Override
                    public void success(int statusCode, final FollowFeed response,
                            String jsonStr) {
                        isLoading = false;
                        myLikedFeed = response;
                        if (myLikedFeed != null) {
                            if (myLikedFeed.errno == 0) {
                                lastUid = myLikedFeed.data.last_uid;
                                hasMore = myLikedFeed.data.has_more;
                                // The method's type argument picks the path. Type 1 adds the new
                                // page to an adapter that an earlier type 0 success must have
                                // created.
                                if (type == 0) {
                                    myLikedAdapter = new MyLikedUserAdapter(
                                            MyLikedActivity.this, response);
                                    lvLikedList.setAdapter(myLikedAdapter);
                                } else if (type == 1) {
                                    myLikedAdapter
                                            .refreshListView(myLikedFeed.data.list);
                                }
                            }
                        }
                    }

                    @Override
                    public void error(int statusCode, int errno, String errmsg,
                            final String usermsg) {
                        // Only errno -3 gets a reaction. Its dialog button closes every tracked
                        // activity and then opens GuideActivity.
                        if (errno == -3) {
                            final OkDialog dialog = new OkDialog(
                                    MyLikedActivity.this,
                                    R.style.dialog_no_frame,
                                    usermsg);
                            dialog.setListener(new OkDialog.BtnClickListener() {

                                @Override
                                public void onBtnClick(Dialog dialog,
                                        int id) {
                                    AppManager.getAppManager()
                                            .finishAllActivity();
                                    UIUtils.openActivity(MyLikedActivity.this,
                                            GuideActivity.class);
                                }
                            });
                            dialog.show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The back arrow just finishes the activity.
            case R.id.iv_liked_backleft:
                finish();
                break;
        }

    }

}
