/*
 * One user in a follow list, with the relation code toward them.
 */
package com.zenlemex.im.struct;

public class FollowFeedDataItem {
    public int relation;
    public FeedDataItem.FeedItemUser user;
}
