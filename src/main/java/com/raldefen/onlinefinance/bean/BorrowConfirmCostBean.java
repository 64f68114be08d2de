package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class BorrowConfirmCostBean implements Serializable {

    private String commissionGuaranteFee;
    private String investigateServiceFee;
    private String guaranteeServiceFee;
    private double contractAmount;
    private double platformDuningServiceRate;
    private double platformManagerFee;
    private String finalAmount;
    private int guaranteeRate;
    private String borrowerRate;
    private String deadline;
    private int repaymentTypeId;
    private String platformServiceFee;
    private List<RepaymentPlan> mRepaymentPlans;

    public String getCommissionGuaranteFee() {
        return commissionGuaranteFee;
    }

    public void setCommissionGuaranteFee(String commissionGuaranteFee) {
        this.commissionGuaranteFee = commissionGuaranteFee;
    }

    public String getInvestigateServiceFee() {
        return investigateServiceFee;
    }

    public void setInvestigateServiceFee(String investigateServiceFee) {
        this.investigateServiceFee = investigateServiceFee;
    }

    public String getGuaranteeServiceFee() {
        return guaranteeServiceFee;
    }

    public void setGuaranteeServiceFee(String guaranteeServiceFee) {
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

    public String getPlatformServiceFee() {
        return platformServiceFee;
    }

    public void setPlatformServiceFee(String platformServiceFee) {
        this.platformServiceFee = platformServiceFee;
    }

    public List<RepaymentPlan> getmRepaymentPlans() {
        return mRepaymentPlans;
    }

    public void setMRepaymentPlans(List<RepaymentPlan> mRepaymentPlans) {
        this.mRepaymentPlans = mRepaymentPlans;
    }
}
