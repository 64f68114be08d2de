/*
 * Mutable holder for the parameters of a loan being published. It adds contract amount, title,
 * usage text, location, fee strings, notes, a project status and a credit guarantee fee to what
 * LoanRateInfo already carries. FastLoanManager fills the inherited amount, rate, term, repayment
 * type and prize id, plus some fields here, from a LoanInfo. It then checks term, amount and
 * title, and reads the fees and amounts to build the contract page query.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan;

import com.raldefen.onlinefinance.ui.fragment.loan.LoanRateInfo;

/**
 * 借款设置
 */
public class FastLoanSettings extends LoanRateInfo {

    private double contractAmount;

    private String repaymentNote;

    private String loanTitle;

    private String amountUsedDesc;

    /**
     * The location fields start at 0.0 and null; FastLoanManager.setLoanInfo does not copy them.
     */
    private double Longitude;

    private double Latitude;

    private String City;

    private String Area;

    /**
     * These two fees are strings and go into the contract URL exactly as stored. The speed-loan
     * credit guarantee fee is a double and prints in Java's double form, such as 12.0.
     */
    private String commissionGuaranteeFee;

    private String platformServiceFee;

    private String guaranteeNote;

    /**
     * Stays 0 until a caller sets a status.
     */
    private int ProjectStatus = 0;

    private double speedLoanCreditGuaranteeFee;

    public double getSpeedLoanCreditGuaranteeFee() {
        return speedLoanCreditGuaranteeFee;
    }

    public void setSpeedLoanCreditGuaranteeFee(double speedLoanCreditGuaranteeFee) {
        this.speedLoanCreditGuaranteeFee = speedLoanCreditGuaranteeFee;
    }

    public double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getRepaymentNote() {
        return repaymentNote;
    }

    public void setRepaymentNote(String repaymentNote) {
        this.repaymentNote = repaymentNote;
    }

    /**
     * prizeName is not declared in this class; this writes the field inherited from LoanRateInfo.
     */
    public void setPrizeName(String prizeName) {
        this.prizeName = prizeName;
    }

    public int getProjectStatus() {
        return ProjectStatus;
    }

    public void setProjectStatus(int projectStatus) {
        ProjectStatus = projectStatus;
    }

    public String getLoanTitle() {
        return loanTitle;
    }

    public void setLoanTitle(String loanTitle) {
        this.loanTitle = loanTitle;
    }

    public String getAmountUsedDesc() {
        return amountUsedDesc;
    }

    public void setAmountUsedDesc(String amountUsedDesc) {
        this.amountUsedDesc = amountUsedDesc;
    }

    public double getLongitude() {
        return Longitude;
    }

    public void setLongitude(double longitude) {
        Longitude = longitude;
    }

    public double getLatitude() {
        return Latitude;
    }

    public void setLatitude(double latitude) {
        Latitude = latitude;
    }

    public String getCity() {
        return City;
    }

    public void setCity(String city) {
        City = city;
    }

    public String getArea() {
        return Area;
    }

    public void setArea(String area) {
        Area = area;
    }

    public String getCommissionGuaranteeFee() {
        return commissionGuaranteeFee;
    }

    public void setCommissionGuaranteeFee(String commissionGuaranteeFee) {
        this.commissionGuaranteeFee = commissionGuaranteeFee;
    }

    public String getPlatformServiceFee() {
        return platformServiceFee;
    }

    public void setPlatformServiceFee(String platformServiceFee) {
        this.platformServiceFee = platformServiceFee;
    }

    public String getGuaranteeNote() {
        return guaranteeNote;
    }

    public void setGuaranteeNote(String guaranteeNote) {
        this.guaranteeNote = guaranteeNote;
    }
}
