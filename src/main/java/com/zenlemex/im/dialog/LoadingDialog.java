package com.zenlemex.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.zenlemex.im.R;

/**
 * A spinning wheel with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

	private TextView tvTitle;

	public LoadingDialog(Context context) {
		super(context, R.style.loading_dialog);
		setContentView(R.layout.dialog_loading);
		tvTitle = (TextView) findViewById(R.id.status_msg);
	}

	@Override
	public void setTitle(CharSequence title) {
		tvTitle.setText(title);
	}
}
