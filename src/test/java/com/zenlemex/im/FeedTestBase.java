/*
 * Adds helpers on top of EmoTestBase for feed and user-list tests: short forms of publish and
 * follow, starting screens logged in or from an intent, reading list rows and views, checking
 * which screen an activity opened, and timed taps. row and await go through waitFor, so they run
 * the main looper while server answers arrive.
 */
package com.zenlemex.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlemex.im.activity.MainActivity;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/** Server set-up and screen helpers of the feed and user list tests. */
public abstract class FeedTestBase extends EmoTestBase {

    /**
     * Kept per instance, so each test starts at zero and tap waits only after its own taps.
     */
    private long lastTap;

    protected static String publish(String token, String content) throws Exception {
        return publish(token, content, "");
    }

    protected static void follow(String token, String uid) throws Exception {
        follow(token, uid, 1);
    }

    /** Logged in as {token, uid}: the login opens the home screen. */
    protected static MainActivity openHome(String[] user) {
        saveToken(user[0], user[1]);
        // The token is saved first so GsonRequest headers carry it once the screen starts.
        Intent intent = new Intent(app(), MainActivity.class).putExtra("loginStatue", MainActivity.LOGIN_SUCCESS);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setClass lets callers pass an intent holding only extras.
        return Robolectric.buildActivity(screen, intent.setClass(app(), screen)).setup().get();
    }

    /** waitFor, then the condition must hold. */
    protected static void await(BooleanSupplier cond) throws InterruptedException {
        waitFor(cond);
        assertTrue(cond.getAsBoolean());
    }

    protected static View row(ListView list, int position) throws InterruptedException {
        await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
        list.setSelection(position);
        // setSelection scrolls the row into view, and idling the looper lays it out before it is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // ListView children are only the visible rows: position 5 with 3 first visible is child 2.
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    protected static Intent opened(Activity a, Class<?> screen) {
        Intent intent = next(a);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    protected static int res(Drawable d) {
        return d == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    protected static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Taps the view times times at once (2 = a double tap), well after the tap before. */
    protected void tap(View v, int times) throws InterruptedException {
        // The 400 ms gap keeps this burst apart from the previous one, so two calls with 1 are not
        // a double tap.
        waitFor(() -> System.currentTimeMillis() - lastTap > 400);
        for (int i = 0; i < times; i++) {
            v.performClick();
        }
        lastTap = System.currentTimeMillis();
    }
}
