/*
 * Hosts the main screen: a pager with a home feed and a discover page switched by two icons, plus
 * a photo button. What onCreate does depends on the "loginStatue" extra. The auto-login value
 * first checks the saved token with a server request and builds the views only if it is accepted,
 * while the success value builds them at once. A failed auto-login clears the token and returns to
 * GuideActivity. The pager, fragments and icons exist only after initView, so the click handlers,
 * onNewIntent and deleteItem need it to have run.
 */
package com.zenlemex.im.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.zenlemex.im.R;
import com.zenlemex.im.adapter.MainFragmentAdapter;
import com.zenlemex.im.config.AppConfig;
import com.zenlemex.im.fragment.DiscoverFragment;
import com.zenlemex.im.fragment.HomeFragment;
import com.zenlemex.im.net.EmoHttpClient;
import com.zenlemex.im.net.EmoRequest;
import com.zenlemex.im.net.EmoStringRequest;
import com.zenlemex.im.net.IEmoHttpListener;
import com.zenlemex.im.struct.FeedDataItem;
import com.zenlemex.im.userinfo.UserBasicInfo;
import com.zenlemex.im.userinfo.UserInfoManager;
import com.zenlemex.im.utils.AppManager;
import com.zenlemex.im.utils.UIUtils;
import com.zenlemex.im.widget.EmoViewPager;
import com.google.gson.Gson;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengUpdateAgent;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "MainActivity";

	EmoViewPager mPager;
	ImageView mIvHome;
	ImageView mIvTakePhoto;
	ImageView mIvDiscover;
	/**
	 * Index of the page shown. It starts at HOME_FRAGMENT, matching the home fragment added first
	 * in initView, so setCurrentItem can skip switches that change nothing.
	 */
	int mCurFragment = HOME_FRAGMENT;

	/**
	 * Path of the system-camera output file, saved when the capture starts and read back in
	 * onActivityResult.
	 */
	private String photoPath;
    private Uri imageUri;//图片uri
	public static final int HOME_FRAGMENT = 0;
	public static final int DISCOVER_FRAGMENT = 1;
	
	HomeFragment homeFragment;
	DiscoverFragment discoverFragment;
	ArrayList<Fragment> fragments;
	public static final int SYSTEM_CAMERA = 2;
	
	/**
	 * Time of the last back press that only showed the exit toast. It is 0 until then, so the
	 * first press never exits.
	 */
	private long mExitTime;
	
	/**
	 * Umeng social service used in onActivityResult to pass sign-in results to its SSO handler.
	 */
	private UMSocialService mController = UMServiceFactory.getUMSocialService("com.zenlemex.im");
	private int from_source = 0;

	public static final String LOGIN_AUTO = "autoLogin";
	public static final String LOGIN_REGISTER_LOCATION = "loginlocation";
	public static final String LOGIN_SUCCESS = "successLogin";
	
	String loginStatue;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		UmengUpdateAgent.update(this);
		// The launching intent must carry extras. A status matching none of the branches, or the
		// register-location value, sets no layout here.
		loginStatue = getIntent().getExtras().getString("loginStatue");
		if(TextUtils.equals(loginStatue, LOGIN_AUTO)){
			autoLogin();
		}else if(TextUtils.equals(loginStatue, LOGIN_REGISTER_LOCATION)){
		}else if(TextUtils.equals(loginStatue, LOGIN_SUCCESS)){
			initView();
		}
	}

	private void autoLogin() {
		if(loginStatue != null && TextUtils.equals(loginStatue, LOGIN_AUTO)){
			HashMap<String, String> autoLoginHeaders = new HashMap<String, String>();
			String token = getSharedPreferences("config", MODE_PRIVATE).getString("X-Kata-Token", null);
			HashMap<String, String> bodyMap = new HashMap<String, String>();
			autoLoginHeaders.put("X-Kata-Token", token);
			EmoRequest request = new EmoStringRequest(AppConfig.ServiceUrl.strAutoLogin, autoLoginHeaders, null, new IEmoHttpListener() {
				
				/**
				 * 自动登录之后，用服务器返回的数据填充BasicInfo，uid
				 */

				@Override
				public void onSuccess(String tag, String requestUrl, String requestResult) {
					int errno = -1;
					JSONObject json = null;
					// A reply that is not JSON or lacks errno is treated as a failed login and
					// sends the user to the guide screen.
					try {
						json = new JSONObject(requestResult);
						errno = json.getInt("errno");
					} catch (JSONException e) {
						UIUtils.openActivity(MainActivity.this, GuideActivity.class);
				 		MainActivity.this.finish();
				 		return;
					}
					if(errno == 0){ //自动登录的错误码errno为0时，显示首页界面，否则重新登录
						try {
							// The uid, name and login flag are committed to the "config"
							// preferences, which other screens read uid and token from, before the
							// views are built.
							String uid = json.getJSONObject("data").getJSONObject("user_basic").getString("id");
							
							SharedPreferences.Editor editor =  getSharedPreferences("config", MODE_PRIVATE).edit();
							editor.putString("uid", uid);
							editor.putString("name", json.getJSONObject("data").getJSONObject("user_basic").getString("name"));
							editor.putBoolean("isLogined", true);
							editor.commit();
							
							Gson gson = new Gson();
							UserBasicInfo user = gson.fromJson(json.getJSONObject("data").getJSONObject("user_basic").toString()
									, UserBasicInfo.class);
							UserInfoManager.getInstance().setUserBasicInfo(user);
							initView();
						} catch (JSONException e) {
							UIUtils.openActivity(MainActivity.this, GuideActivity.class);
					 		MainActivity.this.finish();
						}
					}else{
						// A nonzero errno means the token was refused, so it is cleared before
						// returning to the guide screen.
						SharedPreferences.Editor editor =  getSharedPreferences("config", MODE_PRIVATE).edit();
						editor.putString("X-Kata-Token", null);
						editor.commit();
						UIUtils.openActivity(MainActivity.this, GuideActivity.class);
				 		MainActivity.this.finish();
					}
				}
				
				@Override
				public void onFailed(String tag, String requestUrl, int errorNo, String requestResult) {
					// Network or HTTP failures are handled the same way as a refused token.
					SharedPreferences.Editor editor =  getSharedPreferences("config", MODE_PRIVATE).edit();
					editor.putString("X-Kata-Token", null);
					editor.commit();
					UIUtils.openActivity(MainActivity.this, GuideActivity.class);
			 		MainActivity.this.finish();
				}
		});
			EmoHttpClient.getInstance().doPost(request);
		
		}
	}

	private void initView() {
		setContentView(R.layout.activity_main);
		
		mPager = (EmoViewPager) findViewById(R.id.vp_main_pager);
		mIvHome = (ImageView) findViewById(R.id.iv_main_home);
		mIvTakePhoto = (ImageView) findViewById(R.id.iv_main_takephoto);
		mIvDiscover = (ImageView) findViewById(R.id.iv_main_discover);
		
		// The order of fragments fixes the page indexes: home is 0 and discover is 1, matching
		// HOME_FRAGMENT and DISCOVER_FRAGMENT.
		homeFragment = new HomeFragment();
		discoverFragment = new DiscoverFragment();
		
		fragments = new ArrayList<Fragment>();
		fragments.add(homeFragment);
		fragments.add(discoverFragment);
		
		mIvHome.setOnClickListener(this);
		mIvTakePhoto.setOnClickListener(this);
		mIvDiscover.setOnClickListener(this);
		mPager.setAdapter(new MainFragmentAdapter(getSupportFragmentManager(), fragments));
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_main_home:
			onMainHome();
			break;
		case R.id.iv_main_takephoto:
			onMainTakePhoto();
			break;
		case R.id.iv_main_discover:
			onMainDiscover();
			break;

		default:
			break;
		}
		
	}
	
	/**
	 * 转发以后，把新的动态加到首页并回到顶部
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A repost returns here with its new feed item, which is added to the home feed before the
		// list scrolls to the top.
		FeedDataItem dataItem = (FeedDataItem) intent.getSerializableExtra("repost_data");
		homeFragment.addOneFeed(dataItem);
		homeFragment.setSelection(0);
	}
	
	@Override
	public void deleteItem(String fid) {
		// Forwards a deletion request for the given feed id to the home feed.
		homeFragment.deleteItem(fid);
	}
	

	/**
	 * 首页
	 */
	private void onMainHome() {
		// Icons are swapped only when the page actually changed, so tapping the current tab does
		// nothing.
		boolean isChanged = setCurrentItem(HOME_FRAGMENT);
		if(isChanged){
			mIvHome.setBackgroundResource(R.drawable.home_selected);
			mIvDiscover.setBackgroundResource(R.drawable.discover_normal);
		}
	}
	
	/**
	 * 使用系统相机
	 */
	private void onMainTakePhotoBySystemCamera() {
		// 创建File对象，用于存储拍照后的图片
        File outputImage = new File(Environment.getExternalStorageDirectory(),"test.jpg");
        // An existing file is deleted, and otherwise an empty one is created. The camera writes
        // its image to this location through EXTRA_OUTPUT.
        if (outputImage.exists()){
            outputImage.delete();
        }else{
            try {
                outputImage.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        //存储图片的路径
        photoPath = outputImage.getAbsolutePath();
        imageUri = Uri.fromFile(outputImage);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        //指定图片输出地址
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        startActivityForResult(intent, SYSTEM_CAMERA);
	}
	
	/**
	 * 使用自己定义的相机
	 */
	private void onMainTakePhoto() {
		Bundle bundle = new Bundle();
		bundle.putInt("from_source", from_source);
		UIUtils.openActivity(this, TakePhotoActivity.class, bundle);
		
	}
	
	/**
	 * 探索
	 */
	private void onMainDiscover() {
		boolean isChanged = setCurrentItem(DISCOVER_FRAGMENT);
		if (isChanged) {
			mIvDiscover.setBackgroundResource(R.drawable.discover_selected_jihuo);
			mIvHome.setBackgroundResource(R.drawable.home_normal);
		}
		// Location lookup starts on every tap of the discover icon, even when that page is already
		// shown.
		discoverFragment.startBaiduLocation();
	}
	
	
	/**
	 * 根据position的数字设置viewpager的当前页
	 * @return 是否改变了
	 */
	public boolean setCurrentItem(int position){
		// Rejects indexes outside the fragment list and the page already shown. Example: on home
		// (0), setCurrentItem(1) passes all three checks, stores 1 and returns true, and calling
		// it again returns false.
		if ((position < 0) || (position >= fragments.size()) || (position == mCurFragment)) {
			return false;
		}
		mCurFragment = position;
		mPager.setCurrentItem(mCurFragment);
		return true;
	}
	
	
	@Override  
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {  
		super.onActivityResult(requestCode, resultCode, data);  
		// Camera results open ShowTakePhotoActivity with the path saved before capture. Every
		// other request code goes to the Umeng SSO handler registered for it, if there is one.
		if (requestCode == SYSTEM_CAMERA) {
			Bundle bundle = new Bundle();
			bundle.putString("photo_path", photoPath);
        	UIUtils.openActivity(this, ShowTakePhotoActivity.class, bundle);
		} else {
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
			if(ssoHandler != null){
				ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}  
	
    @Override
    public void onBackPressed() {
        // Exits only on a second press within 2000 ms. Example: presses at 10000 and 11500 ms
        // differ by 1500, so the second finishes this activity and every activity AppManager
        // tracks. A second press at 12500 would instead start a new window.
        if (System.currentTimeMillis() - mExitTime > 2000) {
			mExitTime = System.currentTimeMillis();
			UIUtils.showShortToast("再按一次退出程序");
		} else {
			finish();
			AppManager.getAppManager().finishAllActivity();
		}
    }
    
    /**
     * 将uri转换成真实路径
     */
    private String uriToRealPath(Uri uri) {
    	String[] proj = { MediaStore.Images.Media.DATA };
    	// Reads the DATA column from the first row of the query for the uri, and returns null when
    	// the query yields no rows.
    	Cursor cursor = getContentResolver().query(uri, proj, null, null, null);
    	int columnIndex = cursor .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
    	String realPath = null;
    	if (cursor.moveToFirst()) {
    		realPath = cursor.getString(columnIndex);
    	}
    	cursor.close();
    	return realPath;
    }
}
