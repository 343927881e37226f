package com.zenlemex.im.activity;

import android.os.Bundle;
import android.text.TextUtils;

import com.zenlemex.im.R;
import com.zenlemex.im.utils.UIUtils;

/**
 * Launcher. A saved token goes to MainActivity, which checks it with the server (autoLogin);
 * without one the user starts at the guide.
 */
public class SplashActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);

		String token = getSharedPreferences("config", MODE_PRIVATE).getString("X-Kata-Token", null);
		if (!TextUtils.isEmpty(token)) {
			Bundle bundle = new Bundle();
			bundle.putString("loginStatue", MainActivity.LOGIN_AUTO);
			UIUtils.openActivity(this, MainActivity.class, bundle);
		} else {
			UIUtils.openActivity(this, GuideActivity.class);
		}
		finish();
	}
}
