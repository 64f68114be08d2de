package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class FullAmountRepaymentBean implements Serializable {

    private int canRefund;
    private double repaymentTotalAmount;
    private double repaymentCapitalTotal;
    private String overDueInfo;
    private double currentPeriodInterest;
    private int repaymentManagementFeeTotal;
    private int repaymentGuaranteeFeeTotal;
    private double economizeAmount;
    private double balanceAmountBorrower;
    private boolean needRecharge;
    private double balanceAmountInvestor;
    private double needAmount;

    public int getCanRefund() {
        return canRefund;
    }

    public void setCanRefund(int canRefund) {
        this.canRefund = canRefund;
    }

    public double getRepaymentTotalAmount() {
        return repaymentTotalAmount;
    }

    public void setRepaymentTotalAmount(double repaymentTotalAmount) {
        this.repaymentTotalAmount = repaymentTotalAmount;
    }

    public double getRepaymentCapitalTotal() {
        return repaymentCapitalTotal;
    }

    public void setRepaymentCapitalTotal(double repaymentCapitalTotal) {
        this.repaymentCapitalTotal = repaymentCapitalTotal;
    }

    public String getOverDueInfo() {
        return overDueInfo;
    }

    public void setOverDueInfo(String overDueInfo) {
        this.overDueInfo = overDueInfo;
    }

    public double getCurrentPeriodInterest() {
        return currentPeriodInterest;
    }

    public void setCurrentPeriodInterest(double currentPeriodInterest) {
        this.currentPeriodInterest = currentPeriodInterest;
    }

    public int getRepaymentManagementFeeTotal() {
        return repaymentManagementFeeTotal;
    }

    public void setRepaymentManagementFeeTotal(int repaymentManagementFeeTotal) {
        this.repaymentManagementFeeTotal = repaymentManagementFeeTotal;
    }

    public int getRepaymentGuaranteeFeeTotal() {
        return repaymentGuaranteeFeeTotal;
    }

    public void setRepaymentGuaranteeFeeTotal(int repaymentGuaranteeFeeTotal) {
        this.repaymentGuaranteeFeeTotal = repaymentGuaranteeFeeTotal;
    }

    public double getEconomizeAmount() {
        return economizeAmount;
    }

    public void setEconomizeAmount(double economizeAmount) {
        this.economizeAmount = economizeAmount;
    }

    public double getBalanceAmountBorrower() {
        return balanceAmountBorrower;
    }

    /** A new balance (after a transfer to the loan account) also decides what is still to recharge. */
    public void setBalanceAmountBorrower(double balanceAmountBorrower) {
        this.balanceAmountBorrower = balanceAmountBorrower;
        this.needRecharge = balanceAmountBorrower < repaymentTotalAmount;
        this.needAmount = Math.max(0, repaymentTotalAmount - balanceAmountBorrower);
    }

    public boolean isNeedRecharge() {
        return needRecharge;
    }

    public void setNeedRecharge(boolean needRecharge) {
        this.needRecharge = needRecharge;
    }

    public double getBalanceAmountInvestor() {
        return balanceAmountInvestor;
    }

    public void setBalanceAmountInvestor(double balanceAmountInvestor) {
        this.balanceAmountInvestor = balanceAmountInvestor;
    }

    public double getNeedAmount() {
        return needAmount;
    }

    public void setNeedAmount(double needAmount) {
        this.needAmount = needAmount;
    }
}
