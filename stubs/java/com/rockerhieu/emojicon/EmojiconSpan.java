/*
 * Stand-in for the emoji keyboard library's span: the image of one emoji over its character, with
 * the drawable and the text range it was made for.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.style.ImageSpan;

public class EmojiconSpan extends ImageSpan {

    private final int resourceId;
    private final int start;
    private final int end;

    public EmojiconSpan(Context context, int resourceId, int start, int end) {
        super(context, resourceId);
        this.resourceId = resourceId;
        this.start = start;
        this.end = end;
    }

    public int getResourceId() {
        return resourceId;
    }

    /** Offset of the emoji character in the text. */
    public int getStart() {
        return start;
    }

    /** Offset just past the emoji character. */
    public int getEnd() {
        return end;
    }
}
