/* Stand-in for the Baidu navigation SDK's BNavigator: the route-guidance controller, here only the
   day/night accessor BNavigator$4 calls; the stand-in draws no guidance, so the switch changes nothing.
   It holds no anonymous or inner class, so the app's BNavigator$4 stays the only class of that name. */
package com.baidu.navisdk.ui.routeguide;

public class BNavigator {

    static void access$4700(BNavigator navigator, boolean night) {
    }
}
