/* Part of the stand-in for the Baidu map SDK: the Web Mercator projection the stand-in map uses
   (a world 256 * 2^zoom pixels wide) to turn between points and view pixels. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

final class Mercator {

    static final float MIN_ZOOM = 3;
    static final float MAX_ZOOM = 21;

    private Mercator() {
    }

    static double worldSize(float zoom) {
        return 256 * Math.pow(2, zoom);
    }

    static double x(double longitude, float zoom) {
        return (longitude + 180) / 360 * worldSize(zoom);
    }

    static double y(double latitude, float zoom) {
        double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, latitude))));
        return (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize(zoom);
    }

    static LatLng toLatLng(double x, double y, float zoom) {
        double size = worldSize(zoom);
        double lng = x / size * 360 - 180;
        double lat = Math.toDegrees(2 * Math.atan(Math.exp((0.5 - y / size) * 2 * Math.PI)) - Math.PI / 2);
        return new LatLng(lat, lng);
    }

    /** The point shown at view pixel (px, py) when the view of size w x h is centred on status. */
    static LatLng fromScreen(MapStatus status, int w, int h, float px, float py) {
        return toLatLng(x(status.target.longitude, status.zoom) + px - w / 2f,
                y(status.target.latitude, status.zoom) + py - h / 2f, status.zoom);
    }

    /** View pixel {x, y} of point p when the view of size w x h is centred on status. */
    static float[] toScreen(MapStatus status, int w, int h, LatLng p) {
        return new float[]{
                (float) (x(p.longitude, status.zoom) - x(status.target.longitude, status.zoom) + w / 2f),
                (float) (y(p.latitude, status.zoom) - y(status.target.latitude, status.zoom) + h / 2f)};
    }

    static float clampZoom(float zoom) {
        return Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
    }
}
