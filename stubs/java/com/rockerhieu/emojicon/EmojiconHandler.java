/*
 * Stand-in for the emoji keyboard library's lookup: code point <-> image resource, over the set in
 * Emojicon.DATA.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconHandler {

    /** Drawable of the emoji with this code point, 0 when the set has none. */
    public static int getEmojiResource(int value) {
        for (Emojicon emojicon : Emojicon.DATA) {
            if (emojicon.getValue() == value) {
                return emojicon.getIcon();
            }
        }
        return 0;
    }

    /** Code point of the emoji drawn by this drawable, -1 when unknown. */
    public static int getIdByResourceId(int resId) {
        for (Emojicon emojicon : Emojicon.DATA) {
            if (emojicon.getIcon() == resId) {
                return emojicon.getValue();
            }
        }
        return -1;
    }
}
