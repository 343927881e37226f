/*
 * Holds the recommended labels as plain strings, with no paging fields.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class RecommandLabelFeedData {
    public ArrayList<String> list;
}
