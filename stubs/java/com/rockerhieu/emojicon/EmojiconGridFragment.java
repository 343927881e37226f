/*
 * Stand-in for the emoji keyboard library: only the listener of emoji clicks, which the host
 * activity implements. The grid itself is shown by EmojiconsFragment.
 */
package com.rockerhieu.emojicon;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconGridFragment {

    public interface OnEmojiconClickedListener {
        void onEmojiconClicked(Emojicon emojicon);
    }

    private EmojiconGridFragment() {
    }
}
