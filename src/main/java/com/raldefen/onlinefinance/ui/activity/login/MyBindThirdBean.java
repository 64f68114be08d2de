package com.raldefen.onlinefinance.ui.activity.login;

import java.io.Serializable;

public class MyBindThirdBean implements Serializable {

    private int platformId;
    private String openId;
    private String thirdNickName;

    public int getPlatformId() {
        return platformId;
    }

    public void setPlatformId(int platformId) {
        this.platformId = platformId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getThirdNickName() {
        return thirdNickName;
    }

    public void setThirdNickName(String thirdNickName) {
        this.thirdNickName = thirdNickName;
    }
}
