/*
 * Binder stub through which a bound client drives the IM engine. Start and restart first hand the
 * client's AidlCallback to the listener, then pass that listener to the IMEngine, so engine events
 * flow back through it. stopEngine and sendMessage are forwarded unchanged, and mainAppDead tells
 * the listener the app has gone.
 */
package com.raldefen.onlinefinance.im.service;

import android.os.RemoteException;

import com.raldefen.onlinefinance.im.AidlCallback;
import com.raldefen.onlinefinance.im.AidlClient;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.connection.IMEngine;
import com.belvoria.util.log.Logs;

public class AidlIntClient extends AidlClient.Stub {

    private IMEngine client;
    private OnMessageCallListener mCallBackListener;

    public AidlIntClient(IMEngine client,OnMessageCallListener listener) {
        this.client = client;
        mCallBackListener = listener;
    }

    @Override
    public void startEngine(String ip, int port, AidlCallback cb) throws RemoteException {
        // The callback is stored before the engine starts, so events raised during startup already
        // reach it; with a null listener the engine receives null.
        if (mCallBackListener!=null)
            mCallBackListener.setCallBack(cb);
        Logs.v("IP地址-地址",ip+"");
        Logs.v("IP地址-端口",port+"");
        client.startEngine(ip, port,mCallBackListener);
    }

    @Override
    public void stopEngine() throws RemoteException {
        client.stopEngine();
    }

    @Override
    public void restartIM(String ip, int port, AidlCallback cb)
            throws RemoteException {
        if (mCallBackListener!=null)
            mCallBackListener.setCallBack(cb);
        client.restartEngine(ip,port,mCallBackListener);
    }

    @Override
    public int sendMessage(IMessage data) throws RemoteException {
        Logs.logPrint("--IM--", "send msg "+ data.getCmd());
        return client.sendMessage(data);
    }

    @Override
    public void mainAppDead() {
        if (mCallBackListener!=null){
            mCallBackListener.dead();
        }
    }

}
