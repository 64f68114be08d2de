// Stand-in for LianLian pay (com.yintong.secure.service.PayService): the bound pay service; with no payment server every pay answers unpaid.
package com.yintong.secure.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteCallbackList;
import android.os.RemoteException;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;

import org.json.JSONException;
import org.json.JSONObject;

public class PayService extends Service {
    // 用户中途取消支付操作
    public static final String RET_CODE_UNPAID = "1006";

    private final RemoteCallbackList<IRemoteServiceCallback> callbacks = new RemoteCallbackList<IRemoteServiceCallback>();

    private final IPayService.Stub binder = new IPayService.Stub() {
        @Override
        public String pay(String payInfo) throws RemoteException {
            String result = unpaid();
            int n = callbacks.beginBroadcast();
            try {
                for (int i = 0; i < n; i++) {
                    try {
                        callbacks.getBroadcastItem(i).payEnd(false, result);
                    } catch (RemoteException ignored) {
                    }
                }
            } finally {
                callbacks.finishBroadcast();
            }
            return result;
        }

        @Override
        public void registerCallback(IRemoteServiceCallback callback) {
            if (callback != null) {
                callbacks.register(callback);
            }
        }

        @Override
        public void unregisterCallback(IRemoteServiceCallback callback) {
            if (callback != null) {
                callbacks.unregister(callback);
            }
        }
    };

    private static String unpaid() {
        JSONObject result = new JSONObject();
        try {
            result.put("ret_code", RET_CODE_UNPAID);
            result.put("ret_msg", "支付未完成");
        } catch (JSONException ignored) {
        }
        return result.toString();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onDestroy() {
        callbacks.kill();
        super.onDestroy();
    }
}
