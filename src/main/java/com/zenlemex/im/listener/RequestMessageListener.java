package com.zenlemex.im.listener;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.EmoMessage;
import com.zenlemex.im.utils.WHLog;
import com.google.gson.Gson;

/**
 * Parses a message list response and, on errno 0, hands the EmoMessage to the handler as
 * what = 0, obj = EmoMessage (what MessageActivity's handler reads). The context is not needed.
 */
public class RequestMessageListener implements IEmoHttpListener {

	private Handler handler;

	public RequestMessageListener(Context context, Handler handler) {
		this.handler = handler;
	}

	@Override
	public void onSuccess(String url, String body, String response) {
		EmoMessage emoMsg = new Gson().fromJson(response, EmoMessage.class);
		if (emoMsg != null && emoMsg.errno == 0) {
			Message msg = handler.obtainMessage();
			msg.what = 0;
			msg.obj = emoMsg;
			handler.sendMessage(msg);
		}
	}

	@Override
	public void onFailed(String url, String body, int code, String response) {
		WHLog.e("message list failed: " + code + " " + response);
	}
}
