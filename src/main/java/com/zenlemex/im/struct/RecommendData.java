/*
 * List of recommended users, with no paging fields.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class RecommendData {
    public ArrayList<RecommendDataItem> list;
}
