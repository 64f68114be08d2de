package com.raldefen.onlinefinance.im.model;

import java.io.Serializable;

/**
 * 举报时选中的聊天消息：消息 id 和发送者 id
 */
public class ComplantMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    private long msgId;
    private int sendId;

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getSendId() {
        return sendId;
    }

    public void setSendId(int sendId) {
        this.sendId = sendId;
    }
}
