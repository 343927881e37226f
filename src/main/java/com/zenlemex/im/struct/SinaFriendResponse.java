/*
 * Friend list response built on the base error fields; each friend carries a head, weibo_id, a
 * relation held as text, and a user.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class SinaFriendResponse extends NormalBean {
    public EmoSinaData data;

    /**
     * Non-static inner class, so creating an instance needs an enclosing response object.
     */
    public class EmoSinaData {
        public ArrayList<EmoSinaFriend> list;
    }

    public static class EmoSinaFriend {
        public String head;
        public String weibo_id;
        public String relation;
        public FeedDataItem.FeedItemUser user;
    }
}
