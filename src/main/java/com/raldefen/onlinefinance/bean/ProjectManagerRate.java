package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class ProjectManagerRate implements Serializable {

    private double loanMinAmount;
    private List<ParamsRate> paramsRateList;
    private int borrowMinRate;
    private int borrowMaxRate;
    private int guarantMinRate;
    private int guarantMaxRate;
    private int[] deadLineList;
    private List<InvestorRangeList> investorRangeList;
    private double loanMaxAmount;
    private double platFormLoanMaxAmount;
    private int creditFlag;
    private int hadLoanFlag;
    private int discountFlag;

    public double getLoanMinAmount() {
        return loanMinAmount;
    }

    public void setLoanMinAmount(double loanMinAmount) {
        this.loanMinAmount = loanMinAmount;
    }

    public List<ParamsRate> getParamsRateList() {
        return paramsRateList;
    }

    public void setParamsRateList(List<ParamsRate> paramsRateList) {
        this.paramsRateList = paramsRateList;
    }

    public int getBorrowMinRate() {
        return borrowMinRate;
    }

    public void setBorrowMinRate(int borrowMinRate) {
        this.borrowMinRate = borrowMinRate;
    }

    public int getBorrowMaxRate() {
        return borrowMaxRate;
    }

    public void setBorrowMaxRate(int borrowMaxRate) {
        this.borrowMaxRate = borrowMaxRate;
    }

    public int getGuarantMinRate() {
        return guarantMinRate;
    }

    public void setGuarantMinRate(int guarantMinRate) {
        this.guarantMinRate = guarantMinRate;
    }

    public int getGuarantMaxRate() {
        return guarantMaxRate;
    }

    public void setGuarantMaxRate(int guarantMaxRate) {
        this.guarantMaxRate = guarantMaxRate;
    }

    public int[] getDeadLineList() {
        return deadLineList;
    }

    public void setDeadLineList(int[] deadLineList) {
        this.deadLineList = deadLineList;
    }

    public List<InvestorRangeList> getInvestorRangeList() {
        return investorRangeList;
    }

    public void setInvestorRangeList(List<InvestorRangeList> investorRangeList) {
        this.investorRangeList = investorRangeList;
    }

    public double getLoanMaxAmount() {
        return loanMaxAmount;
    }

    public void setLoanMaxAmount(double loanMaxAmount) {
        this.loanMaxAmount = loanMaxAmount;
    }

    public double getPlatFormLoanMaxAmount() {
        return platFormLoanMaxAmount;
    }

    public void setPlatFormLoanMaxAmount(double platFormLoanMaxAmount) {
        this.platFormLoanMaxAmount = platFormLoanMaxAmount;
    }

    public int getCreditFlag() {
        return creditFlag;
    }

    public void setCreditFlag(int creditFlag) {
        this.creditFlag = creditFlag;
    }

    public int getHadLoanFlag() {
        return hadLoanFlag;
    }

    public void setHadLoanFlag(int hadLoanFlag) {
        this.hadLoanFlag = hadLoanFlag;
    }

    public int getDiscountFlag() {
        return discountFlag;
    }

    public void setDiscountFlag(int discountFlag) {
        this.discountFlag = discountFlag;
    }
}
