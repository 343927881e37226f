/*
 * Feed list response carrying an error number, a user message and page data.
 */
package com.zenlemex.im.struct;

public class Feed {
    public int errno;
    public String usermsg;
    public FeedData data;
}
