package com.raldefen.onlinefinance.im.model;

import org.json.JSONObject;

/**
 * 分配到的钱小二（客服）账号
 */
public class Qx2Info {

    private int userId;

    public void decode(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        userId = object.getInt("userId");
    }

    public int getUserId() {
        return userId;
    }
}
