/*
 * Shared base fields, an error number and a user message, extended by several response types.
 */
package com.zenlemex.im.struct;

public class NormalBean {
    public int errno;
    public String usermsg;
}
