package com.raldefen.onlinefinance.loan.fastloan.bean;

import java.io.Serializable;

public class ParamRate implements Serializable {

    private double platformServiceFeeRate;
    private double commissionGuaranteRate;
    private double loanRate;
    private int repaymentType;
    private double platformManageFeeRate;
    private double arbitrationServiceFeeRate;

    public double getPlatformServiceFeeRate() {
        return platformServiceFeeRate;
    }

    public void setPlatformServiceFeeRate(double platformServiceFeeRate) {
        this.platformServiceFeeRate = platformServiceFeeRate;
    }

    public double getCommissionGuaranteRate() {
        return commissionGuaranteRate;
    }

    public void setCommissionGuaranteRate(double commissionGuaranteRate) {
        this.commissionGuaranteRate = commissionGuaranteRate;
    }

    public double getLoanRate() {
        return loanRate;
    }

    public void setLoanRate(double loanRate) {
        this.loanRate = loanRate;
    }

    public int getRepaymentType() {
        return repaymentType;
    }

    public void setRepaymentType(int repaymentType) {
        this.repaymentType = repaymentType;
    }

    public double getPlatformManageFeeRate() {
        return platformManageFeeRate;
    }

    public void setPlatformManageFeeRate(double platformManageFeeRate) {
        this.platformManageFeeRate = platformManageFeeRate;
    }

    public double getArbitrationServiceFeeRate() {
        return arbitrationServiceFeeRate;
    }

    public void setArbitrationServiceFeeRate(double arbitrationServiceFeeRate) {
        this.arbitrationServiceFeeRate = arbitrationServiceFeeRate;
    }
}
