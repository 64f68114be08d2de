/*
 * Holds one period of a repayment schedule: period counters, the amount split into principal,
 * interest, guarantee and platform fees, a plan type, a date string and a total. Every member is a
 * private field with a plain getter and setter, so values come back exactly as they were set.
 * Nothing is derived or cross-checked: repaymentTotalAmount and principalInterest are not
 * recomputed from their parts, and currentPeriod is not compared with totalPeriod.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import com.raldefen.onlinefinance.bean.BaseBean;

/**
 * Adds no overrides to BaseBean, so anything shared comes from the base type unchanged.
 */
public class RepaymentPlanBean extends BaseBean {
    /**
     * 当前期
     */
    private int currentPeriod;

    /**
     * 担保服务费
     */
    private double guaranteeServiceFee;

    /**
     * 利息
     */
    private double interest;

    /**
     * 还款计划类型
     */
    private int planType;

    /**
     * 平台管理费
     */
    private double platformManageFee;

    /**
     * 本金
     */
    private double principal;

    /**
     * 本息
     */
    private double principalInterest;

    /**
     * 还款时间
     */
    private String refundDate;

    /**
     * 总金额
     */
    private double repaymentTotalAmount;

    /**
     * 总期数
     */
    private int totalPeriod;

    public int getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(int currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public double getGuaranteeServiceFee() {
        return guaranteeServiceFee;
    }

    public void setGuaranteeServiceFee(double guaranteeServiceFee) {
        this.guaranteeServiceFee = guaranteeServiceFee;
    }

    public double getInterest() {
        return interest;
    }

    public void setInterest(double interest) {
        this.interest = interest;
    }

    public int getPlanType() {
        return planType;
    }

    public void setPlanType(int planType) {
        this.planType = planType;
    }

    public double getPlatformManageFee() {
        return platformManageFee;
    }

    public void setPlatformManageFee(double platformManageFee) {
        this.platformManageFee = platformManageFee;
    }

    public double getPrincipal() {
        return principal;
    }

    public void setPrincipal(double principal) {
        this.principal = principal;
    }

    public double getPrincipalInterest() {
        return principalInterest;
    }

    public void setPrincipalInterest(double principalInterest) {
        this.principalInterest = principalInterest;
    }

    /**
     * The date stays an unparsed String, so any formatting, parsing or comparison is left to the
     * caller.
     */
    public String getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }

    public double getRepaymentTotalAmount() {
        return repaymentTotalAmount;
    }

    public void setRepaymentTotalAmount(double repaymentTotalAmount) {
        this.repaymentTotalAmount = repaymentTotalAmount;
    }

    public int getTotalPeriod() {
        return totalPeriod;
    }

    public void setTotalPeriod(int totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

}
