package com.raldefen.onlinefinance.bean_cg.credit_loan;

import java.io.Serializable;

public class CreditLoanInfoBean implements Serializable {

    private String projectTitle;
    private String publishTime;
    private int status;
    private String deadline;
    private double borrowRate;
    private double contractAmount;
    private String projectRemark;
    private double pendingRepaymentTotalAmount;
    private String refundDate;
    private String contractUrl;

    public String getProjectTitle() {
        return projectTitle;
    }

    public void setProjectTitle(String projectTitle) {
        this.projectTitle = projectTitle;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getDeadline() {
        return deadline;
    }

    public void setDeadline(String deadline) {
        this.deadline = deadline;
    }

    public double getBorrowRate() {
        return borrowRate;
    }

    public void setBorrowRate(double borrowRate) {
        this.borrowRate = borrowRate;
    }

    public double getContractAmount() {
        return contractAmount;
    }

    public void setContractAmount(double contractAmount) {
        this.contractAmount = contractAmount;
    }

    public String getProjectRemark() {
        return projectRemark;
    }

    public void setProjectRemark(String projectRemark) {
        this.projectRemark = projectRemark;
    }

    public double getPendingRepaymentTotalAmount() {
        return pendingRepaymentTotalAmount;
    }

    public void setPendingRepaymentTotalAmount(double pendingRepaymentTotalAmount) {
        this.pendingRepaymentTotalAmount = pendingRepaymentTotalAmount;
    }

    public String getRefundDate() {
        return refundDate;
    }

    public void setRefundDate(String refundDate) {
        this.refundDate = refundDate;
    }

    public String getContractUrl() {
        return contractUrl;
    }

    public void setContractUrl(String contractUrl) {
        this.contractUrl = contractUrl;
    }
}
