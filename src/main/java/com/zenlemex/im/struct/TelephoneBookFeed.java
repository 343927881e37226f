/*
 * Contacts response holding an error number plus the contact list.
 */
package com.zenlemex.im.struct;

public class TelephoneBookFeed {
    public int errno;
    public TelephoneBookData data;
}
