package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ChatPlugsMdl implements Serializable {

    private int resId;
    private String plugsName;

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getPlugsName() {
        return plugsName;
    }

    public void setPlugsName(String plugsName) {
        this.plugsName = plugsName;
    }

    public ChatPlugsMdl(int resId, String plugsName) {
        this.resId = resId;
        this.plugsName = plugsName;
    }
}
