/*
 * One page of followed users with a more flag and the last user id.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class FollowFeedData {
    public ArrayList<FollowFeedDataItem> list;
    public boolean has_more;
    public String last_uid;
}
