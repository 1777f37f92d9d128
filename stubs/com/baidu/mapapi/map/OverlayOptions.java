/* Stand-in for the Baidu map SDK's OverlayOptions: the description of an overlay to add to a map. */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {

    /** Makes the overlay these options describe, for BaiduMap.addOverlay. */
    abstract Overlay createOverlay(BaiduMap map);
}
