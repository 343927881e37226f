/*
 * Top-level message response holding an error number and its data payload.
 */
package com.zenlemex.im.struct;

public class EmoMessage {
	public int errno;
	public EmoMessageData data;
}
