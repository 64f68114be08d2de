package com.raldefen.onlinefinance.bean_cg.withdraw;

import java.io.Serializable;

public class RechargeResponseBean implements Serializable {

    private String bankName;
    private String endNum;
    private double amount;

    public String getBankName() {
        return bankName;
    }

    public void setBankName(String bankName) {
        this.bankName = bankName;
    }

    public String getEndNum() {
        return endNum;
    }

    public void setEndNum(String endNum) {
        this.endNum = endNum;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
