// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiResult): one page of places and the page count.
package com.amap.api.services.poisearch;

import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;

public final class PoiResult {
    private final ArrayList<PoiItem> pois;
    private final int pageCount;

    PoiResult(ArrayList<PoiItem> pois, int pageCount) {
        this.pois = pois;
        this.pageCount = pageCount;
    }

    public final ArrayList<PoiItem> getPois() {
        return pois;
    }

    public final int getPageCount() {
        return pageCount;
    }
}
