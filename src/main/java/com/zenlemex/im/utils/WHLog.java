/*
 * Sends debug and error lines to Android's log under the tag Emo.
 */
package com.zenlemex.im.utils;

import android.util.Log;

/**
 * The app's log, under one tag.
 */
public class WHLog {
	private static final String TAG = "Emo";

	public static void d(String msg) {
		Log.d(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String msg, Throwable tr) {
		// Adds the throwable's stack trace.
		Log.e(TAG, msg, tr);
	}
}
