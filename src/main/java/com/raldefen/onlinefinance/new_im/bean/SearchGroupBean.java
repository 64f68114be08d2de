package com.raldefen.onlinefinance.new_im.bean;

import java.io.Serializable;

/**
 * 搜索结果中的一个群
 */
public class SearchGroupBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int gid;
    private String gName;
    private String gAvatar;
    private String location;
    private String introl;

    public int getGid() { return gid; }
    public void setGid(int gid) { this.gid = gid; }

    public String getgName() { return gName; }
    public void setgName(String gName) { this.gName = gName; }

    public String getgAvatar() { return gAvatar; }
    public void setgAvatar(String gAvatar) { this.gAvatar = gAvatar; }

    public String getLocation() { return location; }
    public void setLocation(String location) { this.location = location; }

    public String getIntrol() { return introl; }
    public void setIntrol(String introl) { this.introl = introl; }
}
