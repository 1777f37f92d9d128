/*
 * Listens for day/night notifications and, for type 1, sets the map style mode to the event value,
 * then tells the navigator true for event 2 or false for event 3.
 */
package com.baidu.navisdk.ui.routeguide;

import com.baidu.navisdk.comapi.base.BNSubject;
import com.baidu.navisdk.comapi.commontool.BNDayNightChangedObserver;
import com.baidu.navisdk.comapi.mapcontrol.BNMapController;

class BNavigator$4
  implements BNDayNightChangedObserver
{
  final BNavigator navigator;

  BNavigator$4(BNavigator navigator)
  {
    this.navigator = navigator;
  }
  
  @Override
  public void update(BNSubject o, int type, int event, Object arg)
  {
    if (type == 1)
    {
      // Applied before the checks below, so every type 1 event reaches the map controller, even
      // values other than 2 and 3, which change nothing else.
      BNMapController.getInstance().setStyleMode(event);
      if (2 == event)
      {
        BNavigator.access$4700(navigator, true);
        return;
      }
      if (3 == event) {
        BNavigator.access$4700(navigator, false);
      }
    }
  }
}
