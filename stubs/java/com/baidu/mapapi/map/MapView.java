/*
 * Stand-in for the Baidu map SDK's map view: a blank view (layouts can inflate it) that owns a
 * BaiduMap keeping what it is told. There are no tiles and no controls to draw.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class MapView extends View {

    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaiduMap getMap() {
        return map;
    }

    /** The blank map has no scale bar. */
    public void showScaleControl(boolean show) {
    }

    /** The blank map has no zoom buttons. */
    public void showZoomControls(boolean show) {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onDestroy() {
    }
}
