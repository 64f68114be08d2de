/*
 * Shows a guarantor's advance-payment dialog for an overdue or bad loan and reports the user's
 * choice to a callback. The public constructor stores the repayment info, listener and status,
 * then runs initViews, initData and setListeners in that order, because the later two use the
 * views the first one looks up. The amounts arrive as strings and are compared with BigDecimal.
 * Whether the available amount covers the advance amount decides two things: whether the main
 * button pays outright or asks for a recharge of the shortfall, and whether a partial-payment
 * button appears. The chosen action goes to the listener and the dialog then dismisses itself.
 */
package com.raldefen.onlinefinance.ui.fragment.guarantee.dialog;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.GurateeRepaymentInfo;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.dialog.MyDialog;

import java.math.BigDecimal;

/**
 * 垫付的對話框
 */

public class GuaranteeRepaymentDialog extends MyDialog {


    private LinearLayout periodLayout, returnDateLayout, penaltySumLayout, currentMoneyLayout, accountBalanceLayout,
            currentPayLayout, guaranteePayLayout;

    private TextView repaymentSumView, guaranteeSumView, actionButton, guaranteeSumLabel;

    private View firstDivider, secondDivider, thirdDivider, fourthDivider;

    private View remarkView;

    private TextView partRechargeButton, overdueInfoLabel, overdueInfoView, dateLabel, dateView, repaymentPenalSumView, repaymentPenaltyMoneyView, repaymentAmountLabel, repaymentAmountView,
            penaltyLabel, penaltyView, repaymentSumLabel;

    private View rootView;

    /**
     * Loan state code from the caller. 0 skips all data filling, and 6 or 9 pick the label
     * wording. Any other non-zero value keeps the layout's labels but still fills the amounts and
     * buttons.
     */
    private int status = 0;

    private GurateeRepaymentInfo repaymentInfo;

    private OnActionListener listener;

    private Context mContext;

    private static final int STATUS_OVERDUE = 6;
    private static final int STATUS_BAD_LOAN = 9;

    /**
     * Only inflates the dialog layout with its style and ignores flag and defStyle; the fields
     * stay unset until the public constructor fills them.
     */
    private GuaranteeRepaymentDialog(Context context, int flag, int defStyle) {
        super(context, R.style.MyDialog, R.layout.myguarantee_repayment_dialog);
    }

    public GuaranteeRepaymentDialog(Context context,
                                    GurateeRepaymentInfo repaymentInfo, OnActionListener listener, int status) {
        this(context, 0, 0);
        this.repaymentInfo = repaymentInfo;
        this.listener = listener;
        this.status = status;
        mContext = context;
        initViews();
        initData();
        setListeners();
    }

