/*
 * One message entry: type, id, time, sending user and a related feed item.
 */
package com.zenlemex.im.struct;

public class EmoMessageDataItem {
	public String type;
	public String id;
	public FeedDataItem.FeedItemUser user;
	public String time;
	public FeedDataItem feed;
}
