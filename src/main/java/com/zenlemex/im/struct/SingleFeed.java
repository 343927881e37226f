/*
 * Single-feed response holding an error number and one feed item.
 */
package com.zenlemex.im.struct;

public class SingleFeed {
    public int errno;
    public FeedDataItem data;
}
