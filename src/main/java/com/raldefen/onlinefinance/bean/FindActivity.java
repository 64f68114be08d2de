package com.raldefen.onlinefinance.bean;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 发现页活动（热门活动）
 */
public class FindActivity implements Serializable {

    public int ActivityId;
    public String Title;
    public String ImgUrl;
    public String LinkUrl;

    public void decode(JSONObject json) {
        ActivityId = json.optInt("ActivityId");
        Title = json.optString("Title");
        ImgUrl = json.optString("ImgUrl");
        LinkUrl = json.optString("LinkUrl");
    }
}
