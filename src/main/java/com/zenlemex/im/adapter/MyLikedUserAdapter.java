/*
 * Lists users from a FollowFeed, each row showing an avatar, a name and a follow icon chosen from
 * the item's relation value. getView binds each row and attaches a click listener that carries the
 * row's item and holder to onFollow. onFollow flips the item's relation and the icon at once, then
 * posts the matching is_follow flag and the user's id to the follow service. The adapter works on
 * the feed's own list object, so refreshListView appends to that same list.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.net.EmoHttpRestClient;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedData;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class MyLikedUserAdapter extends BaseAdapter {
	Context context;
	FollowFeed myLikeFeed;
	FollowFeedData myLikeFeedData;
	/**
	 * This is the same list object as the feed's data.list, not a copy; the constructor
	 * dereferences data, so a feed with null data fails there.
	 */
	ArrayList<FollowFeedDataItem> list;

	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	public MyLikedUserAdapter(Context context, FollowFeed myFollowFeed) {
		super();
		this.context = context;
		this.myLikeFeed = myFollowFeed;
		this.myLikeFeedData = myFollowFeed.data;
		this.list = myFollowFeed.data.list;
	}

	public void refreshListView(ArrayList<FollowFeedDataItem> addList) {
		list.addAll(addList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list yields zero rows, so getView is never asked for a position.
		return list != null ? list.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_feed_list_item, parent, false);
			viewHolder.header = (ImageView) convertView
					.findViewById(R.id.iv_followfeed_header);
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.tv_followfeed_name);
			viewHolder.follow = (ImageView) convertView
					.findViewById(R.id.iv_followfeed_follow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		FollowFeedDataItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.user.head,
				viewHolder.header, EmoApplication.options_circle);
		viewHolder.name.setText(item.user.name);
		// Relation 0 or 1 gives the normal background and 2 or 3 the followed one; any other value
		// sets nothing, so a recycled row keeps the icon of the row it last showed.
		int relation = item.relation;
		if (relation == 0) {
			viewHolder.follow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 1) {
			viewHolder.follow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 2) {
			viewHolder.follow.setBackgroundResource(R.drawable.follow_already);
		} else if (relation == 3) {
			viewHolder.follow.setBackgroundResource(R.drawable.follow_already);
		}

		// A fresh listener on every bind keeps a recycled icon tied to the item now shown, not the
		// one it was first inflated for.
		viewHolder.follow.setOnClickListener(new OnClickListener(item,
				viewHolder));
		return convertView;
	}

	/**
	 * Example: relation 1 sends is_follow 1 and stores 2, while relation 3 sends is_follow 0 and
	 * stores 1. Any other relation leaves the item and icon alone yet still posts is_follow 0. The
	 * bare response handler ignores the reply, so the local change stands whatever the server
	 * answers.
	 */
	public void onFollow(FollowFeedDataItem item, ViewHolder viewHolder) {
		int relation = item.relation;
		String uid = item.user.id;
		int is_follow = 0;
		if (relation == 0 || relation == 1) {
			is_follow = 1;
			item.relation = 2;
			viewHolder.follow.setBackgroundResource(R.drawable.follow_already);
		} else if (relation == 2 || relation == 3) {
			is_follow = 0;
			item.relation = 1;
			viewHolder.follow.setBackgroundResource(R.drawable.follow_normal);
		}

		RequestParams params = new RequestParams();
		params.put("is_follow", is_follow);
		params.put("uid", uid);
		params.setUseJsonStreamer(true);
		client.post(context, AppConfig.ServiceUrl.strFollowCancel, params,
				new JsonHttpResponseHandler());
	}

	class OnClickListener implements View.OnClickListener {
		FollowFeedDataItem item;
		ViewHolder viewHolder;

		public OnClickListener(FollowFeedDataItem item, ViewHolder viewHolder) {
			super();
			this.item = item;
			this.viewHolder = viewHolder;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_followfeed_follow:
				onFollow(item, viewHolder);
				break;

			default:
				break;
			}
		}
	}

	class ViewHolder {
		public ImageView header;
		public TextView name;
		public ImageView follow;
	}
}
