/*
 * Publish response: the base error fields plus one feed item as its data.
 */
package com.zenlemex.im.struct;

public class PublishFeed extends NormalBean {
	public FeedDataItem data;
}
