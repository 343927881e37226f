/*
 * Page of liked-feed users with an integer last id and one relation code.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class MyLikedFeedData {
    public ArrayList<MyLikedFeedDataItem> list;
    public int last_uid;
    public int relation;
}
