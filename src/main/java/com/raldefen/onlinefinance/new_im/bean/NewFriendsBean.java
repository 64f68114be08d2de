package com.raldefen.onlinefinance.new_im.bean;

import java.io.Serializable;

/**
 * "新的朋友"列表的一项：101 关注，202 申请入群，303 邀请入群，505 好友请求
 */
public class NewFriendsBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private int type;
    private long msgId;
    private int userId;
    private String nickName;
    private String userAvatar;
    private int userIdentity;
    private int userSex;
    private int gId;
    private String gName;
    private String gAvatar;
    private int inviteUserId;
    private long time;
    private String msg;
    private String extensStr;
    private boolean invalid;    // 已处理(同意/拒绝)

    public int getType() { return type; }
    public void setType(int type) { this.type = type; }

    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }

    public int getUserId() { return userId; }
    public void setUserId(int userId) { this.userId = userId; }

    public String getNickName() { return nickName; }
    public void setNickName(String nickName) { this.nickName = nickName; }

    public String getUserAvatar() { return userAvatar; }
    public void setUserAvatar(String userAvatar) { this.userAvatar = userAvatar; }

    public int getUserIdentity() { return userIdentity; }
    public void setUserIdentity(int userIdentity) { this.userIdentity = userIdentity; }

    public int getUserSex() { return userSex; }
    public void setUserSex(int userSex) { this.userSex = userSex; }

    public int getgId() { return gId; }
    public void setgId(int gId) { this.gId = gId; }

    public String getgName() { return gName; }
    public void setgName(String gName) { this.gName = gName; }

    public String getgAvatar() { return gAvatar; }
    public void setgAvatar(String gAvatar) { this.gAvatar = gAvatar; }

    public int getInviteUserId() { return inviteUserId; }
    public void setInviteUserId(int inviteUserId) { this.inviteUserId = inviteUserId; }

    public long getTime() { return time; }
    public void setTime(long time) { this.time = time; }

    public String getMsg() { return msg; }
    public void setMsg(String msg) { this.msg = msg; }

    public String getExtensStr() { return extensStr; }
    public void setExtensStr(String extensStr) { this.extensStr = extensStr; }

    public boolean isInvalid() { return invalid; }
    public void setInvalid(boolean invalid) { this.invalid = invalid; }
}
