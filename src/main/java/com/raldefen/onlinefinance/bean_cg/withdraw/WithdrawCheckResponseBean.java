package com.raldefen.onlinefinance.bean_cg.withdraw;

import java.io.Serializable;

public class WithdrawCheckResponseBean implements Serializable {

    private boolean forbidWithdraw;
    private boolean hasTodayRepayment;
    private boolean hasOverdueRepayment;
    private String forbidWithdrawMsg;

    public boolean isForbidWithdraw() {
        return forbidWithdraw;
    }

    public void setForbidWithdraw(boolean forbidWithdraw) {
        this.forbidWithdraw = forbidWithdraw;
    }

    public boolean isHasTodayRepayment() {
        return hasTodayRepayment;
    }

    public void setHasTodayRepayment(boolean hasTodayRepayment) {
        this.hasTodayRepayment = hasTodayRepayment;
    }

    public boolean isHasOverdueRepayment() {
        return hasOverdueRepayment;
    }

    public void setHasOverdueRepayment(boolean hasOverdueRepayment) {
        this.hasOverdueRepayment = hasOverdueRepayment;
    }

    public String getForbidWithdrawMsg() {
        return forbidWithdrawMsg;
    }

    public void setForbidWithdrawMsg(String forbidWithdrawMsg) {
        this.forbidWithdrawMsg = forbidWithdrawMsg;
    }
}
