package com.raldefen.onlinefinance.bean_cg.loan;

import java.io.Serializable;
import java.util.List;

public class LoanRepayPlanMonthBean implements Serializable {

    public String year;
    public List<MonthRefundAmountsBean> monthRefundAmounts;

    public static class MonthRefundAmountsBean implements Serializable {
        public String month;
        public double totalAmount;
    }
}
