/*
 * Runs one payment at a time by binding to a local pay service, waiting on a background thread for
 * its binder, passing the order JSON to it, and posting the reply string to the caller's Handler.
 * pay sets the busy flag and binds only when no service interface is held. The connection stores
 * the interface and notifies the shared lock, which the worker thread waits on. After the call the
 * worker unregisters the callback, unbinds, clears the interface and the busy flag, and sends a
 * Message whose what is the caller's code and whose obj is the service reply or the exception
 * text.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;

import com.yintong.android.app.IPayService;
import com.yintong.android.app.IRemoteServiceCallback;
import com.yintong.secure.service.PayService;

import org.json.JSONException;
import org.json.JSONObject;

public class MobileSecurePayer {
    private static final String TAG = "MobileSecurePayer";
    /**
     * Monitor for handing payService from the connection callback on the main thread to the worker
     * thread in pay.
     */
    private Object lock = new Object();
    private IPayService payService = null;
    /**
     * True from the start of pay until the worker finishes on either path; while set, pay returns
     * false and starts nothing.
     */
    private boolean mbPaying = false;
    private Activity mActivity = null;
    private ServiceConnection mSecurePayConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            try {
                // The interface is set and notify is called under the same monitor the worker
                // waits on, so a waiting worker wakes only once the binder is available.
                synchronized (lock) {
                    payService = IPayService.Stub.asInterface(service);
                    lock.notify();
                }
            } catch (Exception e) {
                Log.d(TAG, e.getLocalizedMessage());
            }
        }

        public void onServiceDisconnected(ComponentName className) {
            // Clearing the interface makes the next pay call bind again.
            payService = null;
        }
    };
    private IRemoteServiceCallback mCallback = new IRemoteServiceCallback.Stub() {
        @Override
        public boolean isHideLoadingScreen() throws RemoteException {
            return false;
        }

        @Override
        public void startActivity(String packageName, String className, int iCallingPid, Bundle bundle) throws RemoteException {
            // Launches the activity the service names, passing the service's bundle plus
            // CallingPid; a null bundle is replaced by an empty one so the pid can still be added.
            Intent intent = new Intent(Intent.ACTION_MAIN, null);
            if (bundle == null) {
                bundle = new Bundle();
            }
            try {
                bundle.putInt("CallingPid", iCallingPid);
                intent.putExtras(bundle);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.setClassName(packageName, className);
            // Uses the Activity given to the most recent pay call, so pay must have run before the
            // service calls back.
            mActivity.startActivity(intent);
        }

        // Left empty because the outcome reaches the caller through the return value of
        // payService.pay in the worker thread.
        @Override
        public void payEnd(boolean arg0, String arg1) throws RemoteException {

        }
    };

    public boolean pay(String payinfo, final Handler callback, final int myWhat,
                       Activity mActivity, boolean useSDK) {
        boolean bRet = true;
        // A second call while a payment is running is rejected and no Message is posted for it.
        if (mbPaying) {
            bRet = false;
        } else {
            mbPaying = true;
            // With useSDK, test_mode "1" is added to the order JSON; if payinfo is not valid JSON
            // the error is printed and the original string is sent unchanged.
            if (useSDK) {
                try {
                    JSONObject jsonObject = new JSONObject(payinfo);
                    jsonObject.put("test_mode", "1");
                    payinfo = jsonObject.toString();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            this.mActivity = mActivity;
            // Binding and unbinding both go through the application context, so the binding is not
            // tied to the Activity's lifetime; BIND_AUTO_CREATE starts the service if it is not
            // running.
            if (payService == null)
                this.mActivity.getApplicationContext().bindService(
                        new Intent(mActivity, PayService.class),
                        mSecurePayConnection, Context.BIND_AUTO_CREATE);
            final String payinfo1 = payinfo;
            new Thread(new Runnable() {
                public void run() {
                    try {
                        synchronized (lock) {
                            // The null check sits inside the monitor, so a connection that arrives
                            // between the check and the wait cannot be missed: onServiceConnected
                            // needs the same lock to set and notify.
                            if (payService == null)
                                lock.wait();
                        }
                        payService.registerCallback(mCallback);
                        // Blocking call, which is why pay runs it on this thread rather than the
                        // caller's.
                        String strRet=payService.pay(payinfo1);
                        payService.unregisterCallback(mCallback);
                        MobileSecurePayer.this.mActivity.getApplicationContext().unbindService(mSecurePayConnection);
                        payService = null;
                        mbPaying = false;
                        Message msg = new Message();
                        msg.what = myWhat;
                        msg.obj = strRet;
                        callback.sendMessage(msg);
                    } catch (Exception e) {
                        e.printStackTrace();
                        try {
                            payService.unregisterCallback(mCallback);
                        } catch (Exception ignored) {
                        }
                        try {
                            MobileSecurePayer.this.mActivity.getApplicationContext().unbindService(mSecurePayConnection);
                        } catch (Exception ignored) {
                        }
                        payService = null;
                        mbPaying = false;
                        Message msg = new Message();
                        msg.what = myWhat;
                        msg.obj = e.toString();
                        callback.sendMessage(msg);
                    }
                }
            }).start();
        }
        // True means a worker was started, not that the payment succeeded; the result arrives
        // later through the Handler.
        return bRet;
    };
}
