/*
 * Shows a summary of a full early repayment on a loan and reports the user's confirmation to a
 * KaolaRepaymentAdapter callback. The two-argument constructor wires the views through initView,
 * and setRepaymentBean then fills them from the bean. Confirm does nothing until both the listener
 * and the bean are set. Amounts are formatted with FormatUtil and end in 元, and sections of the
 * shared prepayment layout that do not apply here are hidden.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaFullAmountRepaymentBean;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.dialog.MyDialog;
import com.raldefen.onlinefinance.view.StyleTextView;

public class PrepaymentDialogForKaola extends MyDialog implements View.OnClickListener{
    private TextView prepaymentMoneyView;
    private TextView interestView;
    private TextView platFeeView;
    private StyleTextView guaranteeFeeView;
    private TextView confirmView;
    private TextView overdueView;
    private LinearLayout preRepaymentTips;
    private KaolaFullAmountRepaymentBean repaymentBean;
    private KaolaRepaymentAdapter listener;
    private View needAmountLayout;
    private TextView needAmountText;
    private StyleTextView saveAccountView;
    private StyleTextView accountView;
    private StyleTextView repaymentAccountView;

    /**
     * Passes the dialog style and layout to MyDialog; this constructor alone neither looks up
     * views nor sets a listener.
     */
    public PrepaymentDialogForKaola(Context context) {
        super(context, R.style.MyDialog, R.layout.dialog_prepayment_dialog);
    }

    public PrepaymentDialogForKaola(Activity activity,KaolaRepaymentAdapter listener) {
        this(activity);
        this.listener = listener;
        // Touching outside the dialog closes it.
        setCanceledOnTouchOutside(true);
        initView();
    }

    private void initView() {
        prepaymentMoneyView = (TextView) findViewById(R.id.prepaymentMoney);
        interestView = (TextView) findViewById(R.id.prepaymentInterest);
        platFeeView = (TextView) findViewById(R.id.tv_plat_fee);
        needAmountLayout = findViewById(R.id.view_need_amount);
        needAmountText = (TextView) findViewById(R.id.tv_need_amount);
        preRepaymentTips = (LinearLayout) findViewById(R.id.preRepaymentTips);
        confirmView = (TextView) findViewById(R.id.tvConfirm);
        confirmView.setOnClickListener(this);
        overdueView = (TextView) findViewById(R.id.tvOverdue);
        repaymentAccountView = (StyleTextView) findViewById(R.id.stv_repayment_account);
        saveAccountView = (StyleTextView) findViewById(R.id.stv_save_account);
        accountView = (StyleTextView) findViewById(R.id.stv_account);
        guaranteeFeeView= (StyleTextView) findViewById(R.id.stv_guarantee_fee);
        // The guarantee fee starts hidden, and only initData shows it, when that fee is positive.
        guaranteeFeeView.setVisibility(View.GONE);
    }

    /**
     * Each call replaces the bean and refills the views, so it can be called again to show new
     * figures.
     */
    public void setRepaymentBean(KaolaFullAmountRepaymentBean repaymentBean) {
        this.repaymentBean = repaymentBean;
        initData();
    }

    private void initData() {
        // A null bean leaves every view as it was.
        if (repaymentBean != null) {
            repaymentAccountView.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getRepaymentTotalAmount()) + "元");
            prepaymentMoneyView.setText("剩余本金：" + FormatUtil.formatMoneySplit(repaymentBean.getRepaymentCapitalTotal()) + "元");
            interestView.setText("当期利息：" + FormatUtil.formatMoneySplit(repaymentBean.getCurrentPeriodInterest()) + "元");
            // Both branches show the management fee line, but any value not above zero is written
            // as a literal 0.00 rather than formatted. For example, a fee of 0 shows
            // 剩余平台管理费：0.00元.
            if (repaymentBean.getRepaymentManagementFeeTotal()>0) {
                platFeeView.setVisibility(View.VISIBLE);
                platFeeView.setText("剩余平台管理费：" + FormatUtil.formatMoneySplit(repaymentBean.getRepaymentManagementFeeTotal()) + "元");
            } else {
                platFeeView.setVisibility(View.VISIBLE);
                platFeeView.setText("剩余平台管理费：" +"0.00" + "元");
            }
            // Unlike the management fee, a guarantee fee of zero or less hides its line entirely.
            if (repaymentBean.getRepaymentGuaranteeFeeTotal()>0) {
                guaranteeFeeView.setVisibility(View.VISIBLE);
                guaranteeFeeView.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getRepaymentGuaranteeFeeTotal()) + "元");
            } else {
                guaranteeFeeView.setVisibility(View.GONE);
            }
            saveAccountView.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getEconomizeAmount()) + "元");
            confirmView.setText("确定提前还款");
            // Hides the parts of the shared layout this summary does not use: the account line,
            // the tips, the required amount and the overdue notice.
            accountView.setVisibility(View.GONE);
            preRepaymentTips.setVisibility(View.GONE);
            needAmountLayout.setVisibility(View.GONE);
            overdueView.setVisibility(View.GONE);
            preRepaymentTips.setVisibility(View.GONE);
            needAmountText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        // Clicks are ignored until both the listener and a bean are present. On confirm, the
        // listener receives the same bean that is displayed, and the dialog then closes if it is
        // still showing.
        if (listener != null && repaymentBean != null) {
            switch (view.getId()) {
                case R.id.tvConfirm:
                    listener.onFullAmountRepayment(repaymentBean);
                    if (this.isShowing()) {
                        this.dismiss();
                    }
                    break;

            }
        }
    }
}
