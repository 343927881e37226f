/*
 * User profile details; counts such as records, followers and likes arrive as strings.
 */
package com.zenlemex.im.struct;

public class UserDetailInfo {
	public String id;
    public String name;
    public String head;
    public String intro;
    public String records;
    public String followings;
    public String followers;
    public String like_count;
}
