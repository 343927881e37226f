/*
 * Lists phone-book contacts, each row showing an avatar, a name and a follow icon picked from the
 * item's relation. Tapping the icon builds a JSON body with is_follow and the user's id, adds the
 * stored token as a header, and posts it through EmoHttpClient. Nothing in the item or the view
 * changes until the reply's errno is 0; then the relation flips and the whole list is rebound.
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
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.TelephoneBookDataItem;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TelephoneBookFriendAdapter extends BaseAdapter {

	Context context;

	/**
	 * The list is held by reference, so changes the caller makes to it show after the next
	 * notifyDataSetChanged.
	 */
	ArrayList<TelephoneBookDataItem> list;

	public TelephoneBookFriendAdapter(Context context,
			ArrayList<TelephoneBookDataItem> list) {
		super();
		this.context = context;
		this.list = list;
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
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// This reuses the follow-feed row layout and ids, so the listener below tests the
			// follow-feed icon id.
			convertView = LayoutInflater.from(context).inflate(
					R.layout.follow_feed_list_item, parent, false);
			viewHolder.ivHeader = (ImageView) convertView
					.findViewById(R.id.iv_followfeed_header);
			viewHolder.tvName = (TextView) convertView
					.findViewById(R.id.tv_followfeed_name);
			viewHolder.ivFollow = (ImageView) convertView
					.findViewById(R.id.iv_followfeed_follow);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		TelephoneBookDataItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.user.head,
				viewHolder.ivHeader, EmoApplication.options_circle);
		viewHolder.tvName.setText(item.user.name);
		int relation = item.relation;
		// 0 or 1 draws the normal background and 2 or 3 the followed one; other values keep the
		// recycled row's background.
		if (relation == 0) {
			viewHolder.ivFollow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 1) {
			viewHolder.ivFollow.setBackgroundResource(R.drawable.follow_normal);
		} else if (relation == 2) {
			viewHolder.ivFollow.setBackgroundResource(R.drawable.follow_already);
		} else if (relation == 3) {
			viewHolder.ivFollow.setBackgroundResource(R.drawable.follow_already);
		}

		viewHolder.ivFollow.setOnClickListener(new OnClickListener(item,
				viewHolder));
		return convertView;
	}

	private void onFollow(final TelephoneBookDataItem item,
			final ViewHolder viewHolder) {
		// The relation is captured at tap time, so the reply handler flips from this value even if
		// the item changed meanwhile. Example: 3 sends is_follow 0 and, on errno 0, becomes 1.
		final int relation = item.relation;
		String uid = item.user.id;
		int is_follow = 0;
		if (relation == 0 || relation == 1) {
			is_follow = 1;
		} else if (relation == 2 || relation == 3) {
			is_follow = 0;
		}
		// The token comes from the private "config" preferences; when absent it is null and the
		// header carries null.
		String token = context.getSharedPreferences("config", Context.MODE_PRIVATE).getString("X-Kata-Token", null);
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("X-Kata-Token", token);
		JSONObject jsonRequest = new JSONObject();
		try {
			jsonRequest.put("is_follow", is_follow);
			jsonRequest.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		EmoRequest request = new EmoStringRequest(AppConfig.ServiceUrl.strFollowCancel,
				headers, jsonRequest.toString(), new IEmoHttpListener() {
			@Override
			public void onSuccess(String tag, String url, String result) {
				// errno starts at -1, so a reply that is not JSON or lacks errno counts as failure
				// and changes nothing.
				int errno = -1;
				try {
					JSONObject jsonResult = new JSONObject(result);
					errno = jsonResult.getInt("errno");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (errno == 0) {
					if (relation == 0 || relation == 1) {
						item.relation = 2;
					} else if (relation == 2 || relation == 3) {
						item.relation = 1;
					}
					// The rows are bound again, so the icon shows on whichever row holds the item now.
					notifyDataSetChanged();
				}
			}

			// Failures are ignored, so the item and icon keep their state.
			@Override
			public void onFailed(String tag, String url,
					int error, String result) {
			}
		});
		EmoHttpClient.getInstance().doPost(request);
	}

	class OnClickListener implements View.OnClickListener {
		TelephoneBookDataItem item;
		ViewHolder viewHolder;

		public OnClickListener(TelephoneBookDataItem item, ViewHolder viewHolder) {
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
		public ImageView ivHeader;
		public TextView tvName;
		public ImageView ivFollow;
	}
}
