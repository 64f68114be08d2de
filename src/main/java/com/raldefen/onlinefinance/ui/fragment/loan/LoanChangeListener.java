/*
 * Callback through which LoanInputBinder reports each change to the shared LoanProjectInfo.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

/**
 * 借款信息变更事件
 */
public interface LoanChangeListener {
    void onLoanInfoChanged(LoanProjectInfo info);
}
