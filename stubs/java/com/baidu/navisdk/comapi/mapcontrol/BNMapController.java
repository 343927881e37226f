/*
 * Stand-in for the navigation SDK's map controller: keeps its observers, notifies them of the map
 * events the host raises, and maps screen positions to map points plainly (x, y as they are).
 */
package com.baidu.navisdk.comapi.mapcontrol;

import android.graphics.Point;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.nplatform.comapi.basestruct.GeoPoint;

import java.util.ArrayList;
import java.util.List;

public class BNMapController extends BNSubject {

    private static final BNMapController INSTANCE = new BNMapController();

    private final List<BNMapObserver> observers = new ArrayList<BNMapObserver>();

    public static BNMapController getInstance() {
        return INSTANCE;
    }

    /** The controller the map widgets place themselves with. */
    public BNMapController getMapController() {
        return this;
    }

    /** Adds the observer once; adding it again changes nothing. */
    public void addObserver(BNMapObserver observer) {
        if (!observers.contains(observer)) {
            observers.add(observer);
        }
    }

    public void deleteObserver(BNMapObserver observer) {
        observers.remove(observer);
    }

    /** Host side (the map): hands an event to every observer. */
    public void notifyObservers(int type, int event, Object arg) {
        for (BNMapObserver observer : new ArrayList<BNMapObserver>(observers)) {
            observer.update(this, type, event, arg);
        }
    }

    public GeoPoint getGeoPosByScreenPos(int x, int y) {
        return new GeoPoint(x, y);
    }

    public Point getScreenPosByGeoPos(GeoPoint point) {
        return new Point(point.getLongitudeE6(), point.getLatitudeE6());
    }
}
