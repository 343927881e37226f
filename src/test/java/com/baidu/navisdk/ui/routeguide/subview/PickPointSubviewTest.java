/*
 * Runs the pick-point subview under Robolectric in a plain activity's FrameLayout and feeds it map
 * taps through BNMapController's observers. Before each test it is built, its pick view and popup
 * are taken from the container, and d is called; after each, destroy runs and the static pick type
 * is reset. The tests check the popup text per pick type, which point a confirm commits, the back
 * button's FSM steps, hiding, day/night styling and clean-up.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.navisdk.R;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.navisdk.ui.routeguide.fsm.RouteGuideFSM;
import com.baidu.navisdk.ui.routeguide.model.RGCacheStatus;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;
import com.zenlemex.im.EmoTestBase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The pick-point subview as the navigation SDK hosts it: created in the guide activity's
 * container, shown (d) and hidden (e) by the SDK, fed map events through BNMapController.
 */
public class PickPointSubviewTest extends EmoTestBase {
    private FrameLayout container;
    private PickPointSubview subview;
    private View pickView;
    private TextView popup;

    @Before
    public void showSubview() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        container = new FrameLayout(activity);
        activity.setContentView(container);
        subview = new PickPointSubview(activity, container, new b() {
        });
        // The test relies on the subview adding its own view first and the popup second to the
        // container.
        pickView = container.getChildAt(0);
        popup = (TextView) container.getChildAt(1);
        subview.d();
    }

    @After
    public void destroy() {
        subview.destroy();
        // The pick type is static, so it is reset here or the next test would start with the last
        // test's type.
        RGCacheStatus.sPickPointType = 0;
    }

    private void tap(float x, float y) {
        // A tap reaches the subview only through BNMapController's observers, as an ACTION_UP
        // event at x, y.
        BNMapController.getInstance().notifyObservers(2, 514, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }

    private static com.baidu.navisdk.ui.routeguide.a.b points() {
        return com.baidu.navisdk.ui.routeguide.a.b.a();
    }

    /**
     * x is checked as the longitude and y as the latitude, both E6.
     */
    private static void assertPoint(int x, int y, GeoPoint p) {
        assertEquals(x, p.getLongitudeE6());
        assertEquals(y, p.getLatitudeE6());
    }

    @Test
    public void tapShowsThePickTextAndConfirmCommitsViaOrEndPoint() {
        assertTrue(subview.isVisible());
        assertEquals(4, com.baidu.navisdk.ui.routeguide.a.a.b().getMode());
        View confirm = container.findViewById(R.id.btn_confirm_pickpoint);
        GeoPoint via = points().getViaPoint();
        GeoPoint end = points().getEndPoint();

        // Nothing is committed before a tap, by button or by event.
        confirm.performClick();
        BNMapController.getInstance().notifyObservers(1, 263, null);
        // assertSame, not equals, proves the stored point objects were not replaced.
        assertSame(via, points().getViaPoint());
        assertSame(end, points().getEndPoint());
        assertFalse(popup.isShown());

        // Type 1 makes a tap offer the via point, and confirm writes the tapped x, y there and
        // hides the popup.
        RGCacheStatus.sPickPointType = 1;
        tap(30, 40);
        assertEquals("设为途经点", popup.getText().toString());
        assertTrue(popup.isShown());
        confirm.performClick();
        assertPoint(30, 40, points().getViaPoint());
        assertFalse(popup.isShown());

        RGCacheStatus.sPickPointType = 2;
        tap(50, 60);
        assertEquals("设为终点", popup.getText().toString());
        // With type 2 the (1, 263) map event commits the end point just as the confirm button
        // does, and the via point set earlier stays.
        BNMapController.getInstance().notifyObservers(1, 263, null);
        assertPoint(50, 60, points().getEndPoint());
        assertPoint(30, 40, points().getViaPoint());

        // Another type shows the plain pick text and commits nothing.
        RGCacheStatus.sPickPointType = 0;
        // Snapshots taken after both commits, so assertSame below checks only this type-0 round.
        via = points().getViaPoint();
        end = points().getEndPoint();
        tap(70, 80);
        assertEquals("点击地图选择位置", popup.getText().toString());
        confirm.performClick();
        assertSame(via, points().getViaPoint());
        assertSame(end, points().getEndPoint());
    }

    @Test
    public void backButtonRunsTheFsmStepAndHidesThePopup() {
        tap(10, 20);
        assertTrue(popup.isShown());
        // Steps are counted first so the subList reads only the two this back click adds.
        int steps = com.baidu.navisdk.ui.routeguide.a.c.a().getSteps().size();
        container.findViewById(R.id.btn_pickpoint_back).performClick();
        assertEquals("[返回]按钮点击", RouteGuideFSM.getInstance().getLastEvent());
        // The click records the back event in RouteGuideFSM and adds steps l and m in that order.
        assertEquals("[l, m]", com.baidu.navisdk.ui.routeguide.a.c.a().getSteps().subList(steps, steps + 2).toString());
        assertFalse(popup.isShown());

        // After e the subview reports not visible, the mode read from a.a.b() goes from 4 to 3,
        // and the pick view is INVISIBLE rather than GONE.
        subview.e();
        assertFalse(subview.isVisible());
        assertEquals(3, com.baidu.navisdk.ui.routeguide.a.a.b().getMode());
        assertEquals(View.INVISIBLE, pickView.getVisibility());

        // Hidden, the view ignores map taps; shown again, it takes them.
        tap(10, 20);
        assertFalse(popup.isShown());
        subview.d();
        tap(10, 20);
        assertTrue(popup.isShown());
    }

    private static int res(Drawable d) {
        return shadowOf(d).getCreatedFromResId();
    }

    @Test
    public void dayNightStyleSetsColoursAndDrawables() {
        TextView title = (TextView) container.findViewById(R.id.pickpoint_title_tv);
        ImageButton back = (ImageButton) container.findViewById(R.id.btn_pickpoint_back);
        View confirm = container.findViewById(R.id.btn_confirm_pickpoint);
        View titleLayout = container.findViewById(R.id.pickpoint_title_layout);

        // false gives the night colour and night drawables, true the day ones, and each of the
        // four views is switched.
        subview.applyDayNightStyle(false);
        assertEquals(0xFFB2BDC1, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_night, res(back.getBackground()));
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back_night, res(back.getDrawable()));
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_night, res(confirm.getBackground()));
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_night, res(titleLayout.getBackground()));

        subview.applyDayNightStyle(true);
        assertEquals(0xFF333333, title.getCurrentTextColor());
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_selector, res(back.getBackground()));
        assertEquals(R.drawable.nsdk_drawable_common_ic_map_back, res(back.getDrawable()));
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_selector, res(confirm.getBackground()));
        assertEquals(R.drawable.nsdk_drawable_common_bg_prj_card_selector, res(titleLayout.getBackground()));
    }

    @Test
    public void destroyRemovesTheViewAndTheObserver() {
        // destroy runs here and again in @After, so a second call must not fail.
        subview.destroy();
        assertNull(container.findViewById(R.id.pickpoint_title_layout));
        RGCacheStatus.sPickPointType = 1;
        // Type 1 would make a listening subview show the via text, so the hidden popup shows the
        // tap went unheard.
        tap(5, 5);
        assertFalse(popup.isShown());
    }
}
