/* Stand-in for the Baidu search SDK's PoiDetailResult: the details of one place. The app never asks for
   details, so the stand-in PoiSearch makes none. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {

    private LatLng location;
    private String name;
    private String address;

    public LatLng getLocation() {
        return location;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }
}
