package com.raldefen.onlinefinance.ui.activity.index.bean;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuaranteeReturnedPlan implements Serializable {

    private transient List<JSONObject> returnedPlan;

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        out.writeInt(returnedPlan == null ? -1 : returnedPlan.size());
        if (returnedPlan != null) {
            for (JSONObject item : returnedPlan) {
                out.writeObject(item == null ? null : item.toString());
            }
        }
    }

    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        int size = in.readInt();
        if (size < 0) {
            return;
        }
        returnedPlan = new ArrayList<JSONObject>();
        for (int i = 0; i < size; i++) {
            String text = (String) in.readObject();
            try {
                returnedPlan.add(text == null ? null : new JSONObject(text));
            } catch (JSONException e) {
                throw new InvalidObjectException(e.getMessage());
            }
        }
    }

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
