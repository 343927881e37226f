package com.zenlemex.im.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.zenlemex.im.R;
import com.zenlemex.im.utils.BitmapUtils;

/**
 * Preview of a photo just taken ("photo_path"). Retake goes back to the camera; continue opens
 * PublishActivity with every extra this screen got (a repost keeps its repost_id and so on).
 */
public class ShowTakePhotoActivity extends BaseActivity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_take_photo);
		findViewById(R.id.iv_showphoto_continue).setOnClickListener(this);
		findViewById(R.id.iv_showphoto_retakephoto).setOnClickListener(this);

		DisplayMetrics dm = getResources().getDisplayMetrics();
		String path = getIntent().getStringExtra("photo_path");
		((ImageView) findViewById(R.id.iv_showphoto_photo)).setImageBitmap(
				BitmapUtils.decodeSampledBitmapFromFd(path, dm.widthPixels, dm.heightPixels));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_showphoto_continue: {
			Intent intent = new Intent(this, PublishActivity.class);
			intent.putExtras(getIntent());
			startActivity(intent);
			finish();
		}
			break;
		case R.id.iv_showphoto_retakephoto:
			finish();
			break;
		default:
			break;
		}
	}
}
