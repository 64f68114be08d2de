/*
 * Callback trio for refresh, load-more and load-finished events.
 */
package com.raldefen.onlinefinance.im.controller.listener;

/**
 * 刷新监听器
 */
public interface RefreshListener {

    void onRefresh();

    void onLoadMore();

    void onLoadFinished();
}
