package com.raldefen.onlinefinance.bean;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 登录令牌：token、签名和所属用户
 */
public class AccessToken implements Serializable {

    private String token;
    private String sign;
    private String userId;

    public AccessToken() {
    }

    public AccessToken(String token, String sign, String userId) {
        this.token = token;
        this.sign = sign;
        this.userId = userId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /** 有 token 即为有效 */
    public boolean isValid() {
        return !TextUtils.isEmpty(token);
    }
}
