/* Stand-in for the Baidu map SDK's BaiduMapOptions: the stand-in map draws no scale or zoom controls,
   so there is nothing to switch. */
package com.baidu.mapapi.map;

public final class BaiduMapOptions {

    public BaiduMapOptions scaleControlEnabled(boolean enabled) {
        return this;
    }

    public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
        return this;
    }
}
