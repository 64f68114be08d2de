package com.raldefen.onlinefinance.im.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.raldefen.onlinefinance.im.net.NetUtil;
import com.belvoria.util.log.Logs;

/**
 * 网络变化广播接收器，把网络状态转给 NetChangeListener
 */
public class NetChangReciever extends BroadcastReceiver {

    private NetChangeListener listener;

    public NetChangReciever(NetChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent == null || !ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            return;
        }
        int status = NetUtil.getNetworkState(context);
        Logs.logPrint("--IM--", "net changed, status:" + status);
        if (listener != null) {
            listener.netChanged(status);
        }
    }
}
