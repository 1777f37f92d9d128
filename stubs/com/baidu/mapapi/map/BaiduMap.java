/* Stand-in for the Baidu map SDK's BaiduMap: the map controller behind a MapView. It draws no tiles; it
   keeps the camera status, the overlays and the my-location data so they can be read back, and
   calls the app's listeners as the real map does: loaded once its view is attached, status start/change/
   finish when the camera moves (setMapStatus, animateMapStatus, drags), marker/map/my-location clicks on
   taps. Listener calls caused by the app's own calls are posted to the main looper. */
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {

    /** Length of animateMapStatus(update) without a duration. */
    private static final int DEFAULT_ANIMATION_MS = 300;
    /** Tap target size, in pixels, of an icon whose image is not available. */
    private static final int DEFAULT_ICON_SIZE = 40;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    public interface OnMapTouchListener {
        void onTouch(MotionEvent event);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);

        boolean onMapPoiClick(MapPoi poi);
    }

    public interface OnMapDoubleClickListener {
        void onMapDoubleClick(LatLng point);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnPolylineClickListener {
        boolean onPolylineClick(Polyline polyline);
    }

    public interface OnMyLocationClickListener {
        boolean onMyLocationClick();
    }

    private final MapView mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Overlay> overlays = new ArrayList<>();
    private final List<OnMarkerClickListener> markerClickListeners = new ArrayList<>();
    // The SDK's default view: Beijing.
    private MapStatus status = new MapStatus(new LatLng(39.915, 116.404), 12);
    private boolean loaded;
    private boolean destroyed;
    private boolean myLocationEnabled;
    private MyLocationConfiguration locationConfiguration;
    private MyLocationData locationData;

    private OnMapLoadedCallback loadedCallback;
    private OnMapStatusChangeListener statusChangeListener;
    private OnMapTouchListener touchListener;
    private OnMapClickListener clickListener;
    private OnMapDoubleClickListener doubleClickListener;
    private OnMyLocationClickListener myLocationClickListener;

    BaiduMap(MapView mapView) {
        this.mapView = mapView;
    }

    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        statusChangeListener = listener;
    }

    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        clickListener = listener;
    }

    public void setOnMapDoubleClickListener(OnMapDoubleClickListener listener) {
        doubleClickListener = listener;
    }

    /**
     * Adds a marker click listener. On a marker tap the listeners are asked in the order they were
     * added until one returns true.
     */
    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        if (listener != null && !markerClickListeners.contains(listener)) {
            markerClickListeners.add(listener);
        }
    }

    public void setOnMyLocationClickListener(OnMyLocationClickListener listener) {
        myLocationClickListener = listener;
    }

    /** The stand-in map draws no buildings. */
    public void setBuildingsEnabled(boolean enabled) {
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setMyLocationConfigeration(MyLocationConfiguration configuration) {
        locationConfiguration = configuration;
    }

    public void setMyLocationData(MyLocationData data) {
        locationData = data;
    }

    /** The data last given to setMyLocationData, or null. */
    public MyLocationData getLocationData() {
        return locationData;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public MapStatus getMapStatus() {
        return status;
    }

    /** Moves the camera at once. */
    public void setMapStatus(MapStatusUpdate update) {
        changeStatus(update, 0);
    }

    public void animateMapStatus(MapStatusUpdate update) {
        changeStatus(update, DEFAULT_ANIMATION_MS);
    }

    /** Moves the camera over durationMs; the status takes its new value when the move ends. */
    public void animateMapStatus(MapStatusUpdate update, int durationMs) {
        changeStatus(update, Math.max(0, durationMs));
    }

    public Overlay addOverlay(OverlayOptions options) {
        Overlay overlay = options.createOverlay(this);
        overlays.add(overlay);
        return overlay;
    }

    /** Removes every overlay. */
    public void clear() {
        for (Overlay overlay : new ArrayList<>(overlays)) {
            overlay.remove();
        }
    }

    /** The markers on the map inside bounds, bottom-most first. */
    public List<Marker> getMarkersInBounds(LatLngBounds bounds) {
        List<Marker> markers = new ArrayList<>();
        for (Overlay overlay : overlays) {
            if (overlay instanceof Marker && bounds.contains(((Marker) overlay).getPosition())) {
                markers.add((Marker) overlay);
            }
        }
        return markers;
    }

    /**
     * What a tap on the marker does (stand-in hook, also used by the view's tap handling): asks the
     * marker click listeners in turn until one consumes it.
     */
    public boolean performMarkerClick(Marker marker) {
        for (OnMarkerClickListener listener : new ArrayList<>(markerClickListeners)) {
            if (listener.onMarkerClick(marker)) {
                return true;
            }
        }
        return false;
    }

    void removeOverlay(Overlay overlay) {
        overlays.remove(overlay);
    }

    void bringToTop(Marker marker) {
        if (overlays.remove(marker)) {
            overlays.add(marker);
        }
    }

    private void changeStatus(final MapStatusUpdate update, final int durationMs) {
        if (destroyed) {
            return;
        }
        if (!loaded) {
            // Before the map is loaded the camera is only positioned, no listener is told.
            status = update.applyTo(status, mapView.getWidth(), mapView.getHeight());
            return;
        }
        final MapStatus from = status;
        if (durationMs == 0) {
            status = update.applyTo(status, mapView.getWidth(), mapView.getHeight());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChangeStart(from);
                }
            }
        });
        final MapStatus set = status;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MapStatus to = set;
                if (durationMs > 0) {
                    status = update.applyTo(status, mapView.getWidth(), mapView.getHeight());
                    to = status;
                }
                if (statusChangeListener != null) {
                    statusChangeListener.onMapStatusChange(to);
                    statusChangeListener.onMapStatusChangeFinish(to);
                }
            }
        }, durationMs);
    }

    // ---- called by MapView ----

    void onLoaded() {
        if (loaded || destroyed) {
            return;
        }
        loaded = true;
        if (loadedCallback != null) {
            loadedCallback.onMapLoaded();
        }
    }

    void onDestroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
        clear();
    }

    void dispatchTouch(MotionEvent event) {
        if (touchListener != null) {
            touchListener.onTouch(event);
        }
    }

    void dispatchTap(float x, float y) {
        int w = mapView.getWidth();
        int h = mapView.getHeight();
        for (int i = overlays.size() - 1; i >= 0; i--) {
            if (overlays.get(i) instanceof Marker) {
                Marker marker = (Marker) overlays.get(i);
                if (hit(marker.getIcon(), marker.getPosition(), 1f, x, y, w, h)) {
                    performMarkerClick(marker);
                    return;
                }
            }
        }
        if (myLocationEnabled && locationData != null && myLocationClickListener != null
                && hit(locationConfiguration != null ? locationConfiguration.customMarker : null,
                new LatLng(locationData.latitude, locationData.longitude), 0.5f, x, y, w, h)
                && myLocationClickListener.onMyLocationClick()) {
            return;
        }
        if (clickListener != null) {
            clickListener.onMapClick(Mercator.fromScreen(status, w, h, x, y));
        }
    }

    void dispatchDoubleTap(float x, float y) {
        if (doubleClickListener != null) {
            doubleClickListener.onMapDoubleClick(Mercator.fromScreen(status, mapView.getWidth(), mapView.getHeight(), x, y));
        }
        animateMapStatus(MapStatusUpdateFactory.zoomTo(status.zoom + 1));
    }

    void dispatchDragStart() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeStart(status);
        }
    }

    /** Drags the map by (dx, dy) pixels: the centre moves the opposite way under the finger. */
    void dispatchDrag(float dx, float dy) {
        double x = Mercator.x(status.target.longitude, status.zoom) + dx;
        double y = Mercator.y(status.target.latitude, status.zoom) + dy;
        status = new MapStatus(Mercator.toLatLng(x, y, status.zoom), status.zoom);
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChange(status);
        }
    }

    void dispatchDragEnd() {
        if (statusChangeListener != null) {
            statusChangeListener.onMapStatusChangeFinish(status);
        }
    }

    boolean isLoaded() {
        return loaded && !destroyed;
    }

    /** Whether (x, y) falls on the icon drawn at point, anchored at its bottom centre (anchorY 1) or centre (0.5). */
    private boolean hit(BitmapDescriptor icon, LatLng point, float anchorY, float x, float y, int w, int h) {
        Bitmap bitmap = icon != null ? icon.getBitmap() : null;
        int iconW = bitmap != null ? bitmap.getWidth() : DEFAULT_ICON_SIZE;
        int iconH = bitmap != null ? bitmap.getHeight() : DEFAULT_ICON_SIZE;
        float[] p = Mercator.toScreen(status, w, h, point);
        float left = p[0] - iconW / 2f;
        float top = p[1] - iconH * anchorY;
        return x >= left && x <= left + iconW && y >= top && y <= top + iconH;
    }
}
