package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class MyGuarangeeOverdue implements Serializable {

    private String badCount;
    private String overdueCount;
    private double principalAmount;
    private double overdueFineAmount;
    private double needAdviceAmount;
    private int userAmount;
    private double needRechageAmount;

    public String getBadCount() {
        return badCount;
    }

    public void setBadCount(String badCount) {
        this.badCount = badCount;
    }

    public String getOverdueCount() {
        return overdueCount;
    }

    public void setOverdueCount(String overdueCount) {
        this.overdueCount = overdueCount;
    }

    public double getPrincipalAmount() {
        return principalAmount;
    }

    public void setPrincipalAmount(double principalAmount) {
        this.principalAmount = principalAmount;
    }

    public double getOverdueFineAmount() {
        return overdueFineAmount;
    }

    public void setOverdueFineAmount(double overdueFineAmount) {
        this.overdueFineAmount = overdueFineAmount;
    }

    public double getNeedAdviceAmount() {
        return needAdviceAmount;
    }

    public void setNeedAdviceAmount(double needAdviceAmount) {
        this.needAdviceAmount = needAdviceAmount;
    }

    public int getUserAmount() {
        return userAmount;
    }

    public void setUserAmount(int userAmount) {
        this.userAmount = userAmount;
    }

    public double getNeedRechageAmount() {
        return needRechageAmount;
    }

    public void setNeedRechageAmount(double needRechageAmount) {
        this.needRechageAmount = needRechageAmount;
    }
}
