package com.zenlemex.im.utils;

/**
 * Names the app's emoji set as text keys ":name:", the form emoji take inside a feed's text.
 * An emoji id is its Unicode code point.
 */
public class EmojiUtils {
	private static final int[] CODES = {
			0x1f604, 0x1f603, 0x1f600, 0x1f60a, 0x1f609, 0x1f60d, 0x1f618, 0x1f61c, 0x1f622, 0x1f62d,
			0x1f621, 0x1f631, 0x1f44d, 0x1f44e, 0x1f44f, 0x2764, 0x1f494, 0x1f525, 0x1f389, 0x1f31f };
	private static final String[] NAMES = {
			"smile", "smiley", "grinning", "blush", "wink", "heart_eyes", "kissing_heart",
			"stuck_out_tongue_winking_eye", "cry", "sob", "rage", "scream", "thumbsup",
			"thumbsdown", "clap", "heart", "broken_heart", "fire", "tada", "star2" };

	/** ":name:" of an emoji id, or null when unknown. */
	public static String getKey(int emojiId) {
		for (int i = 0; i < CODES.length; i++) {
			if (CODES[i] == emojiId) {
				return ":" + NAMES[i] + ":";
			}
		}
		return null;
	}

	/** Emoji id of ":name:", or -1 when unknown. */
	public static int getValue(String key) {
		for (int i = 0; i < NAMES.length; i++) {
			if ((":" + NAMES[i] + ":").equals(key)) {
				return CODES[i];
			}
		}
		return -1;
	}
}
