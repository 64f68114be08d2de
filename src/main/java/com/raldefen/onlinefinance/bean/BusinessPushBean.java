package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class BusinessPushBean implements Serializable {

    private int msgType;
    private String data;
    private String msg;

    public int getMsgType() {
        return msgType;
    }

    public void setMsgType(int msgType) {
        this.msgType = msgType;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
