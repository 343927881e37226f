/*
 * Binds a list of feed items to list rows that show the author, time, text, location, like and
 * repost counts, a main photo and, for reposts, the reposted photo. Rows come in two view types
 * taken from the main image's direction, and that type fixes the main photo's height when a row is
 * first inflated. Clicks on row parts go through one double-click-aware listener per row, which
 * opens other screens, toggles likes locally and posts them to the server through Volley, or shows
 * a share board. When the main photo finishes loading, a blurred copy becomes the row's
 * background. Posted text is scanned for @mentions, #topics# and :emoji: labels, which become
 * clickable spans or images.
 */
package com.zenlemex.im.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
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
import com.bumptech.glide.request.target.BitmapImageViewTarget;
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
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.rockerhieu.emojicon.EmojiconHandler;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.util.ArrayList;
import java.util.HashMap;

public class ListFeedAdapter extends BaseAdapter {
    public static final String TAG = "ListFeedAdapter";
    /**
     * The adapter changes this list in place: refreshListView appends to it and deleteItem removes
     * from it. Like clicks also change the items' is_like and like_count fields directly. getCount
     * and getItem treat a null list as empty.
     */
    public ArrayList<FeedDataItem> feedItemList;
    /**
     * Passed to CustomShareBoard. Each "more" click sets it to 0 when the feed's author is the
     * stored user and to 1 otherwise. If either id is empty, it keeps its previous value, which
     * starts as the constructor's argument.
     */
    public int type = 1;
    /**
     * The screen width in pixels, read once at construction, is the base for the main photo's
     * height. At 1080 px a portrait row gets 1440 px and a landscape row 810 px.
     */
    private int repostImageWidth;
    /**
     * These values serve both as the list's view type ids and as the image direction values they
     * are compared with. View type ids must lie in 0..getViewTypeCount()-1, so they must stay 0
     * and 1.
     */
    public static final int PORTRAIT = 0;
    public static final int LANDSCAPE = 1;
    public Context context;
    /**
     * Raw map keyed by the autoboxed row position. BlurImageListener skips a position only when it
     * maps to Boolean true; a missing key or false lets the blur run.
     */
    public HashMap blurMap = new HashMap();

    public ListFeedAdapter(Context context, ArrayList<FeedDataItem> feedItemList, int type) {
        this.context = context;
        this.feedItemList = feedItemList;
        this.type = type;
        this.repostImageWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        // Converts the VM's heap limit to megabytes for the log only. For example, 268435456 bytes
        // logs as 256.
        long maxMemory = Runtime.getRuntime().maxMemory() / (1024 * 1024);
        WHLog.d("max = " + maxMemory);
    }

    @Override
    public int getCount() {
        return this.feedItemList != null ? this.feedItemList.size() : 0;
    }

