/*
 * Abstract adapter whose two repayment callbacks do nothing by default, so a subclass overrides
 * only the event it needs.
 */
package com.raldefen.onlinefinance.ui.dialog;

import com.raldefen.onlinefinance.bean_cg.loan.KaolaFullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;

public abstract class KaolaRepaymentAdapter {

    public void onImmediateRepayment(KaolaImmediateRepaymentBean kaolaBean) {
    }


    public void onFullAmountRepayment(KaolaFullAmountRepaymentBean kaolaBean) {

    }
}
