package com.raldefen.onlinefinance.im.model;

import org.json.JSONObject;

/**
 * IM 登录配置：IM 账号、长连接服务器地址和加密公钥
 */
public class IMConfigMdl {

    private int imId;
    private String account;
    private String ip;
    private int port;
    private String public_key;

    public void decode(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        imId = object.optInt("imid");
        account = object.optString("account");
        ip = object.optString("ip");
        port = object.optInt("port");
        public_key = object.optString("public_key");
    }

    public int getImId() {
        return imId;
    }

    public String getAccount() {
        return account;
    }

    public String getIp() {
        return ip;
    }

    public int getPort() {
        return port;
    }

    public String getPublic_key() {
        return public_key;
    }
}
