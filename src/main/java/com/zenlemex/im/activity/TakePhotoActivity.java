/*
 * Full-screen capture screen whose result depends on the "from_source" extra. With 0 it opens
 * ShowTakePhotoActivity with the photo path. With 1 it returns the path to the caller with result
 * 100250. With 2 it first shows the feed image being reposted, then forwards the path plus all
 * incoming extras to ShowTakePhotoActivity. The shutter either captures at once or starts a
 * countdown that uiHandle drives through delayed WM_COUNTDOWN_ON messages and the shared
 * currentSec. onResume puts the flash and timer back to off each time the screen is shown.
 */
package com.zenlemex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.ListFeedAdapter;
import com.zenlemex.im.camera.CameraContainer;
import com.zenlemex.im.camera.CameraView;
import com.zenlemex.im.camera.TakePictureListener;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TakePhotoActivity extends BaseActivity implements View.OnClickListener {

	private CameraContainer cameraContainer;
	private ImageButton imClose;
	private ImageButton imChangeCamera;
	private ImageButton imChangeMode;
	private ImageButton imChangeTimer;
	private Button btnTakePhoto;
	private ImageView imRepost;
	/**
	 * -1 when the extra is missing, which makes onCreate finish. picListener acts only on 0, 1 or
	 * 2; any other value leaves the capture without a follow-up.
	 */
	private int from_source;
	private RelativeLayout rlBottombar;
	private String feedImageUrl;
	/**
	 * Compared with ListFeedAdapter.LANDSCAPE to choose the orientation of the repost thumbnail.
	 */
	private int imageDirecton;
	private boolean isTimerOpen = false;
	private TakePictureListener picListener = new TakePictureListener() {
		@Override
		public void onTakePictureEnd(String savePath) {
			if (from_source == 0) {
				Bundle bundle = new Bundle();
				bundle.putString("photo_path", savePath);
				UIUtils.openActivity(TakePhotoActivity.this, ShowTakePhotoActivity.class, bundle);
			} else if (from_source == 1) {
				Intent i = new Intent();
				i.putExtra("photo_path", savePath);
				setResult(100250, i);
				finish();
			} else if (from_source == 2) {
				Bundle bundle = new Bundle();
				bundle.putString("photo_path", savePath);
				// putAll runs after putString, so any incoming extra with the same key replaces
				// the one just set. "image_url" and "direction" travel on to the next screen.
				bundle.putAll(getIntent().getExtras());
				UIUtils.openActivity(TakePhotoActivity.this, ShowTakePhotoActivity.class, bundle);
			}
		}
	};

	public static final int WM_COUNTDOWN_OFF = 0;//倒计时结束

	public static final int WM_COUNTDOWN_ON = 1;//开始倒计时

	protected static final String TAG = "TakePhotoActivity";

	/**
	 * The countdown shows the value and then decrements it: 3, 2, 1 at one-second steps, and the
	 * capture happens on the call that finds 0, about three seconds after the tap. It is set back
	 * to 3 only when the timer button is toggled.
	 */
	private int currentSec = 3;

	/**
	 * Built during field initialisation on the main thread, so its messages, and the view updates
	 * inside them, run on the UI looper.
	 */
	private Handler uiHandle = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == WM_COUNTDOWN_ON) {
				if (currentSec == 0) {
					tvCountDown.setVisibility(View.GONE);
					// The countdown chain stops here because no further message is queued once
					// currentSec reaches 0.
					cameraContainer.takePicture(picListener);
				} else {
					tvCountDown.setVisibility(View.VISIBLE);
					tvCountDown.setText(String.valueOf(currentSec--));
					sendEmptyMessageDelayed(WM_COUNTDOWN_ON, 1000);
				}
			}
		}
	};
	private TextView tvCountDown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);// 得去除actionBar
		// Hides the status bar so the preview and bottom bar can use the full screenHeight, which
		// setBottomHeight relies on.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_take_photo);
		initView();
		// With no extras at all, the screen closes before any capture can happen.
		Bundle bundle = getIntent().getExtras();
		if (bundle == null) {
			finish();
		} else {
			from_source = bundle.getInt("from_source", -1);
			if (from_source == -1) {
				WHLog.e("lack params frome_source");
				finish();
			} else if (from_source == 2) {
				feedImageUrl = bundle.getString("image_url");
				imageDirecton = bundle.getInt("direction");
				RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) imRepost.getLayoutParams();
				// Landscape feed images get a 120×90 dp thumbnail; every other direction gets
				// 90×120 dp.
				if (imageDirecton == ListFeedAdapter.LANDSCAPE) {
					params.width = EmoApplication.dip2px(this, 120);
					params.height = EmoApplication.dip2px(this, 90);
				} else {
					params.width = EmoApplication.dip2px(this, 90);
					params.height = EmoApplication.dip2px(this, 120);
				}
				imRepost.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(feedImageUrl, imRepost, EmoApplication.options_normal_h);
			}
		}

	}

	private void initView() {
		btnTakePhoto = (Button) findViewById(R.id.btn_take_photo);
		cameraContainer = (CameraContainer) findViewById(R.id.camera_container);
		imClose = (ImageButton) findViewById(R.id.btn_close);
		imChangeCamera = (ImageButton) findViewById(R.id.btn_change_camera);
		imChangeMode = (ImageButton) findViewById(R.id.btn_change_flash);
		imChangeTimer = (ImageButton) findViewById(R.id.btn_change_timer);
		imRepost = (ImageView) findViewById(R.id.im_repost_feed);
		tvCountDown = (TextView) findView(R.id.tv_takephoto_countdown);
		rlBottombar = (RelativeLayout) findView(R.id.rl_bottom_bar);

		btnTakePhoto.setOnClickListener(this);
		imClose.setOnClickListener(this);
		imChangeCamera.setOnClickListener(this);
		imChangeMode.setOnClickListener(this);
		imChangeTimer.setOnClickListener(this);

		setBottomHeight();
	}

	private void setBottomHeight() {
		// The preview is taken as 4:3 of the screen width, and the bottom bar receives the rest.
		// For example, width 1080 gives height 1440, so on a 1920-pixel-tall screen the bar is
		// 480.
		int height = (int) (EmoApplication.screenWidth * 4.0 / 3.0);
		WHLog.d("preview height = " + height);
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rlBottombar.getLayoutParams();
		params.height = EmoApplication.screenHeight - height;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending countdown step, so no capture is triggered after the activity is
		// destroyed.
		uiHandle.removeMessages(WM_COUNTDOWN_ON);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_take_photo:

			if (isTimerOpen) {
				// The first step is sent right away, so "3" appears immediately. A tap while the
				// countdown runs is ignored.
				if (!uiHandle.hasMessages(WM_COUNTDOWN_ON)) {
					Message msg = uiHandle.obtainMessage(WM_COUNTDOWN_ON);
					msg.sendToTarget();
				}
			} else {
				tvCountDown.setVisibility(View.INVISIBLE);
				cameraContainer.takePicture(picListener);
			}

			break;
		case R.id.btn_change_flash:
			// Only ON turns the flash off. OFF, AUTO or any other mode becomes ON.
			CameraView.FlashMode mode = cameraContainer.getFlashMode();
			if (mode == CameraView.FlashMode.ON) {
				cameraContainer.setFlashMode(CameraView.FlashMode.OFF);
			} else if (mode == CameraView.FlashMode.OFF) {
				cameraContainer.setFlashMode(CameraView.FlashMode.ON);
			} else {
				cameraContainer.setFlashMode(CameraView.FlashMode.ON);
			}

			// The icon follows the mode read back from the container, not the mode just requested.
			if (cameraContainer.getFlashMode() == CameraView.FlashMode.ON) {
				imChangeMode.setImageResource(R.drawable.flash_on);
			} else {
				imChangeMode.setImageResource(R.drawable.flash_off);
			}
			break;
		case R.id.btn_change_camera:
			cameraContainer.switchCamera();
			break;
		case R.id.btn_change_timer:
			if (isTimerOpen) {
				imChangeTimer.setImageResource(R.drawable.timer_off);
			} else {
				imChangeTimer.setImageResource(R.drawable.timer_on);
			}
			isTimerOpen = !isTimerOpen;
			// Toggling cancels a countdown in progress and restores the start value, so the next
			// timed shot counts from 3 again.
			uiHandle.removeMessages(WM_COUNTDOWN_ON);
			currentSec = 3;
			break;

		case R.id.btn_close:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 is only logged; no other result is handled here.
		if (requestCode == 2) {
			Log.i(TAG, "ARG0=" + requestCode);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		cameraContainer.getFlashMode();
		// This runs on every resume, including the return from ShowTakePhotoActivity, so flash and
		// timer always start off after coming back.
		cameraContainer.setFlashMode(CameraView.FlashMode.OFF);

		imChangeMode.setImageResource(R.drawable.flash_off);

		isTimerOpen = false;
		imChangeTimer.setImageResource(R.drawable.timer_off);
	}
}
