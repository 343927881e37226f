/*
 * Callback told the saved photo's path when taking a picture ends.
 */
package com.zenlemex.im.camera;

public interface TakePictureListener {

	public void onTakePictureEnd(String path);
}
