package com.raldefen.onlinefinance.geo;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.helper.AMapLocationHelper;

/**
 * 页面用的定位（高德单次定位）：成功时先回调完整结果，再回调城市、经纬度和精度；失败时回调 onLocationFailure。
 */
public class LocationHelper {

    public interface LocationCallback {
        /** 定位成功：城市、纬度、经度、精度（米） */
        void setCurrLocationInfo(String city, double lat, double lon, float radius);

        void onLocationResult(LocationInfo location);

        void onLocationFailure();
    }

    private final LocationCallback callback;
    private AMapLocationHelper client;

    public LocationHelper(LocationCallback callback) {
        this.callback = callback;
    }

    /**
     * Each start asks for a new fix.
     */
    public void start() {
        if (client == null) {
            client = new AMapLocationHelper(OnLineApplication.getContext(),
                    new com.raldefen.onlinefinance.location.callback.LocationCallback() {
                        @Override
                        public void onSuccess(LocationInfo info) {
                            if (callback == null) {
                                return;
                            }
                            callback.onLocationResult(info);
                            callback.setCurrLocationInfo(info.getCity(), info.getLatitude(), info.getLongitude(),
                                    info.getAccuracy());
                        }

                        @Override
                        public void onFail(String error) {
                            if (callback != null) {
                                callback.onLocationFailure();
                            }
                        }
                    });
        }
        client.start();
    }

    public void stop() {
        if (client != null) {
            client.onStop();
        }
    }

    public void destory() {
        if (client != null) {
            client.onDestroy();
            client = null;
        }
    }
}
