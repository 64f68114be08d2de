package com.raldefen.onlinefinance.im.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * 手机通讯录联系人。attentionStatus：-1 未注册，0、2 未关注，1、3 已关注；isGroup 为首字母分组标题行
 */
public class PhoneContactInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private String name;
    private String phoneNo;
    private String email;
    private String letter;
    private boolean group;
    private int userId;
    private int attentionStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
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

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }

    /**
     * 姓名和号码都相同的为同一联系人
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhoneContactInfo)) {
            return false;
        }
        PhoneContactInfo other = (PhoneContactInfo) o;
        return TextUtils.equals(name, other.name) && TextUtils.equals(phoneNo, other.phoneNo);
    }

    @Override
    public int hashCode() {
        int result = name == null ? 0 : name.hashCode();
        return 31 * result + (phoneNo == null ? 0 : phoneNo.hashCode());
    }
}
