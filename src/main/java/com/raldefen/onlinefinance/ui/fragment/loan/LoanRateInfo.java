/*
 * Holds the rates, amount, term and repayment type chosen for a loan, mostly through plain getters
 * and setters. The one derived value is the total investor count: the investor multiple times the
 * count from the range in projectManagerRate that contains the loan amount. That result depends on
 * loanAmount, investorMultiple and projectManagerRate all being set first. Rates kept as doubles
 * and those kept as Strings are passed through unchanged.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import com.raldefen.onlinefinance.bean.InvestorRangeList;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.constant.OnlineConstant;

public class LoanRateInfo {
    /**
     * Display text for this rate option, stored and returned as given.
     */
    protected CharSequence text;
    protected int PrizeId;
    protected String prizeName;
    /**
     * 借款利率(%)
     */
    protected int loanRate;
    /**
     * 借款期限
     */
    protected int loanTime = 0;
    /**
     * Stored only; nothing in this class reads it in any calculation.
     */
    private int investorOffset = 0;
    /**
     * 借款金额
     */
    protected double loanAmount;
    /**
     * 信用担保费率
     */
    private double CreditGuaranteeRate;
    /**
     * 佣金担保费率
     */
    private double CommissionGuaranteRate;
    /**
     * 平台服务费率
     */
    private double PlatformServiceRate;

    /**
     * Kept as a String, like ArbitrationServiceRate, so no arithmetic is done on it here.
     */
    private String PlatformManageRate;
    /**
     * 服务费率打折后
     */
    private double PlatformServiceRateAfterDiscount;
    /**
     * 仲裁费率
     */
    private String ArbitrationServiceRate;

    /**
     * 认证金额匹配的管理费率数据
     */
    protected ProjectManagerRate projectManagerRate;

    public void setLoanTime(int loanTime) {
        this.loanTime = loanTime;
    }

    /**
     * 方法描述：获取借款金额
     */
    public double getLoanAmount() {
        return loanAmount;
    }

    public int getLoanTime() {
        return loanTime;

    }

    public int getLoanRate() {
        return loanRate;
    }

    public void setLoanRate(int loanRate) {
        this.loanRate = loanRate;
    }

    public int getPrizeId() {
        return PrizeId;
    }

    public void setPrizeId(int prizeId) {
        PrizeId = prizeId;
    }

    public CharSequence getText() {
        return text;
    }

    public void setText(CharSequence text) {
        this.text = text;
    }

    public void setLoanAmount(double loanAmount) {
        this.loanAmount = loanAmount;
    }

    private OnlineConstant.RepaymentType repaymentType;

    public OnlineConstant.RepaymentType getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(OnlineConstant.RepaymentType repaymentType) {
        this.repaymentType = repaymentType;
    }

    public int getInvestorOffset() {
        return investorOffset;
    }

    public void setInvestorOffset(int investorOffset) {
        this.investorOffset = investorOffset;
    }

    public double getCreditGuaranteeRate() {
        return CreditGuaranteeRate;
    }

    public void setCreditGuaranteeRate(double creditGuaranteeRate) {
        CreditGuaranteeRate = creditGuaranteeRate;
    }

    public double getPlatformServiceRate() {
        return PlatformServiceRate;
    }

    public void setPlatformServiceRate(double platformServiceRate) {
        PlatformServiceRate = platformServiceRate;
    }

    /**
     * 获取投资人人数
     */
    public int getTotalInvestorCount() {
        // With amount 50000, a range (30000, 100000] of 5 investors and a multiple of 2, this
        // returns 10. Because investorMultiple defaults to 0, the result stays 0 until
        // setInvestorMultiple is called.
        return investorMultiple * findInvestorCount(loanAmount);
    }

    /**
     * 按借款金额所在区间匹配投资人数，金额为0时返回0，未匹配到时返回1
     */
    private int findInvestorCount(double amount) {
        // A zero amount gives 0 investors before any range is checked.
        if (amount == 0)
            return 0;
        if (projectManagerRate != null) {
            for (InvestorRangeList bean : projectManagerRate.getInvestorRangeList()) {
                // Ranges exclude their lower bound and include their upper bound, so an amount
                // equal to a range's upper limit falls in that range. The first matching range in
                // list order wins.
                if (amount > bean.getLowBorrower() && amount <= bean.getUpBorrower()) {
                    return bean.getInvestorCount();
                }
            }
        }
        // Without rate data, or when no range contains the amount, one investor is assumed.
        return 1;
    }


    /**
     * Multiplies the range-based count in getTotalInvestorCount.
     */
    private int investorMultiple;

    /**
     * 设置投资人倍数
     */
    public void setInvestorMultiple(int investorMultiple) {
        this.investorMultiple = investorMultiple;
    }

    /**
     * 获取投资人的倍数
     */
    public int getInvestorMultiple() {
        return investorMultiple;
    }

    /**
     * 多余投资人数
     */
    private int extraInvestors = 0;

    /**
     * 设置extraInvestors
     */
    public void setExtraInvestors(int extraInvestors) {
        this.extraInvestors = extraInvestors;
    }

    /**
     * 获取extraInvestors
     */
    public int getExtraInvestors() {
        return extraInvestors;
    }

    public double getCommissionGuaranteRate() {
        return CommissionGuaranteRate;
    }

    public void setCommissionGuaranteRate(double commissionGuaranteRate) {
        CommissionGuaranteRate = commissionGuaranteRate;
    }

    public double getPlatformServiceRateAfterDiscount() {
        return PlatformServiceRateAfterDiscount;
    }

    public void setPlatformServiceRateAfterDiscount(double platformServiceRateAfterDiscount) {
        PlatformServiceRateAfterDiscount = platformServiceRateAfterDiscount;
    }

    public String getArbitrationServiceRate() {
        return ArbitrationServiceRate;
    }

    public void setArbitrationServiceRate(String arbitrationServiceRate) {
        ArbitrationServiceRate = arbitrationServiceRate;
    }

    public String getPlatformManageRate() {
        return PlatformManageRate;
    }

    public void setPlatformManageRate(String platformManageRate) {
        PlatformManageRate = platformManageRate;
    }

}
