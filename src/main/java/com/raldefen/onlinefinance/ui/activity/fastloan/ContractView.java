/*
 * Shows the loan agreement text as a check box view whose phrases are links that open the
 * individual contracts. Callers pass the loan settings, the config and the project number through
 * setContractData, which stores them and rebuilds the text at once. Flags in the config held by
 * FastLoanManager pick one of four string resources and its matching set of link ranges. Each
 * link's click handler reads the stored fields at click time, records a tracking event for most
 * links, and opens a web view or a contract screen.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan;

import android.content.Context;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.FastLoanConfigResponse;
import com.raldefen.onlinefinance.util.NewContractUtils;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.CheckBoxViewTwo;

public class ContractView extends CheckBoxViewTwo {
    /**
     * Passed as the product name to both the contract web view and the guarantee contract screen.
     */
    private String productName = "急速借";
    private FastLoanSettings loanSettings;
    private FastLoanConfigResponse fastLoanConfig;
    private String projectNo;

    public ContractView(Context context) {
        super(context);
    }

    public ContractView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stores all three inputs before rebuilding, because refreshContracts checks the stored fields
     * and the click handlers read them later. Calling this again with new values rebuilds the text
     * from those values.
     */
    public void setContractData(FastLoanSettings loanSettings, FastLoanConfigResponse fastLoanConfig, String projectNo) {
        this.loanSettings = loanSettings;
        this.fastLoanConfig = fastLoanConfig;
        this.projectNo = projectNo;
        refreshContracts();
    }

    private void refreshContracts() {
        // Spans are only added after this check passes, so the click handlers can use loanSettings and
        // fastLoanConfig without null checks.
        if (fastLoanConfig == null || loanSettings == null) {
            ToastUtil.showToast("未知异常，请重新登录后再尝试！");
            return;
        }
        // The branch is chosen from the config held by FastLoanManager, not from the
        // fastLoanConfig field. Withhold support and the project push switch give four cases; for
        // example, push on with withhold off picks opentuandai_fastloan with links at 7-17, 18-27
        // and 28-38.
        if (FastLoanManager.getInstance().getFastLoanConfig().getIsSupportWithhold() == 1 && FastLoanManager.getInstance().getFastLoanConfig().getPushProjectToTuandaiSwitch() == 1) {
            // Each start/end pair in a branch is tied to the text of that branch's string
            // resource, so changing the string means changing these indices with it.
            setAgreement(R.string.opentuandai_and_issupport_fastloan,12,0,7);
            addRepaymentServiceSpan();
            addFastLoanContractSpan(19,29);
            addGuaranteeContractSpan(30,39);
            addArbitrationSpan(40,50);
        } else if (FastLoanManager.getInstance().getFastLoanConfig().getPushProjectToTuandaiSwitch() == 1) {
            setAgreement(R.string.opentuandai_fastloan,12,0,7);
            addFastLoanContractSpan(7,17);
            addGuaranteeContractSpan(18,27);
            addArbitrationSpan(28,38);
        } else if (FastLoanManager.getInstance().getFastLoanConfig().getIsSupportWithhold() == 1){
            setAgreement(R.string.fast_loan_contract_weituo,12,0,7);
            addBelvoriaContractSpan(7,19);
            addWithholdContractSpan(20,31);
            addGuaranteeContractSpan(32,41);
            addArbitrationSpan(42,52);
        } else {
            setAgreement(R.string.fast_loan_contract,12,0,7);
            addBelvoriaContractSpan(7,19);
            addGuaranteeContractSpan(20,29);
            addArbitrationSpan(30,40);
        }
    }

    /**
     * Uses a fixed range of 7-18 and is added only in the branch where both flags are 1. When the
     * user has withholding (getIsWithhold() == 1) it opens the withhold contract URL; otherwise it
     * opens the same web view with "" in place of a URL.
     */
    private void addRepaymentServiceSpan() {
        addSpan(7, 18, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                recordClick(R.string.pd_click_flc_show_repayment_service);
                if (fastLoanConfig.getIsWithhold() == 1) {
                    FastLoanManager.getInstance().openEntrustWebView(getContext(), fastLoanConfig.getWithholdContractUrl());
                } else {
                    FastLoanManager.getInstance().openEntrustWebView(getContext(), "");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Calls super first so the default link styling is applied, then keeps the link
                // color and turns the underline off.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        });
    }

    /**
     * Has the same click behaviour and tracking label as addRepaymentServiceSpan, but takes its
     * bounds from the caller.
     */
    private void addWithholdContractSpan(int start, int end) {
        addSpan(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                recordClick(R.string.pd_click_flc_show_repayment_service);
                if (fastLoanConfig.getIsWithhold() == 1) {
                    FastLoanManager.getInstance().openEntrustWebView(getContext(), fastLoanConfig.getWithholdContractUrl());
                } else {
                    FastLoanManager.getInstance().openEntrustWebView(getContext(), "");
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }
        });
    }

    private void addBelvoriaContractSpan(int start, int end) {
        addSpan(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                // Unlike the two repayment spans, this does not call super.updateDrawState; it
                // only sets the color and the underline.
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                recordClick(R.string.pd_click_flc_show_belvoria_contract);
                FastLoanManager.getInstance().openContractWebView(getContext(), productName, loanSettings);
            }
        });
    }

    private void addGuaranteeContractSpan(int start, int end) {
        addSpan(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                recordClick(R.string.pd_click_flc_show_guarantee_contract);
                // Uses projectNo as stored by setContractData, so it shows whatever project was
                // passed last.
                NewContractUtils.showFandanbaoContract(getContext(), productName, projectNo);
            }
        });
    }

    private void addArbitrationSpan(int start, int end) {
        addSpan(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                recordClick(R.string.pd_click_flc_show_arbitration_protocol);
                FastLoanSettings fastLoanInfo = loanSettings;
                // Repayment type, loan time, amount and rate are read from the stored settings
                // when the link is clicked, not when the span is added.
                NewContractUtils.showZhongcaiContract(getContext(), "返回", fastLoanInfo.getRepaymentType(), projectNo, 0, fastLoanInfo.getLoanTime(), fastLoanInfo.getContractAmount(), fastLoanInfo.getLoanRate());
            }
        });
    }

    private void addFastLoanContractSpan(int start, int end) {
        addSpan(start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Opens the same web view as addBelvoriaContractSpan, but records no tracking
                // event.
                FastLoanManager.getInstance().openContractWebView(getContext(), productName, loanSettings);
            }
        });
    }

    /**
     * Every tracked click here uses the fast-loan category, the confirm label and the confirm
     * page; only the click id passed in changes.
     */
    private void recordClick(int labelId) {
        OnLineApplication.getPointingControl().trackEvent(getContext().getString(R.string.pd_category_fast_loan),
                getContext().getString(R.string.pd_label_fast_loan_confirm), getContext().getString(labelId),
                getContext().getString(R.string.pd_page_fast_loan_confirm), 0);
    }
}
