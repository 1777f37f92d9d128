/* Stand-in for the Baidu search SDK's PoiResult: one page of a POI search. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class PoiResult extends SearchResult {

    private List<PoiInfo> allPoi;
    private int currentPageCapacity;
    private int currentPageNum;
    private int totalPageNum;
    private int totalPoiNum;

    PoiResult(ERRORNO error) {
        this.error = error;
    }

    PoiResult(List<PoiInfo> allPoi, int currentPageCapacity, int currentPageNum, int totalPageNum, int totalPoiNum) {
        this.allPoi = allPoi;
        this.currentPageCapacity = currentPageCapacity;
        this.currentPageNum = currentPageNum;
        this.totalPageNum = totalPageNum;
        this.totalPoiNum = totalPoiNum;
    }

    /** The places on this page; null when error is not NO_ERROR. */
    public List<PoiInfo> getAllPoi() {
        return allPoi;
    }

    public int getCurrentPageCapacity() {
        return currentPageCapacity;
    }

    /** This page's number, from 0. */
    public int getCurrentPageNum() {
        return currentPageNum;
    }

    public int getTotalPageNum() {
        return totalPageNum;
    }

    public int getTotalPoiNum() {
        return totalPoiNum;
    }
}
