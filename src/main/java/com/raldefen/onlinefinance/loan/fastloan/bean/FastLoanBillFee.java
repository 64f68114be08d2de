package com.raldefen.onlinefinance.loan.fastloan.bean;

import java.io.Serializable;

public class FastLoanBillFee implements Serializable {

    private double contractAmount;
    private double platformServiceFee;
    private double guaranteServiceFee;
    private double handAmount;
    private double loanInterest;
    private String borrowerRate;
    private String loanTerm;
    private String repaymentWay;
    private String platformManagerFee;
    private String platformManageFeeRate;
    private String guaranteeServiceFeeRate;
    private String overdueFeeRate;

    public double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public double getPlatformServiceFee() {
        return platformServiceFee;
    }

    public void setPlatformServiceFee(double platformServiceFee) {
        this.platformServiceFee = platformServiceFee;
    }

    public double getGuaranteServiceFee() {
        return guaranteServiceFee;
    }

    public void setGuaranteServiceFee(double guaranteServiceFee) {
        this.guaranteServiceFee = guaranteServiceFee;
    }

    public double getHandAmount() {
        return handAmount;
    }

    public void setHandAmount(double handAmount) {
        this.handAmount = handAmount;
    }

    public double getLoanInterest() {
        return loanInterest;
    }

    public void setLoanInterest(double loanInterest) {
        this.loanInterest = loanInterest;
    }

    public String getBorrowerRate() {
        return borrowerRate;
    }

    public void setBorrowerRate(String borrowerRate) {
        this.borrowerRate = borrowerRate;
    }

    public String getLoanTerm() {
        return loanTerm;
    }

    public void setLoanTerm(String loanTerm) {
        this.loanTerm = loanTerm;
    }

    public String getRepaymentWay() {
        return repaymentWay;
    }

    public void setRepaymentWay(String repaymentWay) {
        this.repaymentWay = repaymentWay;
    }

    public String getPlatformManagerFee() {
        return platformManagerFee;
    }

    public void setPlatformManagerFee(String platformManagerFee) {
        this.platformManagerFee = platformManagerFee;
    }

    public String getPlatformManageFeeRate() {
        return platformManageFeeRate;
    }

    public void setPlatformManageFeeRate(String platformManageFeeRate) {
        this.platformManageFeeRate = platformManageFeeRate;
    }

    public String getGuaranteeServiceFeeRate() {
        return guaranteeServiceFeeRate;
    }

    public void setGuaranteeServiceFeeRate(String guaranteeServiceFeeRate) {
        this.guaranteeServiceFeeRate = guaranteeServiceFeeRate;
    }

    public String getOverdueFeeRate() {
        return overdueFeeRate;
    }

    public void setOverdueFeeRate(String overdueFeeRate) {
        this.overdueFeeRate = overdueFeeRate;
    }

    public FastLoanBillFee() {
    }

    /** 自行解析返回的 JSON 文本 */
    public FastLoanBillFee(String result) {
        FastLoanBillFee bean = com.alibaba.fastjson.JSON.parseObject(result, FastLoanBillFee.class);
        if (bean == null) {
            return;
        }
        this.contractAmount = bean.contractAmount;
        this.platformServiceFee = bean.platformServiceFee;
        this.guaranteServiceFee = bean.guaranteServiceFee;
        this.handAmount = bean.handAmount;
        this.loanInterest = bean.loanInterest;
        this.borrowerRate = bean.borrowerRate;
        this.loanTerm = bean.loanTerm;
        this.repaymentWay = bean.repaymentWay;
        this.platformManagerFee = bean.platformManagerFee;
        this.platformManageFeeRate = bean.platformManageFeeRate;
        this.guaranteeServiceFeeRate = bean.guaranteeServiceFeeRate;
        this.overdueFeeRate = bean.overdueFeeRate;
    }
}
