/*
 * Each row's five views are found once per inflated view and kept in a ViewHolder stored in the
 * view's tag, so getView only rebinds data. The list starts as msg.data.message_list, which may be
 * null. In that case getCount reports 0, and refreshMessageList creates a new list on the first
 * append.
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
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.struct.EmoMessage;
import com.zenlemex.im.struct.EmoMessageDataItem;
import com.zenlemex.im.utils.EmoTimeUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * The messages of MessageActivity: who (head and name), what they did, when, and the feed's photo
 * when the message has a feed. The list is msg.data.message_list by reference; later pages are
 * appended through refreshMessageList.
 */
public class MessageListAdapter extends BaseAdapter {

	Context context;
	ArrayList<EmoMessageDataItem> list;

	public MessageListAdapter(Context context, EmoMessage msg) {
		super();
		this.context = context;
		this.list = msg.data.message_list;
	}

	/**
	 * Appends a page and redraws; addList must not be null.
	 */
	public void refreshMessageList(ArrayList<EmoMessageDataItem> addList) {
		// When the starting list is null a new one is made, and from then on the adapter no longer
		// shares msg's list.
		if (list == null)
			list = new ArrayList<EmoMessageDataItem>();
		list.addAll(addList);
		notifyDataSetChanged();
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
					R.layout.message_list_item, parent, false);
			holder.header = (ImageView) convertView
					.findViewById(R.id.iv_msg_listitem_header);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_msg_listitem_name);
			holder.doThings = (TextView) convertView
					.findViewById(R.id.tv_msg_listitem_dothings);
			holder.time = (TextView) convertView
					.findViewById(R.id.tv_msg_listitem_time);
			holder.photo = (ImageView) convertView
					.findViewById(R.id.iv_msg_listitem_photo);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		EmoMessageDataItem item = list.get(position);
		ImageLoader.getInstance().displayImage(item.user.head,
				holder.header, EmoApplication.options_circle);
		holder.name.setText(item.user.name);

		// Only like, repost and follow have texts; any other type, or null, clears the text so a
		// recycled row does not keep its old text.
		if ("like".equals(item.type)) {
			holder.doThings.setText("赞了你的照片");
		} else if ("repost".equals(item.type)) {
			holder.doThings.setText("回复了你的照片");
		} else if ("follow".equals(item.type)) {
			holder.doThings.setText("关注了你");
		} else {
			holder.doThings.setText("");
		}

		// time holds epoch seconds as text.
		if (!TextUtils.isEmpty(item.time)) {
			holder.time.setText(EmoTimeUtils.formatTime(Long.parseLong(item.time)));
		} else {
			holder.time.setText("");
		}

		// The photo is shown or hidden on every bind because recycled rows keep their old
		// visibility; a message without a feed or image hides it.
		if (item.feed != null && item.feed.image != null) {
			holder.photo.setVisibility(View.VISIBLE);
			ImageLoader.getInstance().displayImage(item.feed.image.url,
					holder.photo, EmoApplication.options_normal_h);
		} else {
			holder.photo.setVisibility(View.GONE);
		}
		return convertView;
	}

	class ViewHolder {
		ImageView header;
		TextView name;
		TextView doThings;
		TextView time;
		ImageView photo;
	}
}
