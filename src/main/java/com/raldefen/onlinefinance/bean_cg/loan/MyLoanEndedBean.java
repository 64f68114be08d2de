/*
 * Plain public-field record for one loan project: ids, status codes, rate, term, publish time,
 * contract amount and link strings, with no methods.
 */
package com.raldefen.onlinefinance.bean_cg.loan;

public class MyLoanEndedBean {

    public long projectId;
    public int subStatus;
    public int status;
    public String projectTitle;
    public int borrowType;
    public double borrowRate;
    public int deadline;
    public int deadlineUnit;
    public long publishTime;
    public double contractAmount;
    public String viewUrl;
    public String msg;
    public String channelCode;
    public String h5Url;
}
