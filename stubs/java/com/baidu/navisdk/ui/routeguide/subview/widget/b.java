/*
 * Stand-in for the navigation SDK's map popup: a text shown at a map point, placed through the map
 * controller; it reports whether it shows and which point it was shown at.
 */
package com.baidu.navisdk.ui.routeguide.subview.widget;

import android.app.Activity;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.baidu.navisdk.comapi.mapcontrol.BNMapController;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

public class b {

    private final TextView view;
    private BNMapController mapController;
    private GeoPoint point;

    public b(Activity activity) {
        view = new TextView(activity);
        view.setBackgroundColor(0xFFFFFFFF);
        view.setTextColor(0xFF333333);
    }

    /** Shows (true) or hides (false) the popup. */
    public void a(boolean show) {
        view.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** The controller that turns map points into screen positions. */
    public void a(BNMapController controller) {
        mapController = controller;
    }

    /** The popup's view, for the host to add to its layout. */
    public View d() {
        return view;
    }

    /**
     * Puts the text at the point, yOffset pixels lower, and shows it when show is true. The icon and
     * the click listener (both passed as null by the app) are not drawn or called by the stand-in.
     */
    public void a(GeoPoint point, String text, Object icon, int yOffset, boolean show, Object listener) {
        this.point = point;
        view.setText(text);
        Point pos = mapController.getScreenPosByGeoPos(point);
        view.setTranslationX(pos.x);
        view.setTranslationY(pos.y + yOffset);
        a(show);
    }

    public boolean b() {
        return view.getVisibility() == View.VISIBLE;
    }

    public void c() {
        a(false);
    }

    /** The point the popup was last shown at (kept after it hides). */
    public GeoPoint a() {
        return point;
    }
}
