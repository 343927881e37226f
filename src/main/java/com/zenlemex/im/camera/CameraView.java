package com.zenlemex.im.camera;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zenlemex.im.utils.WHLog;

import java.io.IOException;
import java.util.List;

/**
 * The preview of an android.hardware.Camera. The camera (back or front) opens when the surface is
 * created and is released when it is destroyed; the flash mode is kept and applied to it.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {

	public enum FlashMode {
		ON(Camera.Parameters.FLASH_MODE_ON), OFF(Camera.Parameters.FLASH_MODE_OFF), AUTO(Camera.Parameters.FLASH_MODE_AUTO);

		final String value;

		FlashMode(String value) {
			this.value = value;
		}
	}

	private Camera camera;
	private SurfaceHolder holder;
	private FlashMode flashMode = FlashMode.OFF;
	private boolean front;
	/** Angle of the open camera's sensor, handed to PhotoDataHandler. */
	private int orientation;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	public FlashMode getFlashMode() {
		return flashMode;
	}

	public void setFlashMode(FlashMode mode) {
		flashMode = mode;
		if (camera != null) {
			applyFlash();
		}
	}

	/** Turns from the back camera to the front one or back; reopens it when the preview is up. */
	public void switchCamera() {
		front = !front;
		if (holder != null) {
			releaseCamera();
			openCamera();
		}
	}

	/** Takes a JPEG, saves it with PhotoDataHandler and hands the path to the listener. */
	public void takePicture(final TakePictureListener listener) {
		if (camera == null) {
			return;
		}
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera c) {
				String path = new PhotoDataHandler().save(data, orientation, front);
				// The preview stops after a shot.
				if (camera != null) {
					camera.startPreview();
				}
				listener.onTakePictureEnd(path);
			}
		});
	}

	private void openCamera() {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				camera = Camera.open(i);
				orientation = info.orientation;
				// Portrait screen: turn the preview by the sensor's angle, mirrored for the front camera.
				camera.setDisplayOrientation(front ? (360 - info.orientation) % 360 : info.orientation);
				applyFlash();
				try {
					camera.setPreviewDisplay(holder);
				} catch (IOException e) {
					WHLog.e("相机预览失败", e);
				}
				camera.startPreview();
				return;
			}
		}
	}

	private void applyFlash() {
		Camera.Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		// A camera without a flash (most front ones) lists no modes and rejects any.
		if (supported != null && supported.contains(flashMode.value)) {
			params.setFlashMode(flashMode.value);
			camera.setParameters(params);
		}
	}

	private void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.holder = holder;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		this.holder = null;
		releaseCamera();
	}
}
