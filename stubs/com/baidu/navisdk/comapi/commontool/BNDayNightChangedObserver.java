/* Stand-in for the Baidu navigation SDK's BNDayNightChangedObserver: told when the navigator's day/night
   style changes. */
package com.baidu.navisdk.comapi.commontool;

import com.baidu.navisdk.comapi.base.BNSubject;

public interface BNDayNightChangedObserver {

    void update(BNSubject o, int type, int event, Object arg);
}
