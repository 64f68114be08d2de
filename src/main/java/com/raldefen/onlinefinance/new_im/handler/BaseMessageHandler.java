package com.raldefen.onlinefinance.new_im.handler;

import android.os.Handler;
import android.os.Looper;

import com.raldefen.onlinefinance.im.IMCallBack;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.pb.common.errorinfo;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.util.log.Logs;
import com.squareup.wire.Wire;

/**
 * IM消息处理基类。MessageDispatcher 把收到的消息交给 handleMessage，
 * 把等待超时(或队列停止时仍未收到回复)的请求交给 handleResponse。
 * 子类按需覆盖其中一环：收到的消息 handleMessage → onMessage → handleResponse；
 * 超时的请求 handleResponse → checkTimeout → handleTimeout → onTimeout → onAck。
 */
public class BaseMessageHandler {

    /**
     * 解析消息体(MsgBody 及其内层消息)
     */
    protected Wire wire = new Wire();

    public void handleMessage(IMessage msg) throws Exception {
        onMessage(msg);
    }

    public void onMessage(IMessage msg) throws Exception {
        handleResponse(msg);
    }

    public void handleResponse(IMessage msg) throws Exception {
        checkTimeout(msg);
    }

    public void checkTimeout(IMessage msg) throws Exception {
        handleTimeout(msg);
    }

    public void handleTimeout(IMessage msg) throws Exception {
        onTimeout(msg);
    }

    public void onTimeout(IMessage msg) throws Exception {
        onAck(msg);
    }

    /**
     * 请求没有收到回复：通知请求方超时
     */
    public void onAck(IMessage msg) throws Exception {
        notifyError(msg.getCallBack(), 1001, "time out", "网络连接超时");
    }

    public void notifySuccess(final IMCallBack callBack, final Object data) {
        if (callBack != null) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callBack.successFul(data);
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }
            });
        }
    }

    public void notifyError(final IMCallBack callBack, final int errorCode, final String errorInfo, final String showInfo) {
        if (callBack != null) {
            onMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        callBack.fail(errorCode, errorInfo, showInfo);
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }
            });
        }
    }

    /**
     * 回调在主线程执行：请求方在回调里直接刷新界面，而消息由连接线程收到
     */
    private static void onMainThread(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            task.run();
        } else {
            new Handler(Looper.getMainLooper()).post(task);
        }
    }

    /**
     * 服务端返回的错误：错误码、错误信息、给用户看的提示
     */
    public void notifyError(IMCallBack callBack, errorinfo error) {
        if (error == null) {
            notifyError(callBack, 20000, "system error", "应用系统异常");
        } else {
            notifyError(callBack, ByteStrUtil.intValue(error.error_code), ByteStrUtil.avoidNull(error.error_info),
                    ByteStrUtil.avoidNull(error.error_client_show));
        }
    }

    public void notifyFailure(IMCallBack callBack, int errorCode, String errorInfo, String showInfo) {
        notifyError(callBack, errorCode, errorInfo, showInfo);
    }

    public void reply(IMCallBack callBack, Object data) {
        notifySuccess(callBack, data);
    }

    public void reply(IMCallBack callBack, errorinfo error) {
        notifyError(callBack, error);
    }

    public void reply(IMCallBack callBack, int errorCode, String errorInfo, String showInfo) {
        notifyError(callBack, errorCode, errorInfo, showInfo);
    }
}
