/*
 * One liking user, together with the relation code toward them.
 */
package com.zenlemex.im.struct;

public class LikeDataItem {
    public int relation;
    public FeedDataItem.FeedItemUser user;
}
