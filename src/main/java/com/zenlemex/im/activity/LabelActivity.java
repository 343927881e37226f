/*
 * Shows the photo feed for one label, or for nearby photos when the label is "附近的照片", and loads
 * more when the list comes to rest at its end. onCreate only calls initData, which reads the
 * extras and posts the first request. initView runs from that request's success callback, so the
 * views, adapter and header are set up only after the first page arrives. The header background is
 * a blurred, downscaled copy of one randomly chosen item's image, and that index is also passed to
 * the adapter. getMoreData posts with last_fid as the cursor, is gated by hasMore and isLoading,
 * and hands each new page to the adapter.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.fastblur.Fast2Blur;
import com.zenlemex.im.R;
import com.zenlemex.im.adapter.LabelListFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.Feed;
import com.zenlemex.im.struct.FeedData;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class LabelActivity extends BaseActivity implements View.OnClickListener {

  protected static final String TAG = "LabelActivity";

  private ImageView ivBackLeft;
  private TextView tvLabelName;
  private ListView lvList;

  LabelListFeedAdapter labelAdapter;

  private String label;
  private String labelDesc;
  private ArrayList<FeedDataItem> feedDataItemList;
  private String url;
  private Feed feed;
  private FeedData feedData;

  /**
   * List position from the "position" extra; the list jumps to it once built.
   */
  private int position;

  private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

  /**
   * 1 or 0 rather than a boolean; it starts at 1 and is set from has_more on each successful
   * response.
   */
  private int hasMore = 1;
  private boolean isLoading = false;
  /**
   * Paging cursor sent as "last_fid"; it is "0" until the first response replaces it.
   */
  private String last_fid = "0";

  private String body;
  /**
   * initData declares its own local bodyKey, so this field is written only by getMoreData.
   */
  private String bodyKey;
  private String latlng;
  /**
   * Index of the item whose image backs the header; it stays 0 when the first page is empty.
   */
  private int mRandomIndex;

  RelativeLayout rlFixedHeader;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_label);

    initData();
  }

  @Override
  protected void onDestroy() {
    // Asks the client to cancel requests issued with this context before teardown.
    client.cancleByContext(this, true);
    super.onDestroy();
  }

  private void initView() {
    // Views are looked up here rather than in onCreate, because this runs only from the first
    // successful response.
    rlFixedHeader = (RelativeLayout) findViewById(R.id.rl_label_header);

    lvList = (ListView) findViewById(R.id.lv_label_feedlist);
    ivBackLeft = (ImageView) findViewById(R.id.iv_label_back);
    tvLabelName = (TextView) findViewById(R.id.tv_label_labelname);

    tvLabelName.setText(label);

    if (feedDataItemList != null && !feedDataItemList.isEmpty()) {
      int size = feedDataItemList.size();
      // Math.random() is in [0, 1), so the index is always below size. For example, size 5 and
      // 0.73 give 3.65, which truncates to 3.
      mRandomIndex = (int) (Math.random() * size);
      String url = feedDataItemList.get(mRandomIndex).image.url;

      if (!TextUtils.isEmpty(url)) {
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

          @Override
          public void onLoadingStarted(String imageUri, View view) {

          }

          @Override
          public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
          }

          @Override
          public void onLoadingComplete(String uri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
              int imgWidth = rlFixedHeader.getWidth();
              int imgHeight = rlFixedHeader.getHeight();
              // The header measures 0 before layout; in that case no background is set.
              if ((imgHeight != 0) && (imgWidth != 0)) {
                WHLog.d("width = " + imgWidth + "  height = " + imgHeight);
                // Scales to a tenth of the header. For example, 1080x400 becomes 108x40, and the
                // drawable then stretches it back to the header's bounds.
                Bitmap scaled =
                    Bitmap.createScaledBitmap(loadedImage, Math.round(imgWidth * 0.1f),
                        Math.round(imgHeight * 0.1f), false);
                if (scaled != null) {

                  Fast2Blur.buildNormal(scaled, 10);
                  rlFixedHeader.setBackgroundDrawable(new BitmapDrawable(scaled));
                }
              }
            }
          }

          @Override
          public void onLoadingCancelled(String imageUri, View view) {

          }
        });
      }
    }

    ivBackLeft.setOnClickListener(this);
    labelAdapter = new LabelListFeedAdapter(LabelActivity.this, feedDataItemList, mRandomIndex);
    lvList.setAdapter(labelAdapter);
    // Scrolls to the position passed in by the caller.
    lvList.setSelection(position);

    lvList.setOnScrollListener(new AbsListView.OnScrollListener() {

      @Override
      public void onScrollStateChanged(AbsListView view, int scrollState) {
        int last = view.getLastVisiblePosition();
        int count = view.getCount();
        Log.i(TAG, "last=" + last + " count=" + count);
        // Fires on scroll-state changes. For example, with count 20 and the last visible position
        // at 19, it asks for more; getMoreData's own guard drops repeated calls.
        if (view.getLastVisiblePosition() == view.getCount() - 1) {
          getMoreData();
        }
      }

      @Override
      public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
          int totalItemCount) {
      }
    });
  }

  private void initData() {

    Bundle bundle = getIntent().getExtras();
    label = bundle.getString("label");
    labelDesc = bundle.getString("labelDesc");
    // getInt yields 0 when the extra is absent.
    position = bundle.getInt("position");

    Log.i(TAG, "label=" + label + " labelDesc=" + labelDesc);

    String bodyKey = "label";
    url = AppConfig.ServiceUrl.strGetFeedListByLabel;
    body = label;

    // For this label the request goes to the position endpoint and sends "lat,lng" under "latlng",
    // read from the "location" prefs. getMoreData's fallback coordinates apply when those values
    // are unset.
    if (TextUtils.equals(label, "附近的照片")) {
      SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);
      url = AppConfig.ServiceUrl.strGetFeedListByPosition;
      body = sp.getString("lat", "40.000438") + "," + sp.getString("lng", "116.339822");
      bodyKey = "latlng";
    }

    RequestParams params = new RequestParams();
    params.put(bodyKey, body);

    params.setUseJsonStreamer(true);
    client.post(this, url, params, new EmoJsonResponseHandler<Feed>(Feed.class) {

      @SuppressWarnings("deprecation")
      @Override
      public void failure(int statusCode, Throwable t) {
        Log.i(TAG, "failure result:" + statusCode);

      }

      @Override
      public void success(int statusCode, Feed f, String strMsg) {

        Log.i(TAG, "success result:" + strMsg);
        // Only errno 0 builds the screen; any other result leaves it without a list.
        if (f != null && f.errno == 0) {
          feed = f;
          feedData = f.data;
          feedDataItemList = f.data.feed_list;
          // Stored as 1 or 0 for getMoreData's guard.
          hasMore = feedData.has_more ? 1 : 0;
          last_fid = feedData.last_fid;
          initView();
        }
      }

      @Override
      public void error(int statusCode, int errno, String errstr, String msg) {
        // -3: 登录失效
        if (errno == -3) {
          OkDialog dialog = new OkDialog(LabelActivity.this, R.style.dialog_no_frame, msg);
          dialog.setListener(new OkDialog.BtnClickListener() {

            @Override
            public void onBtnClick(Dialog dialog, int clickedBtnId) {
              AppManager.getAppManager().finishAllActivity();
              UIUtils.openActivity(LabelActivity.this, GuideActivity.class);
            }
          });
          dialog.show();
        }
      }
    });
  }

  public void getMoreData() {
    // Returns without a request while one is in flight or after the server reported no more data.
    if (isLoading || hasMore == 0) {
      return;
    }
    isLoading = true;

    // Re-reads the location preferences on every call, so a newer position saved there is used for
    // each page.
    if (TextUtils.equals("附近的照片", label)) {
      url = AppConfig.ServiceUrl.strGetFeedListByPosition;
      SharedPreferences sp = getSharedPreferences("location", Context.MODE_PRIVATE);

      body = sp.getString("lat", "40.000438") + "," + sp.getString("lng", "116.339822");
      bodyKey = "latlng";
    } else {
      url = AppConfig.ServiceUrl.strGetFeedListByLabel;
      body = label;
      bodyKey = "label";
    }

    RequestParams params = new RequestParams();
    params.put(bodyKey, body);
    // Cursor from the previous response, so the server continues after the last item already
    // shown.
    params.put("last_fid", last_fid);

    params.setUseJsonStreamer(true);
    client.post(this, url, params, new EmoJsonResponseHandler<Feed>(Feed.class) {

      @SuppressWarnings("deprecation")
      @Override
      public void success(int statusCode, Feed f, String strMsg) {
        // Cleared at the start of every callback so the next scroll to the end can request again.
        isLoading = false;
        Log.i(TAG, "success result:" + strMsg);
        if (f != null && f.errno == 0) {
          feed = f;
          feedData = f.data;
          // The list now holds only this response's items, which are passed to refreshListView.
          feedDataItemList = f.data.feed_list;
          hasMore = feedData.has_more ? 1 : 0;
          last_fid = feedData.last_fid;
          labelAdapter.refreshListView(feedDataItemList);
        }
      }

      @Override
      public void failure(int statusCode, Throwable t) {
        isLoading = false;
        Log.i(TAG, "failure result:" + statusCode);

      }

      @Override
      public void error(int statusCode, int errno, String errstr, String msg) {
        isLoading = false;
        // errno -3 means the login has expired; the button closes every activity and reopens
        // GuideActivity.
        if (errno == -3) {
          OkDialog dialog = new OkDialog(LabelActivity.this, R.style.dialog_no_frame, msg);
          dialog.setListener(new OkDialog.BtnClickListener() {

            @Override
            public void onBtnClick(Dialog dialog, int clickedBtnId) {
              AppManager.getAppManager().finishAllActivity();
              UIUtils.openActivity(LabelActivity.this, GuideActivity.class);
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
      case R.id.iv_label_back:
        finish();
        break;
      default:
        break;
    }
  }

  @Override
  public void deleteItem(String fid) {
    labelAdapter.deleteItem(fid);
  }
}
