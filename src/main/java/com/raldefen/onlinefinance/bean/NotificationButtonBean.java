package com.raldefen.onlinefinance.bean;

import android.content.ContentValues;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationButtonBean implements Serializable {

    public int type;
    public transient ContentValues params;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private void writeObject(ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
        HashMap<String, String> map = null;
        if (params != null) {
            map = new HashMap<String, String>();
            for (String key : params.keySet()) {
                map.put(key, params.getAsString(key));
            }
        }
        out.writeObject(map);
    }

    @SuppressWarnings("unchecked")
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        HashMap<String, String> map = (HashMap<String, String>) in.readObject();
        if (map != null) {
            params = new ContentValues();
            for (Map.Entry<String, String> e : map.entrySet()) {
                params.put(e.getKey(), e.getValue());
            }
        }
    }

    /**
     * 按钮 JSON 数组：[{"title":..,"type":..,"params":{..}}]，params 的值都按字符串存放
     */
    public static ArrayList<NotificationButtonBean> getList(JSONArray array) {
        ArrayList<NotificationButtonBean> list = new ArrayList<NotificationButtonBean>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject buttonJson = array.optJSONObject(i);
            if (buttonJson == null) {
                continue;
            }
            NotificationButtonBean bean = new NotificationButtonBean();
            bean.setTitle(buttonJson.optString("title"));
            bean.type = buttonJson.optInt("type");
            JSONObject paramsJson = buttonJson.optJSONObject("params");
            if (paramsJson != null) {
                bean.params = new ContentValues();
                Iterator<String> keys = paramsJson.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bean.params.put(key, paramsJson.optString(key));
                }
            }
            list.add(bean);
        }
        return list;
    }
}
