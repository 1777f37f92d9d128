/* Stand-in for the Baidu map SDK's Marker: a marker overlay on the map. */
package com.baidu.mapapi.map;

import android.os.Bundle;

import com.baidu.mapapi.model.LatLng;

public final class Marker extends Overlay {

    private final LatLng position;
    private final BitmapDescriptor icon;
    private final Bundle extraInfo;

    Marker(BaiduMap map, LatLng position, BitmapDescriptor icon, Bundle extraInfo) {
        super(map);
        this.position = position;
        this.icon = icon;
        this.extraInfo = extraInfo;
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public Bundle getExtraInfo() {
        return extraInfo;
    }

    /** Draws this marker above the others (it is also the first one a tap hits). */
    public void setToTop() {
        if (map != null) {
            map.bringToTop(this);
        }
    }
}
