package com.zenlemex.im.utils;

import android.text.TextUtils;

public class EmoStringUtils {

	/** "#label#" for a label, "" for an empty or blank one. */
	public static String makeLabel(String label) {
		if (label == null || TextUtils.isEmpty(label.trim())) {
			return "";
		}
		return "#" + label.trim() + "#";
	}
}
