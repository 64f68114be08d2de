package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class TopUpWithdrawalRecord implements Serializable {

    private double amount;
    private String addDate;

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }
}
