package com.raldefen.onlinefinance.sigonplatform;

import java.io.Serializable;
import org.json.JSONObject;

public class QqLoginBean implements Serializable {

    private String access_token;
    private String openid;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public QqLoginBean() {
    }

    /**
     * QQ 登录回调的 JSON：access_token、openid
     */
    public QqLoginBean(JSONObject json) {
        this.access_token = json.optString("access_token");
        this.openid = json.optString("openid");
    }
}
