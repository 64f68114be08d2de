/*
 * Plain public-field record for one loan project. It repeats every field of MyLoanEndedBean and
 * adds refund date, days, period counters, total and invested amounts, refund flags, bank card and
 * source, with no methods.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

public class MyLoanGoingBean {

    public long projectId;
    public int subStatus;
    public int status;
    public String projectTitle;
    public int borrowType;
    public double borrowRate;
    public long refundDate;
    public int days;
    public int deadline;
    public int deadlineUnit;
    public double totalAmount;
    public int totalPeriod;
    public int currentPeriod;
    public int canRefund;
    public int refundStatus;
    public double investedAmount;
    public String bankCard;
    public long publishTime;
    public double contractAmount;
    public String viewUrl;
    public String msg;
    public String channelCode;
    public int fromSource;
    public String h5Url;
}
