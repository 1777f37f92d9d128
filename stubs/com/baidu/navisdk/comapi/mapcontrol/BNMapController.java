/* Stand-in for the Baidu navigation SDK's BNMapController: the navigation map's controller. The stand-in
   draws no navigation map, so a style mode changes nothing. */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

    private static final BNMapController sInstance = new BNMapController();

    private BNMapController() {
    }

    public static BNMapController getInstance() {
        return sInstance;
    }

    public void setStyleMode(int styleMode) {
    }
}
