package com.raldefen.onlinefinance.bean;

import java.io.Serializable;
import java.util.List;

public class MyGuaranteSuccessBean implements Serializable {

    private List<MyGuaranteSuccessBean.MyGuaranteOverdueRepaymentBean> advanceResult;
    private double totalAdvanceAmount;
    private int needAmount;

    public List<MyGuaranteSuccessBean.MyGuaranteOverdueRepaymentBean> getAdvanceResult() {
        return advanceResult;
    }

    public void setAdvanceResult(List<MyGuaranteSuccessBean.MyGuaranteOverdueRepaymentBean> advanceResult) {
        this.advanceResult = advanceResult;
    }

    public double getTotalAdvanceAmount() {
        return totalAdvanceAmount;
    }

    public void setTotalAdvanceAmount(double totalAdvanceAmount) {
        this.totalAdvanceAmount = totalAdvanceAmount;
    }

    public int getNeedAmount() {
        return needAmount;
    }

    public void setNeedAmount(int needAmount) {
        this.needAmount = needAmount;
    }

    public static class MyGuaranteOverdueRepaymentBean implements Serializable {
        private String description;
        private double amount;

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public double getAmount() {
            return amount;
        }

        public void setAmount(double amount) {
            this.amount = amount;
        }
    }
}
