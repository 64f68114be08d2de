package com.raldefen.onlinefinance.im.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 附近的群
 */
public class GroupInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int groupId;
    public String groupName;
    public String groupAvatar;
    public String intro;
    public String distance;

    /**
     * 解析群的基本信息
     */
    public void decodeBase(JSONObject json) {
        if (json == null) {
            return;
        }
        groupId = json.optInt("group_id");
        groupName = json.optString("group_name");
        groupAvatar = json.optString("group_avatar");
        intro = json.optString("group_intro");
        distance = json.optString("distance");
    }

    /**
     * 没有群 id 的为空群
     */
    public boolean isEmpty() {
        return groupId == 0;
    }
}
