package com.raldefen.onlinefinance.im.model.redpkg;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 抢到红包的人
 */
public class GrabPeopleMdl implements Serializable {
    private static final long serialVersionUID = 1L;

    public String HeadImg;
    public String NickName;
    public double ReceivedAmount;
    public String ReceivedTime;
    /** 手气最佳 */
    public boolean isBest;

    public GrabPeopleMdl() {
    }

    public GrabPeopleMdl(JSONObject json) {
        if (json != null) {
            HeadImg = json.optString("HeadImg");
            NickName = json.optString("NickName");
            ReceivedAmount = json.optDouble("ReceivedAmount", 0);
            ReceivedTime = json.optString("ReceivedTime");
            isBest = json.optBoolean("IsBest");
        }
    }
}
