/*
 * Camera screen with no title bar for taking a header photo. Each tap is routed through onClick:
 * the flash can be set to auto, the camera switched, the screen cancelled, or a picture taken.
 * After a capture, the saved file path is returned to the caller as the "photo_path" extra with
 * result code 100250, and the activity finishes.
 */
package com.zenlemex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.camera.CameraContainer;
import com.zenlemex.im.camera.CameraView;
import com.zenlemex.im.camera.TakePictureListener;

public class TakeHeaderActivity extends BaseActivity implements View.OnClickListener {

	TextView tvAuto;
	ImageButton imChangeMode;
	CameraContainer cameraContainer;
	TextView tvCancel;
	Button btnTakePhoto;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestFeature has to run before setContentView, because Android throws once the content
		// view has been installed.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 得去除actionBar
		setContentView(R.layout.activity_take_header);
		initView();
	}

	private void initView() {
		tvAuto = (TextView) findViewById(R.id.tv_takeheader_auto);
		imChangeMode = (ImageButton) findViewById(R.id.btn_change_mode);
		cameraContainer = (CameraContainer) findViewById(R.id.camera_container);
		tvCancel = (TextView) findViewById(R.id.tv_takeheader_cancel);
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);

		tvAuto.setOnClickListener(this);
		imChangeMode.setOnClickListener(this);
		// The container is registered too, but onClick has no case for its id, so a tap on the
		// preview falls to default and does nothing.
		cameraContainer.setOnClickListener(this);
		tvCancel.setOnClickListener(this);
		btnTakePhoto.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_takeheader_auto:
			onAuto();
			break;
		case R.id.btn_change_mode:
			onChangeMode();
			break;
		case R.id.tv_takeheader_cancel:
			onCancel();
			break;
		case R.id.btn_take_photo:
			onTakePhoto();
			break;
		default:
			break;
		}

	}

	/**
	 * This only ever sets AUTO; no control on this screen moves the flash to another mode.
	 */
	private void onAuto() {
		cameraContainer.setFlashMode(CameraView.FlashMode.AUTO);
	}

	private void onChangeMode() {
		cameraContainer.switchCamera();
	}

	private void onCancel() {
		finish();
	}

	private void onTakePhoto() {
		cameraContainer.takePicture(new TakePictureListener() {
			@Override
			public void onTakePictureEnd(String path) {
				// The caller must read "photo_path" from the result intent. TakePhotoActivity uses
				// the same result code and key when from_source is 1.
				setResult(100250, new Intent().putExtra("photo_path", path));
				finish();
			}
		});
	}
}
