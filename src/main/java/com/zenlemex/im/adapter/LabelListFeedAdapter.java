/*
 * Binds a list of FeedDataItem entries to feed_list_item rows for a ListView. getView inflates or
 * reuses a row through a ViewHolder, sizes the photo by the image's orientation, and loads images
 * with Universal Image Loader. BlurImageListener then sets a blurred, shrunken copy of the loaded
 * photo as the row background. showPublishContent styles @names, #labels# and :emoji: codes in the
 * text. Each bind creates a ListItemOnClickListener that sends single taps to other activities and
 * treats a double tap on the photo as a like. Likes update the item and row at once and are then
 * posted through Volley. The adapter keeps the caller's list object itself, so refreshListView and
 * deleteItem change the caller's list too.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.ralrelia.fastblur.Fast2Blur;
import com.zenlemex.im.R;
import com.zenlemex.im.activity.BaseActivity;
import com.zenlemex.im.activity.MyLikedActivity;
import com.zenlemex.im.activity.PersonalFeedActivity;
import com.zenlemex.im.activity.ReplyImageActivity;
import com.zenlemex.im.activity.SingleFeedActivity;
import com.zenlemex.im.activity.TakePhotoActivity;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.CustomShareBoard;
import com.zenlemex.im.listener.ContentSpanListener;
import com.zenlemex.im.listener.DoubleClickListener;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.struct.NormalBean;
import com.zenlemex.im.utils.DensityUtil;
import com.zenlemex.im.utils.EmoTimeUtils;
import com.zenlemex.im.utils.EmojiUtils;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.zenlemex.im.volley.EmoVolley;
import com.zenlemex.im.volley.GsonRequest;
import com.zenlemex.im.volley.ParamsList;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconHandler;

import java.util.ArrayList;

public class LabelListFeedAdapter extends BaseAdapter {

	public static final String TAG = "ListFeedAdapter";

	public Context context;
	public ArrayList<FeedDataItem> feedItemList;

	/**
	 * These values serve both as view type ids for the ListView and as the values compared against
	 * image.direction in the feed data.
	 */
	public static final int PORTRAIT = 0;
	public static final int LANDSCAPE = 1;
	
	private int repostImageWidth;
	public View headerView;
	public int randomIndex;

	public LabelListFeedAdapter(Context context, ArrayList<FeedDataItem> feedItemList,int randomIndex) {
		this.context = context;
		this.feedItemList = feedItemList;
		this.randomIndex = randomIndex;

		// Screen width in pixels, used as the base for the main photo height: portrait rows get
		// 4/3 of it and landscape rows get 3/4, e.g. 1080 gives 1440 or 810.
		repostImageWidth = context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * Appends instead of replacing, so earlier pages stay in the list; notifyDataSetChanged makes
	 * the ListView rebind the visible rows.
	 */
	public void refreshListView(ArrayList<FeedDataItem> feedList){
		feedItemList.addAll(feedList);
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return feedItemList!=null ? feedItemList.size() : 0;
	}

	@Override
	public FeedDataItem getItem(int position) {
		return feedItemList!=null ? feedItemList.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		// Starts as LANDSCAPE, so any direction other than 0 or 1 is drawn as landscape; the
		// result must stay within 0..getViewTypeCount()-1, which is why the count is 2.
		int type = LANDSCAPE;
		FeedDataItem feed = getItem(position);
		if(feed.image.direction == PORTRAIT) {
			type = PORTRAIT;
		} else if(feed.image.direction == LANDSCAPE) {
			type = LANDSCAPE;
		}

		return type;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		int item_type = getItemViewType(position);

		FeedDataItem feedItem = getItem(position);

		// Both view types inflate the same layout; a new row caches its child views in a holder
		// stored as the tag, and a recycled row reads them back from the tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.feed_list_item, parent, false);
			holder = new ViewHolder();
			holder.llListItemTitle = (LinearLayout) convertView.findViewById(R.id.rl_title);
			holder.ivHeader = (ImageView) convertView.findViewById(R.id.iv_list_item_head);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_list_item_name);
			holder.tvPublishTime = (TextView) convertView.findViewById(R.id.tv_list_item_publish_time);

			holder.ivReplyPhoto = (ImageView) convertView.findViewById(R.id.iv_list_item_reply_photo);
			
			holder.tvContent = (TextView) convertView.findViewById(R.id.tv_list_item_content);
			holder.tvPosition = (TextView) convertView.findViewById(R.id.tv_list_item_position);
			holder.ivLike = (ImageView) convertView.findViewById(R.id.iv_list_item_like);
			holder.tvLikeCount = (TextView) convertView.findViewById(R.id.tv_list_item_likecount);
			holder.ivTakePhoto = (ImageView) convertView.findViewById(R.id.iv_list_item_take_photo);
			holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tv_list_item_reply_photo_count);
			holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_list_item_more);
			holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_list_item_photo);
			holder.imLikeAnim = (ImageView) convertView.findViewById(R.id.im_like_anim);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		if (feedItem.is_repost) {
			// The repost thumbnail is 108x144 dp for portrait and 144x108 dp for landscape; the
			// view's own params object is changed in place, and the row picks up the new size when
			// the list lays it out.
			RelativeLayout.LayoutParams params_origin = (RelativeLayout.LayoutParams) holder.ivReplyPhoto.getLayoutParams();
			if (feedItem.repost.repost_image.direction == PORTRAIT) {
				params_origin.width = DensityUtil.dip2px(context, 108);
				params_origin.height = DensityUtil.dip2px(context, 144);
			} else if (feedItem.repost.repost_image.direction == LANDSCAPE) {
				params_origin.width = DensityUtil.dip2px(context, 144);
				params_origin.height = DensityUtil.dip2px(context, 108);
			}

		}

		// The listener is rebuilt on every bind so that a recycled row's clicks use the position
		// of the item it now shows.
		setOnClickListener(holder, position);

		ImageLoader.getInstance().displayImage(feedItem.user.head, holder.ivHeader, EmoApplication.options_circle);
		holder.tvName.setText(feedItem.user.name);
		holder.tvPublishTime.setText(EmoTimeUtils.formatTime(feedItem.publish_time));

		showPublishContent(holder.tvContent, feedItem.content, feedItem);
		// The location line is shown only for a non-empty location, so a recycled row never keeps
		// the previous item's place.
		if (!TextUtils.isEmpty(feedItem.location)) {
			holder.tvPosition.setVisibility(View.VISIBLE);
			holder.tvPosition.setText(feedItem.location);
		} else {
			holder.tvPosition.setVisibility(View.GONE);
		}
		holder.tvPosition.setText(feedItem.location);

		if (feedItem.is_like) {
			holder.ivLike.setImageResource(R.drawable.heart_red);
		} else {
			holder.ivLike.setImageResource(R.drawable.heart_white);
		}
		holder.tvLikeCount.setText(String.valueOf(feedItem.like_count));
		// A count of 3 shows "x3"; zero clears the text so a recycled row loses the old count.
		if (feedItem.repost_count > 0) {
			holder.tvReplyCount.setText("x" + feedItem.repost_count);
		} else if (feedItem.repost_count == 0) {
			holder.tvReplyCount.setText("");
		}

		// Height is set from screen width and not from the image, so the row keeps its size before
		// the image arrives; the row view is passed to the blur listener, which paints the
		// background.
		RelativeLayout.LayoutParams params_repost = (RelativeLayout.LayoutParams) holder.ivPhoto.getLayoutParams();
		switch (item_type) {
		case PORTRAIT:
			params_repost.height = (int) (repostImageWidth*4/3f);
			ImageLoader.getInstance().displayImage(feedItem.image.url, holder.ivPhoto, EmoApplication.options_normal_v, new BlurImageListener(convertView));
			break;
		case LANDSCAPE:
			params_repost.height = (int) (repostImageWidth*3/4f);
			ImageLoader.getInstance().displayImage(feedItem.image.url, holder.ivPhoto, EmoApplication.options_normal_h, new BlurImageListener(convertView));
			break;
		}
		// The repost thumbnail is visible and clickable only for a repost with a non-empty image
		// url. Otherwise it is INVISIBLE, which keeps its space. setClickable(false) has to run
		// after setOnClickListener above, because setting a listener makes the view clickable
		// again.
		if (feedItem.is_repost) {
			if (feedItem.is_repost) {
				if (!TextUtils.isEmpty(feedItem.repost.repost_image.url)) {
					ImageLoader.getInstance().displayImage(feedItem.repost.repost_image.url, holder.ivReplyPhoto, EmoApplication.options_normal_v);
					holder.ivReplyPhoto.setVisibility(View.VISIBLE);
					holder.ivReplyPhoto.setClickable(true);
				} else {
					holder.ivReplyPhoto.setVisibility(View.INVISIBLE);
					holder.ivReplyPhoto.setClickable(false);
				}
			} else {
				holder.ivReplyPhoto.setVisibility(View.INVISIBLE);
				holder.ivReplyPhoto.setClickable(false);
			}
		} else {
			holder.ivReplyPhoto.setVisibility(View.INVISIBLE);
			holder.ivReplyPhoto.setClickable(false);
		}

		return convertView;
	}


	/**
	 * Holds the row's child views, looked up once at inflation so that rebinding skips
	 * findViewById.
	 */
	public class ViewHolder {
		
		public TextView tvLabel;

		public LinearLayout llListItemTitle;
		public ImageView ivHeader;
		public TextView tvName;
		public TextView tvPublishTime;

		public ImageView ivReplyPhoto;
		
		public TextView tvContent;
		public ImageView ivPhoto;
		public TextView tvPosition;
		public ImageView ivLike;
		public TextView tvLikeCount;
		public ImageView ivTakePhoto;
		public TextView tvReplyCount;
		public ImageView ivMore;
		public ImageView imLikeAnim;
	}

	public void setOnClickListener(ViewHolder holder, int position) {
		// One listener serves all eight views and picks the action by view id; ivPhoto is not in
		// the single-click switch, so only its double tap does anything.
		ListItemOnClickListener onClickListener = new ListItemOnClickListener(holder, position);

		holder.llListItemTitle.setOnClickListener(onClickListener);
		holder.ivPhoto.setOnClickListener(onClickListener);
		holder.ivReplyPhoto.setOnClickListener(onClickListener);
		holder.ivLike.setOnClickListener(onClickListener);
		holder.tvLikeCount.setOnClickListener(onClickListener);
		holder.ivTakePhoto.setOnClickListener(onClickListener);
		holder.ivMore.setOnClickListener(onClickListener);
		holder.tvReplyCount.setOnClickListener(onClickListener);
		
	}

	/**
	 * Shrinks the loaded photo to a tenth of the ImageView's measured size, e.g. 1080x810 to
	 * 108x81, and passes it to Fast2Blur.buildNormal with 10. The result is set as the background
	 * of the row captured at bind time.
	 */
	private class BlurImageListener implements ImageLoadingListener {

		private View itemView;

		public BlurImageListener(View view) {
			this.itemView = view;
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {

			if (loadedImage != null) {
				int width = view.getWidth();
				int height = view.getHeight();
				// Before layout the view measures 0, which would make a 0-sized bitmap, so no blur
				// is drawn in that case.
				if (height == 0 || width == 0)
					return;
				WHLog.d("width = " + width + "  height = " + height);

				float scaleFactor = 0.1f;

				int smallw = Math.round(width * scaleFactor);
				int smallh = Math.round(height * scaleFactor);

				Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, smallw, smallh, false);
				if (bitmap != null) {
					Fast2Blur.buildNormal(bitmap, 10);

					itemView.setBackgroundDrawable(new BitmapDrawable(bitmap));
				}

			}

		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

	};

	/**
	 * DoubleClickListener splits taps into onSingleClick and onDoubleClick; the holder and
	 * position are fixed when the row is bound.
	 */
	class ListItemOnClickListener extends DoubleClickListener {

		private ViewHolder holder;
		private int position;

		public ListItemOnClickListener(ViewHolder holder, int position) {
			this.holder = holder;
			this.position = position;

		}

		@Override
		public void onSingleClick(View v) {

			// The item is looked up by position when the tap happens, so it is whatever entry sits
			// at that index then.
			FeedDataItem dataItem = getItem(position);

			switch (v.getId()) {
			// 源feed图片
			case R.id.iv_list_item_reply_photo:
				onListItemReplyPhoto(dataItem);
				break;
			// 赞
			case R.id.iv_list_item_like:
				onListItemLike(dataItem);
				break;
			// 赞数量
			case R.id.tv_list_item_likecount:
				onListItemLikeCount(dataItem);
				break;
			case R.id.iv_list_item_more:
				// The context must be a BaseActivity, or this cast throws; the share board is
				// anchored to the bottom of the window's decor view.
				BaseActivity activity = (BaseActivity) context;
				new CustomShareBoard(activity, dataItem,1).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
				break;

			case R.id.tv_list_item_reply_photo_count:
				onListItemReplyPhotoCount(dataItem);
				break;
			// 回复、转发按钮
			case R.id.iv_list_item_take_photo:
				// 跳转至回复feed
				onListRepostClick(dataItem);
				break;

			case R.id.rl_title:

				// Tapping the title opens the author's personal feed, passing the author id as uid
				// and this feed as fid.
				Bundle param = new Bundle();
				param.putString("uid", dataItem.user.id);
				param.putString("fid", dataItem.id);
				UIUtils.openActivity(context, PersonalFeedActivity.class, param);
				break;

			}

		}

		/*
		 * 查看回复图片列表
		 */
		private void onListItemReplyPhotoCount(FeedDataItem dataItem) {
			Bundle param = new Bundle();
			param.putString("name", dataItem.user.name);
			param.putString("fid", dataItem.id);
			UIUtils.openActivity(context, ReplyImageActivity.class, param);
		}

		/*
		 * 点击原feed中的图片
		 */
		private void onListItemReplyPhoto(FeedDataItem dataItem) {
			Bundle param = new Bundle();
			// Opens the original feed this item reposts, using repost_id and not this item's id.
			param.putString("fid", dataItem.repost.repost_id);
			UIUtils.openActivity(context, SingleFeedActivity.class, param);
		}

		/*
		 * 查看赞列表
		 */
		private void onListItemLikeCount(FeedDataItem dataItem) {
			Bundle param = new Bundle();
			param.putString("fid", dataItem.id);
			param.putString("uid", dataItem.user.id);
			UIUtils.openActivity(context, MyLikedActivity.class, param);
		}

		/*
		 * 赞某个item
		 */
		private void onListItemLike(FeedDataItem dataItem) {
			// Toggles the like at once: the icon and count change, and like_count is changed on
			// the item itself so a later rebind shows the same value. Then the request is sent.
			// For example, 5 not liked becomes 6 with is_like=true sent. A failed request is only
			// logged, so the local change stays.
			if (!dataItem.is_like) {
				holder.ivLike.setImageResource(R.drawable.heart_red);
				holder.tvLikeCount.setText(String.valueOf(++dataItem.like_count));
				requestLike(true, dataItem.id);
				dataItem.is_like = true;
			} else {
				holder.ivLike.setImageResource(R.drawable.heart_white);
				holder.tvLikeCount.setText(String.valueOf(--dataItem.like_count));
				requestLike(false, dataItem.id);
				dataItem.is_like = false;
			}
		}

		/*
		 * 回复某个item
		 */
		private void onListRepostClick(FeedDataItem dataItem) {
			Bundle takeBundle = new Bundle();
			// Prefills the reply text with the author and content, e.g. name "amy" and content
			// "hi" give "@amy hi", and passes the image url, direction and from_source 2.
			takeBundle.putString("feed_content", "@" + dataItem.user.name + " " + dataItem.content);
			takeBundle.putString("repost_id", dataItem.id);
			takeBundle.putString("image_url", dataItem.image.url);
			takeBundle.putInt("direction", dataItem.image.direction);
			takeBundle.putInt("from_source", 2);
			UIUtils.openActivity(context, TakePhotoActivity.class, takeBundle);
		}

		@Override
		public void onDoubleClick(View view) {
			// Only a double tap on the photo counts, and it only likes, never unlikes; the
			// animation plays only when the like state changes.
			int id = view.getId();
			FeedDataItem itemData = getItem(position);
			if (id == R.id.iv_list_item_photo) {
				if (!itemData.is_like) {
					holder.ivLike.setImageResource(R.drawable.heart_red);
					holder.tvLikeCount.setText(String.valueOf(++itemData.like_count));
					requestLike(true, itemData.id);
					itemData.is_like = true;

					playLikeAnim(holder.imLikeAnim);

				}
			}
		}
	}

	/**
	 * The overlay view is visible only while the scale animation runs and hidden again when it
	 * ends.
	 */
	private void playLikeAnim(final View view) {
		Animation scaleAnim = AnimationUtils.loadAnimation(context, R.anim.scale_anim_like);
		scaleAnim.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				view.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				view.setVisibility(View.INVISIBLE);
			}
		});
		view.startAnimation(scaleAnim);

	}

	private void requestLike(boolean is_like, String id) {
		// Posts fid with is_like as the string "true" or "false" to the like endpoint; the reply
		// body is not read, and both outcomes only log.
		ParamsList params = new ParamsList();
		params.add(new ParamsList.Params("fid", id));
		params.add(new ParamsList.Params("is_like", String.valueOf(is_like)));

		Response.Listener<NormalBean> listener = new Response.Listener<NormalBean>() {

			@Override
			public void onResponse(NormalBean response) {
				WHLog.d("点赞成功");

			}
		};

		Response.ErrorListener errorListener = new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				WHLog.d("点赞失败");
			}
		};

		GsonRequest<NormalBean> request = new GsonRequest<NormalBean>(Request.Method.POST, AppConfig.ServiceUrl.strLikeFeed, params, NormalBean.class,
				listener, errorListener);
		// Tagging with the context lets every request from this screen be cancelled together by
		// that tag.
		request.setTag(context);
		EmoVolley.getRequestQueue().add(request);

	}

	

	/**
	 * 显示内容，并对@+名称的文字进行高亮
	 */
	private void showPublishContent(TextView view, String content, FeedDataItem feedItemData) {
		// Empty content clears the text but leaves visibility as it was; otherwise the plain text
		// is shown first, and spans are added during one pass over the characters.
		if (TextUtils.isEmpty(content)) {
			view.setText("");
		} else {
			view.setText(content);
			view.setVisibility(View.VISIBLE);
			SpannableString spannable = new SpannableString(content);
			int contentLength = content.length();
			for (int i = 0; i < contentLength;) {
				int strLength = content.length();
				// An @name runs up to the next space, which is not included: "@amy hi" gets a span
				// over 0..4 with name "amy", and the scan resumes at 5. If no space follows,
				// indexOf returns -1 and the check fails, so the name stays plain.
				if (content.charAt(i) == '@') {
					int atNameStartIndex = i;
					int atNameLastIndex = content.indexOf(' ', atNameStartIndex + 1);
					if (atNameLastIndex > 0 && atNameLastIndex < strLength && atNameLastIndex > atNameStartIndex) {

						String atNameContent = content.substring(atNameStartIndex + 1, atNameLastIndex);
						// Mentions build ContentSpanListener with 1 and labels with 2.
						// LinkMovementMethod routes taps on the text to its spans, and the
						// transparent highlight color hides the tap highlight.
						ContentSpanListener listener = new ContentSpanListener(context, feedItemData.user.id, feedItemData.id, atNameContent,1);
						spannable.setSpan(listener, atNameStartIndex, atNameLastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.labelcolor)), atNameStartIndex, atNameLastIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						i = atNameLastIndex + 1;
						view.setHighlightColor(Color.TRANSPARENT);
						view.setMovementMethod(LinkMovementMethod.getInstance());
						view.setText(spannable);
					} else {
						i++;
					}
				} else if(content.charAt(i) == '#'){
					int labelStartIndex = i;
					// A label needs a closing #, and both marks fall inside the span: "#tag# x" is
					// styled over 0..5 with label "tag".
					int labelLastIndex = content.indexOf('#', labelStartIndex + 1);
					if (labelLastIndex > 0 && labelLastIndex < strLength && labelLastIndex > labelStartIndex) {

						String labelContent = content.substring(labelStartIndex + 1, labelLastIndex);
						ContentSpanListener listener = new ContentSpanListener(context, feedItemData.user.id, feedItemData.id, labelContent,2);
						spannable.setSpan(listener, labelStartIndex, labelLastIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						spannable.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.labelcolor)), labelStartIndex, labelLastIndex+1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
						i = labelLastIndex + 1;
						view.setHighlightColor(Color.TRANSPARENT);
						view.setMovementMethod(LinkMovementMethod.getInstance());
						view.setText(spannable);
					} else {
						i++;
					}
				}else if (content.charAt(i) == ':') {
					//如果有：
					int emojiStartIndex = i;
					// The emoji code includes both colons, e.g. ":x:", and is looked up in
					// EmojiUtils. A result of -1 leaves the text plain, but the scan still skips
					// past the closing colon. A colon with no partner just moves on by one
					// character.
					int emojiLastIndex = content.indexOf(':', emojiStartIndex + 1);
					if (emojiLastIndex > 0 && emojiLastIndex < strLength && emojiLastIndex > emojiStartIndex) {

						String emojiNameStr = content.substring(emojiStartIndex, emojiLastIndex+1);
						int emojiVal = EmojiUtils.getValue(emojiNameStr);
						if(emojiVal != -1){
							int emojiResId = EmojiconHandler.getEmojiResource(emojiVal);
							ImageSpan img_span = new ImageSpan(context,emojiResId);
							// The image span replaces the code's characters on screen; setText
							// runs again after each span so the view shows the latest spannable.
							spannable.setSpan(img_span, emojiStartIndex, emojiLastIndex+1, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
							view.setText(spannable);
						}
						i = emojiLastIndex + 1;
					} else {
						i++;
					}
				} else {
					i++;
				}
			}
		}
	}
	
	
	public void deleteItem(String fid){
		// Removes only the first item whose id matches; TextUtils.equals also accepts a null fid.
		// The immediate return is needed, because continuing the for-each after remove would throw
		// ConcurrentModificationException.
		if(feedItemList != null && feedItemList.size()>0){
			for(FeedDataItem item : feedItemList){
				if(TextUtils.equals(fid, item.id)){
					feedItemList.remove(item);
					notifyDataSetChanged();
					return;
				}
			}
		}
		
	}
}
