/*
 * Plain public-field record of a repayment result: title, amounts and period counters, with no
 * methods.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

import com.raldefen.onlinefinance.bean.BaseBean;

public class RepaymentSuccessBean extends BaseBean{

    public String title;
    public double toRefundAmount;
    public int currentPeriod;
    public int totalPeriod;
    public double repaymentAmount;
}
