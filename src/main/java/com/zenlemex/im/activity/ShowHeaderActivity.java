/*
 * Full-screen viewer for one header image, read from the "imageUrl" extra. It loads the image
 * either from the network through ImageLoader or from a local file path, as the "type" extra
 * selects. A tap on the image or the background closes the screen.
 */
package com.zenlemex.im.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlemex.im.R;
import com.zenlemex.im.config.EmoApplication;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ShowHeaderActivity extends BaseActivity implements View.OnClickListener{
	RelativeLayout rlLayout;
	ImageView ivHeader;
	String headerUrl;
	public static final int FROM_NET=1;
	public static final int FROM_LOCAL=0;
	/**
	 * This default is replaced whenever extras are present, because Bundle.getInt returns 0 for a
	 * missing key; a bundle with no "type" therefore selects FROM_LOCAL.
	 */
	int type = FROM_NET;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_header);
		rlLayout = (RelativeLayout) findViewById(R.id.rl_showheader_root);
		ivHeader = (ImageView) findViewById(R.id.iv_showheader_header);
		rlLayout.setOnClickListener(this);
		ivHeader.setOnClickListener(this);
		
		Bundle bundle = getIntent().getExtras();
		if(bundle != null){
			headerUrl = bundle.getString("imageUrl");
			type = bundle.getInt("type");
			// With an empty or missing URL, or a type other than 0 or 1, no image is set and the
			// view stays blank.
			if(!TextUtils.isEmpty(headerUrl) && type == FROM_NET){
				ImageLoader.getInstance().displayImage(headerUrl, ivHeader, EmoApplication.options_normal_h);		
			}else if(!TextUtils.isEmpty(headerUrl) && type == FROM_LOCAL){
				// decodeFile returns null if the path cannot be decoded, and the view then shows
				// no image.
				Bitmap bm = BitmapFactory.decodeFile(headerUrl);
				ivHeader.setImageBitmap(bm);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_showheader_root:
		// Both views fall through to the same branch, so a tap on either one closes the viewer.
		case R.id.iv_showheader_header:
			finish();
			break;
		default:
			break;
		}
	}

}
