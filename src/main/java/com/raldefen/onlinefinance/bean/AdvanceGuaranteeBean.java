package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class AdvanceGuaranteeBean implements Serializable {

    private String hasAdvanceAmount;
    private String surplusAdvanceAmount;
    private String title;
    private String period;
    private String hasRepaymentAmount;
    private String surplusRepaymentAmount;

    public String getHasAdvanceAmount() {
        return hasAdvanceAmount;
    }

    public void setHasAdvanceAmount(String hasAdvanceAmount) {
        this.hasAdvanceAmount = hasAdvanceAmount;
    }

    public String getSurplusAdvanceAmount() {
        return surplusAdvanceAmount;
    }

    public void setSurplusAdvanceAmount(String surplusAdvanceAmount) {
        this.surplusAdvanceAmount = surplusAdvanceAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPeriod() {
        return period;
    }

    public void setPeriod(String period) {
        this.period = period;
    }

    public String getHasRepaymentAmount() {
        return hasRepaymentAmount;
    }

    public void setHasRepaymentAmount(String hasRepaymentAmount) {
        this.hasRepaymentAmount = hasRepaymentAmount;
    }

    public String getSurplusRepaymentAmount() {
        return surplusRepaymentAmount;
    }

    public void setSurplusRepaymentAmount(String surplusRepaymentAmount) {
        this.surplusRepaymentAmount = surplusRepaymentAmount;
    }
}