    /**
     * Looks up every view in the dialog's inflated layout. guaranteePayLayout is found through the
     * dialog itself rather than through rootView.
     */
    private void initViews() {
        rootView = getView();
        periodLayout = (LinearLayout) rootView.findViewById(R.id.myborrorPeriod);
        returnDateLayout = (LinearLayout) rootView.findViewById(R.id.myborrorReturnDate);
        penaltySumLayout = (LinearLayout) rootView.findViewById(R.id.penalSum);
        currentMoneyLayout = (LinearLayout) rootView.findViewById(R.id.myborrorCurrentMonety);
        accountBalanceLayout = (LinearLayout) rootView.findViewById(R.id.myAccountBalance);
        currentPayLayout = (LinearLayout) rootView.findViewById(R.id.myCurrentPayMoney);
        guaranteePayLayout = (LinearLayout) findViewById(R.id.myGuateePayMent);
        overdueInfoLabel = (TextView) rootView.findViewById(R.id.tvOverdueInfoLabel);
        overdueInfoView = (TextView) rootView.findViewById(R.id.tvOverdueInfo);
        dateLabel = (TextView) rootView.findViewById(R.id.tvDateLabel);
        dateView = (TextView) rootView.findViewById(R.id.tvDate);
        repaymentPenalSumView = (TextView) rootView.findViewById(R.id.tvRepaymentPenalSum);
        repaymentPenaltyMoneyView = (TextView) rootView.findViewById(R.id.tvRepaymentPenalmoney);
        repaymentAmountLabel = (TextView) rootView.findViewById(R.id.tvRepaymentAmountLabel);
        repaymentAmountView = (TextView) rootView.findViewById(R.id.tvRepaymentAmount);
        penaltyLabel = (TextView) rootView.findViewById(R.id.tvPenaltyLabel);
        penaltyView = (TextView) rootView.findViewById(R.id.tvPenalty);
        repaymentSumLabel = (TextView) rootView.findViewById(R.id.tvRepaymentSumLabel);
        repaymentSumView = (TextView) rootView.findViewById(R.id.tvRepaymentSum);
        actionButton = (TextView) rootView.findViewById(R.id.btn_action);
        remarkView = rootView.findViewById(R.id.myGuaraateRemark);
        guaranteeSumLabel = (TextView) rootView.findViewById(R.id.myGu_tvRepaymentSumLabel);
        guaranteeSumView = (TextView) rootView.findViewById(R.id.myGu_tvRepaymentSum);
        firstDivider = rootView.findViewById(R.id.divider1);
        secondDivider = rootView.findViewById(R.id.divider2);
        thirdDivider = rootView.findViewById(R.id.divider3);
        fourthDivider = rootView.findViewById(R.id.divider4);
        partRechargeButton = (TextView) rootView.findViewById(R.id.btnPartRencharge);
    }

