/*
 * Settings screen that shows a display name and a header image passed in through intent extras,
 * and loads the image as a circular avatar. The same loaded bitmap is shrunk and blurred to become
 * the screen background. One click handler sends taps on the rows and the close icon to small
 * helpers, which open other activities, start the Umeng feedback screen, show a dialog or post a
 * logout request. A successful logout resets the stored token and login flag in the "config"
 * preferences before going to the guide screen.
 */
package com.zenlemex.im.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrelia.fastblur.Fast2Blur;
import com.zenlemex.im.R;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.config.EmoApplication;
import com.zenlemex.im.dialog.OkDialog;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.utils.WHLog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.fb.FeedbackAgent;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener{
	
	private static final String TAG = "SettingActivity";
	
	RelativeLayout rlRoot;
	LinearLayout llAboutEmo;
	LinearLayout llUserPolicy;
	LinearLayout llClearCache;
	LinearLayout llChatWithUs;
	LinearLayout llLogout;
	ImageView ivClose;
	ImageView ivHeader;
	TextView tvName;
	
	/**
	 * Created in onCreate and used only by onSettingChatus to open the feedback screen.
	 */
	FeedbackAgent agent;
	
	/**
	 * Both values are copied from the intent extras in onCreate, before initView reads them.
	 */
	private String name;
	private String header;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_setting);
		agent = new FeedbackAgent(this);
		// The extras are read without a null check, so the launching intent must carry a bundle; a
		// missing "name" or "header" key gives null.
		Bundle bundle = getIntent().getExtras();
		name = bundle.getString("name");
		header = bundle.getString("header");
		Log.i(TAG, "header="+header);
		initView();
	}
	
	private void initView(){
		rlRoot = (RelativeLayout) findViewById(R.id.rl_root);
		llAboutEmo =(LinearLayout) findViewById(R.id.ll_setting_aboutemo);
		llUserPolicy = (LinearLayout) findViewById(R.id.ll_setting_user_policy);
		llClearCache = (LinearLayout)findViewById(R.id.ll_setting_clear_cache);
		llChatWithUs = (LinearLayout)findViewById(R.id.ll_setting_chatus);
		llLogout = (LinearLayout)findViewById(R.id.ll_setting_logout);
		ivClose = (ImageView)findViewById(R.id.iv_setting_close);
		ivHeader = (ImageView)findViewById(R.id.iv_setting_header);
		tvName = (TextView)findViewById(R.id.tv_setting_name);
		
		llAboutEmo.setOnClickListener(this);
		llUserPolicy.setOnClickListener(this);
		llClearCache.setOnClickListener(this);
		llChatWithUs.setOnClickListener(this);
		llLogout.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		ivHeader.setOnClickListener(this);
		
		// Only the completion callback does any work; on start, failure or cancel the root keeps
		// the background from its layout.
		ImageLoader.getInstance().displayImage(header, ivHeader, EmoApplication.options_circle, new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if(loadedImage !=null){
					//验证截取的图片是否过小
					int imgWidth = rlRoot.getWidth();
					int imgHeight = rlRoot.getHeight();
					// The root measures zero before its first layout pass; in that case the
					// callback returns and no blurred background is set, and nothing tries again.
					if(imgHeight ==0 || imgWidth == 0){
						return;
					}
					WHLog.d("width = "+imgWidth +"  height = "+imgHeight);
					float scale = 0.1f;
					// Example: a 1080x1920 root at scale 0.1 gives a 108x192 bitmap, so the avatar
					// is stretched to the root's aspect ratio and not to its own.
					int scaleWidth = Math.round(imgWidth * scale);
					int scaleHeight = Math.round(imgHeight *scale);
					
					Bitmap bitmap = Bitmap.createScaledBitmap(loadedImage, scaleWidth, scaleHeight, false);
					
					if (null != bitmap) {
						//第二个参数为虚化程度
						Fast2Blur.buildNormal(bitmap, 10);
						rlRoot.setBackgroundDrawable(new BitmapDrawable(bitmap));
					}
				}
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				
			}
		});
		tvName.setText(name);	
	}

	@Override
	public void onClick(View v) {
		// The header image has a click listener but no case here, so its taps reach the default
		// branch and do nothing.
		switch (v.getId()) {
		case R.id.ll_setting_aboutemo:
			onSettingAboutEmo();
			break;
		case R.id.ll_setting_user_policy:
			onSettingUserPolicy();
			break;
		case R.id.ll_setting_clear_cache:
			onSettingClearCache();
			break;
		case R.id.ll_setting_chatus:
			onSettingChatus();
			break;
		case R.id.ll_setting_logout:
			onSettinLogout();
			break;
		case R.id.iv_setting_close:
			onSettingClose();
			break;
		default:
			break;
		}
	}
	
	private void onSettingAboutEmo(){
		UIUtils.openActivity(this, AboutEmoActivity.class);
	}
	
	private void onSettingUserPolicy(){
		UIUtils.openActivity(this, EmoUserPolicyActivity.class);
	}
	
	private void onSettingClearCache(){
		// Only shows a message dialog; nothing else happens on this path.
		OkDialog dialog = new OkDialog(this, R.style.dialog_no_frame, "缓存已清除");
		dialog.show();
		
	}
	
	private void onSettingChatus(){
		//此处为打开友盟反馈Activity
		agent.startFeedbackActivity();
	}
	
	private void onSettinLogout(){
		// The token is null if none was ever saved, and it is still put into the request headers
		// as is.
		String token = getSharedPreferences("config", Context.MODE_PRIVATE).getString("X-Kata-Token", null);
		Map<String,String> headers = new HashMap<String,String>();
		headers.put("X-Kata-Token", token);
		EmoRequest request = new EmoStringRequest(AppConfig.ServiceUrl.strLogout, headers, null, new IEmoHttpListener() {
			
			@Override
			public void onSuccess(String tag, String requestUrl, String requestResult) {
				// 记录状态
				SharedPreferences.Editor editor = getSharedPreferences("config", Context.MODE_PRIVATE).edit();
				// The new values are written with commit, which is synchronous, before any
				// navigation, so later screens read the logged-out state.
				editor.putString("X-Kata-Token", null);
				editor.putBoolean("isLogined", false);
				editor.commit();
				
				// 返回登录界面
				UIUtils.openActivity(SettingActivity.this, GuideActivity.class);

				// 退出到后台
				AppManager.getAppManager().finishAllActivity();
			}
			
			@Override
			public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {
				
			}
		});
		
		EmoHttpClient.getInstance().doPost(request);
	}
	
	private void onSettingClose(){
		finish();
	}
}
