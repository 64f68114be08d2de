package com.raldefen.onlinefinance.bean_cg.operate;

import java.io.Serializable;

public class UserSignWarnBean implements Serializable {

    private int warnStatus;

    public int getWarnStatus() {
        return warnStatus;
    }

    public void setWarnStatus(int warnStatus) {
        this.warnStatus = warnStatus;
    }
}
