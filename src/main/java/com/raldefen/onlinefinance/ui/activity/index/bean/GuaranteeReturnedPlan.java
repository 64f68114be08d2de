package com.raldefen.onlinefinance.ui.activity.index.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class GuaranteeReturnedPlan implements Serializable {

    private List<JSONObject> returnedPlan;

    public List<JSONObject> getReturnedPlan() {
        return returnedPlan;
    }

    public void setReturnedPlan(List<JSONObject> returnedPlan) {
        this.returnedPlan = returnedPlan;
    }

    public GuaranteeReturnedPlan() {
    }

    /**
     * 回收计划：ReturnedPlan 数组的每一项原样保留；json 为 null 时计划为空
     */
    public GuaranteeReturnedPlan(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray array = json.optJSONArray("ReturnedPlan");
        if (array != null) {
            returnedPlan = new ArrayList<JSONObject>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.optJSONObject(i);
                if (item != null) {
                    returnedPlan.add(item);
                }
            }
        }
    }
}
