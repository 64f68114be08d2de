package com.raldefen.onlinefinance.bean;

import android.content.res.Resources;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.guarantee_cpy.InvestigateStatisticsBean;
import java.io.Serializable;
import java.util.List;

public class UserCreditInfo implements Serializable {

    private boolean validateIdentity;
    private int isGuarantor;
    private boolean microCompany;
    private UserCreditInfo.BorrowerInfo borrowerInfo;
    private UserCreditInfo.InvestigatorInfo investigatorInfo;
    private String commentCount;
    private UserCreditInfo.GuarantorInfo guarantorInfo;
    private UserCreditInfo.InvestorInfo investorInfo;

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

    public UserCreditInfo.InvestigatorInfo getInvestigatorInfo() {
        return investigatorInfo;
    }

    public void setInvestigatorInfo(UserCreditInfo.InvestigatorInfo investigatorInfo) {
        this.investigatorInfo = investigatorInfo;
    }

    public String getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(String commentCount) {
        this.commentCount = commentCount;
    }

    public UserCreditInfo.GuarantorInfo getGuarantorInfo() {
        return guarantorInfo;
    }

    public void setGuarantorInfo(UserCreditInfo.GuarantorInfo guarantorInfo) {
        this.guarantorInfo = guarantorInfo;
    }

    public UserCreditInfo.InvestorInfo getInvestorInfo() {
        return investorInfo;
    }

    public void setInvestorInfo(UserCreditInfo.InvestorInfo investorInfo) {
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

    /** 环形图各段的颜色，按段的顺序取用 */
    private static final int[] CHART_ITEM_COLORS = {
            R.color.color_1FBA66, R.color.color_FFAC40, R.color.color_6FA3F9, R.color.color_FF6040
    };

    /**
     * The server sends a chart's numbers and texts only; the colours come from the app's
     * resources. A number colour of 0 (not sent) becomes -1, which keeps the layout's colour.
     */
    private static InvestigateStatisticsBean colorChart(InvestigateStatisticsBean chart, Resources res) {
        if (chart == null) {
            return null;
        }
        if (chart.getGrandleNumberTextColor() == 0) {
            chart.setGrandleNumberTextColor(-1);
        }
        if (chart.getTvPercentUnitTextColor() == 0) {
            chart.setTvPercentUnitTextColor(res.getColor(R.color.color_1FBA66));
        }
        List<InvestigateStatisticsBean.InvestigateItemBean> items = chart.getInvestigateItemBeans();
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i).getColor() == 0) {
                    items.get(i).setColor(res.getColor(CHART_ITEM_COLORS[i % CHART_ITEM_COLORS.length]));
                }
            }
        }
        return chart;
    }

    /**
     * 调查员信息：抢单、融资、还款、垫付四个图表
     */
    public static class InvestigatorInfo implements Serializable {
        private InvestigateStatisticsBean investigateChart;
        private InvestigateStatisticsBean financingChart;
        private InvestigateStatisticsBean repayChart;
        private InvestigateStatisticsBean advanceChart;

        public InvestigateStatisticsBean getInvestigateChart(Resources res) {
            return colorChart(investigateChart, res);
        }

        public void setInvestigateChart(InvestigateStatisticsBean investigateChart) {
            this.investigateChart = investigateChart;
        }

        public InvestigateStatisticsBean getFinancingChart(Resources res) {
            return colorChart(financingChart, res);
        }

        public void setFinancingChart(InvestigateStatisticsBean financingChart) {
            this.financingChart = financingChart;
        }

        public InvestigateStatisticsBean getRepayChart(Resources res) {
            return colorChart(repayChart, res);
        }

        public void setRepayChart(InvestigateStatisticsBean repayChart) {
            this.repayChart = repayChart;
        }

        public InvestigateStatisticsBean getAdvanceChart(Resources res) {
            return colorChart(advanceChart, res);
        }

        public void setAdvanceChart(InvestigateStatisticsBean advanceChart) {
            this.advanceChart = advanceChart;
        }
    }

    /**
     * 担保方信息：垫付、融资两个图表
     */
    public static class GuarantorInfo implements Serializable {
        private InvestigateStatisticsBean advanceChart;
        private InvestigateStatisticsBean financingChart;

        public InvestigateStatisticsBean getAdvanceChart(Resources res) {
            return colorChart(advanceChart, res);
        }

        public void setAdvanceChart(InvestigateStatisticsBean advanceChart) {
            this.advanceChart = advanceChart;
        }

        public InvestigateStatisticsBean getFinancingChart(Resources res) {
            return colorChart(financingChart, res);
        }

        public void setFinancingChart(InvestigateStatisticsBean financingChart) {
            this.financingChart = financingChart;
        }
    }

    /**
     * 投资人信息：投资次数、待收次数
     */
    public static class InvestorInfo implements Serializable {
        private String investCount;
        private String dueInCount;

        public String getInvestCount() {
            return investCount;
        }

        public void setInvestCount(String investCount) {
            this.investCount = investCount;
        }

        public String getDueInCount() {
            return dueInCount;
        }

        public void setDueInCount(String dueInCount) {
            this.dueInCount = dueInCount;
        }
    }
}
