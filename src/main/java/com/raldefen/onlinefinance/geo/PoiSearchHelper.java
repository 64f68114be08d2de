package com.raldefen.onlinefinance.geo;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.MyLocationPoiSearchInfo;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 高德周边 POI 搜索：有经纬度时在其周边 SEARCH_RADIUS 米内按距离搜索，否则按城市搜索。
 * A successful search calls onPoiSearchResult (also with no places); every search ends with
 * onPoiSearchFinish and the AMap result code (1000 on success).
 */
public class PoiSearchHelper {

    public interface PoiSearchCallback {
        void onPoiSearchResult(PoiResult searchResult);

        void onPoiSearchFinish(int searchResultCode);
    }

    public static final int PAGE_SIZE = 20;
    private static final int SEARCH_RADIUS = 1000;

    private final PoiSearchCallback callback;

    public PoiSearchHelper(PoiSearchCallback callback) {
        this.callback = callback;
    }

    /**
     * page 从 0 开始。
     */
    public void searchPoi(String keyWord, String type, String city, double latitude, double longitude, int page) {
        PoiSearch.Query query = new PoiSearch.Query(keyWord == null ? "" : keyWord, type == null ? "" : type,
                city == null ? "" : city);
        query.setPageSize(PAGE_SIZE);
        query.setPageNum(page);
        try {
            PoiSearch search = new PoiSearch(OnLineApplication.getContext(), query);
            if (latitude != 0 || longitude != 0) {
                search.setBound(new PoiSearch.SearchBound(new LatLonPoint(latitude, longitude), SEARCH_RADIUS, true));
            }
            search.setOnPoiSearchListener(new PoiSearch.OnPoiSearchListener() {
                @Override
                public void onPoiSearched(PoiResult result, int code) {
                    if (callback == null) {
                        return;
                    }
                    if (code == AMapException.CODE_AMAP_SUCCESS && result != null) {
                        callback.onPoiSearchResult(result);
                    }
                    callback.onPoiSearchFinish(code);
                }

                @Override
                public void onPoiItemSearched(PoiItem item, int code) {
                }
            });
            search.searchPOIAsyn();
        } catch (AMapException e) {
            Logs.logE(e);
            if (callback != null) {
                callback.onPoiSearchFinish(e.getErrorCode());
            }
        }
    }

    /**
     * POI 转为页面用的地点：标题、地址（省市区+描述）、经纬度文本。
     */
    public static List<MyLocationPoiSearchInfo> toMyLocationPoiSearchInfos(PoiResult result) {
        List<MyLocationPoiSearchInfo> infos = new ArrayList<MyLocationPoiSearchInfo>();
        if (result == null || result.getPois() == null) {
            return infos;
        }
        for (PoiItem item : result.getPois()) {
            MyLocationPoiSearchInfo info = new MyLocationPoiSearchInfo();
            info.setTitle(item.getTitle());
            StringBuilder address = new StringBuilder();
            for (String part : new String[]{item.getProvinceName(), item.getCityName(), item.getAdName(), item.getSnippet()}) {
                if (part != null && !part.isEmpty() && address.indexOf(part) < 0) {
                    address.append(part);
                }
            }
            info.setAddress(address.toString());
            if (item.getLatLonPoint() != null) {
                info.setLatitude(item.getLatLonPoint().getLatitude());
                info.setLongitude(item.getLatLonPoint().getLongitude());
            }
            infos.add(info);
        }
        return infos;
    }
}
