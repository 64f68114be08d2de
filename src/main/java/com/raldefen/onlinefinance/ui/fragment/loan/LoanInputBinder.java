/*
 * Keeps the loan form widgets and one LoanProjectInfo in step. Each bind method fills its view
 * from the current info, registers this object as a click or text listener, and returns this so
 * calls can be chained. Typing updates the loan amount on every change. A click first validates
 * the amount, then opens a single-select picker; a pick writes into loanInfo and notifies the
 * LoanChangeListener. Picking a new period resets the repayment type and reapplies discount,
 * interest and guarantee rates from that period's ParamsRate, so bindRepaymentType must run before
 * any period is picked.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ParamsRate;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.dialog.SingleSelectDialog;
import com.belvoria.frame.controller.bitmap.core.Arrays;

import java.util.List;

/**
 * 绑定并维护借款输入的 UI 元素
 */
public class LoanInputBinder implements TextWatcher, View.OnClickListener {
    /**
     * Appended to the month count in period labels and cut off again when a picked label is parsed
     * back to a number.
     */
    private static final String SUFFIX_MONTH = "\u4e2a\u6708";
    private static final String SUFFIX_PERCENT = "%";

    private Activity mContext;
    private LoanProjectInfo loanInfo;
    /**
     * Supplies the fallback rate ranges, the period list, repayment descriptions and the
     * per-period interest and guarantee rates. loanInfo.findParamsRate searches the configuration
     * held by loanInfo instead.
     */
    private ProjectManagerRate rateConfig;

    private LoanChangeListener changeListener;

    private TextView interestRateView;
    private TextView loanPeriodView;
    private TextView guaranteeRateView;
    private TextView repaymentTypeView;
    private EditText amountInput;

    public LoanInputBinder(Activity context, LoanProjectInfo info, ProjectManagerRate rate) {
        this.mContext = context;
        this.loanInfo = info;
        this.rateConfig = rate;
    }

    public LoanInputBinder bindGuaranteeRate(TextView view) {
        guaranteeRateView = view;
        guaranteeRateView.setOnClickListener(this);
        // A zero rate leaves whatever text the view already has.
        if (loanInfo.getGuaranteeRate() > 0) {
            guaranteeRateView.setText(loanInfo.getGuaranteeRate() + SUFFIX_PERCENT);
        }
        return this;
    }

    public LoanInputBinder bindInterestRate(TextView view) {
        interestRateView = view;
        interestRateView.setOnClickListener(this);
        if (loanInfo.getLoanRate() > 0) {
            interestRateView.setText(loanInfo.getLoanRate() + SUFFIX_PERCENT);
        }
        return this;
    }

    public LoanInputBinder bindAmountInput(EditText input) {
        amountInput = input;
        // The amount is prefilled only when above 1. The listener is attached after setText, so
        // prefilling does not run onTextChanged.
        if (loanInfo.getLoanAmount() > 1) {
            String amount = FormatUtil.formatNumberSplitDecimal(loanInfo.getLoanAmount());
            amountInput.setText(amount);
            amountInput.setSelection(amount.length());
        }
        amountInput.addTextChangedListener(this);
        return this;
    }

    public LoanInputBinder bindLoanPeriod(TextView view) {
        loanPeriodView = view;
        loanPeriodView.setOnClickListener(this);
        if (loanInfo.getLoanTime() > 0) {
            loanPeriodView.setText(loanInfo.getLoanTime() + SUFFIX_MONTH);
        }
        return this;
    }

    public LoanInputBinder bindRepaymentType(TextView view) {
        repaymentTypeView = view;
        repaymentTypeView.setOnClickListener(this);
        if (loanInfo.getRepaymentType() != null) {
            repaymentTypeView.setText(loanInfo.getRepaymentType().FullDesc);
        }

        // Sets clickability for the current period. repaymentTypeView must be bound before
        // refreshRepaymentType can run.
        updateRepaymentClickable(loanInfo.getLoanTime());
        return this;
    }

