/* Stand-in for the Baidu search SDK's ReverseGeoCodeResult. The app does no reverse geocoding, so the
   stand-in GeoCoder makes none; it is the listener's parameter type. */
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.search.core.SearchResult;

public class ReverseGeoCodeResult extends SearchResult {
}
