package com.zenlemex.im.struct;

import java.util.ArrayList;

/**
 * Keep has_more an int to match the JSON; PersonalFeedData2 is the boolean variant.
 */
public class PersonalFeedData {
	public ArrayList<FeedDataItem> feed_list;
	public int has_more;// bool to integer in json
	public int relation;
	public String last_fid;
	public UserDetailInfo user;
}
