/*
 * Holds the state of one fast-loan publishing flow in a lazily created, process-wide singleton:
 * the server config, the loan being edited, its project id, the publish response and a
 * FastLoanSettings object that screens fill in. init() clears all of it, so a new flow starts
 * empty. setLoanInfo copies an existing loan into the current settings, and isLoanSettingsOk
 * checks them. The static helpers turn settings or a URL into an Intent for NWWebViewActivity.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.FastLoanConfigResponse;
import com.raldefen.onlinefinance.bean.LoanInfo;
import com.raldefen.onlinefinance.bean.PublishLoanResponse;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

/**
 * 快速借款管理器
 */

public class FastLoanManager {
    /**
     * 发布借款的借款信息
     */
    private LoanInfo loanInfo;

    private String projectId;

    private FastLoanConfigResponse fastLoanConfig;

    /**
     * 发布借款参数设置
     */
    private FastLoanSettings loanSettings = new FastLoanSettings();

    private PublishLoanResponse publishLoanResponse;

    /**
     * volatile makes sure the unlocked first null check in getInstance sees a fully built instance
     * published by another thread.
     */
    private static volatile FastLoanManager instance = null;

    private FastLoanManager() {

    }

    /**
     * Double-checked locking: the outer check skips the lock once the instance exists, and the
     * inner check stops two threads that both saw null from each creating one.
     */
    public static FastLoanManager getInstance() {
        if (instance == null) {
            synchronized (FastLoanManager.class) {
                if (instance == null) {
                    instance = new FastLoanManager();
                }
            }
        }
        return instance;
    }

    /**
     * Settings are replaced rather than cleared, so a screen still holding the old
     * FastLoanSettings no longer affects the manager.
     */
    public void init() {
        fastLoanConfig = null;
        loanInfo = null;
        projectId = null;
        loanSettings = new FastLoanSettings();
        publishLoanResponse = null;
    }

    public PublishLoanResponse getPublishLoanResponse() {
        return publishLoanResponse;
    }

    public void setPublishLoanResponse(PublishLoanResponse publishLoanResponse) {
        this.publishLoanResponse = publishLoanResponse;
    }

    public FastLoanConfigResponse getFastLoanConfig() {
        return fastLoanConfig;
    }

    public void setFastLoanConfig(FastLoanConfigResponse fastLoanConfig) {
        if (this.fastLoanConfig != fastLoanConfig) {
            this.fastLoanConfig = fastLoanConfig;
        }
    }

    public FastLoanSettings getLoanSettings() {
        return loanSettings;
    }

    public void setLoanSettings(FastLoanSettings loanSettings) {
        this.loanSettings = loanSettings;
    }

    public String getProjectId() {
        return projectId;
    }

    public void setProjectId(String projectId) {
        this.projectId = projectId;
    }


    /**
     * Copies the loan's amount, title, usage text, rate, term, repayment type, contract amount and
     * prize id over whatever is in the current settings. Fees, location and notes are left as they
     * were. Passing null clears loanInfo but keeps the settings untouched.
     */
    public void setLoanInfo(LoanInfo loanInfo) {
        this.loanInfo = loanInfo;
        if (this.loanInfo != null) {
            this.loanSettings.setLoanAmount(this.loanInfo.getBorrowerAmount());
            this.loanSettings.setLoanTitle(this.loanInfo.getTitle());
            this.loanSettings.setAmountUsedDesc(this.loanInfo.getAmountUsedDesc());
            this.loanSettings.setLoanRate(this.loanInfo.getBorrowerRate());
            this.loanSettings.setLoanTime(this.loanInfo.getDeadline());
            this.loanSettings.setRepaymentType(OnlineConstant.RepaymentType.getByValue(this.loanInfo.getRepaymentTypeId()));
            this.loanSettings.setContractAmount(this.loanInfo.getContractAmount());
            this.loanSettings.setPrizeId(this.loanInfo.getPrizeId());
        }
    }

    /**
     * All three conditions must hold. For example, a term of 0 fails, an amount of 0.99 fails and
     * a null or empty title fails, while a term of 1, an amount of 1.0 and any non-empty title
     * pass.
     */
    public boolean isLoanSettingsOk() {
        return (loanSettings.getLoanTime() >= 1
                && !(loanSettings.getLoanAmount() < 1.0)
                && !TextUtils.isEmpty(loanSettings.getLoanTitle()));
    }

    /**
     * Uses the settings passed in, not the manager's own, and shows title as the back text.
     */
    public static void openContractWebView(Context context, String title, FastLoanSettings loanSettings) {
        String url = buildContractUrl(context, loanSettings);
        Intent intent = new Intent(context, NWWebViewActivity.class);
        intent.putExtra("back_text", title);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * A non-empty url is opened unchanged. Only a null or empty url is replaced by API base +
     * url_loan_weituo + "?userId=<current user id>", yet the current user is read in both cases.
     */
    public static void openEntrustWebView(Context context, String url) {
        StringBuilder params = new StringBuilder();
        params.append("?");
        params.append("userId").append("=").append(OnLineApplication.getCurrentUser().getUserId());
        if (TextUtils.isEmpty(url)) {
            url = ServerConfig.getApiBaseUrl() + context.getResources().getString(R.string.url_loan_weituo) + params.toString();
        }

        Intent intent = new Intent(context, NWWebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public LoanInfo getLoanInfo() {
        return loanInfo;
    }

    /**
     * Returns API base + url_loan_contract2 + "?" followed by nine key=value pairs joined by '&'.
     * Values are appended in their plain Java string form, so a null fee string appears as "null".
     */
    private static String buildContractUrl(Context context, FastLoanSettings loanSettings) {
        StringBuffer param = new StringBuffer();
        param.append("?");
        param.append("speedLoanCreditGuaranteeFee").append("=").append(loanSettings.getSpeedLoanCreditGuaranteeFee());
        param.append("&");
        param.append("handAmount").append("=").append(loanSettings.getLoanAmount());
        param.append("&");
        param.append("deadLine").append("=").append(loanSettings.getLoanTime());
        param.append("&");
        param.append("loanAmount").append("=").append(loanSettings.getContractAmount());
        param.append("&");
        param.append("loanRate").append("=").append(loanSettings.getLoanRate());
        param.append("&");
        // With no repayment type set, the query falls back to EXPIRE_PRINCIPAL_INTEREST's value.
        int repayment = OnlineConstant.RepaymentType.EXPIRE_PRINCIPAL_INTEREST.Value;
        if (loanSettings.getRepaymentType() != null) {
            repayment = loanSettings.getRepaymentType().Value;
        }
        param.append("repaymentType").append("=").append(repayment);

        param.append("&");
        param.append("platformServiceFee").append("=").append(loanSettings.getPlatformServiceFee());
        param.append("&");
        param.append("commissionGuaranteFee").append("=").append(loanSettings.getCommissionGuaranteeFee());
        param.append("&");
        param.append("userId").append("=").append(OnLineApplication.getCurrentUser().getUserId());
        return ServerConfig.getApiBaseUrl() + context.getResources().getString(R.string.url_loan_contract2) + param.toString();
    }
}
