/*
 * Asks LocationManager2 for a location fix and logs either the city, address and coordinates or
 * the failure text. Completion comes from the location callback, so onCheckEnd fires after check
 * has returned. The stored callback is cleared on the first result, so onCheckEnd is reported at
 * most once for each check, even if both result methods fire.
 */
package com.raldefen.onlinefinance.util.autocheck;

import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckCallback;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;

public class AutoCheckLocation extends AbsctractAutoCheck implements AMapLocationListener {
    /**
     * Holds the callback between check and the asynchronous result, and is null once a result has
     * been reported.
     */
    private AutoCheckCallback mCallback = null;
    private Handler mHandler = new Handler();

    public AutoCheckLocation(AutoCheckLogCallback callback) {
        super(callback);
    }

    @Override
    public void check(AutoCheckCallback callback) {
        mCallback = callback;
        mCallback.onCheckStart();
        printWaitLog("正在定位");
        LocationManager2.loadLocation(OnLineApplication.getContext(), new LocationCallback() {
            @Override
            public void onSuccess(LocationInfo info) {
                printWaitLog("定位成功：");
                printLog("当前城市：" + info.getCity());
                printLog("详细地址:" + info.getAddress());
                printLog("latitude:" + info.getLatitude() + "  longitude:" + info.getLongitude());
                // The null test and the reset make the end notification one-shot for each check
                // call.
                if(mCallback != null) {
                    mCallback.onCheckEnd();
                    mCallback = null;
                }
            }

            @Override
            public void onFail(String errorInfo) {
                if (StringUtil.notEmpty(errorInfo)) {
                    printLog("定位失败  errorInfo：" + errorInfo);
                } else {
                    // With no error text, a fixed placeholder message is logged so the failure
                    // line still appears.
                    printLog("定位失败 errorInfo：" + "Exception为null");
                }

                if(mCallback != null) {
                    mCallback.onCheckEnd();
                    mCallback = null;
                }
            }
        });
    }

    @Override
    public void onDestory() {

    }

    /**
     * Left empty; results arrive through the LocationCallback passed in check.
     */
    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {

    }
}
