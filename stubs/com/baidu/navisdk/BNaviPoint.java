/* Stand-in for the Baidu navigation SDK's BNaviPoint: one end of a route, kept in degrees. A point given in
   Baidu Mercator metres (BD09_MC) is turned into degrees as on a sphere (the SDK's own projection differs
   a little). */
package com.baidu.navisdk;

public class BNaviPoint {

    public enum CoordinateType {
        BD09_MC,
        BD09LL
    }

    private static final double EARTH_RADIUS = 6378137; // metres

    private final double longitude;
    private final double latitude;
    private final String name;

    public BNaviPoint(double longitude, double latitude, String name, CoordinateType coordinateType) {
        if (coordinateType == CoordinateType.BD09_MC) {
            longitude = Math.toDegrees(longitude / EARTH_RADIUS);
            latitude = Math.toDegrees(2 * Math.atan(Math.exp(latitude / EARTH_RADIUS)) - Math.PI / 2);
        }
        this.longitude = longitude;
        this.latitude = latitude;
        this.name = name;
    }

    public double getLongitude() {
        return longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public String getName() {
        return name;
    }
}
