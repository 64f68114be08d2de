package com.raldefen.onlinefinance.im.service;

import com.raldefen.onlinefinance.im.AidlCallback;
import com.raldefen.onlinefinance.im.bean.IMessage;

/**
 * IM 引擎事件回调，由 IMService 转给绑定的应用
 */
public interface OnMessageCallListener extends OnDeadListener {

    void setCallBack(AidlCallback cb);

    void receiveMsg(IMessage msg);

    void notify(int notify, int resultCode, String details);
}
