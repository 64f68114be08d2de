package com.raldefen.onlinefinance.loan.fastloan.entity;

import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.loan.fastloan.bean.FastLoanBillFee;
import com.raldefen.onlinefinance.loan.fastloan.bean.ParamRate;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import java.io.Serializable;

public class FastLoanBill implements Serializable {

    private LocationInfo locationInfo;
    private String loanAmount;
    private String loanTime;
    private String loanTitle;
    private String projectId;
    private ParamRate paramRate;
    private String prizeId;
    private String prizeType;
    private FastLoanBillFee fastLoanBillFee;

    public LocationInfo getLocationInfo() {
        return locationInfo;
    }

    public void setLocationInfo(LocationInfo locationInfo) {
        this.locationInfo = locationInfo;
    }

    public String getLoanAmount() {
        return loanAmount;
    }

    public void setLoanAmount(String loanAmount) {
        this.loanAmount = loanAmount;
    }

    public String getLoanTime() {
        return loanTime;
    }

    public void setLoanTime(String loanTime) {
        this.loanTime = loanTime;
    }

    public String getLoanTitle() {
        return loanTitle;
    }

    public void setLoanTitle(String loanTitle) {
        this.loanTitle = loanTitle;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }

    public ParamRate getParamRate() {
        return paramRate;
    }

    public void setParamRate(ParamRate paramRate) {
        this.paramRate = paramRate;
    }

    public String getPrizeId() {
        return prizeId;
    }

    public void setPrizeId(String prizeId) {
        this.prizeId = prizeId;
    }

    public String getPrizeType() {
        return prizeType;
    }

    public void setPrizeType(String prizeType) {
        this.prizeType = prizeType;
    }

    public FastLoanBillFee getFastLoanBillFee() {
        return fastLoanBillFee;
    }

    public void setFastLoanBillFee(FastLoanBillFee fastLoanBillFee) {
        this.fastLoanBillFee = fastLoanBillFee;
    }

    /**
     * 还款方式的名称，repaymentWay 不是数字时返回空串
     */
    public String getRepaymentTypeName(String repaymentWay) {
        try {
            return OnlineConstant.RepaymentType.getByValue(Integer.parseInt(repaymentWay)).FullDesc;
        } catch (NumberFormatException e) {
            return "";
        }
    }
}
