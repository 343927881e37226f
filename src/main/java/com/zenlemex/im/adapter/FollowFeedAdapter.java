/*
 * Binds followed-feed items to rows showing each user's avatar, name and a follow icon, and lets a
 * tap on the icon toggle the follow state on the server. The constructor takes the row list from
 * the feed's data, refreshListView appends further pages, and getView reads the list by position.
 * A tap goes through the inner listener to onFollow, which posts the request. Only a reply with
 * errno 0 changes the item's relation, after which the rows are rebound.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.FollowFeed;
import com.zenlemex.im.struct.FollowFeedData;
import com.zenlemex.im.struct.FollowFeedDataItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowFeedAdapter extends BaseAdapter {
	Context context;
	/**
	 * After construction this is the same list object as feeds.data.list, so clearAll and
	 * refreshListView change the feed's own list.
	 */
	ArrayList<FollowFeedDataItem> list;

	// 构造函数
	public FollowFeedAdapter(Context context, FollowFeed feeds) {
		this.context = context;
		// With a null feed the list stays null, so getCount returns 0 until refreshListView
		// creates one.
		if (feeds != null) {
			this.followFeed = feeds;			
			this.followFeedData = feeds.data;

			if (list == null) {
				list = new ArrayList<FollowFeedDataItem>();
			}
			list = feeds.data.list;
		}

	}

	/**
	 * Empties the list in place without notifying the view; the caller must trigger a refresh to
	 * hide the old rows.
	 */
	public void clearAll() {
		if (list != null)
			list.clear();
	}
	/**
	 * Appends to the current rows instead of replacing them; addList must not be null.
	 */
	public void refreshListView(ArrayList<FollowFeedDataItem> addList) {
		if (list == null)
			list = new ArrayList<FollowFeedDataItem>();
		list.addAll(addList);
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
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
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		// A fresh row is inflated and its three child views cached in a holder; a recycled
		// convertView brings its holder in the tag.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_feed_list_item, viewGroup, false);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_followfeed_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_followfeed_name);
			holder.follow = (ImageView) convertView.findViewById(R.id.iv_followfeed_follow);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		FollowFeedDataItem dataItem = list.get(position);

		ImageLoader.getInstance().displayImage(dataItem.user.head, 
				holder.header, EmoApplication.options_circle);
		holder.name.setText(dataItem.user.name);

		// Relations 0 and 1 show follow_normal, and 2 and 3 show follow_already.
		int relation = dataItem.relation;
		if (relation == 0) {  //尚未关注
			holder.follow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 1) {
			holder.follow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 2) {
			holder.follow.setBackgroundResource(R.drawable.follow_already);
		} else if (relation == 3) {
			holder.follow.setBackgroundResource(R.drawable.follow_already);
		}

		// A new listener is set on every bind so a recycled icon acts on the item now in that row.
		holder.follow.setOnClickListener(new OnClickListener(dataItem, holder));
		return convertView;
	}

	private void onFollow(final FollowFeedDataItem dataItem, final ViewHolder holder) {
		final int relation = dataItem.relation;
		final String uid = dataItem.user.id;
		// Relation 0 or 1 sends is_follow 1, 2 or 3 sends 0, and any other value keeps the default
		// 0.
		int isFollow = 0;
		String url = "";
		if (relation == 0 || relation == 1) {
			isFollow = 1;
		} else if (relation == 2 || relation == 3) {
			isFollow = 0;
		}
		SharedPreferences  sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		// If no token is saved under this key, the header value is null.
		String token = sp.getString("X-Kata-Token", null);
		Map<String, String> headers = new HashMap<String, String>();
		JSONObject json = new JSONObject();
		// Follow and unfollow both post to this URL; the body's is_follow field tells them apart.
		url = AppConfig.ServiceUrl.strFollowCancel;

		headers.put("X-Kata-Token", token);
		try {
			json.put("is_follow", isFollow);
			json.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		EmoRequest request = new EmoStringRequest(url, headers, json.toString(), new IEmoHttpListener() {

			@Override
			public void onSuccess(String tag, String requestUrl, String requestResult) {
				// Stays -1 if the reply is not JSON or lacks errno, so such a reply leaves the
				// relation unchanged.
				int errorNo = -1;
				try {
					JSONObject json = new JSONObject(requestResult);
					errorNo = json.getInt("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errorNo == 0) {
					// Uses the relation captured at tap time: 0 or 1 becomes 2, and 2 or 3 becomes
					// 1.
					if (relation == 0 || relation == 1) {//未关注
						dataItem.relation = 2;
					} else if (relation == 2 || relation == 3) {//已关注
						dataItem.relation = 1;
					}
					// The rows are bound again, so the icon shows on whichever row holds the item now.
					notifyDataSetChanged();

				}
			}

			// A failed request leaves the item and its icon unchanged.
			@Override
			public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {

			}
		});

		EmoHttpClient.getInstance().doPost(request);

	}

	class ViewHolder {
		public ImageView header;
		public TextView name;
		public ImageView follow;
	}

	class OnClickListener implements View.OnClickListener {
		FollowFeedDataItem dataItem;
		ViewHolder holder;
		public OnClickListener(FollowFeedDataItem dataItem, ViewHolder holder) {
			this.dataItem = dataItem;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_followfeed_follow:
				onFollow(dataItem, holder);
				break;
			default:
				break;
			}
		}

	}

	FollowFeed followFeed;
	FollowFeedData followFeedData;

}
