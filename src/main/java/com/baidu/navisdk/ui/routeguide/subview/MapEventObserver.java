/*
 * Forwards map controller events to its PickPointSubview: event 514 of type 2 hands the touch to
 * handleSingleClick, event 263 of type 1 commits the picked point, and every other combination is
 * ignored.
 */
package com.baidu.navisdk.ui.routeguide.subview;

import android.view.MotionEvent;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.mapcontrol.BNMapObserver;

class MapEventObserver implements BNMapObserver {
    final PickPointSubview owner;

    MapEventObserver(PickPointSubview subview) {
        owner = subview;
    }

    @Override
    public void update(BNSubject o, int type, int event, Object arg) {
    	
        if (2 == type) {
            switch (event) {
                case 514:
                    // The cast assumes arg is a MotionEvent for this event; any other object
                    // throws ClassCastException.
                    owner.handleSingleClick((MotionEvent) arg);
                    break;
                default:
                    break;
            }
        }
        if (1 == type) {
        	switch (event) {
        	case 263:
        		owner.commitPickedPoint();
        		break;
        	default:
        		break;
        	}
        }
    }
}
