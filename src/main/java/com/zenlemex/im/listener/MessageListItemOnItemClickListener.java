package com.zenlemex.im.listener;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.zenlemex.im.activity.SingleFeedActivity;
import com.zenlemex.im.adapter.MessageListAdapter;
import com.zenlemex.im.struct.EmoMessage;
import com.zenlemex.im.struct.EmoMessageDataItem;
import com.zenlemex.im.utils.UIUtils;

/**
 * A message row with a feed opens SingleFeedActivity with extra "fid". The row is looked up in
 * the adapter when there is one (it holds every page), else in the given message page.
 * MessageActivity builds one per page but sets its own click listener on the list.
 */
public class MessageListItemOnItemClickListener implements AdapterView.OnItemClickListener {

	private Context context;
	private EmoMessage emoMsg;
	private MessageListAdapter adapter;

	public MessageListItemOnItemClickListener(Context context, EmoMessage emoMsg,
			MessageListAdapter adapter) {
		this.context = context;
		this.emoMsg = emoMsg;
		this.adapter = adapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		EmoMessageDataItem item;
		if (adapter != null) {
			item = (EmoMessageDataItem) adapter.getItem(position);
		} else {
			item = emoMsg.data.message_list.get(position);
		}
		if (item.feed != null && item.feed.id != null) {
			Bundle bundle = new Bundle();
			bundle.putString("fid", item.feed.id);
			UIUtils.openActivity(context, SingleFeedActivity.class, bundle);
		}
	}
}
