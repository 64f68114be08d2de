package com.raldefen.onlinefinance.ui.activity.investigate.options;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 放弃调查的原因项
 */
public class QuitReasonInfo implements Serializable {

    public int Id;
    public String Reason;

    public QuitReasonInfo() {
    }

    public QuitReasonInfo(JSONObject json) {
        if (json == null) {
            return;
        }
        Id = json.optInt("Id");
        Reason = json.optString("Reason");
    }
}
