package com.raldefen.onlinefinance.ui.activity.login;

import java.io.Serializable;

public class WeiboUserInfo implements Serializable {

    private String headImage;
    private String nickName;

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }
}
