/* Stand-in for the Baidu map SDK's UiSettings: the stand-in map does not rotate, tilt or draw a compass,
   so the switches change nothing. */
package com.baidu.mapapi.map;

public final class UiSettings {

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setOverlookingGesturesEnabled(boolean enabled) {
    }

    public void setCompassEnabled(boolean enabled) {
    }
}
