/*
 * Holds the details of a bid project. Small helpers turn integer codes into booleans, and clone
 * gives a typed copy of the object.
 */
package com.raldefen.onlinefinance.bean_cg.bid;

import com.raldefen.onlinefinance.bean.BaseBean;

public class BidDetailBean extends BaseBean implements Cloneable{

    public String nickName;
    public String userId;
    public String headImage;
    public int theBorrower;
    public int additionalInvestment;
    public String publishTime;
    public int expireTime;
    public String loanProvince;
    public String loanCity;
    public String loanUsage;
    public String loanArea;
    public int gender;
    public int overdueCount;
    public int finishCount;
    public int investmentRecord;
    public int investingCount;
    public String channelCode;
    public int projectType;
    public int belvoriaScore;
    public long projectId;
    public int status;
    public int subStatus;
    public int repaymentWay;
    public int deadline;
    public int deadlineUnit;
    public double contractAmount;
    public double successAmount;
    public double yearInterestRate;
    public int successCount;
    public int repetitionCount;
    public String riskWarning;
    public String commonProblem;
    public int currentPeriod;
    public double remainingAmount;

    public boolean popUpWindows;//笑脸蛋弹框标识
    public boolean isShowLoanVoucher;

    /**
     * True only when theBorrower is exactly 1.
     */
    public boolean isBorrower() {
        return theBorrower == 1;
    }

    public boolean isAdditionalInvestment() {
        return additionalInvestment == 1;
    }

    /**
     * True for status 2, 3 or 4; status 1 or 5, for example, gives false.
     */
    public boolean isReportShow() {
        return status == 2 || status == 3 || status == 4;
    }

    /**
     * Returns the superclass clone cast to this type, so callers get a BidDetailBean without a
     * cast. Implementing Cloneable is what lets Object.clone proceed instead of throwing. The
     * fields here are all primitives or Strings, so a field-by-field copy leaves no shared mutable
     * state.
     */
    @Override
    public BidDetailBean clone() throws CloneNotSupportedException {
        return ((BidDetailBean) super.clone());
    }
}
