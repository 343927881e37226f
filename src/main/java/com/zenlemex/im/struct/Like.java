/*
 * Like list response holding an error number and one page of users.
 */
package com.zenlemex.im.struct;

public class Like {
    public int errno;
    public LikeData data;
}
