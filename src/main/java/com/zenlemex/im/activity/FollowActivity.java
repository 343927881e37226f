/*
 * Lists either the users a given user follows or that user's followers, and loads more entries
 * when the list is scrolled to its end. onCreate reads the intent extras, builds the views and
 * listeners, then requests the first page. getFollowData posts uid and last_uid, and its response
 * handler either installs a new adapter for the first page or passes later pages to
 * refreshListView. isLoading, hasMore, lastUid and requestType are shared by the scroll listener,
 * the request method and its callbacks; together they act as a paging cursor and as a guard
 * against overlapping requests. Tapping a row opens that user's personal feed.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.FollowFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.loopj.android.http.RequestParams;

/**
 * 关注列表、粉丝列表
 */
public class FollowActivity extends BaseActivity implements View.OnClickListener {

  public static final String TAG = "FollowingActivity";

  ListView lvList;
  FollowFeedAdapter followAdapter;
  FollowFeed followFeed;

  ImageView ivBackLeft;

  /**
   * Sent as "uid" in every request; it comes from the "uid" extra.
   */
  String uid; // 需要关注列表的用户id
  String fid;
  /**
   * Paging cursor: set to "0" for a first-page request and replaced by the server's last_uid after
   * each successful response.
   */
  String lastUid;
  String token;

  /**
   * hasMore mirrors the server's has_more flag; isLoading is set in getFollowData and cleared in
   * the callbacks, so only one request is in flight at a time.
   */
  boolean hasMore;
  boolean isLoading;

  /**
   * Selects both the endpoint and the heading; initData overwrites it with the "followType" extra.
   */
  int followType = FOLLOWING_TYPE;
  /**
   * 0 means a first page and 1 means a continuation; the callbacks read it to decide whether to
   * replace the adapter or feed it more rows, so it must be set before the post.
   */
  int requestType = 0;

  public static final int FOLLOWING_TYPE = 0; // 关注的人
  public static final int FOLLOWER_TYPE = 1; // 我的粉丝
  public static final int LIKED_TYPE = 2;

  private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

  /**
   * Values for msg.what handled by uiHandler.
   */
  public static final int FOLLOW_SUCCESS = 0;
  public static final int FOLLOW_FAILED = 1;

