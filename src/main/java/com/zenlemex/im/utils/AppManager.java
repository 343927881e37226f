package com.zenlemex.im.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Stack;

/**
 * The app's live activities; BaseActivity adds itself on create and removes itself on destroy.
 */
public class AppManager {
	private static AppManager instance;
	private final Stack<Activity> activityStack = new Stack<Activity>();

	private AppManager() {
	}

	public static synchronized AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** Finishes every live activity. */
	public void finishAllActivity() {
		// A copy, because a finishing activity may remove itself meanwhile.
		for (Activity activity : new ArrayList<Activity>(activityStack)) {
			activity.finish();
		}
		activityStack.clear();
	}
}
