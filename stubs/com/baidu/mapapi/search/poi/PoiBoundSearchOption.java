/* Stand-in for the Baidu search SDK's PoiBoundSearchOption: a keyword search inside a box, one page at a time. */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLngBounds;

public class PoiBoundSearchOption {

    LatLngBounds bound;
    String keyword;
    int pageCapacity = 10;
    int pageNum;

    public PoiBoundSearchOption bound(LatLngBounds bound) {
        this.bound = bound;
        return this;
    }

    public PoiBoundSearchOption keyword(String keyword) {
        this.keyword = keyword;
        return this;
    }

    /** Results per page. */
    public PoiBoundSearchOption pageCapacity(int pageCapacity) {
        this.pageCapacity = pageCapacity;
        return this;
    }

    /** Page wanted, from 0. */
    public PoiBoundSearchOption pageNum(int pageNum) {
        this.pageNum = pageNum;
        return this;
    }
}
