package com.raldefen.onlinefinance.bean_cg.userbasic;

import java.io.Serializable;

public class UserBasicInfoResponseBean implements Serializable {

    private int depositInfo;
    private String nickName;
    private String headImage;
    private String mobileNo;
    private String userId;
    private int windowFlag;
    private int gender;
    private String belvoriaCode;
    private String personalSign;

    public int getDepositInfo() {
        return depositInfo;
    }

    public void setDepositInfo(int depositInfo) {
        this.depositInfo = depositInfo;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getHeadImage() {
        return headImage;
    }

    public void setHeadImage(String headImage) {
        this.headImage = headImage;
    }

    public String getMobileNo() {
        return mobileNo;
    }

    public void setMobileNo(String mobileNo) {
        this.mobileNo = mobileNo;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getWindowFlag() {
        return windowFlag;
    }

    public void setWindowFlag(int windowFlag) {
        this.windowFlag = windowFlag;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public String getBelvoriaCode() {
        return belvoriaCode;
    }

    public void setBelvoriaCode(String belvoriaCode) {
        this.belvoriaCode = belvoriaCode;
    }

    public String getPersonalSign() {
        return personalSign;
    }

    public void setPersonalSign(String personalSign) {
        this.personalSign = personalSign;
    }
}
