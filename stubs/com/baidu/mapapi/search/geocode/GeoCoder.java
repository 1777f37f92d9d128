/* Stand-in for the Baidu search SDK's GeoCoder: looks an address up in the stand-in's place list
   (PlaceData), within the option's city when given, and delivers its location to the listener on the main
   looper, or RESULT_NOT_FOUND. A leading city name in the address ("西安市..." or "西安...") is ignored;
   a place matches when its name or address contains the rest, or the rest contains its name. Once
   destroyed, it delivers nothing more. */
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.SearchResult;

public class GeoCoder {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetGeoCoderResultListener listener;

    private GeoCoder() {
    }

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    /** Starts the look-up; false when the option has no address. */
    public boolean geocode(GeoCodeOption option) {
        if (option.address == null || option.address.trim().length() == 0) {
            return false;
        }
        final GeoCodeResult result = lookUp(option.city, option.address.trim());
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        listener = null;
    }

    private static GeoCodeResult lookUp(String city, String address) {
        for (PlaceData place : PlaceData.all()) {
            if (city != null && !shortCity(place.city).equals(shortCity(city))) {
                continue;
            }
            String rest = address;
            if (rest.startsWith(place.city)) {
                rest = rest.substring(place.city.length());
            } else if (rest.startsWith(shortCity(place.city))) {
                rest = rest.substring(shortCity(place.city).length());
            }
            if (rest.length() > 0 && (place.name.contains(rest) || place.address.contains(rest) || rest.contains(place.name))) {
                return new GeoCodeResult(SearchResult.ERRORNO.NO_ERROR, place.location);
            }
        }
        return new GeoCodeResult(SearchResult.ERRORNO.RESULT_NOT_FOUND, null);
    }

    /** The city name without its 市 suffix. */
    private static String shortCity(String city) {
        String name = city.trim();
        return name.endsWith("市") ? name.substring(0, name.length() - 1) : name;
    }
}
