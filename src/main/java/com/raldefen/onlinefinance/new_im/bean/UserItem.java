package com.raldefen.onlinefinance.new_im.bean;

import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;

/**
 * 群成员网格中的一格：成员(map)或"添加"/"删除"按钮，由 type 区分
 */
public class UserItem {
    private int type;
    private GroupUserMaping map;
    private boolean isSelect;

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public GroupUserMaping getMap() { return map; }
    public void setMap(GroupUserMaping map) { this.map = map; }

    public boolean isSelect() { return isSelect; }
    public void setIsSelect(boolean isSelect) { this.isSelect = isSelect; }
}
