/*
 * Personal page data matching PersonalFeedData, except that has_more is read as a boolean.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class PersonalFeedData2 {
	public ArrayList<FeedDataItem> feed_list;
	public boolean has_more;
	public int relation;
	public String last_fid;
	public UserDetailInfo user;
}
