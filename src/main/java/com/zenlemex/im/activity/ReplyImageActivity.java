/*
 * Shows a paged list of reply images for one feed item named by the "name" and "fid" extras.
 * onCreate reads the extras, builds the views and loads the first page. Reaching the bottom of the
 * list asks for the next page, keyed by the last_fid of the latest reply. isLoading keeps requests
 * from overlapping, and the server's has_more flag stops paging. After the first page arrives, a
 * random image from it is shrunk, blurred and set as the title bar's background.
 */
package com.zenlemex.im.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.fastblur.Fast2Blur;
import com.zenlemex.im.R;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.PersonalFeed;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;

public class ReplyImageActivity extends BaseActivity{
	protected static final String TAG = "ReplyImageActivity";
	private ImageView ivBack;
	private ListView lvListView;
	private TextView tvReplyText;
	private String name;
	private String fid;
	/**
	 * Latest parsed reply; its data.last_fid is the cursor sent for the next page.
	 */
	private PersonalFeed feed;
	/**
	 * Starts at 1 so that the first request goes out; once a reply sets it to 0, no request is
	 * sent.
	 */
	private int hasMore = 1;
	/**
	 * True while a request is in flight, and cleared in both the success and failure callbacks.
	 */
	private boolean isLoading;
	private int type;
	private RelativeLayout rlTitle;
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();
	/**
	 * Stays null until the first page succeeds, which is how a load-more is told apart from a
	 * first load.
	 */
	private ArrayList<FeedDataItem> feedList;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply_image);
		getExtraData();
		initView();
		getReplyImageFeed(0);
	}

	/**
	 * Expects the launching intent to carry "name", shown in the title, and "fid", sent with every
	 * request.
	 */
	private void getExtraData() {
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		fid = bundle.getString("fid");
	}

	private void initView() {
		lvListView = (ListView) findViewById(R.id.lv_replyimage_listview);
		ivBack = (ImageView) findViewById(R.id.iv_replyimage_back);
		tvReplyText = (TextView) findViewById(R.id.tv_replyimage_replytext);
		rlTitle = (RelativeLayout) findViewById(R.id.rl_title);
		tvReplyText.setText("@" + name + "的回图");
		ivBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		lvListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last row is on screen, for example rows 10 to 14 visible out of
				// 15. It holds on every scroll callback while the list sits at the bottom, so
				// isLoading and hasMore are what limit repeat requests.
				if (firstVisibleItem + visibleItemCount == totalItemCount) {
					getReplyImageFeed(1);
				}
				
			}
		});
	}

	/**
	 * Math.random() is below 1, so the index stays in range: with size 5 it is 0 to 4.
	 */
	private void blurTitle() {
		if (feedList == null || feedList.isEmpty()) {
			return;
		}
		int size = feedList.size();
		int index = (int) (Math.random() * (double) size);
		String url = feedList.get(index).image.url;
		ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {

			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (loadedImage != null) {
                    int imgWidth = rlTitle.getWidth();
                    int imgHeight = rlTitle.getHeight();
                    // A title bar not yet laid out has zero size, and then no blur is applied.
                    if (imgHeight == 0 || imgWidth == 0) {
                        return;
                    }
                    WHLog.d("width = " + imgWidth + "  height = " + imgHeight);
                    // Works on a tenth-size copy: a 1080×150 title gives a 108×15 bitmap. That
                    // bitmap is blurred at radius 10 and then drawn as the title background.
                    float scale = 0.1f;
                    int scaleWidth = Math.round(imgWidth * scale);

                    int scaleHeight = Math.round(imgHeight * scale);

                    Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, scaleWidth, scaleHeight, false);

                    if (bitmap != null) {
                        Fast2Blur.buildNormal(bitmap, 10);
                        rlTitle.setBackgroundDrawable(new BitmapDrawable(bitmap));
                    }
                }
				
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		
		
	}

	/**
	 * Posts "fid", and for a load-more (type 1) the last_fid of the page before. The first page
	 * replaces the whole list and adapter, a load-more appends. Once has_more comes back 0, no
	 * further request is sent.
	 */
	private void getReplyImageFeed(int type) {
		if (isLoading) {
            return;
        }
        isLoading = true;
        if (hasMore ==0) {
			return;
		}
		RequestParams params = new RequestParams();
		params.put("fid", fid);
		// last_fid is sent only when a first page already exists, so a type-1 call before that
		// behaves like a first load.
		if (type == 1 && feedList != null) {
			params.put("last_fid", feed.data.last_fid);
		}
		params.setUseJsonStreamer(true);
		client.post(this, AppConfig.ServiceUrl.strGetReplyImageList, params, new EmoJsonResponseHandler<PersonalFeed>(PersonalFeed.class) {
			@Override
			public void failure(int code, Throwable e) {
				Log.i(TAG, "failed");
				isLoading = false;
			}

			@Override
			public void success(int code, PersonalFeed feedResult, String result) {
				Log.i(TAG, result);
				feed = feedResult;
				if (feed != null && feed.data != null) {
					// has_more is taken from any reply that has data, even one whose errno is
					// non-zero.
					hasMore = feed.data.has_more;
				}
				if (feed != null && feed.errno ==0) {
					// The type read here is the parameter of the call that sent this request, so
					// each reply is handled as the kind of request it answers.
					if (type == 1 && feedList != null) {
						((ListFeedAdapter) lvListView.getAdapter()).refreshListView(feed.data.feed_list);
					} else {
						feedList = feed.data.feed_list;
						lvListView.setAdapter(new ListFeedAdapter(ReplyImageActivity.this, feedList, 1)); 
						// The blur runs only on a first load, so later pages never change the
						// title background.
						blurTitle();
					}
				}
				isLoading = false;
				
			}
			
			@Override
            public void error(final int code, int errorno, String errmsg,
                    String userMsg) {
                // Only errno -3 is shown. Its button closes every activity and opens
                // GuideActivity, and other errors produce nothing on screen.
                if (errorno == -3) {
                    OkDialog okDialog = new OkDialog(ReplyImageActivity.this, R.style.dialog_no_frame, userMsg);
                    okDialog.setListener(new OkDialog.BtnClickListener() {
                        @Override
                        public void onBtnClick(Dialog dialog, int id) {
                            AppManager.getAppManager().finishAllActivity();
                            UIUtils.openActivity(ReplyImageActivity.this, GuideActivity.class);
                        }
                    });
                    okDialog.show();
                }

            }
		});
	}
}
