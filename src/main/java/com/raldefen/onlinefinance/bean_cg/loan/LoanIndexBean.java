/*
 * Holds the data for a loan home page as public fields: account-level totals plus a list of this
 * month's refund-plan entries, each an instance of the inner class. There are no methods, so
 * callers read and write the fields directly.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import java.util.List;

public class LoanIndexBean {
    /**
     * This is a non-static inner class, so creating one from outside needs an enclosing
     * LoanIndexBean instance.
     */
    public class CurrMonthRefundPlansBean {
        public long projectId;
        public int status;
        public int days;
        public long refundDate;
        public int currentPeriod;
        public int totalPeriod;
        public String webUrl;
        public int buyBackFlag;
        public double amount;
        public int subStatus;
        public int canRefund;
        public int showEarlyClearance;
        public String channelCode;
    }

    public String hadCredit;
    public double toRepayCurrentMonth;
    public double toRepayAmountTotal;
    public double fastLoanRemainAmount;
    public String headImage;
    public String bankAccountLast;
    public List<CurrMonthRefundPlansBean> currMonthRefundPlans;
}
