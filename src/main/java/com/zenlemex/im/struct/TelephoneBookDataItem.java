/*
 * One contact: a phone, a name, a linked user and a relation code.
 */
package com.zenlemex.im.struct;

public class TelephoneBookDataItem {
    public int relation;
    public FeedDataItem.FeedItemUser user;
    public String phone;
    public String name;
}
