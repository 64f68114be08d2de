package com.raldefen.onlinefinance.im.model;

import java.io.Serializable;

/**
 * 我的关注/粉丝列表项（gson 按字段名解析）。attentionStatus：1、3 已关注，0、2 未关注
 */
public class AttentionInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int objUserId;
    private String nickName;
    private String avatar;
    private int gender;
    private int identity;
    private int borrower;
    private int underwriter;
    private int isMicroCompany;
    private int attentionStatus;

    public int getObjUserId() {
        return objUserId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getGender() {
        return gender;
    }

    public int getIdentity() {
        return identity;
    }

    public int getBorrower() {
        return borrower;
    }

    public int getUnderwriter() {
        return underwriter;
    }

    public int getIsMicroCompany() {
        return isMicroCompany;
    }

    public int getAttentionStatus() {
        return attentionStatus;
    }

    public void setAttentionStatus(int attentionStatus) {
        this.attentionStatus = attentionStatus;
    }
}
