package com.zenlemex.im.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.zenlemex.im.R;

/**
 * The camera area of the photo screens (layout cameracontainer): a CameraView preview, driven
 * through this view.
 */
public class CameraContainer extends FrameLayout {

	private CameraView cameraView;

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.cameracontainer, this);
		cameraView = (CameraView) findViewById(R.id.cameraView);
	}

	public CameraView.FlashMode getFlashMode() {
		return cameraView.getFlashMode();
	}

	public void setFlashMode(CameraView.FlashMode mode) {
		cameraView.setFlashMode(mode);
	}

	public void switchCamera() {
		cameraView.switchCamera();
	}

	public void takePicture(TakePictureListener listener) {
		cameraView.takePicture(listener);
	}
}
