/*
 * Sets up process-wide state when the Android application starts: the screen size, the image
 * loader with four display presets, the external-storage data directories, the map SDK and the
 * Volley wrapper. All of it is kept in public static fields that other code reads after onCreate
 * has run. Static helpers for dp/pixel conversion and for the soft keyboard reach resources
 * through the stored instance.
 */
package com.zenlemex.im.config;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.view.inputmethod.InputMethodManager;

import com.baidu.mapapi.SDKInitializer;
import com.zenlemex.im.R;
import com.zenlemex.im.circledrawable.CircleBitmapDisplayer;
import com.zenlemex.im.volley.EmoVolley;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

public class EmoApplication extends Application {
	private static final String TAG = "EmoApplication";
	public static int screenWidth, screenHeight;
	/**
	 * Set first in onCreate, so getInstance returns null before that and the static helpers below
	 * must not be called earlier.
	 */
	static EmoApplication instance;
	
	public static ImageLoaderConfiguration config;
	
	public static DisplayImageOptions options_circle;
	public static DisplayImageOptions options_round;
	
	public static DisplayImageOptions options_normal_h;
	public static DisplayImageOptions options_normal_v;
	
	public static String appDataDir;
	public static String appImageDir;
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		initApplication();
		// ImageLoader.getInstance() is initialised with config here, before any of the display
		// presets is used for a load.
		initImageLoaderParam();
		initFileAndDir();
		initBaiduMap();
		EmoVolley.init(this);
		SDKInitializer.initialize(this);
	}
	
	private void initBaiduMap() {
		SDKInitializer.initialize(this);
		
	}
	
	private void initFileAndDir() {
		String sd = Environment.getExternalStorageDirectory().getAbsolutePath();
		String packageName = this.getPackageName();
		// For example, with storage at /storage/emulated/0 and package com.zenlemex.im, images go
		// in /storage/emulated/0/com.zenlemex.im/image.
		appDataDir = sd + "/" + packageName;
		appImageDir = appDataDir + "/" + "image";
		File file = new File(appImageDir);
		// mkdirs also creates appDataDir, the missing parent.
		if(!file.exists() && !file.isDirectory()) {
			file.mkdirs();
		}
	}
	
	private void initImageLoaderParam() {
		// Three worker threads one step below normal priority; LIFO order loads the most recently
		// requested images first, and only one size of each image is kept in memory.
		config = new ImageLoaderConfiguration.Builder(getApplicationContext())
		.threadPriority(Thread.NORM_PRIORITY - 1)
		.denyCacheImageMultipleSizesInMemory()
		.threadPoolSize(3)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.build();
		ImageLoader.getInstance().init(config);
		// The circle and rounded presets use in-sample scaling and honour EXIF rotation; the two
		// normal presets scale to the exact target size, ignore EXIF, and also show the
		// placeholder for an empty URI.
		options_circle = new DisplayImageOptions.Builder()
		.displayer(new CircleBitmapDisplayer(1))
		.showImageOnFail(R.drawable.default_loading_circle)
		.showImageOnLoading(R.drawable.default_loading_circle)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.build();
		options_round = new DisplayImageOptions.Builder()
		.displayer(new RoundedBitmapDisplayer(1))
		.showImageOnFail(R.drawable.default_loading_h)
		.showImageOnLoading(R.drawable.default_loading_h)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.considerExifParams(true)
		.build();
		options_normal_h = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_loading_h)
		.showImageOnFail(R.drawable.default_loading_h)
		.showImageOnLoading(R.drawable.default_loading_h)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(false)
		.build();
		options_normal_v = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.default_loading_v)
		.showImageOnFail(R.drawable.default_loading_v)
		.showImageOnLoading(R.drawable.default_loading_v)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.imageScaleType(ImageScaleType.EXACTLY)
		.considerExifParams(false)
		.build();
	}
	
	private void initApplication() {
		// Read once at start-up; nothing here refreshes these values on rotation.
		screenWidth = EmoApplication.this.getResources().getDisplayMetrics().widthPixels;
		screenHeight = EmoApplication.this.getResources().getDisplayMetrics().heightPixels;
	}
	
	public static EmoApplication getInstance() {
		return instance;
	}
	
	public static int dip2px(Context context, float dpValue) {
		float scale = EmoApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds positive values to nearest: 10 dp at density 2.75
		// gives 27.5 + 0.5, which becomes 28 px.
		return (int) (dpValue * scale + 0.5f);
	}
	
	public static int px2dip(Context context, float pxValue) {
		float scale = EmoApplication.getInstance().getApplicationContext().getResources().getDisplayMetrics().density;
		// Same rounding in reverse: 28 px at density 2.75 gives 10.18 + 0.5, cast to 10 dp.
		return (int) (pxValue / scale + 0.5f);
	}
	
	public static void popupKeyborad() {
		InputMethodManager inputManager = (InputMethodManager) EmoApplication.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);   
		// toggleSoftInput shows the keyboard when hidden and hides it when shown, so a second call
		// undoes the first.
		inputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
	}
	
	
}
