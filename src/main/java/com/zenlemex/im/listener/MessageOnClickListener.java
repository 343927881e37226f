package com.zenlemex.im.listener;

import android.view.View;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.MessageActivity;

/**
 * Close button of MessageActivity: finishes it with the same slide-out as its back key.
 */
public class MessageOnClickListener implements View.OnClickListener {

	private MessageActivity activity;

	public MessageOnClickListener(MessageActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.finish();
		activity.overridePendingTransition(R.anim.base_empty, R.anim.botton_out);
	}
}
