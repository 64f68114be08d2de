// Stand-in for AMap's search SDK (com.amap.api.services.poisearch.PoiSearch): the place search. It does the
// work of AMap's server on the places it holds: within the bound's radius of its centre (nearest first), or in
// the query's city without a bound; matching the keyword (name or address) and the types; a page at a time
// (pages from 0, as the app counts them); answered on the main thread with code 1000.
package com.amap.api.services.poisearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PoiSearch {

    /** The places: name, address, province, city, district, type, latitude, longitude (GCJ-02). */
    private static final Object[][] PLACES = {
            {"人民广场", "人民大道", "上海市", "上海市", "黄浦区", "风景名胜", 31.2317, 121.4754},
            {"上海城市规划展示馆", "人民大道100号", "上海市", "上海市", "黄浦区", "风景名胜", 31.2324, 121.4786},
            {"上海大剧院", "人民大道300号", "上海市", "上海市", "黄浦区", "体育休闲服务", 31.2302, 121.4730},
            {"大世界", "西藏南路1号", "上海市", "上海市", "黄浦区", "体育休闲服务", 31.2297, 121.4813},
            {"沈大成", "南京东路636号", "上海市", "上海市", "黄浦区", "餐饮服务", 31.2358, 121.4790},
            {"南京东路步行街", "南京东路", "上海市", "上海市", "黄浦区", "风景名胜", 31.2355, 121.4820},
            {"外滩", "中山东一路", "上海市", "上海市", "黄浦区", "风景名胜", 31.2400, 121.4903},
            {"东方明珠", "世纪大道1号", "上海市", "上海市", "浦东新区", "风景名胜", 31.2397, 121.4998},
            {"天安门广场", "东长安街", "北京市", "北京市", "东城区", "风景名胜", 39.9034, 116.3976},
            {"故宫博物院", "景山前街4号", "北京市", "北京市", "东城区", "风景名胜", 39.9175, 116.3970},
            {"天安门", "东长安街", "北京市", "北京市", "东城区", "风景名胜", 39.9087, 116.3975},
            {"广州塔", "阅江西路222号", "广东省", "广州市", "海珠区", "风景名胜", 23.1064, 113.3245},
    };

    private final Query query;
    private SearchBound bound;
    private OnPoiSearchListener listener;

    public PoiSearch(Context context, Query query) throws AMapException {
        if (query == null) {
            throw new AMapException("无效的参数 - IllegalArgumentException", 1101);
        }
        this.query = query;
    }

    public void setBound(SearchBound bound) {
        this.bound = bound;
    }

    public void setOnPoiSearchListener(OnPoiSearchListener listener) {
        this.listener = listener;
    }

    public void searchPOIAsyn() {
        final PoiResult result = search();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onPoiSearched(result, AMapException.CODE_AMAP_SUCCESS);
                }
            }
        });
    }

    private PoiResult search() {
        List<Object[]> found = new ArrayList<Object[]>();
        for (Object[] p : PLACES) {
            String name = (String) p[0], address = (String) p[1], city = (String) p[3];
            if (!query.keyWord.isEmpty() && !name.contains(query.keyWord) && !address.contains(query.keyWord)
                    || !ofTypes((String) p[5])) {
                continue;
            }
            if (bound != null ? metres(bound.center, p) > bound.radius
                    : !query.city.isEmpty() && !city.startsWith(query.city) && !query.city.startsWith(city)) {
                continue;
            }
            found.add(p);
        }
        if (bound != null && bound.distanceSort) {
            Collections.sort(found, new Comparator<Object[]>() {
                @Override
                public int compare(Object[] a, Object[] b) {
                    return Double.compare(metres(bound.center, a), metres(bound.center, b));
                }
            });
        }
        int size = Math.max(1, query.pageSize);
        int from = Math.min(found.size(), Math.max(0, query.pageNum) * size);
        ArrayList<PoiItem> page = new ArrayList<PoiItem>();
        for (Object[] p : found.subList(from, Math.min(found.size(), from + size))) {
            PoiItem item = new PoiItem("P" + Arrays.asList(PLACES).indexOf(p),
                    new LatLonPoint((Double) p[6], (Double) p[7]), (String) p[0], (String) p[1]);
            item.setProvinceName((String) p[2]);
            item.setCityName((String) p[3]);
            item.setAdName((String) p[4]);
            page.add(item);
        }
        return new PoiResult(page, (found.size() + size - 1) / size);
    }

    /** AMap's type names start with the app's short ones ("餐饮" - "餐饮服务"); "|" separates them. */
    private boolean ofTypes(String type) {
        if (query.ctgr.isEmpty()) {
            return true;
        }
        for (String each : query.ctgr.split("\\|")) {
            if (!each.isEmpty() && type.startsWith(each)) {
                return true;
            }
        }
        return false;
    }

    private static double metres(LatLonPoint from, Object[] place) {
        double lat1 = Math.toRadians(from.getLatitude()), lat2 = Math.toRadians((Double) place[6]);
        double dLat = lat2 - lat1, dLon = Math.toRadians((Double) place[7] - from.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    public interface OnPoiSearchListener {
        void onPoiSearched(PoiResult result, int code);

        void onPoiItemSearched(PoiItem item, int code);
    }

    public static class Query {
        private final String keyWord;
        private final String ctgr;
        private final String city;
        private int pageSize = 20;
        private int pageNum;

        public Query(String keyWord, String ctgr, String city) {
            this.keyWord = keyWord == null ? "" : keyWord.trim();
            this.ctgr = ctgr == null ? "" : ctgr;
            this.city = city == null ? "" : city;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public void setPageNum(int pageNum) {
            this.pageNum = pageNum;
        }
    }

    public static class SearchBound {
        private final LatLonPoint center;
        private final int radius;
        private final boolean distanceSort;

        public SearchBound(LatLonPoint center, int radius, boolean distanceSort) {
            this.center = center;
            this.radius = radius;
            this.distanceSort = distanceSort;
        }
    }
}
