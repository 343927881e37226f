package com.zenlemex.im.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zenlemex.im.R;
import com.zenlemex.im.activity.RegisterActivity;
import com.zenlemex.im.activity.TakePhotoActivity;

/**
 * Bottom sheet of the register wizard to choose where the head photo comes from. Both sources
 * are started for a result of the given activity (RegisterActivity), which hands the photo to
 * its first page; that page closes this window.
 */
public class PhotoSourceDialog extends PopupWindow implements View.OnClickListener {

	private Activity activity;

	public PhotoSourceDialog(Activity activity) {
		super(LayoutInflater.from(activity).inflate(R.layout.dialog_photo_source, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		this.activity = activity;
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		View view = getContentView();
		view.findViewById(R.id.tv_take_photo).setOnClickListener(this);
		view.findViewById(R.id.tv_from_album).setOnClickListener(this);
		view.findViewById(R.id.tv_cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_take_photo: {
			Intent intent = new Intent(activity, TakePhotoActivity.class);
			intent.putExtra("from_source", 1);
			activity.startActivityForResult(intent, RegisterActivity.PHOTO_TAKE_PHOTO);
		}
			break;
		case R.id.tv_from_album: {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
			activity.startActivityForResult(intent, RegisterActivity.PHOTO_FROM_ALBUM);
		}
			break;
		case R.id.tv_cancel:
			dismiss();
			break;
		default:
			break;
		}
	}
}
