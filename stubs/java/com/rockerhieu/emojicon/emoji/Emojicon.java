/*
 * Stand-in for the emoji keyboard library's emoji: a code point, its character and its image.
 * DATA is the whole set the stand-in knows.
 */
package com.rockerhieu.emojicon.emoji;

import com.rockerhieu.emojicon.R;

public class Emojicon {

    /** The emoji set, in keyboard order. */
    public static final Emojicon[] DATA = {
            new Emojicon(0x1f604, R.drawable.emoji_1f604), // smile
            new Emojicon(0x1f603, R.drawable.emoji_1f603), // smiley
            new Emojicon(0x1f600, R.drawable.emoji_1f600), // grinning
            new Emojicon(0x1f60a, R.drawable.emoji_1f60a), // blush
            new Emojicon(0x1f609, R.drawable.emoji_1f609), // wink
            new Emojicon(0x1f60d, R.drawable.emoji_1f60d), // heart_eyes
            new Emojicon(0x1f618, R.drawable.emoji_1f618), // kissing_heart
            new Emojicon(0x1f61c, R.drawable.emoji_1f61c), // stuck_out_tongue_winking_eye
            new Emojicon(0x1f622, R.drawable.emoji_1f622), // cry
            new Emojicon(0x1f62d, R.drawable.emoji_1f62d), // sob
            new Emojicon(0x1f621, R.drawable.emoji_1f621), // rage
            new Emojicon(0x1f631, R.drawable.emoji_1f631), // scream
            new Emojicon(0x1f44d, R.drawable.emoji_1f44d), // thumbsup
            new Emojicon(0x1f44e, R.drawable.emoji_1f44e), // thumbsdown
            new Emojicon(0x1f44f, R.drawable.emoji_1f44f), // clap
            new Emojicon(0x2764, R.drawable.emoji_2764), // heart
            new Emojicon(0x1f494, R.drawable.emoji_1f494), // broken_heart
            new Emojicon(0x1f525, R.drawable.emoji_1f525), // fire
            new Emojicon(0x1f389, R.drawable.emoji_1f389), // tada
            new Emojicon(0x1f31f, R.drawable.emoji_1f31f), // star2
    };

    private final int value;
    private final int icon;
    private final String emoji;

    private Emojicon(int value, int icon) {
        this.value = value;
        this.icon = icon;
        this.emoji = new String(Character.toChars(value));
    }

    /** The emoji as text (one code point). */
    public String getEmoji() {
        return emoji;
    }

    /** Drawable resource of the emoji's image. */
    public int getIcon() {
        return icon;
    }

    /** The code point. */
    public int getValue() {
        return value;
    }
}
