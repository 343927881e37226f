/*
 * Follow list response holding an error number plus one page of users.
 */
package com.zenlemex.im.struct;

public class FollowFeed {
    public int errno;
    public FollowFeedData data;
}
