/*
 * Listener with two callbacks: one reports a repayment's amounts, the other a balance.
 */
package com.raldefen.onlinefinance.ui.dialog;

public interface RepaymentCallback {

    public void onRepayment(boolean isBack, double realAmount, int interestBearing);

    public void onAllot(double balance);

}
