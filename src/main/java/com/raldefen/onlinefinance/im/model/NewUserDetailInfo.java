package com.raldefen.onlinefinance.im.model;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 用户详情接口返回的资料。attentionState：0 互不关注，1 我关注了对方，2 对方关注了我，3 互相关注（好友）
 */
public class NewUserDetailInfo implements Serializable {
    private static final long serialVersionUID = 1L;

    private int imId;
    private String businessId;
    private String nickName;
    private String markName;
    private String avatar;
    private int gender;
    private int identity;
    private int borrower;
    private int guarantee;
    private String introduction;
    private String phoneNum;
    private double distance;
    private boolean contactFriends;
    private boolean miroCompany;
    private boolean black;
    private int attentionState;

    /**
     * 解析用户详情 json
     */
    public void decode(String json) throws Exception {
        JSONObject object = new JSONObject(json);
        imId = object.optInt("imId");
        businessId = object.optString("businessId");
        nickName = object.optString("nickName");
        markName = object.optString("markName");
        avatar = object.optString("avatar");
        gender = object.optInt("gender");
        identity = object.optInt("identity");
        borrower = object.optInt("borrower");
        guarantee = object.optInt("guarantee");
        introduction = object.optString("introduction");
        phoneNum = object.optString("phoneNum");
        distance = object.optDouble("distance", 0);
        contactFriends = object.optInt("isContactFriends") == 1;
        miroCompany = object.optInt("isMicroCompany") == 1;
        black = object.optInt("isBlack") == 1;
        attentionState = object.optInt("attentionState");
    }

    public int getImId() {
        return imId;
    }

    public int getmId() {
        return imId;
    }

    public void setmId(int mId) {
        this.imId = mId;
    }

    public String getBusinessId() {
        return businessId;
    }

    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getMarkName() {
        return markName;
    }

    public void setMarkName(String markName) {
        this.markName = markName;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getIdentity() {
        return identity;
    }

    public void setIdentity(int identity) {
        this.identity = identity;
    }

    public int getBorrower() {
        return borrower;
    }

    public void setBorrwer(int borrower) {
        this.borrower = borrower;
    }

    public int getGuarantee() {
        return guarantee;
    }

    public void setGuarantee(int guarantee) {
        this.guarantee = guarantee;
    }

    public String getIntroduction() {
        return introduction;
    }

    public String getPhoneNum() {
        return phoneNum;
    }

    public double getDistance() {
        return distance;
    }

    public boolean isContactFriends() {
        return contactFriends;
    }

    public boolean isMiroCompany() {
        return miroCompany;
    }

    public boolean isBlack() {
        return black;
    }

    public void setBlack(boolean black) {
        this.black = black;
    }

    public int getAttentionState() {
        return attentionState;
    }

    public void setState(int attentionState) {
        this.attentionState = attentionState;
    }

    /**
     * 我是否关注了对方
     */
    public boolean isAttention() {
        return (attentionState & 1) != 0;
    }

    public void addAttention() {
        attentionState |= 1;
    }

    public void cancelAttention() {
        attentionState &= ~1;
    }

    /**
     * 互相关注即为好友
     */
    public boolean isFriendStatus() {
        return attentionState == 3;
    }

    @Override
    public String toString() {
        return "NewUserDetailInfo{imId=" + imId + ", nickName=" + nickName + ", attentionState=" + attentionState + "}";
    }
}
