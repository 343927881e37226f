/*
 * Starts activities from any Context, optionally with extras or for a result, and shows short
 * toasts on the application context.
 */
package com.zenlemex.im.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zenlemex.im.config.EmoApplication;

/**
 * Starting screens and short toasts.
 */
public class UIUtils {

	public static void openActivity(Context context, Class<?> clazz) {
		openActivity(context, clazz, null);
	}

	/** Works from any Context; outside an activity the screen starts in a new task. */
	public static void openActivity(Context context, Class<?> clazz, Bundle extras) {
		Intent intent = new Intent(context, clazz);
		if (extras != null) {
			intent.putExtras(extras);
		}
		if (!(context instanceof Activity)) {
			// Starting an activity from a non-Activity context, such as the application or a
			// service, needs a new task.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openActivityForResult(Activity activity, Class<?> clazz, int requestCode) {
		// The result returns to this activity's onActivityResult under requestCode; no extras are
		// sent.
		activity.startActivityForResult(new Intent(activity, clazz), requestCode);
	}

	public static void showShortToast(String msg) {
		Toast.makeText(EmoApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}
}