    /**
     * The view is clickable and shows an arrow only when the period's ParamsRate lists at least
     * two repayment types. A null list, a single type or no matching rate disables the view and
     * removes the arrow.
     */
    private void updateRepaymentClickable(int deadline) {
        ParamsRate rate = loanInfo.findParamsRate(deadline);
        if (rate != null) {
            int[] types = rate.getRepaymentTypeList();
            if (types == null || types.length <= 1) {
                // 若只有一种还款方式, 不可点击
                repaymentTypeView.setClickable(false);
                repaymentTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            } else {
                repaymentTypeView.setClickable(true);
                Drawable rightDraw = mContext.getResources().getDrawable(R.drawable.arrow_right_gray);
                repaymentTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, rightDraw, null);
            }
        } else {
            repaymentTypeView.setClickable(false);
            repaymentTypeView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        }
    }

    /**
     * 刷新还款方式的选择器指向
     */
    private void refreshRepaymentType(int deadline) {
        // Reads the stored loan time rather than deadline. The period picker stores the new time
        // first, so both values match there.
        updateRepaymentClickable(loanInfo.getLoanTime());

        ParamsRate rate = loanInfo.findParamsRate(deadline);
        // Falls back to MONTHLY_PRINCIPAL_INTEREST when no rate matches the period; otherwise the
        // rate's repayment value is mapped through getByValue.
        OnlineConstant.RepaymentType type = OnlineConstant.RepaymentType.MONTHLY_PRINCIPAL_INTEREST;
        if (rate != null) {
            type = OnlineConstant.RepaymentType.getByValue(rate.getRepaymentType());
        }

        loanInfo.setRepaymentType(type);
        repaymentTypeView.setText(loanInfo.getRepaymentType().FullDesc);
    }

    // 根据借款期限设置费率
    private void applyDiscountRates(int deadline) {
        // When no rate matches the period, the previous service and guarantee rates are kept
        // unchanged.
        ParamsRate rate = loanInfo.findParamsRate(deadline);
        if (rate != null) {
            loanInfo.setPlatformServiceRate(rate.getPlatformServiceRate());
            loanInfo.setCommissionGuaranteRate(rate.getCommissionGuaranteRate());
            loanInfo.setPlatformServiceRateAfterDiscount(rate.getPlatformServiceRateAfterDiscount());
        }
    }

    public void setChangeListener(LoanChangeListener listener) {
        // The listener is notified once immediately, so it starts from the current state.
        changeListener = listener;
        if (changeListener != null) {
            changeListener.onLoanInfoChanged(loanInfo);
        }
    }

    // ---------------- Text ---------------

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Strips leading zeros one at a time; each setText re-enters this watcher. For example
        // "007" ends as "7", while a lone "0" is kept by the length check.
        String amount = amountInput.getText().toString();
        while (amount.startsWith("0") && amount.length() > 1) {
            amountInput.setText(amount.substring(1));
            amount = amountInput.getText().toString();
            amountInput.setSelection(amountInput.getText().toString().length());
        }

        // Empty text sets the amount to 0. Text that fails to parse leaves the previous amount,
        // but the listener is still notified.
        if (s != null && s.length() > 0) {
            try {
                double val = Double.parseDouble(s.toString());
                loanInfo.setLoanAmount(val);
            } catch (NumberFormatException ignored) {
            }
        } else {
            loanInfo.setLoanAmount(0);
        }

        if (changeListener != null) {
            changeListener.onLoanInfoChanged(loanInfo);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onClick(View v) {
        // Every picker is gated by checkAmountValid, which may show a toast and rewrite the amount
        // field.
        if (v == guaranteeRateView) {
            if (checkAmountValid()) {
                showGuaranteeRatePicker(guaranteeRateView);
            }
        } else if (v == interestRateView) {
            if (checkAmountValid()) {
                showInterestRatePicker(interestRateView);
            }
        } else if (v == loanPeriodView) {
            if (checkAmountValid()) {
                showLoanPeriodPicker(loanPeriodView);
            }
        } else if (v == repaymentTypeView) {
            if (checkAmountValid()) {
                showRepaymentPicker(repaymentTypeView);
            }
        }
    }

    /**
     * Projects with status 2 or 3 skip validation. Otherwise isEditTextLoanAmountValidate checks
     * the field and may correct it.
     */
    private boolean checkAmountValid() {
        // 标状态为 3 或 2 时不校验金额
        return loanInfo.getProjectStatus() == 3
                || loanInfo.getProjectStatus() == 2
                || loanInfo.isEditTextLoanAmountValidate(amountInput);
    }

    // ----------------------------------------

    /**
     * 根据借款期限, 设置对应的借款利率与担保费率
     */
    private void applyRatesForDeadline(int loanPeriod, LoanProjectInfo loanInfo) {
        // The first rate whose period equals loanPeriod sets both the interest rate (from
        // getInvesteRate) and the guarantee rate. With no match, both are left as they were.
        List<ParamsRate> rates = rateConfig.getParamsRateList();
        int rateSize = rates.size();
        for (int index = 0; index < rateSize; ++index) {
            ParamsRate rate = rates.get(index);
            if (rate.getLoanDeadLine() == loanPeriod) {
                loanInfo.setLoanRate(rate.getInvesteRate());
                loanInfo.setGuaranteeRate(rate.getGuaranteeRate());
                break;
            }
        }
    }

    /**
     * 借款利率选择器
     */
    private void showInterestRatePicker(final TextView textView) {
        // A period is required because the rate range depends on that period's ParamsRate.
        if (loanInfo.getLoanTime() < 1) {
            ToastUtil.showToast("请您先设置“借款期限”！");
            return;
        }

        ParamsRate paramsRate = loanInfo.findParamsRate(loanInfo.getLoanTime());

        // The configuration-wide bounds are used only when no ParamsRate matches the current
        // period.
        int rateMin = rateConfig.getBorrowMinRate();
        int rateMax = rateConfig.getBorrowMaxRate();
        if (paramsRate != null) {
            rateMin = paramsRate.getLoanMinRate();
            rateMax = paramsRate.getLoanMaxRate();
        }

        int defaultInterestRateIndex = LoanRateUtil.indexInRange(
                loanInfo.getLoanRate(), rateMin, rateMax);

        final List<String> labels =
                LoanRateUtil.getPercentRangeLabels(rateMin, rateMax);

        final SingleSelectDialog picker = SingleSelectDialog.newInstanceWithGravity(
                mContext,
                mContext.getString(R.string.bid_borrowing_choose_loan_interest_rate),
                labels,
                defaultInterestRateIndex,
                Gravity.CENTER);
        picker.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SingleSelectDialog dialog, int which) {
                textView.setText(labels.get(which));
                // Turns the label back into a number by cutting at "%", so "12%" gives 12.
                int index = labels.get(which).indexOf(SUFFIX_PERCENT);
                String chars = labels.get(which).substring(0, index);
                int val = Integer.parseInt(chars);
                loanInfo.setLoanRate(val);
                if (changeListener != null) {
                    changeListener.onLoanInfoChanged(loanInfo);
                }
                picker.dismiss();
            }
        });

        if (!picker.isShowing()) {
            picker.show();
        }
    }

    /**
     * 担保费率标签选择器
     */
    private void showGuaranteeRatePicker(final TextView textView) {
        if (loanInfo.getLoanTime() < 1) {
            ToastUtil.showToast("请您先设置“借款期限”！");
            return;
        }

        ParamsRate paramsRate = loanInfo.findParamsRate(loanInfo.getLoanTime());

        int guaranteeRateMin = rateConfig.getGuarantMinRate();
        int guaranteeRateMax = rateConfig.getGuarantMaxRate();
        if (paramsRate != null) {
            guaranteeRateMin = paramsRate.getGuaranteeMinRate();
            guaranteeRateMax = paramsRate.getGuaranteeMaxRate();
        }

        // Kept final so the listener can compare the pick against the starting label.
        final int defaultGuaranteeRateIndex = LoanRateUtil.indexInRange(
                loanInfo.getGuaranteeRate(), guaranteeRateMin, guaranteeRateMax);

        final List<String> labels = LoanRateUtil.getPercentRange(guaranteeRateMin, guaranteeRateMax);

        final SingleSelectDialog picker = SingleSelectDialog.newInstanceWithGravity(
                mContext,
                mContext.getString(R.string.bid_borrowing_choose_guarantee_interest_rate),
                labels,
                defaultGuaranteeRateIndex,
                Gravity.CENTER);
        picker.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SingleSelectDialog dialog, int which) {
                textView.setText(labels.get(which));
                int index = labels.get(which).indexOf(SUFFIX_PERCENT);
                String chars = labels.get(which).substring(0, index);
                int val = Integer.parseInt(chars);
                loanInfo.setGuaranteeRate(val);
                // 选回原选项时不触发刷新
                if (labels.get(defaultGuaranteeRateIndex).equals(labels.get(which))) {
                    picker.dismiss();
                } else {
                    if (changeListener != null) {
                        changeListener.onLoanInfoChanged(loanInfo);
                    }

                    picker.dismiss();
                }
            }
        });

        if (!picker.isShowing()) {
            picker.show();
        }
    }

    /**
     * 还款方式选择器
     */
    private void showRepaymentPicker(final TextView textView) {
        if (loanInfo.getLoanTime() < 1) {
            ToastUtil.showToast("请您先设置“借款期限”！");
            return;
        }

        // Descriptions come from rateConfig for the current period. Without a stored repayment
        // type the index is -1, so nothing is preselected.
        final String[] descs = LoanRateUtil.getRepaymentDescs(
                loanInfo.getLoanTime(), rateConfig);
        int defaultIndex = 0;
        if (loanInfo.getRepaymentType() != null) {
            defaultIndex = LoanRateUtil.indexOfString(descs, loanInfo.getRepaymentType().FullDesc);
        } else {
            defaultIndex = -1;
        }

        SingleSelectDialog picker = SingleSelectDialog.newInstance(
                mContext,
                mContext.getString(R.string.bid_select_reimbursement_means),
                Arrays.asList(descs),
                defaultIndex);
        picker.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SingleSelectDialog dialog, int which) {
                textView.setText(descs[which]);
                // The enum value is found from the chosen description, so each description must
                // map back through getByDesc.
                loanInfo.setRepaymentType(OnlineConstant.RepaymentType.getByDesc(descs[which]));
                if (changeListener != null) {
                    changeListener.onLoanInfoChanged(loanInfo);
                }
                dialog.dismiss();
            }
        });

        picker.show();
    }

    /**
     * 借款期限选择器
     */
    private void showLoanPeriodPicker(final TextView textView) {
        // The default is the position of the current loan time in rateConfig's period list.
        int defaultLoanPeriodIndex = LoanRateUtil.indexOfInt(loanInfo.getLoanTime(),
                rateConfig.getDeadLineList());
        final List<String> labels =
                LoanRateUtil.getMonthLabels(rateConfig.getDeadLineList());

        final SingleSelectDialog picker = SingleSelectDialog.newInstanceWithGravity(
                mContext,
                mContext.getString(R.string.bid_borrowing_choose_loan_period),
                labels,
                defaultLoanPeriodIndex,
                Gravity.CENTER);
        picker.setOnItemSelectedListener(new SingleSelectDialog.OnItemSelectedListener() {
            @Override
            public void onItemSelected(SingleSelectDialog dialog, int which) {
                String displayText = labels.get(which);
                // An empty label is ignored and the dialog stays open.
                if (TextUtils.isEmpty(displayText)) {
                    return;
                }

                textView.setText(labels.get(which));
                // The number before the month suffix becomes the period; for example a label
                // starting with "12" gives 12.
                int index = displayText.indexOf(SUFFIX_MONTH);
                String chars = displayText.substring(0, index);
                int months = Integer.parseInt(chars);
                // Picking the same period again only closes the dialog. The loan time is stored
                // first because refreshRepaymentType reads it, and the listener is notified once
                // after every rate has been updated.
                if (months != loanInfo.getLoanTime()) {
                    loanInfo.setLoanTime(months);
                    refreshRepaymentType(months);
                    applyDiscountRates(months);
                    applyRatesForDeadline(months, loanInfo);
                    if (changeListener != null) {
                        changeListener.onLoanInfoChanged(loanInfo);
                    }
                }
                picker.dismiss();
            }
        });

        if (!picker.isShowing()) {
            picker.show();
        }
    }
}
