package com.zenlemex.im.userinfo;

/**
 * Keeps the signed-in user's profile for the whole app.
 */
public class UserInfoManager {
	private static UserInfoManager instance;
	/** Empty until a login sets it, so readers never get null. */
	private UserBasicInfo userBasicInfo = new UserBasicInfo();

	private UserInfoManager() {
	}

	public static synchronized UserInfoManager getInstance() {
		if (instance == null) {
			instance = new UserInfoManager();
		}
		return instance;
	}

	public UserBasicInfo getUserBasicInfo() {
		return userBasicInfo;
	}

	public void setUserBasicInfo(UserBasicInfo userBasicInfo) {
		this.userBasicInfo = userBasicInfo;
	}
}
