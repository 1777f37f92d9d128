package com.fenbetor.youjiaxing.adapter;

import com.baidu.mapapi.search.core.PoiInfo;

import java.io.Serializable;

/**
 * A map search result reduced to what the result list needs. Unlike PoiInfo it is Serializable,
 * so a list of them can travel in an Intent.
 */
public class SearchResultInfo implements Serializable {

    /**
     * Fixed so that a serialized list still reads back while the fields stay compatible.
     */
    private static final long serialVersionUID = 1L;

    public String name;
    public String address;
    private double lat;
    private double lng;

    /**
     * Copies name, address and location from the point and returns this object.
     */
    public SearchResultInfo poiInfo2SearchResultInfo(PoiInfo poiInfo) {
        name = poiInfo.name;
        address = poiInfo.address;
        // Without a location, lat and lng keep their previous values: 0.0 on a new object.
        if (poiInfo.location != null) {
            lat = poiInfo.location.latitude;
            lng = poiInfo.location.longitude;
        }
        return this;
    }

    public String getName() {
        return name;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
