/*
 * Lists recommended users from a Recommend object with an avatar, a name and a follow icon, and
 * lets a tap on the icon follow or unfollow the user. getView binds each row from the shared list
 * and gives its icon a listener holding the row's holder and position, and onFollow reads the item
 * at that position when tapped. The icon flips at once, but the item's stored relation changes
 * only when the server's reply carries a new relation value, so a later rebind draws whatever the
 * reply set.
 */
package com.zenlemex.im.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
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
import com.zenlemex.im.struct.Recommend;
import com.zenlemex.im.struct.RecommendData;
import com.zenlemex.im.struct.RecommendDataItem;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class RecommendAdapter extends BaseAdapter {

	protected static final String TAG = "RecommendAdapter";
	Context context;
	Recommend recommend;
	RecommendData recommendData;
	ArrayList<RecommendDataItem> list;
	private EmoHttpRestClient client = EmoHttpRestClient.getInstance();

	public RecommendAdapter(Context context, Recommend recommend) {
		super();
		this.context = context;
		this.recommend = recommend;
		this.recommendData = recommend.data;
		// This is the same list object as recommend.data.list, and the constructor needs
		// recommend.data to be non-null.
		this.list = recommend.data.list;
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
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.recommend_list_item, parent, false);
			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.iv_recommend_list_item_header);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_recommend_list_item_name);
			viewHolder.ivFollow = (ImageView) convertView
					.findViewById(R.id.iv_recommend_list_item_follow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		// The listener keeps the position, not the item, so onFollow looks the item up in the list
		// when the tap happens.
		viewHolder.ivFollow.setOnClickListener(new OnAddFriendClickListener(
				viewHolder, position));

		String header = list.get(position).user.head;
		// Loading is skipped for an empty or null avatar URL, which shows the default circle. An
		// empty or null name clears the text.
		if (!TextUtils.isEmpty(header)) {
			ImageLoader.getInstance().displayImage(
					list.get(position).user.head, viewHolder.ivHeader,
					EmoApplication.options_circle);
		} else {
			// Cancelling stops an image still loading for this view's previous row from landing on
			// this row later.
			ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivHeader);
			viewHolder.ivHeader.setImageResource(R.drawable.default_loading_circle);
		}

		String name = list.get(position).user.name;
		if (!TextUtils.isEmpty(name)) {
			viewHolder.tvName.setText(name);
		} else {
			viewHolder.tvName.setText("");
		}

		int relation = list.get(position).relation;
		// The icon is drawn with setImageResource, and relation values outside 0 to 3 leave the
		// recycled image in place.
		if (relation == 0 || relation == 1) {
			viewHolder.ivFollow.setImageResource(R.drawable.follow_normal);
		} else if (relation == 2 || relation == 3) {
			viewHolder.ivFollow.setImageResource(R.drawable.follow_already);
		}

		return convertView;
	}

	/**
	 * Example: relation 0 sends is_follow 1 and shows the followed icon; if the reply's
	 * data.relation is 2, the item stores 2 and later binds agree. Until that reply arrives the
	 * item still reads 0, so a rebind draws the normal icon again and a second tap sends is_follow
	 * 1 again.
	 */
	public void onFollow(final ViewHolder viewHolder, final int position) {
		final RecommendDataItem item = list.get(position);
		String uid = item.user.id;
		int is_follow = 0;
		int relation = item.relation;
		if (relation == 0 || relation == 1) {
			is_follow = 1;
			viewHolder.ivFollow.setImageResource(R.drawable.follow_already);
		} else if (relation == 2 || relation == 3) {
			is_follow = 0;
			viewHolder.ivFollow.setImageResource(R.drawable.follow_normal);
		}

		RequestParams params = new RequestParams();
		params.put("is_follow", is_follow);
		params.put("uid", uid);
		params.setUseJsonStreamer(true);
		client.post(context, AppConfig.ServiceUrl.strFollowCancel, params,
				new JsonHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							JSONObject response) {
						Log.i(TAG, "response=" + response.toString());
						try {
							JSONObject data = response.getJSONObject("data");
							// A reply without data or relation throws, is caught and printed, and
							// leaves the item's relation as it was while the icon keeps its
							// flipped state; no notifyDataSetChanged runs either way.
							item.relation = data.getInt("relation");
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	class OnAddFriendClickListener implements View.OnClickListener {
		ViewHolder viewHolder;
		int position;

		public OnAddFriendClickListener(ViewHolder viewHolder, int position) {
			super();
			this.viewHolder = viewHolder;
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.iv_recommend_list_item_follow:
				onFollow(viewHolder, position);
				break;

			default:
				break;
			}
		}
	}

	class ViewHolder {
		ImageView ivHeader;
		TextView tvName;
		ImageView ivFollow;
	}

}
