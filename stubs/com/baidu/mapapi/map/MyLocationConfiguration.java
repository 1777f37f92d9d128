/* Stand-in for the Baidu map SDK's MyLocationConfiguration: how the map shows the user's position; the
   stand-in keeps only the marker, for hit-testing taps on it. */
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

    public enum LocationMode {
        NORMAL
    }

    public final BitmapDescriptor customMarker;

    /**
     * Mode and direction are ignored, unlike in Baidu's class.
     */
    public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
        this.customMarker = customMarker;
    }
}
