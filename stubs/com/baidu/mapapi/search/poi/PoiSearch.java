/* Stand-in for the Baidu search SDK's PoiSearch: searches the stand-in's place list (PlaceData) for places
   inside a box whose name or kind matches the keyword, nearest the box's centre first, and delivers one
   page to the listener on the main looper. Nothing found gives RESULT_NOT_FOUND. */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceData;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnGetPoiSearchResultListener listener;
    private boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /** Starts the search; false when this search is destroyed or the option has no bound or keyword. */
    public boolean searchInBound(PoiBoundSearchOption option) {
        if (destroyed || option.bound == null || option.keyword == null || option.keyword.trim().length() == 0) {
            return false;
        }
        // The SDK sends this search to Baidu's servers; here the whole search runs before this
        // returns and only the listener call is deferred.
        final PoiResult result = search(option);
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
        handler.removeCallbacksAndMessages(null);
    }

    private static PoiResult search(PoiBoundSearchOption option) {
        String keyword = option.keyword.trim();
        final LatLng centre = option.bound.getCenter();
        List<PlaceData> found = new ArrayList<>();
        for (PlaceData place : PlaceData.all()) {
            if (option.bound.contains(place.location) && (place.name.contains(keyword)
                    || place.kind.contains(keyword) || keyword.contains(place.kind))) {
                found.add(place);
            }
        }
        Collections.sort(found, new Comparator<PlaceData>() {
            @Override
            public int compare(PlaceData a, PlaceData b) {
                return Double.compare(DistanceUtil.getDistance(centre, a.location), DistanceUtil.getDistance(centre, b.location));
            }
        });
        int capacity = Math.max(1, option.pageCapacity);
        int from = option.pageNum * capacity;
        if (from >= found.size() || from < 0) {
            return new PoiResult(SearchResult.ERRORNO.RESULT_NOT_FOUND);
        }
        List<PoiInfo> page = new ArrayList<>();
        for (PlaceData place : found.subList(from, Math.min(found.size(), from + capacity))) {
            page.add(place.toPoiInfo());
        }
        return new PoiResult(page, capacity, option.pageNum, (found.size() + capacity - 1) / capacity, found.size());
    }
}
