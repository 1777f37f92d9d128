/* Stand-in for the Baidu map SDK's Overlay: something drawn on a map (the stand-in only keeps it). */
package com.baidu.mapapi.map;

public abstract class Overlay {

    BaiduMap map;

    Overlay(BaiduMap map) {
        this.map = map;
    }

    /** Takes the overlay off its map; doing so again has no effect. */
    public void remove() {
        if (map != null) {
            map.removeOverlay(this);
            map = null;
        }
    }
}
