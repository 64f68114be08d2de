package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class ParamsRate implements Serializable {

    private int[] repaymentTypeList;
    private int repaymentType;
    private double platformServiceRate;
    private double commissionGuaranteRate;
    private double platformServiceRateAfterDiscount;
    private int loanDeadLine;
    private int investeRate;
    private int guaranteeRate;
    private int loanMinRate;
    private int loanMaxRate;
    private int guaranteeMinRate;
    private int guaranteeMaxRate;

    public int[] getRepaymentTypeList() {
        return repaymentTypeList;
    }

    public void setRepaymentTypeList(int[] repaymentTypeList) {
        this.repaymentTypeList = repaymentTypeList;
    }

    public int getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(int repaymentType) {
        this.repaymentType = repaymentType;
    }

    public double getPlatformServiceRate() {
        return platformServiceRate;
    }

    public void setPlatformServiceRate(double platformServiceRate) {
        this.platformServiceRate = platformServiceRate;
    }

    public double getCommissionGuaranteRate() {
        return commissionGuaranteRate;
    }

    public void setCommissionGuaranteRate(double commissionGuaranteRate) {
        this.commissionGuaranteRate = commissionGuaranteRate;
    }

    public double getPlatformServiceRateAfterDiscount() {
        return platformServiceRateAfterDiscount;
    }

    public void setPlatformServiceRateAfterDiscount(double platformServiceRateAfterDiscount) {
        this.platformServiceRateAfterDiscount = platformServiceRateAfterDiscount;
    }

    public int getLoanDeadLine() {
        return loanDeadLine;
    }

    public void setLoanDeadLine(int loanDeadLine) {
        this.loanDeadLine = loanDeadLine;
    }

    public int getInvesteRate() {
        return investeRate;
    }

    public void setInvesteRate(int investeRate) {
        this.investeRate = investeRate;
    }

    public int getGuaranteeRate() {
        return guaranteeRate;
    }

    public void setGuaranteeRate(int guaranteeRate) {
        this.guaranteeRate = guaranteeRate;
    }

    public int getLoanMinRate() {
        return loanMinRate;
    }

    public void setLoanMinRate(int loanMinRate) {
        this.loanMinRate = loanMinRate;
    }

    public int getLoanMaxRate() {
        return loanMaxRate;
    }

    public void setLoanMaxRate(int loanMaxRate) {
        this.loanMaxRate = loanMaxRate;
    }

    public int getGuaranteeMinRate() {
        return guaranteeMinRate;
    }

    public void setGuaranteeMinRate(int guaranteeMinRate) {
        this.guaranteeMinRate = guaranteeMinRate;
    }

    public int getGuaranteeMaxRate() {
        return guaranteeMaxRate;
    }

    public void setGuaranteeMaxRate(int guaranteeMaxRate) {
        this.guaranteeMaxRate = guaranteeMaxRate;
    }
}
