package com.raldefen.onlinefinance.im.model;

import java.io.Serializable;

/**
 * IM 用户（好友、陌生人、固定客服账号）。state：0 陌生人，1 好友，2 钱小二，3 尽调小助手。
 * 好友列表中 isGroup 为 true 的项是按首字母分组的标题行。
 */
public class UserInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    public int mId;
    public String nickName;
    public String avatar;
    public String markName;
    public String businessId;
    public int gender;
    public int state;

    private boolean isContactFriend;
    private boolean block;
    private boolean black;
    private String letter;
    private boolean group;
    private boolean checked;
    private boolean invited;

    public int getmId() {
        return mId;
    }

    public void setmId(int mId) {
        this.mId = mId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    /**
     * 是否为手机通讯录中的好友
     */
    public boolean isContactFriend() {
        return isContactFriend;
    }

    public void setIsContactFriend(boolean isContactFriend) {
        this.isContactFriend = isContactFriend;
    }

    /**
     * 是否屏蔽了该好友的消息
     */
    public boolean isBlock() {
        return block;
    }

    public void setBlock(boolean block) {
        this.block = block;
    }

    /**
     * 是否在黑名单中
     */
    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public String getLetter() {
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }

    public boolean isGroup() {
        return group;
    }

    public void setGroup(boolean group) {
        this.group = group;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isInvited() {
        return invited;
    }

    public void setInvited(boolean invited) {
        this.invited = invited;
    }

    @Override
    public String toString() {
        return "UserInfo{mId=" + mId + ", nickName=" + nickName + ", markName=" + markName + ", state=" + state + "}";
    }
}
