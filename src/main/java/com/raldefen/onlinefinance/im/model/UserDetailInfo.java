package com.raldefen.onlinefinance.im.model;

import org.json.JSONObject;

/**
 * 带资料的 IM 用户：附近的人、搜索结果、用户资料接口返回
 */
public class UserDetailInfo extends UserInfo {
    private static final long serialVersionUID = 1L;

    public int identity;
    public int borrwer;
    public int guarantee;
    public String introlduction;
    public String telephone;
    public String distance;
    private boolean isMicroCompany;

    public UserDetailInfo() {
    }

    public UserDetailInfo(JSONObject json) {
        decode(json, 0);
    }

    /**
     * 解析用户资料，state 为该用户与自己的关系
     */
    public void decode(JSONObject json, int state) {
        if (json == null) {
            return;
        }
        this.state = state;
        mId = json.optInt("userId");
        nickName = json.optString("nickName");
        avatar = json.optString("avatar");
        gender = json.optInt("gender");
        businessId = json.optString("businessId");
        identity = json.optInt("identity");
        borrwer = json.optInt("borrower");
        guarantee = json.optInt("guarantee");
        introlduction = json.optString("introduction");
        telephone = json.optString("telephone");
        distance = json.optString("distance");
        isMicroCompany = json.optInt("isMicroCompany") == 1;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getBorrwer() {
        return borrwer;
    }

    public int getBorrower() {
        return borrwer;
    }

    public void setBorrwer(int borrwer) {
        this.borrwer = borrwer;
    }

    public int getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(int guarantee) {
        this.guarantee = guarantee;
    }

    public String getIntrolduction() {
        return introlduction;
    }

    public String getIntroduction() {
        return introlduction;
    }

    public String getTelephone() {
        return telephone;
    }

    public String getPhoneNum() {
        return telephone;
    }

    public String getDistance() {
        return distance;
    }

    public boolean isMicroCompany() {
        return isMicroCompany;
    }

    public boolean isMiroCompany() {
        return isMicroCompany;
    }

    public void setIsMicroCompany(boolean isMicroCompany) {
        this.isMicroCompany = isMicroCompany;
    }

    public boolean isContactFriends() {
        return isContactFriend();
    }
}
