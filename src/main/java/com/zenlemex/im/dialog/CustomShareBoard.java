package com.zenlemex.im.dialog;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.BaseActivity;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.net.EmoJsonResponseHandler;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.NormalBean;
import com.zenlemex.im.utils.UIUtils;

/**
 * Bottom board of a feed's "more" button: share to a platform, and for one's own feed
 * (type 0) also delete it. After a delete the activity drops the feed via deleteItem.
 */
public class CustomShareBoard extends PopupWindow implements View.OnClickListener {

	private static final String[] NAMES = { "新浪微博", "微信", "朋友圈", "QQ空间" };
	private static final int[] ICONS = { R.drawable.share_sina, R.drawable.share_wechat,
			R.drawable.share_friend, R.drawable.share_qzone };
	private static final SHARE_MEDIA[] PLATFORMS = { SHARE_MEDIA.SINA, SHARE_MEDIA.WEIXIN,
			SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.QZONE };

	private BaseActivity activity;
	private FeedDataItem feed;
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.zenlemex.im");

	public CustomShareBoard(BaseActivity activity, FeedDataItem feed, int type) {
		super(LayoutInflater.from(activity).inflate(R.layout.custom_board, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		this.feed = feed;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		LinearLayout grid = (LinearLayout) getContentView().findViewById(R.id.share_grid);
		for (int i = 0; i < NAMES.length; i++) {
			addItem(grid, i, NAMES[i], ICONS[i]);
		}
		// Only one's own feed can be deleted; its item comes after the platforms.
		if (type == 0) {
			addItem(grid, NAMES.length, "删除", R.drawable.share_delete);
		}
		getContentView().findViewById(R.id.btn_cancel).setOnClickListener(this);
	}

	private void addItem(LinearLayout grid, int index, String name, int icon) {
		View item = LayoutInflater.from(activity).inflate(R.layout.custom_board_item, grid, false);
		((ImageView) item.findViewById(R.id.platform_icon)).setImageResource(icon);
		((TextView) item.findViewById(R.id.platform_name)).setText(name);
		item.setTag(index);
		item.setOnClickListener(this);
		grid.addView(item);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_cancel) {
			dismiss();
			return;
		}
		int index = (Integer) v.getTag();
		if (index < PLATFORMS.length) {
			share(PLATFORMS[index]);
		} else {
			deleteFeed();
		}
	}

	private void share(SHARE_MEDIA platform) {
		mController.setShareContent((feed.content == null ? "" : feed.content + " ") + feed.image.url);
		mController.postShare(activity, platform, new SocializeListeners.SnsPostListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode) {
				UIUtils.showShortToast(eCode == 200 ? "分享成功" : "分享失败");
			}
		});
		dismiss();
	}

	private void deleteFeed() {
		RequestParams params = new RequestParams();
		params.put("fid", feed.id);
		params.setUseJsonStreamer(true);
		EmoHttpRestClient.getInstance().post(activity, AppConfig.ServiceUrl.strDeleteFeed, params,
				new EmoJsonResponseHandler<NormalBean>(NormalBean.class) {
					@Override
					public void success(int statusCode, NormalBean response, String rawJsonResponse) {
						activity.deleteItem(feed.id);
						dismiss();
					}

					@Override
					public void error(int statusCode, int errno, String errmsg, String usermsg) {
						UIUtils.showShortToast("删除失败");
					}

					@Override
					public void failure(int statusCode, Throwable e) {
						UIUtils.showShortToast("删除失败");
					}
				});
	}
}
