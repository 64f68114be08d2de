/*
 * Presents a full prepayment summary in a dialog and reports the user's choice through
 * RepaymentCallback. The two-argument constructor stores the activity and the callback and looks
 * up the views. setRepaymentBean must then be called to fill them through initData. initData
 * writes the amounts, shows or hides the fee and overdue lines, switches the confirm button
 * between repaying and recharging, and decides whether an allot button appears. The confirm button
 * reports through onRepayment, and the allot button first asks for confirmation through DialogUtil
 * and then calls onAllot.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.FullAmountRepaymentBean;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.dialog.MyDialog;
import com.raldefen.onlinefinance.view.StyleTextView;

public class PrepaymentDialog extends MyDialog implements View.OnClickListener {
    private RepaymentCallback callback;
    private TextView prepaymentMoneyView;
    private TextView prepaymentInterestView;
    private TextView needAmountView;
    private LinearLayout preRepaymentTipsLayout;
    private TextView confirmButton;
    private TextView platFeeView;
    private TextView overdueView;
    private TextView allotButton;
    /**
     * Used for string formatting in initData and as the owner passed to
     * DialogUtil.showAllotDialog.
     */
    private Activity mContext;
    private StyleTextView repaymentAccountText;
    private StyleTextView saveAccountText;
    private StyleTextView accountText;
    private StyleTextView guaranteeFeeText;
    private View needAmountLayout;
    private FullAmountRepaymentBean repaymentBean;

    public PrepaymentDialog(Context context) {
        // Only passes the dialog style and the layout to MyDialog, and the two-argument
        // constructor below builds on it.
        super(context, R.style.MyDialog, R.layout.dialog_prepayment_dialog);
    }

    public PrepaymentDialog(Activity context, RepaymentCallback callback) {
        this(context);
        this.mContext = context;
        this.callback = callback;
        setCanceledOnTouchOutside(true);
        // Views are looked up once here, and initData writes to these same references on every
        // setRepaymentBean call.
        initView();
    }

    private void initView() {
        prepaymentMoneyView = (TextView) findViewById(R.id.prepaymentMoney);
        prepaymentInterestView = (TextView) findViewById(R.id.prepaymentInterest);
        platFeeView = (TextView) findViewById(R.id.tv_plat_fee);
        needAmountLayout = findViewById(R.id.view_need_amount);
        needAmountView = (TextView) findViewById(R.id.tv_need_amount);
        preRepaymentTipsLayout = (LinearLayout) findViewById(R.id.preRepaymentTips);
        confirmButton = (TextView) findViewById(R.id.tvConfirm);
        confirmButton.setOnClickListener(this);
        overdueView = (TextView) findViewById(R.id.tvOverdue);
        allotButton = (TextView) findViewById(R.id.bn_allot);
        repaymentAccountText = (StyleTextView) findViewById(R.id.stv_repayment_account);
        saveAccountText = (StyleTextView) findViewById(R.id.stv_save_account);
        accountText = (StyleTextView) findViewById(R.id.stv_account);
        guaranteeFeeText = (StyleTextView) findViewById(R.id.stv_guarantee_fee);
        // Hidden from the start, and initData shows it only for a positive guarantee fee total.
        guaranteeFeeText.setVisibility(View.GONE);
    }

    public void setRepaymentBean(FullAmountRepaymentBean repaymentBean) {
        this.repaymentBean = repaymentBean;
        initData();
    }

    private void initData() {
        // With no bean the views keep their layout defaults and the allot listener is not
        // attached.
        if (repaymentBean == null) return;
        repaymentAccountText.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getRepaymentTotalAmount()) + "元");
        prepaymentMoneyView.setText("剩余本金：" + FormatUtil.formatMoneySplit(repaymentBean.getRepaymentCapitalTotal()) + "元");
        // A non-empty overdue message switches the interest label from current-period interest to
        // plain interest. The amount shown is getCurrentPeriodInterest in both cases.
        if (!TextUtils.isEmpty(repaymentBean.getOverDueInfo())) {
            prepaymentInterestView.setText("利息：" + FormatUtil.formatMoneySplit(repaymentBean.getCurrentPeriodInterest()) + "元");
        } else {
            prepaymentInterestView.setText("当期利息：" + FormatUtil.formatMoneySplit(repaymentBean.getCurrentPeriodInterest()) + "元");
        }
        // Fee lines appear only for totals above zero. Zero or negative totals hide them with
        // GONE, and the guarantee line below follows the same rule.
        if (repaymentBean.getRepaymentManagementFeeTotal() > 0) {
            platFeeView.setVisibility(View.VISIBLE);
            platFeeView.setText("剩余平台管理费：" + FormatUtil.formatMoneySplit(repaymentBean.getRepaymentManagementFeeTotal()) + "元");
        } else {
            platFeeView.setVisibility(View.GONE);
        }
        if (repaymentBean.getRepaymentGuaranteeFeeTotal() > 0) {
            guaranteeFeeText.setVisibility(View.VISIBLE);
            guaranteeFeeText.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getRepaymentGuaranteeFeeTotal()) + "元");
        } else {
            guaranteeFeeText.setVisibility(View.GONE);
        }
        saveAccountText.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getEconomizeAmount()) + "元");
        accountText.setSimple2Text(FormatUtil.formatMoneySplit(repaymentBean.getBalanceAmountBorrower()) + "元");

        // The recharge flag sets the confirm label and decides whether the tips row and the
        // needed-amount row show.
        if (!repaymentBean.isNeedRecharge()) {
            confirmButton.setText("确定提前还款");
            preRepaymentTipsLayout.setVisibility(View.GONE);
            needAmountLayout.setVisibility(View.GONE);
        } else {
            confirmButton.setText("马上充值还款");
            needAmountLayout.setVisibility(View.VISIBLE);
            preRepaymentTipsLayout.setVisibility(View.VISIBLE);
        }
        //展示划拨
        if (ImmediateRepaymentDialog.hasEnoughBalance(repaymentBean.getBalanceAmountBorrower(),repaymentBean.getBalanceAmountInvestor(),repaymentBean.getRepaymentTotalAmount())){
            // This block runs after the recharge check and can override it. When
            // ImmediateRepaymentDialog.hasEnoughBalance accepts the borrower balance, the investor
            // balance and the total amount, the needed-amount row is forced visible even if no
            // recharge is needed. The allot button then appears, and the row uses the allot
            // wording.
            needAmountLayout.setVisibility(View.VISIBLE);
            allotButton.setVisibility(View.VISIBLE);
            needAmountView.setText(mContext.getString(R.string.format_allot_need_amount,
                    Tools.formatNumberSplit(repaymentBean.getNeedAmount())));
        }else {
            // In this branch the needed-amount row keeps the visibility the recharge check gave
            // it; only the text format differs.
            allotButton.setVisibility(View.GONE);
            needAmountView.setText(mContext.getString(R.string.format_need_amount,
                    Tools.formatNumberSplit(repaymentBean.getNeedAmount())));
        }
        // checkOverdue relies on repaymentBean being non-null, which holds because initData
        // returned early otherwise.
        checkOverdue();
        // Each initData call replaces the previous listener. The click reads repaymentBean only
        // when it happens, so the amount offered comes from the latest bean.
        allotButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(repaymentBean != null && callback != null){
                    String content = mContext.getString(R.string.format_allot,
                            Tools.formatNumberSplit(repaymentBean.getNeedAmount()));
                    // Once the user confirms, onAllot receives the bean's need amount, and the
                    // confirm() content argument plays no part.
                    DialogUtil.showAllotDialog(mContext, content, "划拨", new DialogUtil.OnConfirmListener() {
                        @Override
                        public void confirm(String content) {
                            if (callback != null){
                                callback.onAllot(repaymentBean.getNeedAmount());
                            }
                        }
                    });
                }
            }
        });
    }

    private void checkOverdue() {
        if (!TextUtils.isEmpty(repaymentBean.getOverDueInfo())) {
            overdueView.setVisibility(View.VISIBLE);
            overdueView.setText(repaymentBean.getOverDueInfo());
        } else {
            overdueView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Without a callback or a bean, clicks do nothing and the dialog stays open.
        if (callback == null || repaymentBean == null) return;
        switch (v.getId()) {
            case R.id.tvConfirm:
                // Reports whether a recharge is needed and the needed amount, with a fixed third
                // argument of 1. The dialog is then dismissed only if it is still showing.
                callback.onRepayment(repaymentBean.isNeedRecharge(), repaymentBean.getNeedAmount(), 1);
                if (isShowing()) dismiss();
                break;
            default:
                break;
        }
    }

}
