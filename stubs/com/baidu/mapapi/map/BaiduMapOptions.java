/* Stand-in for the Baidu map SDK's BaiduMapOptions: the controls a MapView is created with. */
package com.baidu.mapapi.map;

public final class BaiduMapOptions {

    boolean scaleControlEnabled = true;
    boolean zoomControlsEnabled = true;

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        scaleControlEnabled = enabled;
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        zoomControlsEnabled = enabled;
        return this;
    }
}
