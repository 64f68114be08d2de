/*
 * Fetches the device location through a LocationHelper from HelperFactory, keeps it in a static
 * field, saves each successful fix through SharedPreference, and passes results to registered
 * LocationListener objects. loadLocation either serves the cached value or starts a one-shot
 * helper that destroys itself after its first success or failure. getLocation wraps loadLocation
 * so that registered listeners are notified, while getLocationInfo only reads the cache or the
 * stored copy. All state is static and shared by every caller.
 */
package com.raldefen.onlinefinance.location;

import android.content.Context;
import android.support.annotation.NonNull;

import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.listener.ListenerRegistry;
import com.raldefen.onlinefinance.location.listener.LocationListener;
import com.raldefen.onlinefinance.location.provider.HelperFactory;
import com.raldefen.onlinefinance.location.provider.LocationHelper;
import com.raldefen.onlinefinance.util.SharedPreference;

/**
 * Description: 位置信息管理类
 */
public class LocationManager2 {

    // 当前位置
    private static LocationInfo cachedLocation;
    /**
     * Created on first need by getManager; removeListener never creates it.
     */
    private static ListenerRegistry manager;

    /**
     * 加载位置
     * @param context 上下文
     * @param callback 回调
     */
    public static void loadLocation(Context context, final LocationCallback callback) {
        if (context == null) {
            return;
        }
        // The cache short-circuits only when a callback is given; with a null callback a fresh fix
        // is requested even if a location is already cached.
        if (cachedLocation != null && callback != null) {
            callback.onSuccess(cachedLocation);
            return;
        }
        // A new helper is made for each request, so overlapping calls run separate location
        // clients.
        final LocationHelper helper = createHelper(context);
        if (helper == null) {
            return;
        }
        helper.setCallback(new LocationCallback() {
            @Override
            public void onSuccess(LocationInfo info) {
                // The cache is overwritten even when info is null, which clears it and makes the
                // next call request a new fix.
                cachedLocation = info;
                if (cachedLocation != null) {
                    // 缓存到SharedPreference中
                    SharedPreference.getInstance()
                            .setLocationInfo(cachedLocation.getProvince(), cachedLocation.getCity(),
                                    cachedLocation.getDistrict(), cachedLocation.getAddress(),
                                    cachedLocation.getLatitude(), cachedLocation.getLongitude(),
                                    cachedLocation.getAccuracy());
                }
                // The caller is notified before helper.onDestroy runs, so the helper is still
                // alive while its callback executes.
                if (callback != null) {
                    // 回调观察者
                    callback.onSuccess(info);
                }
                // 释放资源
                helper.onDestroy();
            }

            @Override
            public void onFail(String error) {
                if (callback != null) {
                    callback.onFail(error);
                }
                // 释放LocationHelper
                helper.onDestroy();
            }
        });
        // 开始定位
        helper.start();
    }

    /**
     * 获取位置信息
     * @param context 上下文
     * @return 返回当前位置信息，有可能是空的，找到位置之后会通过观察者通知出来
     */
    public static LocationInfo getLocation(Context context) {
        // When a location is already cached, this callback runs synchronously and listeners are
        // notified before getLocation returns; otherwise the current cache, possibly null, is
        // returned and listeners hear of the fix later.
        loadLocation(context, new LocationCallback() {

            @Override
            public void onSuccess(LocationInfo info) {
                getManager().notifyLocation(info);
            }

            @Override
            public void onFail(String error) {
                // 没有获取到位置，不回调
            }
        });
        return cachedLocation;
    }

    /**
     * 获取上次定位的位置数据
     */
    public static LocationInfo getLocationInfo() {
        // Falls back to the copy saved by loadLocation but never starts a new fix.
        if (cachedLocation == null) {
            cachedLocation = SharedPreference.getInstance().getLocationInfo();
        }
        return cachedLocation;
    }

    /**
     * 增加位置监听器
     */
    public static void addListener(LocationListener listener) {
        getManager().addListener(listener);
    }

    /**
     * 移除位置监听器
     */
    public static void removeListener(LocationListener listener) {
        if (manager != null) {
            manager.removeListener(listener);
        }
    }

    /**
     * 创建定位工具
     */
    @NonNull
    private static LocationHelper createHelper(Context context) {
        return HelperFactory.createHelper(context);
    }

    /**
     * 获取观察者管理器
     */
    private static ListenerRegistry getManager() {
        if (manager == null) {
            manager = new ListenerRegistry();
        }
        return manager;
    }
}
