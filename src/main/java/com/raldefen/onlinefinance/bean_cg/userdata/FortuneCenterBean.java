/*
 * Holds the figures for a user's wealth centre in a flat bean: assets, balances by role, income
 * and expense breakdowns, funding totals and frozen amounts. Every amount is kept as a String
 * exactly as set, so formatting and any arithmetic happen outside this class, and each getter
 * returns null until its setter is called. No method derives one field from another, so totals and
 * their parts are stored independently. toString joins the values into one line of text.
 */
package com.raldefen.onlinefinance.bean_cg.userdata;

/**
 * TODO(财富中心数据字段)
 */
public class FortuneCenterBean {
    //----------------------资产------------------------------------//
    private String amountTotal;//总资产
    /**
     * A primitive boolean, so it is false until set. Its accessors are isExistMoneyData() and
     * setExistMoneyData(), so JavaBeans naming exposes the property as existMoneyData rather than
     * under the field name.
     */
    private boolean isExistMoneyData;//是否有相关资产数据，如派息、加息，红包等
    //----------------------借款人相关------------------------------------//
    private String borrowerAvailableBalance;//借款人可用余额
    //----------------------投资人相关------------------------------------//
    private String investorAvailableBalance;//投资人可用余额
    /**
     * Kept as text: the class neither parses it nor checks that it is a number, so a value such as
     * "1,000.00" comes back unchanged.
     */
    private String onWayAmount;//在途资金
    /**
     * Not computed from dueInCorpus and dueInInterest; with those set to "100" and "5", this field
     * still holds only what its own setter stored, for example "105" or null.
     */
    private String dueInCorpusInterest;//待收本息
    //----------------------担保人相关------------------------------------//
    private String guaranteeCashDeposit;//担保保证金
    //----------------------代垫人相关------------------------------------//
    private String advance;//代垫金额
    //----------------------其他相关------------------------------------//
    private String otherAmount;//其他资金
    //----------------------收入相关------------------------------------//
    private String incomeTotal;//总收入
    /**
     * One of the income parts; incomeTotal is set on its own and is not summed here from
     * investIncome through userRedPacket.
     */
    private String investIncome;//投资收入
    private String researchIncome;//研究收入
    /**
     * Its matching outflow, guaranteeIncomeFee in the expense group, is stored separately, and
     * neither value affects the other.
     */
    private String guaranteeIncome;//担保收入
    private String platformGiven;//平台赠送
    private String platformProvide;//平台补贴
    private String userRedPacket;//用户红包
    //----------------------支出相关------------------------------------//
    private String payTotal;//总支出
    /**
     * The expense parts are independent of payTotal; setting investFee does not change what
     * getPayTotal returns.
     */
    private String investFee;//投资支出
    private String guaranteeIncomeFee;//担保支出
    private String borrowFee;//借款支出
    /**
     * withdrawFee is an expense part, while withdrawTotal and withdrawFreeze below record separate
     * withdrawal figures.
     */
    private String withdrawFee;//提现支出
    //----------------------资金记录------------------------------------//
    private String rechargeTotal;//充值总额
    /**
     * rechargeTotal and withdrawTotal are separate strings, and no net figure is derived from
     * them.
     */
    private String withdrawTotal;//提现总额
    /**
     * Stored as whatever date text was set, with no date parsing or format check.
     */
    private String registerDate;//注册日期
    /**
     * Not derived from registerDate, so the two disagree if only one setter is called.
     */
    private String registerDay;//注册天数
    //----------------------冻结金额------------------------------------//
    private String dueInCorpus;//待收本金
    private String dueInInterest;//待收利息
    /**
     * Like every other amount here, the four freeze values stay null when not set instead of
     * defaulting to zero, so display code must handle null.
     */
    private String investFreeze;//投标冻结
    private String guaranteeFreeze;//担保冻结
    private String repaymentFreeze;//还款冻结
    private String withdrawFreeze;//提现冻结
    /**
     * investTotal and borrowTotal are cumulative figures stored as received; this class does not
     * accumulate them.
     */
    private String investTotal;//累计投资
    private String borrowTotal;//累计借入
    private String investGive;//投资赠送
	/**
	 * Each accessor below only stores or returns the reference. Strings are immutable, so a caller
	 * cannot alter a stored value through the reference a getter returns.
	 */
	public String getAmountTotal() {
		return amountTotal;
	}
	public void setAmountTotal(String amountTotal) {
		this.amountTotal = amountTotal;
	}
	public String getBorrowerAvailableBalance() {
		return borrowerAvailableBalance;
	}
	public void setBorrowerAvailableBalance(String borrowerAvailableBalance) {
		this.borrowerAvailableBalance = borrowerAvailableBalance;
	}
	public String getInvestorAvailableBalance() {
		return investorAvailableBalance;
	}
	public void setInvestorAvailableBalance(String investorAvailableBalance) {
		this.investorAvailableBalance = investorAvailableBalance;
	}
	public String getOnWayAmount() {
		return onWayAmount;
	}
	public void setOnWayAmount(String onWayAmount) {
		this.onWayAmount = onWayAmount;
	}
	public String getDueInCorpusInterest() {
		return dueInCorpusInterest;
	}
	public void setDueInCorpusInterest(String dueInCorpusInterest) {
		this.dueInCorpusInterest = dueInCorpusInterest;
	}
	public String getGuaranteeCashDeposit() {
		return guaranteeCashDeposit;
	}
	public void setGuaranteeCashDeposit(String guaranteeCashDeposit) {
		this.guaranteeCashDeposit = guaranteeCashDeposit;
	}
	public String getAdvance() {
		return advance;
	}
	public void setAdvance(String advance) {
		this.advance = advance;
	}
	public String getOtherAmount() {
		return otherAmount;
	}
	public void setOtherAmount(String otherAmount) {
		this.otherAmount = otherAmount;
	}
	public String getIncomeTotal() {
		return incomeTotal;
	}
	public void setIncomeTotal(String incomeTotal) {
		this.incomeTotal = incomeTotal;
	}
	public String getInvestIncome() {
		return investIncome;
	}
	public void setInvestIncome(String investIncome) {
		this.investIncome = investIncome;
	}
	public String getResearchIncome() {
		return researchIncome;
	}
	public void setResearchIncome(String researchIncome) {
		this.researchIncome = researchIncome;
	}
	public String getGuaranteeIncome() {
		return guaranteeIncome;
	}
	public void setGuaranteeIncome(String guaranteeIncome) {
		this.guaranteeIncome = guaranteeIncome;
	}
	public String getPlatformGiven() {
		return platformGiven;
	}
	public void setPlatformGiven(String platformGiven) {
		this.platformGiven = platformGiven;
	}
	public String getPlatformProvide() {
		return platformProvide;
	}
	public void setPlatformProvide(String platformProvide) {
		this.platformProvide = platformProvide;
	}
	public String getUserRedPacket() {
		return userRedPacket;
	}
	public void setUserRedPacket(String userRedPacket) {
		this.userRedPacket = userRedPacket;
	}
	public String getPayTotal() {
		return payTotal;
	}
	public void setPayTotal(String payTotal) {
		this.payTotal = payTotal;
	}
	public String getInvestFee() {
		return investFee;
	}
	public void setInvestFee(String investFee) {
		this.investFee = investFee;
	}
	public String getGuaranteeIncomeFee() {
		return guaranteeIncomeFee;
	}
	public void setGuaranteeIncomeFee(String guaranteeIncomeFee) {
		this.guaranteeIncomeFee = guaranteeIncomeFee;
	}
	public String getBorrowFee() {
		return borrowFee;
	}
	public void setBorrowFee(String borrowFee) {
		this.borrowFee = borrowFee;
	}
	public String getWithdrawFee() {
		return withdrawFee;
	}
	public void setWithdrawFee(String withdrawFee) {
		this.withdrawFee = withdrawFee;
	}
	public String getRechargeTotal() {
		return rechargeTotal;
	}
	public void setRechargeTotal(String rechargeTotal) {
		this.rechargeTotal = rechargeTotal;
	}
	public String getWithdrawTotal() {
		return withdrawTotal;
	}
	public void setWithdrawTotal(String withdrawTotal) {
		this.withdrawTotal = withdrawTotal;
	}
	public String getRegisterDate() {
		return registerDate;
	}
	public void setRegisterDate(String registerDate) {
		this.registerDate = registerDate;
	}
	public String getRegisterDay() {
		return registerDay;
	}
	public void setRegisterDay(String registerDay) {
		this.registerDay = registerDay;
	}
	public String getDueInCorpus() {
		return dueInCorpus;
	}
	public void setDueInCorpus(String dueInCorpus) {
		this.dueInCorpus = dueInCorpus;
	}
	public String getDueInInterest() {
		return dueInInterest;
	}
	public void setDueInInterest(String dueInInterest) {
		this.dueInInterest = dueInInterest;
	}
	public String getInvestFreeze() {
		return investFreeze;
	}
	public void setInvestFreeze(String investFreeze) {
		this.investFreeze = investFreeze;
	}
	public String getGuaranteeFreeze() {
		return guaranteeFreeze;
	}
	public void setGuaranteeFreeze(String guaranteeFreeze) {
		this.guaranteeFreeze = guaranteeFreeze;
	}
	public String getRepaymentFreeze() {
		return repaymentFreeze;
	}
	public void setRepaymentFreeze(String repaymentFreeze) {
		this.repaymentFreeze = repaymentFreeze;
	}
	public String getWithdrawFreeze() {
		return withdrawFreeze;
	}
	public void setWithdrawFreeze(String withdrawFreeze) {
		this.withdrawFreeze = withdrawFreeze;
	}
	public String getInvestTotal() {
		return investTotal;
	}
	public void setInvestTotal(String investTotal) {
		this.investTotal = investTotal;
	}
	public String getBorrowTotal() {
		return borrowTotal;
	}
	public void setBorrowTotal(String borrowTotal) {
		this.borrowTotal = borrowTotal;
	}
	public String getInvestGive() {
		return investGive;
	}
	public void setInvestGive(String investGive) {
		this.investGive = investGive;
	}
	public boolean isExistMoneyData() {
		return isExistMoneyData;
	}
	/**
	 * The setter name drops the field's is prefix, which matches the getter isExistMoneyData() so
	 * that both map to one bean property.
	 */
	public void setExistMoneyData(boolean isExistMoneyData) {
		this.isExistMoneyData = isExistMoneyData;
	}
	@Override
	public String toString() {
		// Built by concatenation, so a null field prints as null; isExistMoneyData is declared
		// second but is printed last.
		return "FortuneCenterBean{amountTotal=" + amountTotal
				+ ", borrowerAvailableBalance=" + borrowerAvailableBalance
				+ ", investorAvailableBalance=" + investorAvailableBalance
				+ ", onWayAmount=" + onWayAmount + ", dueInCorpusInterest="
				+ dueInCorpusInterest + ", guaranteeCashDeposit="
				+ guaranteeCashDeposit + ", advance=" + advance
				+ ", otherAmount=" + otherAmount + ", incomeTotal="
				+ incomeTotal + ", investIncome=" + investIncome
				+ ", researchIncome=" + researchIncome + ", guaranteeIncome="
				+ guaranteeIncome + ", platformGiven=" + platformGiven
				+ ", platformProvide=" + platformProvide + ", userRedPacket="
				+ userRedPacket + ", payTotal=" + payTotal + ", investFee="
				+ investFee + ", guaranteeIncomeFee=" + guaranteeIncomeFee
				+ ", borrowFee=" + borrowFee + ", withdrawFee=" + withdrawFee
				+ ", rechargeTotal=" + rechargeTotal + ", withdrawTotal="
				+ withdrawTotal + ", registerDate=" + registerDate
				+ ", registerDay=" + registerDay + ", dueInCorpus="
				+ dueInCorpus + ", dueInInterest=" + dueInInterest
				+ ", investFreeze=" + investFreeze + ", guaranteeFreeze="
				+ guaranteeFreeze + ", repaymentFreeze=" + repaymentFreeze
				+ ", withdrawFreeze=" + withdrawFreeze + ", investTotal="
				+ investTotal + ", borrowTotal=" + borrowTotal
				+ ", isExistMoneyData=" + isExistMoneyData + "}";
	}

   
}
