package com.raldefen.onlinefinance.location.provider;

import com.raldefen.onlinefinance.location.callback.LocationCallback;

/**
 * Description: 定位工具接口
 */
public interface LocationHelper {

    // 开始定位
    void start();

    // 重新开始定位
    void restart();

    // 定位停止
    void onStop();

    // 释放资源
    void onDestroy();

    // 设置定位回调
    void setCallback(LocationCallback callback);

    // 获取定位回调
    LocationCallback getCallback();
}
