package com.raldefen.onlinefinance.im;

import com.raldefen.onlinefinance.im.bean.BaseMessage;

import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * 待发送消息队列，SocketWriter 每次写入时取出一条
 */
public class MessageQueue {

    private final ConcurrentLinkedQueue<BaseMessage> queue = new ConcurrentLinkedQueue<BaseMessage>();

    public boolean offer(BaseMessage message) {
        if (message == null) {
            return false;
        }
        return queue.offer(message);
    }

    public BaseMessage poll() {
        return queue.poll();
    }

    public int size() {
        return queue.size();
    }

    public void clear() {
        queue.clear();
    }
}
