package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class ImmediateRepaymentBean implements Serializable {

    private int canRefund;
    private int refundStatus;
    private int overdueDays;
    private boolean needRecharge;
    private double needAmount;
    private double amount;
    private String currentPeriod;
    private String totalPeriod;
    private String refundDate;
    private double balanceAmountBorrower;
    private double balanceAmountInvestor;

    public int getCanRefund() {
        return canRefund;
    }

    public void setCanRefund(int canRefund) {
        this.canRefund = canRefund;
    }

    public int getRefundStatus() {
        return refundStatus;
    }

    public void setRefundStatus(int refundStatus) {
        this.refundStatus = refundStatus;
    }

    public int getOverdueDays() {
        return overdueDays;
    }

    public void setOverdueDays(int overdueDays) {
        this.overdueDays = overdueDays;
    }

    public boolean isNeedRecharge() {
        return needRecharge;
    }

    public void setNeedRecharge(boolean needRecharge) {
        this.needRecharge = needRecharge;
    }

    public double getNeedAmount() {
        return needAmount;
    }

    public void setNeedAmount(double needAmount) {
        this.needAmount = needAmount;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getCurrentPeriod() {
        return currentPeriod;
    }

    public void setCurrentPeriod(String currentPeriod) {
        this.currentPeriod = currentPeriod;
    }

    public String getTotalPeriod() {
        return totalPeriod;
    }

    public void setTotalPeriod(String totalPeriod) {
        this.totalPeriod = totalPeriod;
    }

    public String getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }

    public double getBalanceAmountBorrower() {
        return balanceAmountBorrower;
    }

    /** A new balance (after a transfer to the loan account) also decides what is still to recharge. */
    public void setBalanceAmountBorrower(double balanceAmountBorrower) {
        this.balanceAmountBorrower = balanceAmountBorrower;
        this.needRecharge = balanceAmountBorrower < amount;
        this.needAmount = Math.max(0, amount - balanceAmountBorrower);
    }

    public double getBalanceAmountInvestor() {
        return balanceAmountInvestor;
    }

    public void setBalanceAmountInvestor(double balanceAmountInvestor) {
        this.balanceAmountInvestor = balanceAmountInvestor;
    }
}
