package com.zenlemex.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class EmoTimeUtils {

	/** Publish time (epoch seconds) as the short text of a feed row: 刚刚, N分钟前, N小时前, N天前, or the date. */
	public static String formatTime(long epochSeconds) {
		long diff = System.currentTimeMillis() / 1000 - epochSeconds;
		if (diff < 60) {
			return "刚刚";
		} else if (diff < 3600) {
			return diff / 60 + "分钟前";
		} else if (diff < 86400) {
			return diff / 3600 + "小时前";
		} else if (diff < 7 * 86400) {
			return diff / 86400 + "天前";
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(epochSeconds * 1000));
	}
}
