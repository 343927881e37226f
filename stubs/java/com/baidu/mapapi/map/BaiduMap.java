/*
 * Stand-in for the Baidu map SDK's map: keeps what it is told (getters for the host side) and
 * snapshots its view as a blank bitmap of the view's size.
 */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class BaiduMap {

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }

    private final View view;
    private final UiSettings uiSettings = new UiSettings();
    private boolean myLocationEnabled;
    private boolean buildingsEnabled = true;
    private float maxZoomLevel;
    private float minZoomLevel;
    private MyLocationConfiguration myLocationConfiguration;
    private MyLocationData myLocationData;
    private MapStatusUpdate mapStatus;

    BaiduMap(View view) {
        this.view = view;
    }

    /** Hands a blank bitmap of the view's size (at least 1x1) to the callback on the main thread. */
    public void snapshot(final SnapshotReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSnapshotReady(Bitmap.createBitmap(Math.max(1, view.getWidth()),
                        Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888));
            }
        });
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setBuildingsEnabled(boolean enabled) {
        buildingsEnabled = enabled;
    }

    public boolean isBuildingsEnabled() {
        return buildingsEnabled;
    }

    public void setMaxAndMinZoomLevel(float max, float min) {
        maxZoomLevel = max;
        minZoomLevel = min;
    }

    public float getMaxZoomLevel() {
        return maxZoomLevel;
    }

    public float getMinZoomLevel() {
        return minZoomLevel;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        myLocationConfiguration = configuration;
    }

    public MyLocationConfiguration getMyLocationConfiguration() {
        return myLocationConfiguration;
    }

    public void setMyLocationData(MyLocationData data) {
        myLocationData = data;
    }

    public MyLocationData getMyLocationData() {
        return myLocationData;
    }

    public void setMapStatus(MapStatusUpdate update) {
        mapStatus = update;
    }

    /** The last status set, or null. */
    public MapStatusUpdate getMapStatus() {
        return mapStatus;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }
}
