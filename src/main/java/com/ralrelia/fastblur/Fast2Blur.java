/*
 * Blurs bitmaps with a native routine loaded from the bitmap2Blur library when the class loads.
 */
package com.ralrelia.fastblur;

import android.graphics.Bitmap;

public class Fast2Blur {

    private static final float BITMAP_SCALE_FAST = 0.1f;

    static {
        System.loadLibrary("bitmap2Blur");
    }

    public static Bitmap buildFast(Bitmap inSample, int radius) {
        // buildFast shrinks to a tenth first, e.g. 1080x1920 becomes 108x192, and returns that
        // small new bitmap, while buildNormal blurs the given bitmap in place at full size.
        int width = Math.round(inSample.getWidth() * BITMAP_SCALE_FAST);
        int height =
                Math.round(inSample.getHeight() * BITMAP_SCALE_FAST);
        inSample = Bitmap.createScaledBitmap(inSample, width, height, false);

        buildBlur(inSample, radius);
        return inSample;
    }

    public static void buildNormal(Bitmap inSample, int radius) {
        buildBlur(inSample, radius);
    }

    private static native void buildBlur(Bitmap bitmap, int radius);

}