    private void initData() {
        // Status 0 leaves the layout's default texts and buttons untouched, and updateButtons is
        // skipped too. The constructor still attaches the button listeners afterwards.
        if (status == 0) {
            return;
        }
        switch (status) {
            case STATUS_OVERDUE:
                overdueInfoLabel.setText(mContext.getResources().getString(R.string.my_guarantee_overdue_information));
                dateLabel.setText(mContext.getResources().getString(R.string.my_guarantee_overdue_money));
                break;
            case STATUS_BAD_LOAN:
                overdueInfoLabel.setText(mContext.getResources().getString(R.string.my_guarantee_bad_loan_tv));
                dateLabel.setText(mContext.getResources().getString(R.string.my_guarantee_bad_money));
                break;
            default:
                break;
        }
        // Each amount getter must return a numeric string. Double.parseDouble throws
        // NumberFormatException on a malformed value and NullPointerException on null, and either
        // one aborts the constructor.
        overdueInfoView.setText(repaymentInfo.getOverdueInfo());
        dateView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getOverdueMoney())) + "元");
        // Shows the amount to advance, followed in parentheses by the part already advanced.
        repaymentPenaltyMoneyView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getMustAdvanceAmount())) + "元(已垫  " + FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getAlreadyAdvanceAmount())) + "元)");
        repaymentAmountView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getNeedAdvanceAmount())) + "元");
        penaltyView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getPenaltyAmount())) + "元");
        repaymentSumView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getAviAmount())) + "元");
        updateButtons(repaymentInfo);
        // When the available amount falls short, the guarantee sum shows the recharge prompt plus
        // the shortfall; for example, available 150.00 and advance 200.00 show 50. Otherwise it
        // shows the advance amount itself.
        if (needsRecharge(repaymentInfo)) {
            guaranteeSumView.setText(mContext.getResources().getString(R.string.my_account_recharge_money) + FormatUtil.formatMoneySplit(isFullyCovered(repaymentInfo) ? 0 : calculateShortfall(repaymentInfo)) + "元");
        } else {
            guaranteeSumView.setText(FormatUtil.formatMoneySplit(Double.parseDouble(repaymentInfo.getAdvancedAmount())) + "元");
        }
    }

    /**
     * Both buttons act only when a listener is set. With no listener, taps neither call back nor
     * dismiss the dialog.
     */
    private void setListeners() {
        actionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // Repeats the comparison initData used, so the callback agrees with the button
                    // text on screen. The shortfall is sent through String.valueOf, so 50.0
                    // arrives as "50.0".
                    if (needsRecharge(repaymentInfo)) {
                        listener.onAction(true, String.valueOf(calculateShortfall(repaymentInfo)));
                        dismiss();
                    } else {
                        listener.onAction(false, null);
                        dismiss();
                    }
                }
            }
        });

        partRechargeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The partial button is hidden unless canPartPay holds, and the check is repeated
                // here. It reports no recharge and no amount, which is the same callback a fully
                // covered payment sends.
                if (listener != null && canPartPay(repaymentInfo)) {
                    listener.onAction(false, null);
                    dismiss();
                }
            }
        });
    }

    private boolean needsRecharge(GurateeRepaymentInfo repaymentInfo) {
        return !isFullyCovered(repaymentInfo);
    }

    /**
     * Chooses one of three button setups. When fully covered, it shows a single advance-payment
     * button and the guarantee label, and hides the remark, the partial button and the last two
     * dividers. When short with at least 10 available, it shows the remark, a pay-all button and
     * the partial-payment button. When short with less than that, it shows the remark and only the
     * pay-all button.
     */
    private void updateButtons(GurateeRepaymentInfo repaymentInfo) {

        if (isFullyCovered(repaymentInfo)) {
            remarkView.setVisibility(View.GONE);
            actionButton.setText(mContext.getResources().getString(R.string.my_guarantee_btn_advancePayment));
            partRechargeButton.setVisibility(View.GONE);
            guaranteeSumLabel.setVisibility(View.VISIBLE);
            thirdDivider.setVisibility(View.GONE);
            fourthDivider.setVisibility(View.GONE);
        } else {
            guaranteeSumLabel.setVisibility(View.GONE);

            if (canPartPay(repaymentInfo)) {
                remarkView.setVisibility(View.VISIBLE);
                actionButton.setText(mContext.getResources().getString(R.string.my_guarantee_btn_all_Immediate));
                partRechargeButton.setText(mContext.getResources().getString(R.string.my_guarantee_btn_part_Immediate));
                partRechargeButton.setVisibility(View.VISIBLE);
                fourthDivider.setVisibility(View.VISIBLE);
            } else {
                remarkView.setVisibility(View.VISIBLE);
                actionButton.setText(mContext.getResources().getString(R.string.my_guarantee_btn_all_Immediate));
                guaranteeSumLabel.setVisibility(View.GONE);
                partRechargeButton.setVisibility(View.GONE);
                fourthDivider.setVisibility(View.GONE);
            }
        }
    }

    private boolean canPartPay(GurateeRepaymentInfo repaymentInfo) {
        // Compares as a double, so "9.99" fails the check and "10" passes.
        return Double.parseDouble(repaymentInfo.getAviAmount()) >= 10; // 可用金额是否不少于10元
    }

    /**
     * BigDecimal.compareTo ignores scale, so "100" and "100.00" count as equal. An exact match
     * counts as fully covered.
     */
    private boolean isFullyCovered(GurateeRepaymentInfo repaymentInfo) {
        BigDecimal avaAmount = new BigDecimal(repaymentInfo.getAviAmount());
        BigDecimal advancedAmount = new BigDecimal(repaymentInfo.getAdvancedAmount());
        return avaAmount.compareTo(advancedAmount) >= 0;
    }

    /**
     * Returns the advance amount minus the available amount, which is positive when funds are
     * short and zero or negative otherwise. For example, advance 200.00 and available 150.00 give
     * 50.0. The subtraction is exact in BigDecimal and is converted to double only at the end.
     */
    public double calculateShortfall(GurateeRepaymentInfo repaymentInfo) {
        BigDecimal avaAmount = new BigDecimal(repaymentInfo.getAviAmount());
        BigDecimal advancedAmount = new BigDecimal(repaymentInfo.getAdvancedAmount());
        return advancedAmount.subtract(avaAmount).doubleValue();
    }

    /**
     * Callback for the dialog's buttons. When rechargeNeeded is true, the shortfall comes as a
     * string; when it is false, the amount is null.
     */
    public interface OnActionListener {
        void onAction(boolean rechargeNeeded, String repaymentAmount);
    }
}
