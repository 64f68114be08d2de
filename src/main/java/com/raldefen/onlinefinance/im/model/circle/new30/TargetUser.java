package com.raldefen.onlinefinance.im.model.circle.new30;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * 说说 @ 的好友，at 与 atNickName 一一对应
 */
public class TargetUser implements Serializable {
    private static final long serialVersionUID = 1L;

    public static final String AT = "at";
    public static final String AT_NICKNAME = "at_nickname";

    private int[] at;
    private String[] atNickName;

    public TargetUser() {
    }

    public TargetUser(JSONObject json) {
        if (json == null) {
            return;
        }
        JSONArray ids = json.optJSONArray(AT);
        if (ids != null) {
            at = new int[ids.length()];
            for (int i = 0; i < ids.length(); i++) {
                at[i] = ids.optInt(i);
            }
        }
        JSONArray names = json.optJSONArray(AT_NICKNAME);
        if (names != null) {
            atNickName = new String[names.length()];
            for (int i = 0; i < names.length(); i++) {
                atNickName[i] = names.optString(i);
            }
        }
    }

    public JSONObject getJsonObject() {
        JSONObject object = new JSONObject();
        try {
            JSONArray ids = new JSONArray();
            if (at != null) {
                for (int id : at) {
                    ids.put(id);
                }
            }
            JSONArray names = new JSONArray();
            if (atNickName != null) {
                for (String name : atNickName) {
                    names.put(name);
                }
            }
            object.put(AT, ids);
            object.put(AT_NICKNAME, names);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    public int[] getAt() {
        return at;
    }

    public void setAt(int[] at) {
        this.at = at;
    }

    public String[] getAtNickName() {
        return atNickName;
    }

    public void setAtNickName(String[] atNickName) {
        this.atNickName = atNickName;
    }

    public boolean isAtUserEmpty() {
        return atNickName == null || atNickName.length == 0;
    }

    /**
     * "@昵称1 @昵称2" 形式
     */
    public String getAtUserString() {
        StringBuilder builder = new StringBuilder();
        if (atNickName != null) {
            for (String name : atNickName) {
                if (builder.length() > 0) {
                    builder.append(" ");
                }
                builder.append("@").append(name);
            }
        }
        return builder.toString();
    }
}
