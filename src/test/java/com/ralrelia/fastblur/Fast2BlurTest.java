/*
 * Checks Fast2Blur under Robolectric on a bitmap black in its left half and white in its right.
 * buildNormal must blur the bitmap in place, turning the pixels beside the edge grey in even
 * rising steps. buildFast returns a new bitmap a tenth the size, 200 x 100 to 20 x 10, with the
 * same soft edge.
 */
package com.ralrelia.fastblur;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zenlemex.im.EmoTestBase;

import org.junit.Test;

/** Both blurs soften a black/white edge through the native library. */
public class Fast2BlurTest extends EmoTestBase {

    /** Left half black, right half white. */
    private static Bitmap edge(int w, int h) {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        b.eraseColor(Color.BLACK);
        for (int y = 0; y < h; y++) {
            for (int x = w / 2; x < w; x++) {
                b.setPixel(x, y, Color.WHITE);
            }
        }
        return b;
    }

    private static int red(Bitmap b, int x) {
        return Color.red(b.getPixel(x, b.getHeight() / 2));
    }

    @Test
    public void buildNormalBlursInPlaceAndBuildFastAtATenth() {
        Bitmap normal = edge(40, 20);
        Fast2Blur.buildNormal(normal, 4);
        assertEquals(40, normal.getWidth());
        // Pixels by the edge turn grey and rise evenly from black to white.
        assertTrue(red(normal, 19) > 0 && red(normal, 19) < 255);
        assertTrue(red(normal, 20) > 0 && red(normal, 20) < 255);
        for (int x = 16; x < 24; x++) {
            assertTrue(red(normal, x) <= red(normal, x + 1));
            assertTrue(red(normal, x + 1) - red(normal, x) < 40);
        }
        // With radius 4, pixels 0 and 39 lie far from the edge at 20, so they keep pure black and
        // white.
        assertEquals(0, red(normal, 0));
        assertEquals(255, red(normal, 39));

        Bitmap fast = Fast2Blur.buildFast(edge(200, 100), 2);
        assertEquals(20, fast.getWidth());
        assertEquals(10, fast.getHeight());
        // In the 20-wide result the edge sits between pixels 9 and 10.
        assertTrue(red(fast, 9) > 0 && red(fast, 10) < 255);
        assertTrue(red(fast, 9) < red(fast, 10));
        assertEquals(0, red(fast, 0));
        assertEquals(255, red(fast, 19));
    }
}
