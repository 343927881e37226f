/*
 * One recommended user, with the relation code toward them.
 */
package com.zenlemex.im.struct;

public class RecommendDataItem {
    public FeedDataItem.FeedItemUser user;
    public int relation;
}
