/*
 * Shows the about screen; a tap on its root layout closes it.
 */
package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.RelativeLayout;

import com.zenlemex.im.R;

public class AboutEmoActivity extends BaseActivity implements View.OnClickListener{

	RelativeLayout rlAboutEmoRoot;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about_emo);
		rlAboutEmoRoot = (RelativeLayout) findViewById(R.id.rl_aboutemo_root);
		rlAboutEmoRoot.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// onClick ignores which view was clicked and always finishes, so every view registered
		// here acts as a close button.
		finish();
	}
}
