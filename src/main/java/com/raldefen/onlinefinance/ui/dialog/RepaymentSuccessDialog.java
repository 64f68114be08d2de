/*
 * Dialog confirming a repayment. Its title gives the period and the amount repaid, and a second
 * line gives the amount still owed. Tapping its button passes the amount still owed to an optional
 * OnRechargeListener, then closes the dialog. The constructor looks up the views before filling
 * them, and a null bean leaves the layout's default texts in place.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.TextViewUtils;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

public class RepaymentSuccessDialog extends MyDialog implements View.OnClickListener {

    private Activity mContext;

    private TextView titleView, descView;

    private Button confirmButton;

    private RepaymentSuccessBean repaymentBean;

    /**
     * May be null; the click then only dismisses.
     */
    private OnRechargeListener rechargeListener;

    public interface OnRechargeListener {

        public void onRecharge(double modifyPayAmount);
    }

    public RepaymentSuccessDialog(Activity context, RepaymentSuccessBean repaymentBean, OnRechargeListener rechargeListener) {
        super(context, R.style.MyDialog, R.layout.dialog_repayment_success);
        this.mContext = context;
        this.repaymentBean = repaymentBean;
        this.rechargeListener = rechargeListener;
        setCanceledOnTouchOutside(true);
        // Must precede initData, which writes into the views found here.
        initView();
        initData();
    }

    private void initView() {
        titleView = (TextView) findViewById(R.id.d_title);
        descView = (TextView) findViewById(R.id.d_desc);
        confirmButton = (Button) findViewById(R.id.d_button);
        confirmButton.setOnClickListener(this);
    }

    private void initData() {
        if (repaymentBean != null) {
            // Builds a title such as "T【2/12】" followed by a line "还款 <amount>元", using the bean's
            // title, current period 2 and total period 12.
            String title = repaymentBean.title+ "【" + repaymentBean.currentPeriod + "/" + repaymentBean.totalPeriod + "】"
                    + "\n还款 " + FormatUtil.formatNumberSplit(repaymentBean.repaymentAmount) + "元";
            titleView.setText(title);
            // Highlights the same formatted amount string placed in the title, so the highlight
            // lands on the repaid amount.
            TextViewUtils.highLight(titleView, mContext.getResources().getColor(R.color.color_29CA88), 0, new String[]{FormatUtil.formatNumberSplit(repaymentBean.repaymentAmount) + "元"});

            String repayment = "您还需还款：" + FormatUtil.formatNumberSplit(repaymentBean.toRefundAmount) + "元";
            descView.setText(repayment);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.d_button:
                if (rechargeListener != null && repaymentBean != null) {
                    // Passes the remaining amount, toRefundAmount, not the amount just repaid.
                    rechargeListener.onRecharge(repaymentBean.toRefundAmount);
                }
                // Closes the dialog even when no listener or bean is present.
                dismiss();
                break;
        }
    }
}
