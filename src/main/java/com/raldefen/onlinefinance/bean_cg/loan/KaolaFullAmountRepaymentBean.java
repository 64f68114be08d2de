package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;

public class KaolaFullAmountRepaymentBean implements Serializable {

    private int canRefund;
    private double repaymentTotalAmount;
    private double repaymentCapitalTotal;
    private double currentPeriodInterest;
    private int repaymentManagementFeeTotal;
    private int repaymentGuaranteeFeeTotal;
    private double economizeAmount;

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
}
