package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class LoanInfo implements Serializable {

    private double investigatorAdjustBorrowerAmount;
    private String title;
    private String amountUsedDesc;
    private int investigatorAdjustGuaranteeRate;
    private int investigatorAdjustBorrowerRate;
    private int investigatorAdjustDeadline;
    private int trafficFee;
    private int investigatorAdjustRepaymentTypeId;
    private String area;
    private String city;
    private double latitude;
    private double longitude;
    private int prizeId;
    private double contractAmount;
    private double beforeInvestigatorAdjustAmount;
    private String investigatorModifyLoanReason;
    private double borrowerAmount;
    private int borrowerRate;
    private int deadline;
    private int repaymentTypeId;

    public double getInvestigatorAdjustBorrowerAmount() {
        return investigatorAdjustBorrowerAmount;
    }

    public void setInvestigatorAdjustBorrowerAmount(double investigatorAdjustBorrowerAmount) {
        this.investigatorAdjustBorrowerAmount = investigatorAdjustBorrowerAmount;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAmountUsedDesc() {
        return amountUsedDesc;
    }

    public void setAmountUsedDesc(String amountUsedDesc) {
        this.amountUsedDesc = amountUsedDesc;
    }

    public int getInvestigatorAdjustGuaranteeRate() {
        return investigatorAdjustGuaranteeRate;
    }

    public void setInvestigatorAdjustGuaranteeRate(int investigatorAdjustGuaranteeRate) {
        this.investigatorAdjustGuaranteeRate = investigatorAdjustGuaranteeRate;
    }

    public int getInvestigatorAdjustBorrowerRate() {
        return investigatorAdjustBorrowerRate;
    }

    public void setInvestigatorAdjustBorrowerRate(int investigatorAdjustBorrowerRate) {
        this.investigatorAdjustBorrowerRate = investigatorAdjustBorrowerRate;
    }

    public int getInvestigatorAdjustDeadline() {
        return investigatorAdjustDeadline;
    }

    public void setInvestigatorAdjustDeadline(int investigatorAdjustDeadline) {
        this.investigatorAdjustDeadline = investigatorAdjustDeadline;
    }

    public int getTrafficFee() {
        return trafficFee;
    }

    public void setTrafficFee(int trafficFee) {
        this.trafficFee = trafficFee;
    }

    public int getInvestigatorAdjustRepaymentTypeId() {
        return investigatorAdjustRepaymentTypeId;
    }

    public void setInvestigatorAdjustRepaymentTypeId(int investigatorAdjustRepaymentTypeId) {
        this.investigatorAdjustRepaymentTypeId = investigatorAdjustRepaymentTypeId;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public int getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(int prizeId) {
        this.prizeId = prizeId;
    }

    public double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public double getBeforeInvestigatorAdjustAmount() {
        return beforeInvestigatorAdjustAmount;
    }

    public void setBeforeInvestigatorAdjustAmount(double beforeInvestigatorAdjustAmount) {
        this.beforeInvestigatorAdjustAmount = beforeInvestigatorAdjustAmount;
    }

    public String getInvestigatorModifyLoanReason() {
        return investigatorModifyLoanReason;
    }

    public void setInvestigatorModifyLoanReason(String investigatorModifyLoanReason) {
        this.investigatorModifyLoanReason = investigatorModifyLoanReason;
    }

    public double getBorrowerAmount() {
        return borrowerAmount;
    }

    public void setBorrowerAmount(double borrowerAmount) {
        this.borrowerAmount = borrowerAmount;
    }

    public int getBorrowerRate() {
        return borrowerRate;
    }

    public void setBorrowerRate(int borrowerRate) {
        this.borrowerRate = borrowerRate;
    }

    public int getDeadline() {
        return deadline;
    }

    public void setDeadline(int deadline) {
        this.deadline = deadline;
    }

    public int getRepaymentTypeId() {
        return repaymentTypeId;
    }

    public void setRepaymentTypeId(int repaymentTypeId) {
        this.repaymentTypeId = repaymentTypeId;
    }
}
