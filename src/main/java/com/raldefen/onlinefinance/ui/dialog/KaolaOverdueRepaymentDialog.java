/*
 * Shows the overdue repayment prompt for a KaolaImmediateRepaymentBean. Each bind writes the total
 * due and a period and overdue-days line, then sets the single action button to pass the whole
 * bean to KaolaRepaymentAdapter.onImmediateRepayment and close the dialog. The layout's second
 * button is hidden in init and is never shown by this class.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

/**
 * 逾期还款对话框
 */
public class KaolaOverdueRepaymentDialog extends MyDialog {
    /**
     * Null-checked on click, so without an adapter the button only dismisses the dialog.
     */
    private KaolaRepaymentAdapter listener;
    private TextView repayAmountView;
    private TextView overdueInfoView;
    private Button actionButton;
    private Button partialRepayButton;


    private static final String topUpTip = "1.充值成功后，您需再次返回进行 \"立即还款\" 操作才能视为还款成功；\n" +
            "2.因银行处理原因充值实际到账时间会稍有延迟，如您已经充值成功，请耐心等待几分钟再操作。";
    public KaolaOverdueRepaymentDialog(Activity activity, KaolaRepaymentAdapter listener) {
        super(activity, R.style.MyDialog, R.layout.repayment_dialog_overdue);
        this.listener = listener;
        setCanceledOnTouchOutside(true);
        init();
    }

    private void init() {
        View v = getView();
        if (v != null) {
            repayAmountView = (TextView) v.findViewById(R.id.tv_repay_amount);
            overdueInfoView = (TextView) v.findViewById(R.id.tv_repay_period);
            actionButton = (Button) v.findViewById(R.id.btn_action);
            partialRepayButton = (Button) v.findViewById(R.id.btn_action2);
            partialRepayButton.setVisibility(View.GONE);
            // The width is 90% of the screen width; for example 720 px gives 648.
            int width = (int) (Tools.getScreenPixelsWidth(getContext()) * 0.9);
            setAttribute(width, 0);
        }
    }

    /**
     * A null bean leaves the previous text and handler in place. Otherwise the new click handler
     * captures this bean and replaces the earlier one.
     */
    public void bind(final KaolaImmediateRepaymentBean bean) {
        if (bean != null) {
            setAmountText(bean);
            setOverdueText(bean);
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
        String amount = "应还总额：<font color='#FF6C4A'>" + bean.getAmount() +
                "</font><font color='#404040'>元</font>";
        repayAmountView.setText(Html.fromHtml(amount));
    }

    /**
     * 设置逾期情况
     *
     * @param bean
     */
    private void setOverdueText(KaolaImmediateRepaymentBean bean) {
        // Builds text such as 2/6期，逾期5天 from the current period, total period and overdue day
        // count.
        String overdue = "逾期信息：<font color='#404040'>" + bean.getCurrentPeriod() + "/" +
                bean.getTotalPeriod() + "期，逾期" + bean.getOverdueDays() + "天</font>";
        overdueInfoView.setText(Html.fromHtml(overdue));
    }


    /**
     * 显示对话框
     *
     * @param bean 数据实体
     */
    public void display(KaolaImmediateRepaymentBean bean) {
        // Runs bind before show, so the dialog appears with this bean's values unless the bean is
        // null.
        bind(bean);
        show();
    }

}
