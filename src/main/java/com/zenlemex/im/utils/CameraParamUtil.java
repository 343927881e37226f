/*
 * Rotates a bitmap into a new bitmap through a rotation Matrix.
 */
package com.zenlemex.im.utils;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class CameraParamUtil {

	/** The bitmap rotated by the given degrees. */
	public static Bitmap rotaingImageView(int degrees, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		// Filtering on smooths the rotated pixels; at 90 degrees the width and height swap.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
