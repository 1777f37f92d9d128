/* Stand-in for the Baidu navigation SDK's BNavigator: the route-guidance controller, here only its
   day/night flag, switched through the accessor BNavigator$4 calls. It holds no anonymous or inner
   class, so the app's BNavigator$4 stays the only class of that name. */
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {

    private boolean nightMode;

    public boolean isNightMode() {
        return nightMode;
    }

    static void access$4700(BNavigator navigator, boolean night) {
        navigator.nightMode = night;
    }
}
