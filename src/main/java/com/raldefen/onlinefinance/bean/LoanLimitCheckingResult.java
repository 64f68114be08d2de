package com.raldefen.onlinefinance.bean;

import java.io.Serializable;

public class LoanLimitCheckingResult implements Serializable {

    private String title;
    private int status;
    private String alertTitle;
    private String alertDesc;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getAlertTitle() {
        return alertTitle;
    }

    public void setAlertTitle(String alertTitle) {
        this.alertTitle = alertTitle;
    }

    public String getAlertDesc() {
        return alertDesc;
    }

    public void setAlertDesc(String alertDesc) {
        this.alertDesc = alertDesc;
    }

    /**
     * 借款限制原因，Value 为接口返回的 checkStatus
     */
    public enum LimitReason {
        NO_LIMIT(0),
        SYS_ERROR(-1),
        PUSHING(1),
        CHARCOAL_360(2),
        OVERDUE_EXIST(3),
        BORROWING_IN_INVESTIGATION(4),
        BORROWING_IN_CHECKING(5),
        SEND_BACK(6),
        HAS_CONFIRM_LOAN(7),
        FORBID_LOAN_AREA(8),
        NOT_SUPPORT_FAST_LOAN_CITY(9),
        NOT_SUPPORT_CREDIT_LOAN_CITY(10),
        BORROWING_LIMITED(11),
        LOAN_IDENTITY_NOT_PASS(12),
        CHARCOAL_BLACK(13),
        OTHER(99);

        public final int Value;

        LimitReason(int value) {
            this.Value = value;
        }

        /** 未知的值归为 OTHER */
        public static LimitReason getByValue(int value) {
            for (LimitReason reason : values()) {
                if (reason.Value == value) {
                    return reason;
                }
            }
            return OTHER;
        }
    }
}
