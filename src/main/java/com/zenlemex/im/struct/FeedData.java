/*
 * One page of feed items with the last feed id and a boolean more flag.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

@SuppressWarnings("unused")
public class FeedData{
    public String last_fid;
    public ArrayList<FeedDataItem> feed_list;
    public boolean has_more;
}
