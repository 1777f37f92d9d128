/* Stand-in for the Baidu location SDK's LocationClient: while started, it delivers a BDLocation to its
   listeners on the main looper, at once and then every scanSpan ms, made from the newest position
   Android's LocationManager knows (GPS provider when the option opens GPS, network provider), with the
   address from android.location.Geocoder when the option asks for it. Every client of an application asks
   the one Geocoder getGeocoder returns, so a run can supply addresses to it (under Robolectric through
   shadowOf(LocationClient.getGeocoder(context)).setFromLocation(...)). */
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LocationClient {

    private static Geocoder sGeocoder;
    private static Context sGeocoderContext;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable locate = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = makeLocation();
            for (BDLocationListener listener : new ArrayList<>(listeners)) {
                listener.onReceiveLocation(location);
            }
            if (started && option.scanSpan >= 1000) {
                handler.postDelayed(this, option.scanSpan);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        if (!started) {
            started = true;
            handler.post(locate);
        }
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(locate);
    }

    /** The Geocoder the clients of context's application take addresses from (stand-in hook). */
    public static synchronized Geocoder getGeocoder(Context context) {
        Context app = context.getApplicationContext();
        if (sGeocoder == null || sGeocoderContext != app) {
            sGeocoder = new Geocoder(app, Locale.CHINA);
            sGeocoderContext = app;
        }
        return sGeocoder;
    }

    private BDLocation makeLocation() {
        BDLocation location = new BDLocation();
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location gps = option.openGps ? lastKnown(manager, LocationManager.GPS_PROVIDER) : null;
        Location network = lastKnown(manager, LocationManager.NETWORK_PROVIDER);
        Location fix;
        if (gps != null && (network == null || gps.getTime() >= network.getTime())) {
            fix = gps;
            location.locType = BDLocation.TypeGpsLocation;
        } else if (network != null) {
            fix = network;
            location.locType = BDLocation.TypeNetWorkLocation;
        } else {
            // With no last-known position from either provider, the listeners get a failed fix:
            // TypeCriteriaException, with latitude and longitude at Double.MIN_VALUE, as the Baidu
            // SDK reports one. Unlike the SDK, which measures positions itself, this stub only
            // reads what LocationManager already holds, so a run must store a position there
            // first.
            return location;
        }
        location.latitude = fix.getLatitude();
        location.longitude = fix.getLongitude();
        location.radius = fix.getAccuracy();
        if (option.needDeviceDirect) {
            location.direction = fix.getBearing();
        }
        if (option.isNeedAddress) {
            fillAddress(location);
        }
        return location;
    }

    private static Location lastKnown(LocationManager manager, String provider) {
        try {
            return manager != null ? manager.getLastKnownLocation(provider) : null;
        } catch (SecurityException e) {
            return null;        // no location permission
        } catch (IllegalArgumentException e) {
            return null;        // no such provider
        }
    }

    private void fillAddress(BDLocation location) {
        List<Address> addresses;
        try {
            // The Baidu SDK resolves addresses through its own service; here an IOException from
            // the Geocoder, or no match, leaves every address field null.
            addresses = getGeocoder(context).getFromLocation(location.latitude, location.longitude, 1);
        } catch (IOException e) {
            return;             // no geocoder service: no address
        }
        if (addresses == null || addresses.isEmpty()) {
            return;
        }
        Address address = addresses.get(0);
        location.province = address.getAdminArea();
        location.city = address.getLocality();
        location.district = address.getSubLocality();
        location.street = address.getThoroughfare();
        location.streetNumber = address.getSubThoroughfare();
        if (address.getMaxAddressLineIndex() >= 0) {
            location.addrStr = address.getAddressLine(0);
        } else {
            StringBuilder text = new StringBuilder();
            for (String part : new String[]{address.getCountryName(), location.province, location.city,
                    location.district, location.street, location.streetNumber}) {
                if (part != null) {
                    text.append(part);
                }
            }
            location.addrStr = text.length() > 0 ? text.toString() : null;
        }
    }
}
