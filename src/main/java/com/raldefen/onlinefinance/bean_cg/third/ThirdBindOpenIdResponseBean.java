package com.raldefen.onlinefinance.bean_cg.third;

import java.io.Serializable;

public class ThirdBindOpenIdResponseBean implements Serializable {

    private String token;
    private String userId;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
