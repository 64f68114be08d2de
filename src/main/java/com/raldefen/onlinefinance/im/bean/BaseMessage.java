package com.raldefen.onlinefinance.im.bean;

import java.io.Serializable;

/**
 * 帧消息：14 字节消息头 + 消息体
 */
public class BaseMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    protected MessageHeader header = new MessageHeader();
    protected byte[] body = new byte[0];

    public MessageHeader getHeader() {
        return header;
    }

    public void setHeader(MessageHeader header) {
        this.header = header;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body == null ? new byte[0] : body;
        if (header != null) {
            header.setBodyLength(this.body.length);
        }
    }

    public int getCmd() {
        return header.getCmd();
    }

    public void setCmd(int cmd) {
        header.setCmd((short) cmd);
    }

    public int getSeq() {
        return header.getSeq();
    }

    public void setSeq(int seq) {
        header.setSeq(seq);
    }

    /**
     * 编码为一帧：消息头（体长已更新）后接消息体
     */
    public byte[] toByte() {
        header.setBodyLength(body.length);
        byte[] head = header.toByte();
        byte[] data = new byte[head.length + body.length];
        System.arraycopy(head, 0, data, 0, head.length);
        System.arraycopy(body, 0, data, head.length, body.length);
        return data;
    }
}
