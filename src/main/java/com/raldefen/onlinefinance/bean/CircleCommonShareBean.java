package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import org.json.JSONException;
import org.json.JSONObject;

public class CircleCommonShareBean implements Serializable {

    public String imageUrl;
    public String linkUrl;
    public String shareTitle;
    public String remark;

    public CircleCommonShareBean() {
    }

    /**
     * 从分享消息的 customData 还原
     */
    public CircleCommonShareBean(JSONObject json) {
        this.imageUrl = json.optString("imageUrl");
        this.linkUrl = json.optString("linkUrl");
        this.shareTitle = json.optString("shareTitle");
        this.remark = json.optString("remark");
    }

    public static String getJsonString(CircleCommonShareBean bean) {
        JSONObject json = new JSONObject();
        try {
            json.put("imageUrl", bean.imageUrl);
            json.put("linkUrl", bean.linkUrl);
            json.put("shareTitle", bean.shareTitle);
            json.put("remark", bean.remark);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
