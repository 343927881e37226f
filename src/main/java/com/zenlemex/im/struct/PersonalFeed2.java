/*
 * Same personal page response, but its data carries a boolean more flag.
 */
package com.zenlemex.im.struct;

public class PersonalFeed2 {
    public int errno;
    public PersonalFeedData2 data;
}
