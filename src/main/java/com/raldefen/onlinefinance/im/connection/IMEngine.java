package com.raldefen.onlinefinance.im.connection;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.service.OnMessageCallListener;

/**
 * IM 引擎：启动、停止、重启连接并发送消息
 */
public interface IMEngine {

    /**
     * @return 发送时分配的 seq，没有连接时返回0
     */
    int sendMessage(IMessage msg);

    void startEngine(String ip, int port, OnMessageCallListener listener);

    void stopEngine();

    void restartEngine(String ip, int port, OnMessageCallListener listener);
}
