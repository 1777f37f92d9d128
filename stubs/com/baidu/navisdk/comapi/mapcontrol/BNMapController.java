/* Stand-in for the Baidu navigation SDK's BNMapController: keeps the navigation map's style mode. */
package com.baidu.navisdk.comapi.mapcontrol;

public class BNMapController {

    private static final BNMapController sInstance = new BNMapController();

    private int styleMode;

    private BNMapController() {
    }

    public static BNMapController getInstance() {
        return sInstance;
    }

    public void setStyleMode(int styleMode) {
        this.styleMode = styleMode;
    }

    public int getStyleMode() {
        return styleMode;
    }
}
