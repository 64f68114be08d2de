package com.raldefen.onlinefinance.im.model;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;

/**
 * 上传图片时随上传带出去的数据：type 决定上传完成后的处理（2002 图片消息，1001 位置图片）
 */
public class UpContainer {

    private int type;
    private Object data;
    private ChatMessage message;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public ChatMessage getMessage() {
        return message;
    }

    public void setMessage(ChatMessage message) {
        this.message = message;
    }
}
