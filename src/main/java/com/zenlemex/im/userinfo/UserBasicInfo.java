package com.zenlemex.im.userinfo;

/**
 * The signed-in user's profile ("user_basic" of the server).
 */
public class UserBasicInfo {
	public String id;
	public String name;
	public String head;
	public String intro;
	public int records;
	public int followings;
	public int followers;
	public int like_count;
}
