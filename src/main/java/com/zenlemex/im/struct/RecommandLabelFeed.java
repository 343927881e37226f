/*
 * Recommended label response holding an error number and a list of label strings.
 */
package com.zenlemex.im.struct;

public class RecommandLabelFeed {
    public int errno;
    public RecommandLabelFeedData data;
}
