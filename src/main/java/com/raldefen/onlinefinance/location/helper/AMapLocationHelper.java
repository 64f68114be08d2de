/*
 * Wraps an AMapLocationClient behind the LocationHelper interface. start builds a client
 * configured for a single high-accuracy fix with address lookup and starts it, and the client's
 * listener turns each result into a LocationInfo handed to the current callback. restart and
 * onStop act on the existing client, while onDestroy releases it and clears the fields so a repeat
 * call does nothing. The callback can be given at construction or replaced later with setCallback;
 * results that arrive with no callback set are dropped.
 */
package com.raldefen.onlinefinance.location.helper;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.provider.LocationHelper;
import com.belvoria.util.log.Logs;

/**
 * Description: 高德地图定位工具
 */
public class AMapLocationHelper implements LocationHelper {

    private Context mContext;
    /**
     * Null until start runs and null again after onDestroy; restart needs it non-null because
     * startLocation does not check it.
     */
    private AMapLocationClient locationClient = null;
    private AMapLocationClientOption clientOption = null;
    private LocationCallback callback;

    public AMapLocationHelper(Context context) {
        this.mContext = context;
    }

    public AMapLocationHelper(Context context, LocationCallback callback) {
        this.mContext = context;
        this.callback = callback;
    }

    /**
     * Each call builds a fresh client and option before starting, so start must run before
     * restart.
     */
    @Override
    public void start() {
        initLocation();
        startLocation();
    }

    @Override
    public void restart() {
        startLocation();
    }

    @Override
    public void onStop() {
        stopLocation();
    }

    /**
     * Repeat calls do nothing because destroyLocation checks the client first.
     */
    @Override
    public void onDestroy() {
        destroyLocation();
    }

    @Override
    public void setCallback(LocationCallback callback) {
        this.callback = callback;
    }

    @Override
    public LocationCallback getCallback() {
        return callback;
    }

    /**
     * 初始化定位
     */
    private void initLocation() {
        // 初始化定位
        this.locationClient = new AMapLocationClient(this.mContext.getApplicationContext());

        // 初始化定位参数
        this.clientOption = createClientOption();

        // 设置定位参数
        this.locationClient.setLocationOption(this.clientOption);

        // 设置定位监听
        this.locationClient.setLocationListener(locationListener);
    }

    /**
     * 创建定位参数
     */
    private AMapLocationClientOption createClientOption() {
        // Asks for a single fix in high-accuracy mode with address fields filled, GPS not
        // preferred, and a network timeout of 30000 ms, that is 30 seconds.
        AMapLocationClientOption option = new AMapLocationClientOption();
        // 设置定位模式为高精度模式
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // 设置是否返回地址信息
        option.setNeedAddress(true);
        // 设置是否GPS优先
        option.setGpsFirst(false);
        // 设置是否开启缓存
        option.setLocationCacheEnable(true);
        // 设置定位请求超时时间，单位是毫秒
        option.setHttpTimeOut(30000);
        // 设置定位间隔，单位毫秒
        option.setInterval(2000);
        // 设置是否单次定位
        option.setOnceLocation(true);
        // setLocationProtocol two lines below is a static call, so the HTTP protocol is set on the
        // class as a whole rather than stored in this option object.
        option.setOnceLocationLatest(false);
        // 设置定位协议
        AMapLocationClientOption.setLocationProtocol(AMapLocationClientOption.AMapLocationProtocol.HTTP);
        // 设置是否启用传感器
        option.setSensorEnable(false);
        // 设置是否扫描WIFI
        option.setWifiScan(true);
        return option;
    }

    /**
     * 开始定位
     */
    private void startLocation() {
        Logs.logD("AMapLocationHelper", "startLocation");
        // Throws NullPointerException if initLocation has not run or onDestroy has already cleared
        // the client.
        this.locationClient.startLocation();
    }

    /**
     * 停止定位
     */
    private void stopLocation() {
        Logs.logD("AMapLocationHelper", "stopLocation");
        if (this.locationClient != null) {
            this.locationClient.stopLocation();
        }
    }

    /**
     * 释放资源
     */
    private void destroyLocation() {
        if (this.locationClient != null) {
            Logs.logD("AMapLocationHelper", "destroyLocation");
            // Clearing both fields after release lets a later start build a new client and option.
            this.locationClient.onDestroy();
            this.locationClient = null;
            this.clientOption = null;
        }
    }

    /**
     * 定位事件监听
     */
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // A null result and a nonzero error code both go to onFail, and the error code itself
            // is not passed on.
            if (amapLocation != null) {
                StringBuffer sb = new StringBuffer();
                //errCode等于0代表定位成功，其他的为定位失败
                if (amapLocation.getErrorCode() == 0) {
                    // Copies the coordinates, the accuracy and the address parts that
                    // setNeedAddress(true) asks the client to fill.
                    LocationInfo info = new LocationInfo();
                    info.setLatitude(amapLocation.getLatitude());
                    info.setLongitude(amapLocation.getLongitude());
                    info.setProvince(amapLocation.getProvince());
                    info.setCity(amapLocation.getCity());
                    info.setDistrict(amapLocation.getDistrict());
                    info.setAddress(amapLocation.getAddress());
                    info.setAccuracy(amapLocation.getAccuracy());

                    Logs.logD("AMapLocationHelper", info.toString());
                    // The callback field is read at delivery time, so a callback swapped in with
                    // setCallback after start still receives the result.
                    if (callback != null) {
                        callback.onSuccess(info);
                    }
                } else {
                    if (callback != null) {
                        callback.onFail("");
                    }
                }
            } else {
                if (callback != null) {
                    callback.onFail("");
                }
            }
        }
    };
}
