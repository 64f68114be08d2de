/*
 * Shows the regular repayment prompt. Each bind writes the amount, period and due-date text from
 * an ImmediateRepaymentBean. When the bean needs a recharge, bind also reveals a recharge block
 * from a view stub with the borrower balance, the shortfall and an optional allot link. The action
 * button reports the recharge flag and need amount to RepaymentCallback and closes the dialog. The
 * static canAllot and hasEnoughBalance hold the balance rule, which OverdueRepaymentDialog reuses.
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
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

import java.math.BigDecimal;

/**
 * 正常还款对话框
 */
public class ImmediateRepaymentDialog extends MyDialog {
    /**
     * Every use is null-checked, so without a callback the action button only closes the dialog
     * and allot confirmation does nothing.
     */
    private RepaymentCallback listener;
    private TextView repayAmountView;
    private TextView repayPeriodView;
    private TextView repayDateView;
    private Button actionButton;

    /**
     * Stays null until a recharge bind inflates the stub. Later binds use it to show or hide the
     * block.
     */
    private View rechargeLayout;
    private TextView availableBalanceView;
    private TextView allotView;

    /**
     * Kept as an Activity to read format strings and to host the allot confirmation dialog.
     */
    private Activity mContext;
    private static final String topUpTip = "1.充值成功后，您需再次返回进行 \"立即还款\" 操作才能视为还款成功；\n" +
            "2.因银行处理原因充值实际到账时间会稍有延迟，如您已经充值成功，请耐心等待几分钟再操作。";

