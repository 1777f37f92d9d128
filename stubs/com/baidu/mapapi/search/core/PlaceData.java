/* Part of the stand-in for the Baidu search SDK: the places the stand-in searches. They are read once from
   places.txt beside this class (UTF-8; one place a line, tab-separated:
   uid, kind, name, address, city, latitude, longitude; lines starting with # are comments). */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PlaceData {

    public final String uid;
    /** The place's category, e.g. 停车场, 加油站, 违法高发地. */
    public final String kind;
    public final String name;
    public final String address;
    public final String city;
    public final LatLng location;

    private static List<PlaceData> sPlaces;

    private PlaceData(String[] f) {
        uid = f[0];
        kind = f[1];
        name = f[2];
        address = f[3];
        city = f[4];
        location = new LatLng(Double.parseDouble(f[5]), Double.parseDouble(f[6]));
    }

    /** A fresh PoiInfo for this place. */
    public PoiInfo toPoiInfo() {
        PoiInfo info = new PoiInfo();
        info.uid = uid;
        info.name = name;
        info.address = address;
        info.location = location;
        return info;
    }

    public static synchronized List<PlaceData> all() {
        if (sPlaces == null) {
            List<PlaceData> places = new ArrayList<>();
            InputStream in = PlaceData.class.getResourceAsStream("places.txt");
            if (in == null) {
                throw new IllegalStateException("places.txt is missing beside " + PlaceData.class.getName());
            }
            try {
                BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
                String line;
                while ((line = reader.readLine()) != null) {
                    if (line.trim().length() > 0 && !line.startsWith("#")) {
                        places.add(new PlaceData(line.split("\t")));
                    }
                }
                reader.close();
            } catch (IOException e) {
                throw new IllegalStateException("cannot read places.txt", e);
            }
            sPlaces = Collections.unmodifiableList(places);
        }
        return sPlaces;
    }
}
