/*
 * Stand-in for the Umeng social SDK: one friend of the signed-in account.
 */
package com.umeng.socialize.bean;

public class UMFriend {

    private final String name;
    private final String usid;
    private final String icon;

    public UMFriend(String name, String usid, String icon) {
        this.name = name;
        this.usid = usid;
        this.icon = icon;
    }

    public String getName() {
        return name;
    }

    /** The friend's user id on the platform. */
    public String getUsid() {
        return usid;
    }

    /** URL of the friend's head image. */
    public String getIcon() {
        return icon;
    }
}
