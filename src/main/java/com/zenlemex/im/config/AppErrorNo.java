/*
 * Groups the app's integer error codes into nested holder classes. Only the public group defines
 * values, each a distinct negative number from -1 down to -10; the login, register, user, param
 * and feed groups are empty.
 */
package com.zenlemex.im.config;

public class AppErrorNo {
	public static class PublicError {
		public static int peNetWorkError = -1;//网络出错
		public static int peDatabaseError = -2;
		public static int peTokenInvalid = -3;//Token过期
		public static int peUnkonwnError = -4;//未知错误
		public static int peLackParam = -5;//缺少参数
		public static int peParamError = -6;//参数错误
		public static int peNoMoreContent = -7;//没有更多内容
		public static int peAccountForbidden = -8;//账号被冻结
		public static int peContainYellowWord = -9;//内容中含有敏感词汇
		public static int pePictureFormatError = -10;//图片格式错误
	}
	public static class LoginError {
		
	}
	public static class RegisterError {
		
	}
	public static class UserError {
		
	}
	public static class ParamError {
		
	}
	public static class FeedError {
		
	}
}
