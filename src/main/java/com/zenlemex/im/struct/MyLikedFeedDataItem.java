/*
 * One entry in that page: the user and their relation code.
 */
package com.zenlemex.im.struct;

public class MyLikedFeedDataItem {
    public int relation;
    public FeedDataItem.FeedItemUser user;
}
