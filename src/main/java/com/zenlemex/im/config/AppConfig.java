package com.zenlemex.im.config;

import android.os.Build;
import android.os.Environment;

/**
 * App-wide constants: server addresses and local folders.
 */
public class AppConfig {
	/** The app's folder on external storage (same as EmoApplication.appDataDir). */
	private static final String APP_DIR = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/com.zenlemex.im/";

	/** Photos taken with the camera. */
	public static String PHOTO_PATH = APP_DIR + "photo/";
	/** Small images made by the app, e.g. the cropped head photo. */
	public static String THUMB_PATH = APP_DIR + "thumb/";
	/** Cache of the home feed. */
	public static String MAIN_CACHE_PATH = APP_DIR + "cache/";

	/** Device maker, lower case. */
	public static String factory = Build.MANUFACTURER.toLowerCase();

	/**
	 * Server calls. The address comes from the system property "emo.server".
	 */
	public static class ServiceUrl {
		public static String baseUrl = System.getProperty("emo.server", "http://127.0.0.1:8765");

		public static String strPhoneIsRegistered = baseUrl + "/u/phone_is_registered.php";
		public static String strIsNameExist = baseUrl + "/u/is_name_exist.php";
		public static String strIdentifyCode = baseUrl + "/u/send_code.php";
		public static String strGetImageParam = baseUrl + "/get_image_param.php";
		public static String strPhoneRegister = baseUrl + "/u/register.php";
		public static String strLogin = baseUrl + "/u/login.php";
		public static String strAutoLogin = baseUrl + "/u/auto_login.php";
		public static String strLogout = baseUrl + "/u/logout.php";
		public static String strRecommandList = baseUrl + "/u/recommend_list.php";
		public static String strDirectlyFollow = baseUrl + "/u/follow_all.php";
		public static String strFollowCancel = baseUrl + "/u/follow.php";
		public static String strFollowingList = baseUrl + "/u/following_list.php";
		public static String strFollowerList = baseUrl + "/u/follower_list.php";
		public static String strSearchUser = baseUrl + "/u/search.php";
		public static String strLinkmanList = baseUrl + "/u/linkman_list.php";
		public static String strWeiboFriendList = baseUrl + "/u/weibo_friend_list.php";
		public static String strPersonalFeed = baseUrl + "/u/personal_feed.php";
		public static String strGetFeedList = baseUrl + "/f/get_feed_list.php";
		public static String strPublish = baseUrl + "/f/publish.php";
		public static String strRepost = baseUrl + "/f/repost.php";
		public static String strDeleteFeed = baseUrl + "/f/delete.php";
		public static String strLikeFeed = baseUrl + "/f/like.php";
		public static String strGetLikerList = baseUrl + "/f/liker_list.php";
		public static String strGetReplyImageList = baseUrl + "/f/reply_image_list.php";
		public static String strGetRecommandLabel = baseUrl + "/f/recommend_label.php";
		public static String strGetFeedListByLabel = baseUrl + "/f/label_feed_list.php";
		public static String strGetFeedListByPosition = baseUrl + "/f/position_feed_list.php";
		public static String strFindInit = baseUrl + "/d/find_init.php";
		public static String strMessageList = baseUrl + "/m/message_list.php";
	}
}
