/* Stand-in for the Baidu map SDK's MapStatusUpdate: a change of the map's camera, applied to the
   status the map has when the change takes effect. */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public final class MapStatusUpdate {

    private final LatLng target;        // null keeps the centre
    private final float zoom;           // NaN keeps the zoom
    private final LatLngBounds bounds;  // when set, centre and zoom fit these bounds

    MapStatusUpdate(LatLng target, float zoom, LatLngBounds bounds) {
        this.target = target;
        this.zoom = zoom;
        this.bounds = bounds;
    }

    MapStatus applyTo(MapStatus status, int width, int height) {
        if (bounds != null) {
            float fit = status.zoom;
            double dx = Mercator.x(bounds.northeast.longitude, 0) - Mercator.x(bounds.southwest.longitude, 0);
            double dy = Mercator.y(bounds.southwest.latitude, 0) - Mercator.y(bounds.northeast.latitude, 0);
            if (width > 0 && height > 0 && (dx > 0 || dy > 0)) {
                double scale = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
                fit = (float) (Math.log(scale) / Math.log(2));
            }
            return new MapStatus(bounds.getCenter(), Mercator.clampZoom(fit));
        }
        return new MapStatus(target != null ? target : status.target,
                Float.isNaN(zoom) ? status.zoom : Mercator.clampZoom(zoom));
    }
}
