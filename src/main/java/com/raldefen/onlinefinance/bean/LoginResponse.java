package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class LoginResponse implements Serializable {

    private String nickName;
    private String headImage;
    private String mobileNo;
    private String status;
    private String userId;
    private String sign;
    private String token;
    private int fromType;
    private boolean isValidateIdentity;
    private boolean isBank;
    private boolean isValidateMobile;
    private int projectId;
    private String password;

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

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getSign() {
        return sign;
    }

    public void setSign(String sign) {
        this.sign = sign;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public int getFromType() {
        return fromType;
    }

    public void setFromType(int fromType) {
        this.fromType = fromType;
    }

    public boolean isIsValidateIdentity() {
        return isValidateIdentity;
    }

    public void setIsValidateIdentity(boolean isValidateIdentity) {
        this.isValidateIdentity = isValidateIdentity;
    }

    public boolean isIsBank() {
        return isBank;
    }

    public void setIsBank(boolean isBank) {
        this.isBank = isBank;
    }

    public boolean isIsValidateMobile() {
        return isValidateMobile;
    }

    public void setIsValidateMobile(boolean isValidateMobile) {
        this.isValidateMobile = isValidateMobile;
    }

    public int getProjectId() {
        return projectId;
    }

    public void setProjectId(int projectId) {
        this.projectId = projectId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
