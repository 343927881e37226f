/*
 * Lists the users who liked a feed; each row has a head, a name and, except on the viewer's own
 * row, a follow toggle. The constructor keeps like.data.list and the uid saved in the "config"
 * preferences, and getView compares each row's user id with that uid. A toggle click changes the
 * item's relation and icon at once, then posts is_follow for that user.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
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
import com.zenlemex.im.struct.Like;
import com.zenlemex.im.struct.LikeDataItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The likers of a feed: head, name and a follow toggle. The list is like.data.list by reference,
 * in the order LikeListActivity left it (own entry first), so click positions index it directly.
 * The own row shows no follow toggle.
 */
public class LikeListAdapter extends BaseAdapter {

	Context context;
	ArrayList<LikeDataItem> list;
	String uid;

	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	public LikeListAdapter(Context context, Like like) {
		super();
		this.context = context;
		this.list = like.data.list;
		// The uid is read once, when the adapter is built.
		this.uid = context.getSharedPreferences("config", Context.MODE_PRIVATE)
				.getString("uid", null);
	}

	@Override
	public int getCount() {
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
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.likelist_list_item, parent, false);
			holder.header = (ImageView) convertView.findViewById(R.id.iv_header);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.follow = (ImageView) convertView.findViewById(R.id.iv_follow);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		LikeDataItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.user.head, holder.header,
				EmoApplication.options_circle);
		holder.name.setText(item.user.name);

		// On the viewer's own row the toggle is hidden; the else branch sets it VISIBLE again,
		// because a recycled view may come from the own row.
		if (TextUtils.equals(item.user.id, uid)) {
			holder.follow.setVisibility(View.GONE);
		} else {
			holder.follow.setVisibility(View.VISIBLE);
			// Relations 0 and 1 show follow_normal, 2 and 3 follow_already.
			if (item.relation == 2 || item.relation == 3) {
				holder.follow.setBackgroundResource(R.drawable.follow_already);
			} else {
				holder.follow.setBackgroundResource(R.drawable.follow_normal);
			}
			// A new listener on each bind ties the click to this row's item and holder, so a
			// recycled view never toggles the item it showed before.
			holder.follow.setOnClickListener(new OnFollowClickListener(item, holder));
		}
		return convertView;
	}

	/**
	 * Toggles at once: relation 0 or 1 becomes 2 and sends is_follow=1, relation 2 or 3 becomes 1
	 * and sends is_follow=0.
	 */
	private void onFollow(LikeDataItem item, ViewHolder holder) {
		int isFollow;
		if (item.relation == 2 || item.relation == 3) {
			isFollow = 0;
			// Example: relation 3 (both follow) becomes 1, so the row still records that they
			// follow me, and the request carries is_follow=0.
			item.relation = 1;
			holder.follow.setBackgroundResource(R.drawable.follow_normal);
		} else {
			isFollow = 1;
			item.relation = 2;
			holder.follow.setBackgroundResource(R.drawable.follow_already);
		}

		RequestParams params = new RequestParams();
		params.put("is_follow", isFollow);
		params.put("uid", item.user.id);
		params.setUseJsonStreamer(true);
		// The empty JsonHttpResponseHandler ignores the answer, so item.relation keeps the value
		// set above whatever the server replies.
		client.post(context, AppConfig.ServiceUrl.strFollowCancel, params,
				new JsonHttpResponseHandler());
	}

	class OnFollowClickListener implements View.OnClickListener {
		LikeDataItem item;
		ViewHolder holder;

		public OnFollowClickListener(LikeDataItem item, ViewHolder holder) {
			this.item = item;
			this.holder = holder;
		}

		@Override
		public void onClick(View v) {
			onFollow(item, holder);
		}
	}

	class ViewHolder {
		ImageView header;
		TextView name;
		ImageView follow;
	}
}
