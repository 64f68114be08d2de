package com.raldefen.onlinefinance.ui.activity.login;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.raldefen.onlinefinance.im.net.NetUtil;
import com.raldefen.onlinefinance.im.service.NetChangeListener;

/**
 * 登录页的网络变化广播，把网络状态（0 可用，1 无网络）转给 NetChangeListener
 */
public class LoginNetChangeReceive extends BroadcastReceiver {

    private NetChangeListener listener;

    public LoginNetChangeReceive(NetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        if (listener != null) {
            listener.netChanged(NetUtil.getNetworkState(context));
        }
    }
}
