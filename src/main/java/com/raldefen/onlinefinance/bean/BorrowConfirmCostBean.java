package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class BorrowConfirmCostBean implements Serializable {

    private double commissionGuaranteFee;
    private double investigateServiceFee;
    private double guaranteeServiceFee;
    private double contractAmount;
    private double platformDuningServiceRate;
    private double platformManagerFee;
    private String finalAmount;
    private int guaranteeRate;
    private String borrowerRate;
    private String deadline;
    private int repaymentTypeId;
    private double platformServiceFee;
    private List<RepaymentPlan> mRepaymentPlans;

    public double getCommissionGuaranteFee() {
        return commissionGuaranteFee;
    }

    public void setCommissionGuaranteFee(double commissionGuaranteFee) {
        this.commissionGuaranteFee = commissionGuaranteFee;
    }

    public double getInvestigateServiceFee() {
        return investigateServiceFee;
    }

    public void setInvestigateServiceFee(double investigateServiceFee) {
        this.investigateServiceFee = investigateServiceFee;
    }

    public double getGuaranteeServiceFee() {
        return guaranteeServiceFee;
    }

    public void setGuaranteeServiceFee(double guaranteeServiceFee) {
        this.guaranteeServiceFee = guaranteeServiceFee;
    }

    public double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public double getPlatformDuningServiceRate() {
        return platformDuningServiceRate;
    }

    public void setPlatformDuningServiceRate(double platformDuningServiceRate) {
        this.platformDuningServiceRate = platformDuningServiceRate;
    }

    public double getPlatformManagerFee() {
        return platformManagerFee;
    }

    public void setPlatformManagerFee(double platformManagerFee) {
        this.platformManagerFee = platformManagerFee;
    }

    public String getFinalAmount() {
        return finalAmount;
    }

    public void setFinalAmount(String finalAmount) {
        this.finalAmount = finalAmount;
    }

    public int getGuaranteeRate() {
        return guaranteeRate;
    }

    public void setGuaranteeRate(int guaranteeRate) {
        this.guaranteeRate = guaranteeRate;
    }

    public String getBorrowerRate() {
        return borrowerRate;
    }

    public void setBorrowerRate(String borrowerRate) {
        this.borrowerRate = borrowerRate;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public int getRepaymentTypeId() {
        return repaymentTypeId;
    }

    public void setRepaymentTypeId(int repaymentTypeId) {
        this.repaymentTypeId = repaymentTypeId;
    }

    public double getPlatformServiceFee() {
        return platformServiceFee;
    }

    public void setPlatformServiceFee(double platformServiceFee) {
        this.platformServiceFee = platformServiceFee;
    }

    public List<RepaymentPlan> getmRepaymentPlans() {
        return mRepaymentPlans;
    }

    public void setMRepaymentPlans(List<RepaymentPlan> mRepaymentPlans) {
        this.mRepaymentPlans = mRepaymentPlans;
    }
}
