package com.zenlemex.im.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FileOperateUtil {

	/** A file name made from the current time, e.g. 20150601_120000_123.jpg for ".jpg". */
	public static String createFileName(String ext) {
		return new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ext;
	}
}
