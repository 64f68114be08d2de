package com.raldefen.onlinefinance.location.listener;

import com.raldefen.onlinefinance.location.bean.LocationInfo;

/**
 * Description: 位置更新监听（由 ListenerRegistry 分发）
 */
public interface LocationListener {

    void onLocationUpdated(LocationInfo info);
}