    @Override
    public FeedDataItem getItem(int position) {
        // With a non-null list, an out-of-range position throws from ArrayList.get rather than
        // returning null.
        return this.feedItemList != null ? this.feedItemList.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift after deleteItem removes an earlier row.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any row whose item, image or direction is missing or unknown counts as LANDSCAPE. Only
        // an image with direction 0 yields PORTRAIT.
        FeedDataItem item = feedItemList.get(position);
        int type = LANDSCAPE;
        if(item != null && item.image != null) {
            if (item.image.direction == PORTRAIT)
                type = PORTRAIT;
            else if (item.image.direction == LANDSCAPE) {
                type = LANDSCAPE;
            }
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the two values getItemViewType can return, so that the list recycles a row
        // only into rows of the same type.
        return 2;
    }

    /**
     * Appends rather than replaces, so paging keeps earlier items. The list must be non-null here.
     */
    public void refreshListView(ArrayList<FeedDataItem> newFeedDatasList) {
        this.feedItemList.addAll(newFeedDatasList);
        this.notifyDataSetChanged();
    }

    /**
     * Removes only the first item whose id equals fid, then stops at once. Going on with the
     * for-each iterator after remove would throw ConcurrentModificationException. A null fid
     * matches only an item whose id is null. With no match, nothing is removed and no refresh is
     * sent.
     */
    public void deleteItem(String fid) {
        if(this.feedItemList != null && this.feedItemList.size() > 0) {
            for(FeedDataItem item : this.feedItemList) {
                if(TextUtils.equals(fid, item.id)) {
                    this.feedItemList.remove(item);
                    notifyDataSetChanged();
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int item_type = getItemViewType(position);

        ViewHolder holder;
        // Its fields are read below without a null check, so every item in the list must be
        // non-null and carry a user.
        FeedDataItem feedItem = getItem(position);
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
            holder.tvReplyCount = (TextView) convertView.findViewById(R.id.tv_list_item_reply_photo_count); //回复图片数量
            holder.ivMore = (ImageView) convertView.findViewById(R.id.iv_list_item_more);
            holder.ivPhoto = (ImageView) convertView.findViewById(R.id.iv_list_item_photo);
            holder.imLikeAnim = (ImageView) convertView.findViewById(R.id.im_like_anim);

            // The height is set only when the row is inflated. A recycled view keeps it, which is
            // safe because recycling stays within one view type. Portrait uses 4/3 of the width
            // and landscape 3/4.
            RelativeLayout.LayoutParams paramsRepost = (RelativeLayout.LayoutParams) holder.ivPhoto.getLayoutParams();
            switch (item_type) {
                case PORTRAIT:
                    paramsRepost.height = (int) (4 / 3f * repostImageWidth);
                    break;
                case LANDSCAPE:
                    paramsRepost.height = (int) (0.75f * repostImageWidth);
                    break;
                default:
                    break;
            }

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Sizes the reposted photo as a 108x144 dp box for portrait or 144x108 dp for landscape.
        // Any other direction keeps whatever size the recycled row had. The later reposted-image
        // block sets its visibility again on every path.
        if (feedItem.is_repost && feedItem.repost != null) {
            if (feedItem.repost.repost_image != null) {
                RelativeLayout.LayoutParams paramsOrigin = null;
                if (holder.ivReplyPhoto != null) {
                    paramsOrigin = (RelativeLayout.LayoutParams) holder.ivReplyPhoto.getLayoutParams();
                }

                if (feedItem.repost.repost_image.direction == PORTRAIT) {
                    paramsOrigin.width = DensityUtil.dip2px(context, 108);
                    paramsOrigin.height = DensityUtil.dip2px(context, 144);
                } else if (feedItem.repost.repost_image.direction == LANDSCAPE) {
                    paramsOrigin.width = DensityUtil.dip2px(context, 144);
                    paramsOrigin.height = DensityUtil.dip2px(context, 108);
                }
                holder.ivReplyPhoto.setVisibility(View.VISIBLE);
            }
        } else {
            holder.ivReplyPhoto.setVisibility(View.INVISIBLE);
        }

        // Listeners are rebuilt on every bind so that they hold this holder and position.
        // Otherwise a recycled row would act on the item it showed before.
        setOnClickListener(holder, position);
        //显示头像
        ImageLoader.getInstance().displayImage(feedItem.user.head, holder.ivHeader, EmoApplication.options_circle);
        //显示名字
        holder.tvName.setText(feedItem.user.name);
        //显示时间
        holder.tvPublishTime.setText(EmoTimeUtils.formatTime(feedItem.publish_time));
        //显示内容
        if (!TextUtils.isEmpty(feedItem.content)) {
            holder.tvContent.setVisibility(View.VISIBLE);
        } else {
            holder.tvContent.setVisibility(View.INVISIBLE);
        }
        // Called even for empty content, so a recycled row's old text and spans are cleared.
        showPublishContent(holder.tvContent, feedItem.content, feedItem);
        //显示地址
        if (!TextUtils.isEmpty(feedItem.location)) {
            holder.tvPosition.setVisibility(View.VISIBLE);
            holder.tvPosition.setText(feedItem.location);
        } else {
            // GONE frees the location line's space, while the other fields use INVISIBLE and keep
            // their layout slot.
            holder.tvPosition.setVisibility(View.GONE);
        }

        //是否喜欢
        if (feedItem.is_like) {
            holder.ivLike.setImageResource(R.drawable.heart_red);
        } else {
            holder.ivLike.setImageResource(R.drawable.heart_white);
        }

        //喜欢数量
        if (feedItem.like_count > 0) {
            holder.tvLikeCount.setVisibility(View.VISIBLE);
            holder.tvLikeCount.setText(String.valueOf(feedItem.like_count));
        } else {
            holder.tvLikeCount.setVisibility(View.INVISIBLE);
        }

        if (feedItem.repost_count > 0) {
            holder.tvReplyCount.setVisibility(View.VISIBLE);
            // Shows the repost count with an "x" prefix, for example "x3" for three reposts.
            holder.tvReplyCount.setText("x" + feedItem.repost_count);
        } else {
            holder.tvReplyCount.setVisibility(View.INVISIBLE);
        }

        // A feed without an image shows the options' empty-URI placeholder.
        String imageUrl = feedItem.image != null ? feedItem.image.url : null;
        // The display options follow the view type, so the placeholder matches the slot's shape.
        // The listener gets the whole row so that it can set the row's background to the blur.
        if (item_type == LANDSCAPE) {
            ImageLoader.getInstance().displayImage(imageUrl, holder.ivPhoto, EmoApplication.options_normal_h, new BlurImageListener(convertView, position));
        } else {
            ImageLoader.getInstance().displayImage(imageUrl, holder.ivPhoto, EmoApplication.options_normal_v, new BlurImageListener(convertView, position));
        }

        // Every path here sets both visibility and clickability, so a recycled row never keeps the
        // previous item's reposted photo. setClickable(false) runs after setOnClickListener, which
        // turns clickability on, so this order is what leaves a hidden reposted photo unclickable.
        if (feedItem.is_repost && feedItem.repost != null) {
            if (feedItem.repost.repost_image != null) {
                if (!TextUtils.isEmpty(feedItem.repost.repost_image.url)) {
                    DisplayImageOptions options = EmoApplication.options_normal_v;
                    if (feedItem.repost.repost_image.direction == ListFeedAdapter.PORTRAIT) {
                        options = EmoApplication.options_normal_v;
                    } else if (feedItem.repost.repost_image.direction == ListFeedAdapter.LANDSCAPE) {
                        options = EmoApplication.options_normal_h;
                    }
                    ImageLoader.getInstance().displayImage(feedItem.repost.repost_image.url, holder.ivReplyPhoto, options);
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
     * One listener serves all eight views and tells them apart by view id. onSingleClick has no
     * case for the main photo or the avatar, so a single tap there does nothing. The main photo
     * only reacts to a double tap.
     */
    public void setOnClickListener(final ViewHolder holder, final int position) {
        ListItemOnClickListener listener = new ListItemOnClickListener(holder, position);
        holder.llListItemTitle.setOnClickListener(listener);
        holder.ivPhoto.setOnClickListener(listener);
        holder.ivReplyPhoto.setOnClickListener(listener);
        holder.ivLike.setOnClickListener(listener);
        holder.tvLikeCount.setOnClickListener(listener);
        holder.ivTakePhoto.setOnClickListener(listener);
        holder.ivMore.setOnClickListener(listener);
        holder.tvReplyCount.setOnClickListener(listener);
    }

    /**
     * Holds the holder and position from bind time and looks the item up with getItem at click
     * time. A click therefore acts on whatever item currently sits at that position.
     */
    class ListItemOnClickListener extends DoubleClickListener {
        private ViewHolder holder;
        private int position;

        public ListItemOnClickListener(ViewHolder holder, int pos) {
            this.holder = holder;
            this.position = pos;
        }

        @Override
        public void onSingleClick(View view) {
            FeedDataItem dataItem = getItem(position);
            switch (view.getId()) {
                //个人主页
                case R.id.rl_title: {
                    Bundle bundle = new Bundle();
                    // Opens the author's personal feed, passing the author's uid and this feed's
                    // id.
                    bundle.putString("uid", dataItem.user.id);
                    bundle.putString("fid", dataItem.id);
                    UIUtils.openActivity(ListFeedAdapter.this.context, PersonalFeedActivity.class, bundle);
                }
                break;
                case R.id.iv_list_item_reply_photo: {
                    onListItemReplyPhoto(dataItem);
                }
                break;
                case R.id.iv_list_item_like: {
                    onListItemLike(dataItem);
                }
                break;
                case R.id.tv_list_item_likecount: {
                    onListItemLikeCount(dataItem);
                }
                break;
                case R.id.iv_list_item_take_photo: {
                    //拍照回复
                    onListRepostClick(dataItem);
                }
                break;
                case R.id.iv_list_item_more: {
                    // The context must be a BaseActivity, or this cast throws. The current user's
                    // id is read from the private "config" preferences.
                    BaseActivity activity = ((BaseActivity) ListFeedAdapter.this.context);
                    SharedPreferences preferences = activity.getSharedPreferences("config", Activity.MODE_PRIVATE);
                    String myuid = preferences.getString("uid", null);
                    String userId = ListFeedAdapter.this.feedItemList.get(position).user.id;
                    if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(myuid)) {
                        if (TextUtils.equals(myuid, userId)) {
                            // For example, a stored uid "u1" and a feed by "u1" give type 0, so
                            // the share board opens in its own-feed mode. A feed by "u2" gives
                            // type 1.
                            ListFeedAdapter.this.type = 0;
                        } else {
                            ListFeedAdapter.this.type = 1;
                        }
                    }
                    // The board is anchored to the bottom of the activity's decor view.
                    new CustomShareBoard(activity, dataItem, ListFeedAdapter.this.type).showAtLocation(activity.getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);

                }
                break;
                case R.id.tv_list_item_reply_photo_count: {
                    onListItemReplyCount(dataItem);
                }
                break;
            }
        }

        /**
         * Opens the list of reply images for this feed, passing the author's name for display.
         */
        private void onListItemReplyCount(FeedDataItem dataItem) {
            Bundle bundle = new Bundle();
            bundle.putString("name", dataItem.user.name);
            bundle.putString("fid", dataItem.id);
            UIUtils.openActivity(ListFeedAdapter.this.context, ReplyImageActivity.class, bundle);
        }

        /**
         * Opens the original feed that this one reposted, identified by repost_id, not by this
         * feed's own id.
         */
        private void onListItemReplyPhoto(FeedDataItem dataItem) {
            Bundle bundle = new Bundle();
            bundle.putString("fid", dataItem.repost.repost_id);
            UIUtils.openActivity(ListFeedAdapter.this.context, SingleFeedActivity.class, bundle);
        }

        /**
         * Opens the likers screen for this feed, passing both the feed id and the author's uid.
         */
        private void onListItemLikeCount(FeedDataItem dataItem) {
            Bundle bundle = new Bundle();
            bundle.putString("fid", dataItem.id);
            bundle.putString("uid", dataItem.user.id);

            UIUtils.openActivity(ListFeedAdapter.this.context, MyLikedActivity.class, bundle);
        }

        /**
         * Updates the icon and count at once, before the server answers, then toggles is_like. The
         * screen is not reverted if the request fails, because requestLike's listeners only log.
         * For example, a count of 0 becomes "1" when liked and is hidden again when unliked.
         */
        private void onListItemLike(FeedDataItem dataItem) {
            if (!dataItem.is_like) {
                //like in this page
                holder.tvLikeCount.setVisibility(View.VISIBLE);
                holder.ivLike.setImageResource(R.drawable.heart_red);
                holder.tvLikeCount.setText(String.valueOf(++dataItem.like_count));
                requestLike(true, dataItem.id);
                dataItem.is_like = true;
            } else {
                //dislike in this page
                holder.ivLike.setImageResource(R.drawable.heart_white);
                // The count is decremented first and hidden when it reaches 0 or below. This way a
                // local count that falls to zero never shows "0".
                --dataItem.like_count;
                if (dataItem.like_count <= 0) {
                    holder.tvLikeCount.setVisibility(View.INVISIBLE);
                } else {
                    holder.tvLikeCount.setVisibility(View.VISIBLE);
                    holder.tvLikeCount.setText(String.valueOf(dataItem.like_count));
                }
                requestLike(false, dataItem.id);
                dataItem.is_like = false;
            }
        }

        private void onListRepostClick(FeedDataItem dataItem) {
            Bundle bundle = new Bundle();
            bundle.putString("feed_content", "@" + dataItem.user.name + " ");
            bundle.putString("repost_id", dataItem.id);
            bundle.putString("image_url", dataItem.image.url);
            bundle.putInt("direction", dataItem.image.direction);
            bundle.putInt("from_source", 2);
            UIUtils.openActivity(ListFeedAdapter.this.context, TakePhotoActivity.class, bundle);
        }

        /**
         * A double tap only ever likes, never unlikes, and only on the main photo. On an already
         * liked feed it does nothing, and the heart animation plays only when a like is added.
         */
        @Override
        public void onDoubleClick(View v) {
            FeedDataItem itemData = getItem(position);
            switch (v.getId()) {
                case R.id.iv_list_item_photo: {
                    if (!itemData.is_like) {

                        holder.tvLikeCount.setVisibility(View.VISIBLE);
                        holder.ivLike.setImageResource(R.drawable.heart_red);
                        holder.tvLikeCount.setText(String.valueOf(++itemData.like_count));
                        requestLike(true, itemData.id);
                        itemData.is_like = true;
                        playLikeAnim(holder.imLikeAnim);
                    }

                }
                break;

            }
        }
    }

    /**
     * The overlay view is shown only while the animation runs and is hidden again at its end, so
     * it does not linger over the photo.
     */
    private void playLikeAnim(final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.scale_anim_like);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                view.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(animation);
    }

    /**
     * send request to like or dislike clicked feed
     */
    private void requestLike(boolean liked, String fid) {
        // Posts fid and is_like as the strings "true" or "false". Success and failure are only
        // logged, so the local like state stands either way.
        ParamsList paramsList = new ParamsList();
        paramsList.add(new ParamsList.Params("fid", fid));
        paramsList.add(new ParamsList.Params("is_like", String.valueOf(liked)));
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
        GsonRequest<NormalBean> request = new GsonRequest<>(Request.Method.POST, AppConfig.ServiceUrl.strLikeFeed, paramsList, NormalBean.class, listener, errorListener);
        // Tagging with the context lets every request from the same screen be cancelled together
        // through Volley's cancelAll(tag).
        request.setTag(context);
        EmoVolley.getRequestQueue().add(request);
    }

    /**
     * Once a photo is loaded, turns a blurred copy of the bitmap into the background of the whole
     * row.
     */
    private class BlurImageListener implements ImageLoadingListener {
        private View itemView;
        private int position;


        public BlurImageListener(View itemView, int position) {
            this.itemView = itemView;
            this.position = position;
        }

        @Override
        public void onLoadingStarted(String imageUri, View view) {

        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            // Skips a null bitmap and any position that blurMap marks as true.
            if (loadedImage != null && (!blurMap.containsKey(position) || !(Boolean) blurMap.get(position))) {
                final int width = view.getWidth();
                final int height = view.getHeight();

                // The blur runs only once the measured view has a nonzero size. Before layout,
                // getWidth and getHeight return 0 and the row keeps its previous background, which
                // on a recycled row may be the last item's blur.
                if (height != 0 && width != 0 && loadedImage != null) {
                    long startTime = System.currentTimeMillis();
                    // The blurred bitmap from Fast2Blur becomes the row's background drawable; the
                    // duration is logged alongside the view size.
                    final Bitmap blurBitmap = Fast2Blur.buildFast(loadedImage, 10);
                    WHLog.d("width = " + width + "  height = " + height + "  blur time = " + (System.currentTimeMillis() - startTime));
                    itemView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
                }
            }
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {

        }
    }


    /**
     * Picasso target that puts the bitmap into the photo view and shows the landscape loading
     * image while waiting. On load it reuses BlurImageListener's completion step with the row as
     * the measured view, so the size check uses the row's dimensions, not the photo's.
     */
    private class PicassoTarget implements Target {
        ImageView ivPhoto;
        View itemView;
        int position;

        public PicassoTarget(ImageView ivPhoto, View itemView, int position) {
            this.ivPhoto = ivPhoto;
            this.itemView = itemView;
            this.position = position;
        }

        @Override
        public void onBitmapLoaded(final Bitmap bm, Picasso.LoadedFrom from) {
            ivPhoto.setImageBitmap(bm);
            new BlurImageListener(itemView, position).onLoadingComplete(null, itemView, bm);
        }



        @Override
        public void onBitmapFailed(Drawable errorDrawable) {
        }

        @Override
        public void onPrepareLoad(Drawable placeHolderDrawable) {
            ivPhoto.setImageResource(R.drawable.default_loading_h);
        }

    }

    /**
     * Glide target that lets the base class set the bitmap into the image view, then runs the same
     * blur step on the row.
     */
    private class GlideTarget extends BitmapImageViewTarget {
        public View itemView;
        public int position;

        public GlideTarget(ImageView view, View itemView, int position) {
            super(view);
            this.itemView = itemView;
            this.position = position;
        }

        @Override
        protected void setResource(Bitmap resource) {
            super.setResource(resource);
            new BlurImageListener(itemView, position).onLoadingComplete(null, itemView, resource);
        }
    }

    /**
     * Caches the views found once per inflated row. It is stored as the row's tag, so getView can
     * reuse the lookups when a row is recycled.
     */
    public class ViewHolder {
        public LinearLayout llListItemTitle;
        public ImageView ivHeader;
        public ImageView ivReplyPhoto;
        public TextView tvName;
        public TextView tvPublishTime;
        public TextView tvContent;
        public TextView tvPosition;
        public ImageView ivLike;
        public TextView tvLikeCount;
        public ImageView ivTakePhoto;
        public ImageView ivMore;
        public ImageView ivPhoto;
        public TextView tvReplyCount;
        public TextView tvLabel;
        public ImageView imLikeAnim;
    }


    private void showPublishContent(TextView tvPublishContent, String publish_content, final FeedDataItem feedItem) {
        if (TextUtils.isEmpty(publish_content)) {
            // Empty content only clears the text. Visibility is left to the caller, which sets
            // INVISIBLE.
            tvPublishContent.setText("");
        } else {
            tvPublishContent.setText(publish_content);
            tvPublishContent.setVisibility(View.VISIBLE);

            SpannableString spannableString = new SpannableString(publish_content);
            int from = 0;
            while (from < publish_content.length()) {// 检索评论中的@、#话题和表情
                int index;
                int textLength = publish_content.length();
                if (publish_content.charAt(from) == '@') { // 检测到@
                    index = publish_content.indexOf(' ', from + 1);//检测到空格
                    if (index > 0 && index < textLength && index > from) {//@后面有空格
                        // The last argument tells ContentSpanListener what was tapped: 1 for a
                        // mention, and 2 for a topic further down.
                        ContentSpanListener spanListener = new ContentSpanListener(context, feedItem.user.id, feedItem.id, publish_content.substring(from + 1, index), 1);
                        spannableString.setSpan(spanListener, from, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.labelcolor)), from, index, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        from = index + 1;
                        tvPublishContent.setHighlightColor(Color.TRANSPARENT);
                        // LinkMovementMethod is what delivers taps to the spans. The transparent
                        // highlight hides the press color. Both are set only when a mention or
                        // topic span exists.
                        tvPublishContent.setMovementMethod(LinkMovementMethod.getInstance());
                        tvPublishContent.setText(spannableString);

                    } else {
                        from++;
                    }
                } else if (publish_content.charAt(from) == '#') {
                    index = publish_content.indexOf('#', from + 1);
                    if (index > 0 && index < textLength && index > from) {
                        ContentSpanListener spanListener = new ContentSpanListener(context, feedItem.user.id, feedItem.id, publish_content.substring(from + 1, index), 2);
                        // Unlike a mention, a topic span ends at index + 1, so both '#' characters
                        // are colored and clickable.
                        spannableString.setSpan(spanListener, from, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.labelcolor)), from, index + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        from = index + 1;
                        tvPublishContent.setHighlightColor(Color.TRANSPARENT);
                        tvPublishContent.setMovementMethod(LinkMovementMethod.getInstance());
                        tvPublishContent.setText(spannableString);
                    } else {
                        from++;
                    }
                } else if (publish_content.charAt(from) == ':') {
                    // 两个冒号之间是表情标签
                    index = publish_content.indexOf(':', from + 1);
                    // The span covers both colons. If EmojiUtils does not know the label, from
                    // still jumps past the closing colon, so that colon cannot start another
                    // label. In "x:b:c:", the label ":b:" is tried, the scan resumes at 'c', and
                    // the last ':' has no partner, so it gets no image.
                    if (index > 0 && index < textLength && index > from) {
                        String label = publish_content.substring(from, index + 1);
                        int resValue = EmojiUtils.getValue(label);
                        if (resValue != -1) {
                            int resId = EmojiconHandler.getEmojiResource(resValue);
                            ImageSpan imageSpan = new ImageSpan(context, resId);
                            spannableString.setSpan(imageSpan, from, index + 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                            tvPublishContent.setText(spannableString);
                        }

                        from = index + 1;
                    } else {
                        from++;
                    }
                } else {
                    from++;
                }
            }


        }
    }
}
