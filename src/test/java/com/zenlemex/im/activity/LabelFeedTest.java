/*
 * Opens LabelActivity with the extras the discover list sends, against the stub server. A label
 * feed shows a first page of ten and loads the rest when the list is dragged at its end. The label
 * "附近的照片" selects photos by the position saved in the "location" preferences, or by a fallback
 * point when none is saved. A token the server refuses shows the expired-login dialog, whose OK
 * opens the guide.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The label feed by label or, for "附近的照片", by the saved position; paging on scroll. */
public class LabelFeedTest extends EmoTestBase {

    /** Opens the label feed with the extras the discover list passes. */
    private static LabelActivity open(String label, String desc, int position) {
        Intent intent = new Intent(app(), LabelActivity.class).putExtra("label", label).putExtra("labelDesc", desc)
                .putExtra("position", position);
        return Robolectric.buildActivity(LabelActivity.class, intent).setup().get();
    }

    /** Drags the list upwards as a finger would, once its last row is shown. */
    private static void scrollToEnd(ListView list) {
        // Idling the main looper lets the list lay out at its last row before the touch events
        // arrive.
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 300 and moves up to y 200, a 100-pixel upward drag, ending in
        // ACTION_UP.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 300, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, 200, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 100, 200, 0));
    }

    @Test
    public void byLabelMoreOnScrollUntilNoMore() throws Exception {
        String[] me = register("13911000201", "t11_label");
        saveToken(me[0], me[1]);
        // Twelve photos carry the label: the first page holds ten, and paging adds the last two.
        for (int i = 0; i < 12; i++) {
            publish(me[0], "#t11花# " + i, location("", ""));
        }
        LabelActivity label = open("t11花", "12张照片", 0);
        final ListView list = (ListView) label.findViewById(R.id.lv_label_feedlist);
        waitFor(() -> list.getAdapter() != null);
        // The label is shown without its # signs.
        assertEquals("t11花", ((TextView) label.findViewById(R.id.tv_label_labelname)).getText().toString());
        assertEquals(10, list.getCount());

        scrollToEnd(list);
        waitFor(() -> list.getCount() == 12);
        assertEquals(12, list.getCount());
    }

    @Test
    public void nearbyPhotosGoByTheSavedPosition() throws Exception {
        String[] me = register("13911000202", "t11_nearby");
        saveToken(me[0], me[1]);
        // With no saved position, the first page asks for the same fallback point as paging does.
        String fallback = publish(me[0], "fallback", location("40.000438,116.339822", ""));
        final ListView unsaved = (ListView) open("附近的照片", "", 0).findViewById(R.id.lv_label_feedlist);
        waitFor(() -> unsaved.getAdapter() != null);
        assertEquals(fallback, ((com.zenlemex.im.struct.FeedDataItem) unsaved.getItemAtPosition(0)).id);

        String near = publish(me[0], "near", location("-54.80,-68.30", ""));
        publish(me[0], "far", location("-34.60,-58.38", ""));
        // commit writes synchronously, so the saved position is in place before the screen reads
        // it.
        app().getSharedPreferences("location", Context.MODE_PRIVATE).edit()
                .putString("lat", "-54.8").putString("lng", "-68.3").commit();
        LabelActivity label = open("附近的照片", "1张照片", 0);
        final ListView list = (ListView) label.findViewById(R.id.lv_label_feedlist);
        waitFor(() -> list.getAdapter() != null);
        // The saved position equals the near photo's coordinates, and only that photo is listed;
        // the one published far away is not.
        assertEquals(1, list.getCount());
        assertEquals(near, ((com.zenlemex.im.struct.FeedDataItem) list.getItemAtPosition(0)).id);
    }

    @Test
    public void aRefusedTokenLeadsToTheGuide() throws Exception {
        // A token the server does not know.
        saveToken("t11-refused", "0");
        LabelActivity label = open("t11花", "", 0);
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("登录已失效，请重新登录", ((TextView) dialog.findViewById(R.id.tv_okdialog_body)).getText().toString());
        // OK starts GuideActivity and finishes the label screen.
        dialog.findViewById(R.id.ok).performClick();
        assertEquals(GuideActivity.class.getName(), next(label).getComponent().getClassName());
        assertTrue(label.isFinishing());
    }
}
