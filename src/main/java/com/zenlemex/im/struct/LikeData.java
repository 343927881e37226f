/*
 * One page of liking users; the last user id is an integer here.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class LikeData {
    public ArrayList<LikeDataItem> list;
    public int last_uid;
    public boolean has_more;
}
