package com.raldefen.onlinefinance.new_im.sync.core;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;

import java.util.List;

/**
 * 一个同步请求(按seq)与它的监听
 */
public class SyncObserver {
    private final int seq;
    private final ISyncListener listener;

    public SyncObserver(int seq, ISyncListener listener) {
        this.seq = seq;
        this.listener = listener;
    }

    public int getSeq() {
        return seq;
    }

    public void execute(List<ChatMessage> msgs, SyncInfo info) {
        if (listener != null) {
            listener.syncMsg(msgs, info);
        }
    }
}
