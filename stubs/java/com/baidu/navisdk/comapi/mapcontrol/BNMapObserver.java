/*
 * Stand-in for the navigation SDK: receives map events (type, event, argument) from BNMapController.
 */
package com.baidu.navisdk.comapi.mapcontrol;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNMapObserver {

    void update(BNSubject o, int type, int event, Object arg);
}
