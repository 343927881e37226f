package com.zenlemex.im.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenlemex.im.utils.AppManager;

/**
 * Base of every screen. It keeps itself in AppManager while it lives, so
 * AppManager.finishAllActivity() can close the whole stack.
 */
public class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	public View findView(int id) {
		return findViewById(id);
	}

	/**
	 * Called by CustomShareBoard once the feed fid is deleted on the server. Screens that list
	 * feeds override it to drop the feed; here it does nothing.
	 */
	public void deleteItem(String fid) {
	}
}