    /**
     * Views are looked up once here, and bind can run again with a new bean before each show. The
     * recharge block is looked up after its stub is inflated (see inflateRechargeViews).
     */
    public ImmediateRepaymentDialog(Activity context, RepaymentCallback listener) {
        super(context, R.style.MyDialog, R.layout.repayment_dialog_normal);
        mContext = context;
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
     * A null bean leaves the earlier text and click handler in place. Otherwise each bind rewrites
     * the texts and replaces the handler, which captures this bean, so the button acts on the last
     * bound data.
     */
    public void bind(final ImmediateRepaymentBean bean) {
        if (bean != null) {
            setAmountText(bean);
            setPeriodText(bean);
            setDateText(bean);

            if (bean.isNeedRecharge()) {
                actionButton.setText("马上充值还款");
                inflateRechargeViews(bean);
                if (rechargeLayout != null) {
                    rechargeLayout.setVisibility(View.VISIBLE);
                }
            } else {
                actionButton.setText("马上还款");
                // Before any recharge bind the block was never inflated, so there is nothing to
                // hide.
                if (rechargeLayout != null) {
                    rechargeLayout.setVisibility(View.GONE);
                }
            }
            actionButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // Passes 0 as the third argument, where the overdue dialog passes 2.
                        listener.onRepayment(bean.isNeedRecharge(), bean.getNeedAmount(), 0);
                    }
                    dismiss();
                }
            });
        }
    }

    private void inflateRechargeViews(final ImmediateRepaymentBean bean) {
        View v = getView();
        // A ViewStub removes itself once inflated, so this lookup returns null on later binds and
        // the stub is inflated at most once per dialog. The block still runs on every bind, so the
        // balance text, need-amount text and allot click take the current bean's values.
        ViewStub viewStub = (ViewStub) v.findViewById(R.id.view_stub);
        // With no stub and no earlier inflation the layout has no recharge block, so the whole
        // setup is skipped.
        if (viewStub != null || rechargeLayout != null) {
            if (viewStub != null) {
                viewStub.inflate();
            }

            // These lookups come after inflate, because the block's views only join the tree once
            // the stub is replaced.
            rechargeLayout = v.findViewById(R.id.dialog_layout_main);
            availableBalanceView = (TextView) v.findViewById(R.id.tv_avi_money);
            allotView = (TextView) v.findViewById(R.id.bn_allot);
            v.findViewById(R.id.view_need_amount).setVisibility(View.VISIBLE);
            TextView needAmountText = (TextView) v.findViewById(R.id.tv_need_amount);
            setBalanceText(bean);

            TextView topUpTipView = (TextView) v.findViewById(R.id.tv_top_up_tip);
            topUpTipView.setText(topUpTip);

            // 可划拨
            if (canAllot(bean)) {
                allotView.setVisibility(View.VISIBLE);
                needAmountText.setText(mContext.getString(R.string.format_allot_need_amount,
                        Tools.formatNumberSplit(bean.getNeedAmount())));
            } else {
                allotView.setVisibility(View.GONE);
                needAmountText.setText(mContext.getString(R.string.format_need_amount,
                        Tools.formatNumberSplit(bean.getNeedAmount())));
            }
            // The confirm dialog shows the need amount, and confirming sends only that amount to
            // onAllot.
            allotView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String content = mContext.getString(R.string.format_allot, Tools.
                            formatNumberSplit(bean.getNeedAmount()));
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
     * 设置应还总额
     *
     * @param bean
     */
    private void setAmountText(ImmediateRepaymentBean bean) {
        String amount = "本期应还总额：<font color='#FF6C4A'>" + bean.getAmount() +
                "</font><font color='#404040'>元</font>";
        repayAmountView.setText(Html.fromHtml(amount));
    }

    /**
     * 设置应还期数
     *
     * @param bean
     */
    private void setPeriodText(ImmediateRepaymentBean bean) {
        String period = "还款期数：<font color='#404040'>" + bean.getCurrentPeriod() + "/" +
                bean.getTotalPeriod() + "期</font>";
        repayPeriodView.setText(Html.fromHtml(period));
    }

    /**
     * 设置到期还款日
     *
     * @param bean
     */
    private void setDateText(ImmediateRepaymentBean bean) {
        String date = "到期还款日：<font color='#404040'>" +
                DateUtil.formatStr(bean.getRefundDate(), "yyyy-MM-dd") + "</font>";
        repayDateView.setText(Html.fromHtml(date));
    }

    private void setBalanceText(ImmediateRepaymentBean bean) {
        String balanceText = "借款账户可用余额：<font color='#404040'>" +
                bean.getBalanceAmountBorrower() + "元</font>";
        availableBalanceView.setText(Html.fromHtml(balanceText));
    }

    /**
     * A null bean cannot be allotted. Otherwise the test uses the period amount from getAmount,
     * not the need amount.
     */
    public static boolean canAllot(ImmediateRepaymentBean bean) {
        if (bean == null) {
            return false;
        }
        return hasEnoughBalance(bean.getBalanceAmountBorrower(), bean.getBalanceAmountInvestor(),
                bean.getAmount());
    }

    /**
     * Returns true only when the borrower balance alone is short, the investor balance is
     * positive, and the two together cover the amount. For example, borrower 300, investor 500 and
     * amount 600 give 300<600, 500>0 and 800>=600, so the result is true. With investor 200 the
     * sum of 500 falls short, so the result is false.
     */
    public static boolean hasEnoughBalance(double balanceBorrower, double balanceInvestor, double amount) {
        // 借款账户余额已够还，或投资账户无余额时，不可划拨
        boolean isNotEnough = (balanceBorrower >= amount) || (balanceInvestor <= 0);
        // 可划拨的不满都足本期应还,都统一成BigDecimal来比较
        isNotEnough = isNotEnough || (BigDecimal.valueOf(balanceBorrower)
                .add(BigDecimal.valueOf(balanceInvestor)).doubleValue() < BigDecimal
                .valueOf(amount).doubleValue());
        return !isNotEnough;
    }

    /**
     * 显示对话框
     *
     * @param bean 数据实体
     */
    public void display(ImmediateRepaymentBean bean) {
        // Bind runs before show, so the dialog appears with this bean's data unless the bean is
        // null.
        bind(bean);
        show();
    }

}
