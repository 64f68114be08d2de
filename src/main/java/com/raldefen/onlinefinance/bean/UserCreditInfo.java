package com.raldefen.onlinefinance.bean;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.bean.guarantee_cpy.InvestigateStatisticsBean;
import java.io.Serializable;

public class UserCreditInfo implements Serializable {

    private boolean validateIdentity;
    private int isGuarantor;
    private boolean microCompany;
    private UserCreditInfo.BorrowerInfo borrowerInfo;
    private String investigatorInfo;
    private String commentCount;
    private String guarantorInfo;
    private String investorInfo;

    public boolean isValidateIdentity() {
        return validateIdentity;
    }

    public void setValidateIdentity(boolean validateIdentity) {
        this.validateIdentity = validateIdentity;
    }

    public int getIsGuarantor() {
        return isGuarantor;
    }

    public void setIsGuarantor(int isGuarantor) {
        this.isGuarantor = isGuarantor;
    }

    public boolean isMicroCompany() {
        return microCompany;
    }

    public void setMicroCompany(boolean microCompany) {
        this.microCompany = microCompany;
    }

    public UserCreditInfo.BorrowerInfo getBorrowerInfo() {
        return borrowerInfo;
    }

    public void setBorrowerInfo(UserCreditInfo.BorrowerInfo borrowerInfo) {
        this.borrowerInfo = borrowerInfo;
    }

    public String getInvestigatorInfo() {
        return investigatorInfo;
    }

    public void setInvestigatorInfo(String investigatorInfo) {
        this.investigatorInfo = investigatorInfo;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public String getGuarantorInfo() {
        return guarantorInfo;
    }

    public void setGuarantorInfo(String guarantorInfo) {
        this.guarantorInfo = guarantorInfo;
    }

    public String getInvestorInfo() {
        return investorInfo;
    }

    public void setInvestorInfo(String investorInfo) {
        this.investorInfo = investorInfo;
    }

    public static UserCreditInfo decode(String json) {
        return JSON.parseObject(json, UserCreditInfo.class);
    }

    public static class BorrowerInfo implements Serializable {
        private String creditLevel;
        private String successCount;
        private String amountCount;
        private String onRePayCount;
        private String stayAmount;
        private InvestigateStatisticsBean borrowChart;

        public String getCreditLevel() {
            return creditLevel;
        }

        public void setCreditLevel(String creditLevel) {
            this.creditLevel = creditLevel;
        }

        public String getSuccessCount() {
            return successCount;
        }

        public void setSuccessCount(String successCount) {
            this.successCount = successCount;
        }

        public String getAmountCount() {
            return amountCount;
        }

        public void setAmountCount(String amountCount) {
            this.amountCount = amountCount;
        }

        public String getOnRePayCount() {
            return onRePayCount;
        }

        public void setOnRePayCount(String onRePayCount) {
            this.onRePayCount = onRePayCount;
        }

        public String getStayAmount() {
            return stayAmount;
        }

        public void setStayAmount(String stayAmount) {
            this.stayAmount = stayAmount;
        }

        public InvestigateStatisticsBean getBorrowChart() {
            return borrowChart;
        }

        public void setBorrowChart(InvestigateStatisticsBean borrowChart) {
            this.borrowChart = borrowChart;
        }
    }
}
