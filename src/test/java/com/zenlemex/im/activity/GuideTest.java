/*
 * Sets up GuideActivity and checks its three pages, its dots, the colours of both, and its two
 * buttons. For each page of the ViewPager, only the dot with the same index shows dot_selected.
 * The three page backgrounds and the two dot bitmaps must give five distinct colours. The register
 * and login buttons each start their screen and finish the guide.
 */
package com.zenlemex.im.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.zenlemex.im.EmoTestBase;
import com.zenlemex.im.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.HashSet;
import java.util.Set;

/** The guide's three pages with their dot, and its register and login buttons. */
public class GuideTest extends EmoTestBase {

    @Test
    public void pagesMoveTheDotAndButtonsOpenRegisterAndLogin() {
        GuideActivity a = Robolectric.setupActivity(GuideActivity.class);
        ViewPager pager = (ViewPager) a.findViewById(R.id.vp_guide_guidelist);
        assertEquals(3, pager.getAdapter().getCount());
        int[] dots = {R.id.iv_guide_dot_left, R.id.iv_guide_dot_midder, R.id.iv_guide_dot_right};
        for (int page = 0; page < 3; page++) {
            // Robolectric applies setCurrentItem synchronously, so the dots are checked right
            // after.
            pager.setCurrentItem(page);
            for (int d = 0; d < 3; d++) {
                View dot = a.findViewById(dots[d]);
                assertEquals(d == page ? R.drawable.dot_selected : R.drawable.dot_nonselected,
                        shadowOf(dot.getBackground()).getCreatedFromResId());
            }
        }

        // Every page's background, the selected dot and the unselected dot differ in colour.
        Set<Integer> colours = new HashSet<>();
        for (int page : new int[]{R.layout.guide_1, R.layout.guide_2, R.layout.guide_3}) {
            // Inflating each page on its own reads its root background, which must be a
            // ColorDrawable or the cast fails.
            colours.add(((ColorDrawable) View.inflate(a, page, null).getBackground()).getColor());
        }
        // The colour is sampled at pixel (12, 12), so each dot bitmap must be at least 13 by 13.
        colours.add(BitmapFactory.decodeResource(a.getResources(), R.drawable.dot_selected).getPixel(12, 12));
        colours.add(BitmapFactory.decodeResource(a.getResources(), R.drawable.dot_nonselected).getPixel(12, 12));
        // Five entries in the set means no two of the five colours are equal.
        assertEquals(5, colours.size());

        a.findViewById(R.id.btn_guide_register).performClick();
        assertEquals(RegisterActivity.class.getName(), next(a).getComponent().getClassName());
        assertTrue(a.isFinishing());

        // A second guide is needed because the first one finished after the register click.
        GuideActivity b = Robolectric.setupActivity(GuideActivity.class);
        b.findViewById(R.id.btn_guide_login).performClick();
        assertEquals(LoginActivity.class.getName(), next(b).getComponent().getClassName());
        assertTrue(b.isFinishing());
    }
}
