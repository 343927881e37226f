/*
 * Stand-in for the emoji keyboard library's edit text: whenever the text changes, every emoji
 * character of the set is covered again by an EmojiconSpan, so the spans' ranges match the text.
 */
package com.rockerhieu.emojicon;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiconEditText extends EditText {

    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        if (!(text instanceof Editable)) {
            return;
        }
        Editable editable = (Editable) text;
        for (EmojiconSpan span : editable.getSpans(0, editable.length(), EmojiconSpan.class)) {
            editable.removeSpan(span);
        }
        int i = 0;
        while (i < editable.length()) {
            int codePoint = Character.codePointAt(editable, i);
            int end = i + Character.charCount(codePoint);
            int resId = EmojiconHandler.getEmojiResource(codePoint);
            if (resId != 0) {
                editable.setSpan(new EmojiconSpan(getContext(), resId, i, end), i, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            i = end;
        }
    }
}
