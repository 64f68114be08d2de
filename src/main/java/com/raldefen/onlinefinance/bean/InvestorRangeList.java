package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class InvestorRangeList implements Serializable {

    private double lowBorrower;
    private double upBorrower;
    private int investorCount;

    public double getLowBorrower() {
        return lowBorrower;
    }

    public void setLowBorrower(double lowBorrower) {
        this.lowBorrower = lowBorrower;
    }

    public double getUpBorrower() {
        return upBorrower;
    }

    public void setUpBorrower(double upBorrower) {
        this.upBorrower = upBorrower;
    }

    public int getInvestorCount() {
        return investorCount;
    }

    public void setInvestorCount(int investorCount) {
        this.investorCount = investorCount;
    }
}
