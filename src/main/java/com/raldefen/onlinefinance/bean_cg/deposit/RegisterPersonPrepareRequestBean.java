package com.raldefen.onlinefinance.bean_cg.deposit;

import java.io.Serializable;

public class RegisterPersonPrepareRequestBean implements Serializable {

    private int accountRole;
    private String name;
    private String idCardNo;
    private String bankCardNo;
    private String bankCardMobileNo;

    public int getAccountRole() {
        return accountRole;
    }

    public void setAccountRole(int accountRole) {
        this.accountRole = accountRole;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIdCardNo() {
        return idCardNo;
    }

    public void setIdCardNo(String idCardNo) {
        this.idCardNo = idCardNo;
    }

    public String getBankCardNo() {
        return bankCardNo;
    }

    public void setBankCardNo(String bankCardNo) {
        this.bankCardNo = bankCardNo;
    }

    public String getBankCardMobileNo() {
        return bankCardMobileNo;
    }

    public void setBankCardMobileNo(String bankCardMobileNo) {
        this.bankCardMobileNo = bankCardMobileNo;
    }
}
