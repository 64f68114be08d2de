package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class GurateeRepaymentInfo implements Serializable {

    private String overdueInfo;
    private String overdueMoney;
    private String mustAdvanceAmount;
    private String alreadyAdvanceAmount;
    private String needAdvanceAmount;
    private String penaltyAmount;
    private String aviAmount;
    private String advancedAmount;

    public String getOverdueInfo() {
        return overdueInfo;
    }

    public void setOverdueInfo(String overdueInfo) {
        this.overdueInfo = overdueInfo;
    }

    public String getOverdueMoney() {
        return overdueMoney;
    }

    public void setOverdueMoney(String overdueMoney) {
        this.overdueMoney = overdueMoney;
    }

    public String getMustAdvanceAmount() {
        return mustAdvanceAmount;
    }

    public void setMustAdvanceAmount(String mustAdvanceAmount) {
        this.mustAdvanceAmount = mustAdvanceAmount;
    }

    public String getAlreadyAdvanceAmount() {
        return alreadyAdvanceAmount;
    }

    public void setAlreadyAdvanceAmount(String alreadyAdvanceAmount) {
        this.alreadyAdvanceAmount = alreadyAdvanceAmount;
    }

    public String getNeedAdvanceAmount() {
        return needAdvanceAmount;
    }

    public void setNeedAdvanceAmount(String needAdvanceAmount) {
        this.needAdvanceAmount = needAdvanceAmount;
    }

    public String getPenaltyAmount() {
        return penaltyAmount;
    }

    public void setPenaltyAmount(String penaltyAmount) {
        this.penaltyAmount = penaltyAmount;
    }

    public String getAviAmount() {
        return aviAmount;
    }

    public void setAviAmount(String aviAmount) {
        this.aviAmount = aviAmount;
    }

    public String getAdvancedAmount() {
        return advancedAmount;
    }

    public void setAdvancedAmount(String advancedAmount) {
        this.advancedAmount = advancedAmount;
    }
}
