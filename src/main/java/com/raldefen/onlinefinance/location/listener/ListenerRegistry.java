package com.raldefen.onlinefinance.location.listener;

import com.raldefen.onlinefinance.location.bean.LocationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 位置监听事件的注册管理类
 */
public class ListenerRegistry {
    /**
     * The list is static, so every ListenerRegistry instance shares the same listeners.
     */
    private static List<LocationListener> listeners;

    /**
     * 添加位置监听事件
     */
    public void addListener(LocationListener listener) {
        // Null is never added, and a listener already present by equals() is not added twice.
        if (listener != null && !this.getListeners().contains(listener)) {
            this.getListeners().add(listener);
        }
    }

    /**
     * 移除位置监听事件
     */
    public void removeListener(LocationListener listener) {
        if (listener != null && listeners != null) {
            this.listeners.remove(listener);
        }
    }

    /**
     * 获取位置监听事件数组
     */
    private List<LocationListener> getListeners() {
        if (listeners == null) {
            listeners = new ArrayList<>();
        }
        return listeners;
    }

    /**
     * 通知观察者获取到位置信息
     */
    public void notifyLocation(LocationInfo info) {
        if (listeners == null || listeners.size() == 0) {
            return;
        }
        // Iterates a snapshot of the list, so a listener may add or remove a listener inside
        // onLocationUpdated without disturbing the loop.
        for (LocationListener listener : new ArrayList<>(listeners)) {
            listener.onLocationUpdated(info);
        }
    }
}