  TextView tvDesc;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_follow);

    initData();
    initView();
    setListViewItemClickListener();
    setListViewScrollListener();

    // Must come after initData, because the endpoint depends on followType and the body depends on
    // uid from the extras.
    getFollowData(requestType); // requestType是默认值0
  }

  private void initView() {
    lvList = (ListView) findViewById(R.id.lv_following_list);
    ivBackLeft = (ImageView) findViewById(R.id.iv_following_backleft);
    tvDesc = (TextView) findViewById(R.id.tv_follow_desc);
    ivBackLeft.setOnClickListener(this);

    // Only these two types get a heading; any other value keeps the text set in the layout.
    if (followType == FOLLOWING_TYPE) {
      tvDesc.setText("关注的用户");
    } else if (followType == FOLLOWER_TYPE) {
      tvDesc.setText("粉丝列表");
    }
  }

  private void setListViewItemClickListener() {
    lvList.setOnItemClickListener(new OnItemClick());
  }

  private void setListViewScrollListener() {
    lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
        // True when the last row is on screen. For example, with rows 15 to 19 visible out of 20,
        // 15 + 5 == 20, so a continuation page is requested. onScroll fires repeatedly, so the
        // isLoading check keeps this from sending duplicate requests.
        if (hasMore && !isLoading && (totalItemCount == (firstVisibleItem + visibleItemCount))) {
          getFollowData(1);
        }
      }
    });
  }

  // 初始化数据
  private void initData() {
    isLoading = false;
    // followFeed is still null here; the adapter is replaced once the first page arrives.
    followAdapter = new FollowFeedAdapter(this, followFeed);
    Bundle bundle = getIntent().getExtras();
    uid = bundle.getString("uid");
    fid = bundle.getString("fid");
    followType = bundle.getInt("followType");
    // Session token read from the "config" preferences; null if none is stored.
    token = getSharedPreferences("config", MODE_PRIVATE).getString("X-Kata-Token", null);
  }

  // 获取关注列表
  private void getFollowData(int type) {

    // Drops the call while a request is in flight, so scroll events cannot stack requests.
    if (isLoading) {
      return;
    }
    isLoading = true;
    requestType = type;
    String url = null;
    if (followType == FOLLOWING_TYPE) {
      url = AppConfig.ServiceUrl.strFollowingList;
    } else if (followType == FOLLOWER_TYPE) {
      url = AppConfig.ServiceUrl.strFollowerList;
    }

    // A first page restarts the cursor at "0". A continuation returns without a request if the
    // server reported no more data, and it clears the flag it just set so later calls are not
    // blocked.
    if (requestType == 0) {
      lastUid = "0";
    } else if (type == 1) { // 加载更多
      if (!hasMore) {
        isLoading = false;
        return;
      }
    }

    RequestParams params = new RequestParams();
    params.put("uid", uid);
    params.put("last_uid", lastUid);

    params.setUseJsonStreamer(true);

    client.post(this, url, params, new EmoJsonResponseHandler<FollowFeed>(FollowFeed.class) {

      @Override
      public void failure(int statusCode, Throwable t) {
        // Failure is routed through uiHandler, which clears isLoading.
        Message msg = uiHandler.obtainMessage();
        msg.what = FOLLOW_FAILED;
        msg.obj = null;
        uiHandler.sendMessage(msg);

      }

      @Override
      public void success(int statusCode, FollowFeed f, String strMsg) {

        followFeed = f;
        if (followFeed != null) {
          hasMore = followFeed.data.has_more;
          lastUid = followFeed.data.last_uid;
          // A first page gets a fresh adapter so that old rows disappear; later pages are handed
          // to refreshListView.
          if (requestType == 0) {
            followAdapter = new FollowFeedAdapter(FollowActivity.this, followFeed);
            lvList.setAdapter(followAdapter);
          } else {
            followAdapter.refreshListView(followFeed.data.list);
          }

          // Clearing the flag lets the scroll listener ask for the next page.
          isLoading = false;

        }
      }

      @Override
      public void error(int statusCode, int errno, String errstr, String msg) {
        // Cleared first so the next scroll to the end can try again.
        isLoading = false;
        // -3: 登录失效
        if (errno == -3) {
          // errno -3 means the login has expired. The dialog's button closes every activity and
          // reopens GuideActivity.
          OkDialog dialog = new OkDialog(FollowActivity.this, R.style.dialog_no_frame, msg);
          dialog.setListener(new OkDialog.BtnClickListener() {

            @Override
            public void onBtnClick(Dialog dialog, int clickedBtnId) {
              AppManager.getAppManager().finishAllActivity();
              UIUtils.openActivity(FollowActivity.this, GuideActivity.class);
            }
          });
          dialog.show();
        }
      }
    });
  }

  /**
   * Handles messages on the main thread; the request callbacks only post FOLLOW_FAILED here.
   */
  private Handler uiHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {

      // This branch expects msg.obj to be a FollowFeed, and it replaces the adapter or feeds it
      // rows the same way success does.
      if (msg.what == FOLLOW_SUCCESS) {
        followFeed = (FollowFeed) msg.obj;
        lastUid = followFeed.data.last_uid;
        isLoading = false;
        if (requestType == 0) {
          lvList.setAdapter(followAdapter);
        } else {
          followAdapter.refreshListView(followFeed.data.list);
        }
      } else if (msg.what == FOLLOW_FAILED) {
        isLoading = false;
      }
    }
  };

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_following_backleft:
        finish();
        break;
      default:
        break;
    }

  }

  /**
   * Maps the tapped position to its adapter item and opens PersonalFeedActivity with that user's
   * id under "uid".
   */
  class OnItemClick implements AdapterView.OnItemClickListener {

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
      FollowFeedDataItem followItem = (FollowFeedDataItem) followAdapter.getItem(position);
      Bundle bundle = new Bundle();
      bundle.putString("uid", followItem.user.id);
      // 选择的用户ID
      UIUtils.openActivity(FollowActivity.this, PersonalFeedActivity.class, bundle);
    }
  }

}
