/*
 * Shows the overdue repayment prompt. Each bind writes the total due and the overdue line, and
 * reveals a recharge block with balance, shortfall and allot link when the bean needs a recharge.
 * Each bind also decides whether to offer a partial repayment of the borrower balance. Both
 * buttons report to RepaymentCallback.onRepayment with 2 as the third argument, then dismiss.
 * Allot availability comes from ImmediateRepaymentDialog.canAllot, so both dialogs apply the same
 * balance rule.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.Activity;
import android.text.Html;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.ImmediateRepaymentBean;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

/**
 * 逾期还款对话框
 */
public class OverdueRepaymentDialog extends MyDialog {
    /**
     * Null-checked at each use, so without a callback the buttons only close the dialog.
     */
    private RepaymentCallback listener;
    private TextView repayAmountView;
    private TextView overdueInfoView;
    private Button actionButton;
    private Button partialRepayButton;

    /**
     * Null until a recharge bind inflates the stub. Later binds toggle its visibility.
     */
    private View rechargeLayout;
    private TextView availableBalanceView;
    private TextView allotView;

    private Activity mContext;
    private static final String topUpTip = "1.充值成功后，您需再次返回进行 \"立即还款\" 操作才能视为还款成功；\n" +
            "2.因银行处理原因充值实际到账时间会稍有延迟，如您已经充值成功，请耐心等待几分钟再操作。";
    public OverdueRepaymentDialog(Activity context, RepaymentCallback listener) {
        super(context, R.style.MyDialog, R.layout.repayment_dialog_overdue);
        mContext = context;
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
            // The button's visibility is set on every bind by setPartialRepay.
            partialRepayButton = (Button) v.findViewById(R.id.btn_action2);
            
            int width = (int) (Tools.getScreenPixelsWidth(getContext()) * 0.9);
            setAttribute(width, 0);
        }
    }

    /**
     * A null bean changes nothing. Otherwise the texts, the recharge block, the partial button and
     * the main click handler are all reset from this bean.
     */
    public void bind(final ImmediateRepaymentBean bean) {
        if (bean != null) {
            setAmountText(bean);
            setOverdueText(bean);

            if (bean.isNeedRecharge()) {
                actionButton.setText("充值全额还款");
                inflateRechargeViews(bean);
                if (rechargeLayout != null) {
                    rechargeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                actionButton.setText("马上还款");
                if (rechargeLayout != null) {
                    rechargeLayout.setVisibility(View.GONE);
                }
            }

            // Re-evaluated on every bind, so the partial button follows the current balances.
            setPartialRepay(bean);

            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Sends the recharge flag and need amount, with 2 as the third argument,
                        // where the regular dialog passes 0.
                        listener.onRepayment(bean.isNeedRecharge(), bean.getNeedAmount(), 2);
                    }
                    dismiss();
                }
            });
        }
    }

    private void inflateRechargeViews(final ImmediateRepaymentBean bean) {
        View v = getView();
        // A ViewStub removes itself once inflated, so the stub is inflated at most once per
        // dialog. The block still runs on every bind, so the texts and allot click take the
        // current bean's values.
        ViewStub viewStub = (ViewStub) v.findViewById(R.id.view_stub);
        // Without a stub or an earlier inflation there is no recharge block to fill, so the setup
        // is skipped.
        if (viewStub != null || rechargeLayout != null) {
            if (viewStub != null) {
                viewStub.inflate();
            }

            // Looked up after inflate, because these views exist only once the stub is replaced.
            rechargeLayout = v.findViewById(R.id.dialog_layout_main);
            availableBalanceView = (TextView) v.findViewById(R.id.tv_avi_money);
            allotView = (TextView) v.findViewById(R.id.bn_allot);
            v.findViewById(R.id.view_need_amount).setVisibility(View.VISIBLE);
            TextView needAmountText = (TextView) v.findViewById(R.id.tv_need_amount);
            setBalanceText(bean);

            TextView topUpTipView = (TextView) v.findViewById(R.id.tv_top_up_tip);
            topUpTipView.setText(topUpTip);

            // Uses the regular dialog's rule, so allot needs a short borrower balance, a positive
            // investor balance and a combined total that covers the amount.
            boolean canAllot = ImmediateRepaymentDialog.canAllot(bean);
            if (canAllot) {
                allotView.setVisibility(View.VISIBLE);
                needAmountText.setText(mContext.getString(R.string.format_allot_need_amount,
                        Tools.formatNumberSplit(bean.getNeedAmount())));
            } else {
                allotView.setVisibility(View.GONE);
                needAmountText.setText(mContext.getString(R.string.format_need_amount,
                        Tools.formatNumberSplit(bean.getNeedAmount())));
            }
            allotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = mContext.getString(R.string.format_allot, Tools.
                            formatNumberSplit(bean.getNeedAmount()));
                    // Confirming sends only the need amount to onAllot.
                    DialogUtil.showAllotDialog(mContext, content, "划拨",
                            new DialogUtil.OnConfirmListener() {
                                @Override
                                public void confirm(String password) {
                                    if (listener != null) {
                                        listener.onAllot(bean.getNeedAmount());
                                    }
                                }
                            });
                }
            });
        }
    }

    /**
     * The bean must be non-null. The button shows only when the loan is overdue and the borrower
     * balance is positive but below the amount. For example, overdue 3 days, balance 400 and
     * amount 1000 show it, and a click sends onRepayment(false, 400, 2). A balance of 1000 or of 0
     * hides it.
     */
    public void setPartialRepay(final ImmediateRepaymentBean bean) {
        boolean isShow = bean.getOverdueDays() > 0 && bean.getBalanceAmountBorrower() > 0
                && bean.getBalanceAmountBorrower() < bean.getAmount();
        if (isShow) {
            partialRepayButton.setVisibility(View.VISIBLE);
            partialRepayButton.setText("我要部分还款");
            partialRepayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Asks to repay just the current borrower balance, with no recharge.
                        listener.onRepayment(false, bean.getBalanceAmountBorrower(), 2);
                    }
                    dismiss();
                }
            });
        } else {
            partialRepayButton.setVisibility(View.GONE);
        }
    }

    /**
     * 设置应还总额
     *
     * @param bean
     */
    private void setAmountText(ImmediateRepaymentBean bean) {
        String amount = "应还总额：<font color='#FF6C4A'>" + bean.getAmount() +
                "</font><font color='#404040'>元</font>";
        repayAmountView.setText(Html.fromHtml(amount));
    }

    /**
     * 设置逾期情况
     *
     * @param bean
     */
    private void setOverdueText(ImmediateRepaymentBean bean) {
        String overdue = "逾期信息：<font color='#404040'>" + bean.getCurrentPeriod() + "/" +
                bean.getTotalPeriod() + "期，逾期" + bean.getOverdueDays() + "天</font>";
        overdueInfoView.setText(Html.fromHtml(overdue));
    }

    private void setBalanceText(ImmediateRepaymentBean bean) {
        String balanceText = "借款账户可用余额：<font color='#404040'>" +
                bean.getBalanceAmountBorrower() + "元</font>";
        availableBalanceView.setText(Html.fromHtml(balanceText));
    }

    /**
     * 显示对话框
     *
     * @param bean 数据实体
     */
    public void display(ImmediateRepaymentBean bean) {
        // bind runs first, so the dialog never shows stale values for a non-null bean.
        bind(bean);
        show();
    }

}
