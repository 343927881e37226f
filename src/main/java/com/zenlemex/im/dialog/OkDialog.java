package com.zenlemex.im.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zenlemex.im.R;

/**
 * A message with one "确定" button. The button closes the dialog first, then tells the
 * listener, if one is set.
 */
public class OkDialog extends Dialog implements View.OnClickListener {

	/** Told after the dialog has been dismissed by its button. */
	public interface BtnClickListener {
		void onBtnClick(Dialog dialog, int id);
	}

	private String message;
	private BtnClickListener listener;

	public OkDialog(Context context, int theme, String message) {
		super(context, theme);
		this.message = message;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_ok);
		((TextView) findViewById(R.id.tv_okdialog_body)).setText(message);
		findViewById(R.id.ok).setOnClickListener(this);
	}

	public void setListener(BtnClickListener listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		if (listener != null) {
			listener.onBtnClick(this, v.getId());
		}
	}
}
