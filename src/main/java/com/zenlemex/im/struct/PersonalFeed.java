/*
 * Personal page response whose data carries the more flag as an integer.
 */
package com.zenlemex.im.struct;

public class PersonalFeed {
    public int errno;
    public PersonalFeedData data;
}
