/*
 * One page of messages, with an integer more flag and the last message id.
 */
package com.zenlemex.im.struct;

import java.util.ArrayList;

public class EmoMessageData {
	public int has_more;

	public ArrayList<EmoMessageDataItem> message_list;

	public String last_mid;
}
