package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class MonthFundSummaryResponse implements Serializable {

    private double interestIncome;
    private double guaranteeIncome;
    private double investigationIncome;
    private double platformPayIncome;
    private double investmentFee;
    private double guaranteeFee;
    private double borrowFee;
    private double withdrawFee;
    private double monthInvestmentPayout;
    private double monthInvestmentPayback;
    private double monthGuaranteePayout;
    private double monthGuaranteePayback;
    private double monthGuaranteeAdvancePayout;
    private double monthGuaranteeAdvancePayback;
    private double monthGuaranteeIncome;
    private double monthRecharge;
    private double monthWithdraw;
    private double monthBorrow;
    private double monthRepayment;
    private List<MonthFundSummaryResponse.IncomeSummary> incomeSummaryList;

    public double getInterestIncome() {
        return interestIncome;
    }

    public void setInterestIncome(double interestIncome) {
        this.interestIncome = interestIncome;
    }

    public double getGuaranteeIncome() {
        return guaranteeIncome;
    }

    public void setGuaranteeIncome(double guaranteeIncome) {
        this.guaranteeIncome = guaranteeIncome;
    }

    public double getInvestigationIncome() {
        return investigationIncome;
    }

    public void setInvestigationIncome(double investigationIncome) {
        this.investigationIncome = investigationIncome;
    }

    public double getPlatformPayIncome() {
        return platformPayIncome;
    }

    public void setPlatformPayIncome(double platformPayIncome) {
        this.platformPayIncome = platformPayIncome;
    }

    public double getInvestmentFee() {
        return investmentFee;
    }

    public void setInvestmentFee(double investmentFee) {
        this.investmentFee = investmentFee;
    }

    public double getGuaranteeFee() {
        return guaranteeFee;
    }

    public void setGuaranteeFee(double guaranteeFee) {
        this.guaranteeFee = guaranteeFee;
    }

    public double getBorrowFee() {
        return borrowFee;
    }

    public void setBorrowFee(double borrowFee) {
        this.borrowFee = borrowFee;
    }

    public double getWithdrawFee() {
        return withdrawFee;
    }

    public void setWithdrawFee(double withdrawFee) {
        this.withdrawFee = withdrawFee;
    }

    public double getMonthInvestmentPayout() {
        return monthInvestmentPayout;
    }

    public void setMonthInvestmentPayout(double monthInvestmentPayout) {
        this.monthInvestmentPayout = monthInvestmentPayout;
    }

    public double getMonthInvestmentPayback() {
        return monthInvestmentPayback;
    }

    public void setMonthInvestmentPayback(double monthInvestmentPayback) {
        this.monthInvestmentPayback = monthInvestmentPayback;
    }

    public double getMonthGuaranteePayout() {
        return monthGuaranteePayout;
    }

    public void setMonthGuaranteePayout(double monthGuaranteePayout) {
        this.monthGuaranteePayout = monthGuaranteePayout;
    }

    public double getMonthGuaranteePayback() {
        return monthGuaranteePayback;
    }

    public void setMonthGuaranteePayback(double monthGuaranteePayback) {
        this.monthGuaranteePayback = monthGuaranteePayback;
    }

    public double getMonthGuaranteeAdvancePayout() {
        return monthGuaranteeAdvancePayout;
    }

    public void setMonthGuaranteeAdvancePayout(double monthGuaranteeAdvancePayout) {
        this.monthGuaranteeAdvancePayout = monthGuaranteeAdvancePayout;
    }

    public double getMonthGuaranteeAdvancePayback() {
        return monthGuaranteeAdvancePayback;
    }

    public void setMonthGuaranteeAdvancePayback(double monthGuaranteeAdvancePayback) {
        this.monthGuaranteeAdvancePayback = monthGuaranteeAdvancePayback;
    }

    public double getMonthGuaranteeIncome() {
        return monthGuaranteeIncome;
    }

    public void setMonthGuaranteeIncome(double monthGuaranteeIncome) {
        this.monthGuaranteeIncome = monthGuaranteeIncome;
    }

    public double getMonthRecharge() {
        return monthRecharge;
    }

    public void setMonthRecharge(double monthRecharge) {
        this.monthRecharge = monthRecharge;
    }

    public double getMonthWithdraw() {
        return monthWithdraw;
    }

    public void setMonthWithdraw(double monthWithdraw) {
        this.monthWithdraw = monthWithdraw;
    }

    public double getMonthBorrow() {
        return monthBorrow;
    }

    public void setMonthBorrow(double monthBorrow) {
        this.monthBorrow = monthBorrow;
    }

    public double getMonthRepayment() {
        return monthRepayment;
    }

    public void setMonthRepayment(double monthRepayment) {
        this.monthRepayment = monthRepayment;
    }

    public List<MonthFundSummaryResponse.IncomeSummary> getIncomeSummaryList() {
        return incomeSummaryList;
    }

    public void setIncomeSummaryList(List<MonthFundSummaryResponse.IncomeSummary> incomeSummaryList) {
        this.incomeSummaryList = incomeSummaryList;
    }

    public static class IncomeSummary implements Serializable {
        private String month;
        private String income;

        public String getMonth() {
            return month;
        }

        public void setMonth(String month) {
            this.month = month;
        }

        public String getIncome() {
            return income;
        }

        public void setIncome(String income) {
            this.income = income;
        }
    }
}
