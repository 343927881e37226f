/*
 * Stand-in for the emoji keyboard library's panel: a grid of the emoji set and a backspace key.
 * Clicks go to the host activity when it implements EmojiconGridFragment.OnEmojiconClickedListener
 * or OnEmojiconBackspaceClickedListener. input and backspace edit a text field for the host.
 */
package com.rockerhieu.emojicon;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.rockerhieu.emojicon.emoji.Emojicon;

public class EmojiconsFragment extends Fragment {

    public interface OnEmojiconBackspaceClickedListener {
        void onEmojiconBackspaceClicked(View v);
    }

    /**
     * @param useSystemDefault asks for the system's emoji font; the stand-in has only its images and
     *                         shows them either way
     */
    public static EmojiconsFragment newInstance(boolean useSystemDefault) {
        return new EmojiconsFragment();
    }

    /** Puts the emoji character in place of the selection (at the end when there is none). */
    public static void input(EditText editText, Emojicon emojicon) {
        Editable text = editText.getText();
        int start = Math.min(editText.getSelectionStart(), editText.getSelectionEnd());
        int end = Math.max(editText.getSelectionStart(), editText.getSelectionEnd());
        if (start < 0) {
            start = end = text.length();
        }
        text.replace(start, end, emojicon.getEmoji());
        editText.setSelection(start + emojicon.getEmoji().length());
    }

    /** Deletes like the keyboard's delete key: sends it a DEL key press. */
    public static void backspace(EditText editText) {
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
        editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.emojicons, container, false);
        GridView grid = (GridView) view.findViewById(R.id.Emoji_GridView);
        grid.setAdapter(new ArrayAdapter<Emojicon>(getActivity(), 0, Emojicon.DATA) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.emojicon_item, parent, false);
                }
                ((ImageView) convertView.findViewById(R.id.emojicon_icon)).setImageResource(getItem(position).getIcon());
                return convertView;
            }
        });
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                if (getActivity() instanceof EmojiconGridFragment.OnEmojiconClickedListener) {
                    ((EmojiconGridFragment.OnEmojiconClickedListener) getActivity())
                            .onEmojiconClicked(Emojicon.DATA[position]);
                }
            }
        });
        view.findViewById(R.id.emojis_backspace).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof OnEmojiconBackspaceClickedListener) {
                    ((OnEmojiconBackspaceClickedListener) getActivity()).onEmojiconBackspaceClicked(v);
                }
            }
        });
        return view;
    }
}
