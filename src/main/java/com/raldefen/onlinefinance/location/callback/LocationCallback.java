package com.raldefen.onlinefinance.location.callback;

import com.raldefen.onlinefinance.location.bean.LocationInfo;

/**
 * Description: 位置定位回调接口
 */
public interface LocationCallback {

    // 获取成功
    void onSuccess(LocationInfo info);

    // 获取失败
    void onFail(String error);
}
