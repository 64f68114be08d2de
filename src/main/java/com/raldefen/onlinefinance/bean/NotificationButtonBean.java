package com.raldefen.onlinefinance.bean;

import android.content.ContentValues;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotificationButtonBean implements Serializable {

    public int type;
    public ContentValues params;
    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            NotificationButtonBean bean = new NotificationButtonBean();
            bean.setTitle(obj.optString("title"));
            bean.type = obj.optInt("type");
            JSONObject p = obj.optJSONObject("params");
            if (p != null) {
                bean.params = new ContentValues();
                Iterator<String> keys = p.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    bean.params.put(key, p.optString(key));
                }
            }
            list.add(bean);
        }
        return list;
    }
}
