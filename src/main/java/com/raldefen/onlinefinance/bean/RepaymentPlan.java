package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class RepaymentPlan implements Serializable {

    private String principalInterest;
    private String platFormManageFee;
    private String repaymentTotalAmount;
    private int planType;
    private String interest;
    private String principal;

    public String getPrincipalInterest() {
        return principalInterest;
    }

    public void setPrincipalInterest(String principalInterest) {
        this.principalInterest = principalInterest;
    }

    public String getPlatFormManageFee() {
        return platFormManageFee;
    }

    public void setPlatFormManageFee(String platFormManageFee) {
        this.platFormManageFee = platFormManageFee;
    }

    public String getRepaymentTotalAmount() {
        return repaymentTotalAmount;
    }

    public void setRepaymentTotalAmount(String repaymentTotalAmount) {
        this.repaymentTotalAmount = repaymentTotalAmount;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public String getInterest() {
        return interest;
    }

    public void setInterest(String interest) {
        this.interest = interest;
    }

    public String getPrincipal() {
        return principal;
    }

    public void setPrincipal(String principal) {
        this.principal = principal;
    }
}
