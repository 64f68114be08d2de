/*
 * Shows the regular repayment prompt for a KaolaImmediateRepaymentBean, with no recharge or allot
 * branch. Each bind writes the period's total due, the current and total period, and the due date.
 * It also sets the single button to hand the whole bean to
 * KaolaRepaymentAdapter.onImmediateRepayment before closing. display runs bind then show, so each
 * showing carries the latest bean.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

/**
 * 正常还款对话框
 */
public class KaolaRepaymentDialog extends MyDialog {
    /**
     * May be null, in which case the click only closes the dialog.
     */
    private KaolaRepaymentAdapter listener;
    private TextView repayAmountView;
    private TextView repayPeriodView;
    private TextView repayDateView;
    private Button actionButton;

    public KaolaRepaymentDialog(Activity activity, KaolaRepaymentAdapter listener) {
        super(activity, R.style.MyDialog, R.layout.repayment_dialog_normal);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        View v = getView();
        if (v != null) {
            repayAmountView = (TextView) v.findViewById(R.id.tv_repay_amount);
            repayPeriodView = (TextView) v.findViewById(R.id.tv_repay_period);
            repayDateView = (TextView) v.findViewById(R.id.tv_repay_date);
            actionButton = (Button) v.findViewById(R.id.btn_action);
            // The width is 90% of the screen width, cut to an int; for example 1080 px gives 972.
            int width = (int) (Tools.getScreenPixelsWidth(getContext()) * 0.9);
            setAttribute(width, 0);
        }
    }

    /**
     * A null bean leaves the earlier text and handler untouched. Otherwise the handler is replaced
     * with one that captures this bean.
     */
    public void bind(final KaolaImmediateRepaymentBean bean) {
        if (bean != null) {
            setAmountText(bean);
            setPeriodText(bean);
            setDateText(bean);

            actionButton.setText("马上还款");
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onImmediateRepayment(bean);
                    }
                    dismiss();
                }
            });
        }
    }

    /**
     * 设置应还总额
     *
     */
    private void setAmountText(KaolaImmediateRepaymentBean bean) {
        String amount = "本期应还总额：<font color='#FF6C4A'>" + bean.getAmount() +
                "</font><font color='#404040'>元</font>";
        repayAmountView.setText(Html.fromHtml(amount));
    }

    /**
     * 设置应还期数
     *
     */
    private void setPeriodText(KaolaImmediateRepaymentBean bean) {
        // For example, period 3 of 12 renders as 3/12期.
        String period = "还款期数：<font color='#404040'>" + bean.getCurrentPeriod() + "/" +
                bean.getTotalPeriod() + "期</font>";
        repayPeriodView.setText(Html.fromHtml(period));
    }

    /**
     * 设置到期还款日
     *
     */
    private void setDateText(KaolaImmediateRepaymentBean bean) {
        // DateUtil.formatStr renders the refund date with the yyyy-MM-dd pattern before the colour
        // tag wraps it.
        String date = "到期还款日：<font color='#404040'>" +
                DateUtil.formatStr(bean.getRefundDate(), "yyyy-MM-dd") + "</font>";
        repayDateView.setText(Html.fromHtml(date));
    }

    /**
     * 显示对话框
     */
    public void display(KaolaImmediateRepaymentBean bean) {
        bind(bean);
        show();
    }

}
