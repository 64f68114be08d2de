package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class BillInfo implements Serializable {

    private String fundMonth;
    private long createTime;
    private double monthTotalAmount;
    private long fundId;
    private String fundImage;
    private String bankCode;
    private String fundTitle;
    private double fundAmount;
    private String statusDesc;
    private int fundStatus;

    public String getFundMonth() {
        return fundMonth;
    }

    public void setFundMonth(String fundMonth) {
        this.fundMonth = fundMonth;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public double getMonthTotalAmount() {
        return monthTotalAmount;
    }

    public void setMonthTotalAmount(double monthTotalAmount) {
        this.monthTotalAmount = monthTotalAmount;
    }

    public long getFundId() {
        return fundId;
    }

    public void setFundId(long fundId) {
        this.fundId = fundId;
    }

    public String getFundImage() {
        return fundImage;
    }

    public void setFundImage(String fundImage) {
        this.fundImage = fundImage;
    }

    public String getBankCode() {
        return bankCode;
    }

    public void setBankCode(String bankCode) {
        this.bankCode = bankCode;
    }

    public String getFundTitle() {
        return fundTitle;
    }

    public void setFundTitle(String fundTitle) {
        this.fundTitle = fundTitle;
    }

    public double getFundAmount() {
        return fundAmount;
    }

    public void setFundAmount(double fundAmount) {
        this.fundAmount = fundAmount;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    public int getFundStatus() {
        return fundStatus;
    }

    public void setFundStatus(int fundStatus) {
        this.fundStatus = fundStatus;
    }
}
