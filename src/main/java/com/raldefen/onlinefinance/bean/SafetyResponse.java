package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class SafetyResponse implements Serializable {

    private String identityCard;
    private String realName;
    private int isSafetySet;

    public String getIdentityCard() {
        return identityCard;
    }

    public void setIdentityCard(String identityCard) {
        this.identityCard = identityCard;
    }

    public String getRealName() {
        return realName;
    }

    public void setRealName(String realName) {
        this.realName = realName;
    }

    public int getIsSafetySet() {
        return isSafetySet;
    }

    public void setIsSafetySet(int isSafetySet) {
        this.isSafetySet = isSafetySet;
    }
}
