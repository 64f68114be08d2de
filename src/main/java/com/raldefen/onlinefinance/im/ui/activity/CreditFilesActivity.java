/*
 * Fetches one user's credit profile by id and shows its borrower, investigator, guarantor and
 * investor sections, hiding those that do not apply. onCreate reads the intent extras and builds
 * the CreditRequest. initData then shows the loading view and requests the data. A response with
 * transferId 8309 arrives in onHandBack or onException. On success the reload view is swapped for
 * the content, and showCreditInfo fills the texts and charts. onReload repeats the request from
 * the error state.
 */
package com.raldefen.onlinefinance.im.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.CreditRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.UserCreditInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.UserCommentActivity;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.InvestigateCountSizeView;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 信用档案
 */
@ELayout(Layout = R.layout.activity_creditfiles)
public class CreditFilesActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener {

    /**
     * Intent extra keys read in onCreate: the target user id and two boolean flags that default to
     * false when absent.
     */
    public static class CreditFilesExtras {
        public static final String USER_ID = "userId";
        // 判断为机构用户
        public static final String IS_COMPANY_ID = "iscompanyID";
        public static final String EXP_CREDIT_LAY = "expCreditLay";

    }

    @EWidget(id = R.id.tv_borrow_level)
    private TextView borrowLevelText;

    @EWidget(id = R.id.tv_borrow_success_count)
    private TextView borrowSuccessCountText;
    @EWidget(id = R.id.tv_borrow_money)
    private TextView borrowMoneyText;
    @EWidget(id = R.id.tv_borrow_paybacking_count)
    private TextView borrowPaybackingCountText;
    @EWidget(id = R.id.tv_borrow_stay_amount)
    private TextView borrowStayAmountText;
    @EWidget(id = R.id.tv_investigate_comments)
    private TextView investigateCommentsText;

    @EWidget(id = R.id.tv_Investor_count)
    private TextView investorCountText;
    @EWidget(id = R.id.tv_investor_due_in_count)
    private TextView investorDueInCountText;
    /**
     * Built in onCreate with the base activity's mediatorName. The only transferId handled in
     * onHandBack and onException is 8309, and its result is expected to carry a UserCreditInfo.
     */
    private CreditRequest creditRequest;
    /**
     * Set only by a successful 8309 response; the medal_guarantee branch of onClick reads it.
     */
    private UserCreditInfo creditInfo;


    @EWidget(id = R.id.chartview_borrow)
    private InvestigateCountSizeView borrowChart;
    @EWidget(id = R.id.chartview_investigate)
    private InvestigateCountSizeView investigateChart;
    @EWidget(id = R.id.viewReload)
    private ReloadTipsView reloadTipsView;

    @EWidget(id = R.id.chartview_financing)
    private InvestigateCountSizeView financingChart;
    @EWidget(id = R.id.chartview_repay)
    private InvestigateCountSizeView repayChart;
    @EWidget(id = R.id.chartview_advance)
    private InvestigateCountSizeView advanceChart;
    @EWidget(id = R.id.chartview_guarantee_financing)
    private InvestigateCountSizeView guaranteeFinancingChart;
    @EWidget(id = R.id.chartview_guarantee_advance)
    private InvestigateCountSizeView guaranteeAdvanceChart;

    private String userId;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @EWidget(id = R.id.layout_content)
    private View contentLayout;

    @EWidget(id = R.id.layout_borrow)
    private View borrowLayout;

    @EWidget(id = R.id.layout_investigate)
    private View investigateLayout;

    @EWidget(id = R.id.layout_guarantee)
    private View guaranteeLayout;

    @EWidget(id = R.id.layout_invest)
    private View investLayout;
    // 是否从机构用户点击跳转到信用档案;
    private boolean isCompany = false;

    private boolean expCreditLay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userId = this.getIntent().getStringExtra(CreditFilesExtras.USER_ID);
        isCompany = this.getIntent().getBooleanExtra(CreditFilesExtras.IS_COMPANY_ID, false);
        expCreditLay = this.getIntent().getBooleanExtra(CreditFilesExtras.EXP_CREDIT_LAY, false);
        creditRequest = new CreditRequest(mediatorName);
        initView();
        initData();
    }

    private void initView() {

        mTitleView.setTitle("信用档案");
        reloadTipsView.setOnReloadDataListener(this);
        investigateCommentsText.setOnClickListener(this);
        borrowChart.setAlertListener(this);
    }

    @Override
    public void onHandBack(Object result, int transferId) {
        // The base handler runs first, and the progress indicator is dismissed for every
        // transferId, not only 8309.
        super.onHandBack(result, transferId);
        dismissProgress();
        switch (transferId) {
            case 8309: // 用户信用信息
                ResponseInfo responseInfo = (ResponseInfo) result;

                // The instanceof check covers both missing data and data of another type; in
                // either case the content layout stays hidden.
                if (responseInfo != null && responseInfo.getData() instanceof UserCreditInfo) {
                    creditInfo = (UserCreditInfo) responseInfo.getData();

                    reloadTipsView.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    showCreditInfo(creditInfo);
                } else {
                    // The error state is shown only while the reload view is still visible,
                    // meaning no content has been displayed yet; otherwise only the toast appears.
                    if (reloadTipsView.getVisibility() == View.VISIBLE) {
                        reloadTipsView.showError();
                    }
                    ToastUtil.showToast(R.string.no_network);
                }
                break;
        }
    }

    @Override
    public void onException(int transferId, int errorCode, String errorMessage, String methodName) {
        dismissProgress();
        // The given message is shown when present, otherwise the generic no_network text.
        if (TextUtils.isEmpty(errorMessage)) {
            ToastUtil.showToast(R.string.no_network);
        } else {
            ToastUtil.showToast(errorMessage);
        }
        switch (transferId) {
            case 8309: // 用户信用信息
                if (reloadTipsView.getVisibility() == View.VISIBLE) {
                    reloadTipsView.showError();
                }
                break;
        }
    }

    private void initData() {

        // Each attempt hides the content and shows the reload view, so a retry starts from the
        // loading state. Without a network no request is sent, and the error state lets the user
        // retry through onReload.
        reloadTipsView.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        if (Tools.isNetWorkAvailable()) {
            reloadTipsView.showLoading();
            creditRequest.getUserLoanInfo(userId);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
    }


    /**
     * Sections are decided in order, and later steps override earlier ones. Example: isGuarantor 0
     * hides the investigate layout, isMicroCompany true shows it again, and it finally stays
     * visible only if investigator info is present.
     */
    private void showCreditInfo(UserCreditInfo creditInfo) {
        if (creditInfo != null) {


            // Unverified identity hides all four sections; of these, only the micro-company step
            // below can make one visible again.
            if (creditInfo.isValidateIdentity() == false) {
                borrowLayout.setVisibility(View.GONE);
                investigateLayout.setVisibility(View.GONE);
                guaranteeLayout.setVisibility(View.GONE);
                investLayout.setVisibility(View.GONE);
            }
            //0-否，1-小保，2-大保
            if (creditInfo.getIsGuarantor() == 0) {
                guaranteeLayout.setVisibility(View.GONE);
                investigateLayout.setVisibility(View.GONE);
            } else if (creditInfo.getIsGuarantor() == 1) {
                investigateLayout.setVisibility(View.GONE);
            } else if (creditInfo.getIsGuarantor() == 2) {

            }

            if (creditInfo.isMicroCompany()) {
                investigateLayout.setVisibility(View.VISIBLE);
            }
            if (creditInfo.getBorrowerInfo() != null) {
                UserCreditInfo.BorrowerInfo borrowerInfo = creditInfo.getBorrowerInfo();

                borrowLevelText.setText(creditInfo.getBorrowerInfo().getCreditLevel());
                // Counts and amounts go through one-argument string resources; amounts are turned
                // into text with String.valueOf first.
                borrowSuccessCountText.setText(getString(R.string.creditfiles_times, borrowerInfo.getSuccessCount()));
                borrowMoneyText.setText(getString(R.string.creditfiles_yuan, String.valueOf(borrowerInfo.getAmountCount())));
                borrowPaybackingCountText.setText(getString(R.string.creditfiles_times, borrowerInfo.getOnRePayCount()));
                borrowStayAmountText.setText(getString(R.string.creditfiles_yuan, String.valueOf(borrowerInfo.getStayAmount())));
                borrowChart.bindStatistics(creditInfo.getBorrowerInfo().getBorrowChart());
            } else {
                borrowLayout.setVisibility(View.GONE);
            }

            if (creditInfo.getInvestigatorInfo() != null) {

                investigateCommentsText.setText(getString(R.string.creditfiles_investigator_comments, creditInfo.getCommentCount()));
                // Each investigator chart binds statistics that the info object builds from the
                // activity's resources.
                investigateChart.bindStatistics(creditInfo.getInvestigatorInfo().getInvestigateChart(getResources()));
                financingChart.bindStatistics(creditInfo.getInvestigatorInfo().getFinancingChart(getResources()));
                repayChart.bindStatistics(creditInfo.getInvestigatorInfo().getRepayChart(getResources()));
                advanceChart.bindStatistics(creditInfo.getInvestigatorInfo().getAdvanceChart(getResources()));
            } else {
                investigateLayout.setVisibility(View.GONE);
            }

            if (creditInfo.getGuarantorInfo() != null) {
                guaranteeAdvanceChart.bindStatistics(creditInfo.getGuarantorInfo().getAdvanceChart(getResources()));
                guaranteeFinancingChart.bindStatistics(creditInfo.getGuarantorInfo().getFinancingChart(getResources()));
            } else {
                guaranteeLayout.setVisibility(View.GONE);
            }

            if (creditInfo.getInvestorInfo() != null) {

                investorCountText.setText(getString(R.string.creditfiles_times, creditInfo.getInvestorInfo().getInvestCount()));
                investorDueInCountText.setText(getString(R.string.creditfiles_times, creditInfo.getInvestorInfo().getDueInCount()));
            } else {
                investLayout.setVisibility(View.GONE);
            }
        }


    }


    /**
     * Styles a TextView as a yellow note with black text and 20dp horizontal and 5dp vertical
     * padding, converted to pixels by Tools.dip2px.
     */
    private void applyNoteStyle(TextView v) {

        v.setBackgroundResource(R.drawable.icon_note_yellow);
        v.setTextColor(getResources().getColor(R.color.color_000000));
        v.setPadding(Tools.dip2px(20.0F), Tools.dip2px(5.0F), Tools.dip2px(20.0F), Tools.dip2px(5.0F));

    }

    /**
     * Applies styling identical to applyNoteStyle.
     */
    private void applyNoteStyleAlt(TextView v) {
        v.setBackgroundResource(R.drawable.icon_note_yellow);
        v.setTextColor(getResources().getColor(R.color.color_000000));
        v.setPadding(Tools.dip2px(20.0F), Tools.dip2px(5.0F), Tools.dip2px(20.0F), Tools.dip2px(5.0F));
    }


    @Override
    public void onClick(View v) {
        // title and content start as initialized here and are filled only for guarantor values 1,
        // 2 or 3.
        String title = "";
        String content = "";
        switch (v.getId()) {
            case R.id.tv_investigate_comments:
                Intent intent = new Intent(this, UserCommentActivity.class);
                Bundle bundle = new Bundle();
                // The user id travels to UserCommentActivity in a bundle under the key "usertId".
                bundle.putString("usertId", userId);
                intent.putExtras(bundle);
                startActivity(intent);
                break;
            case R.id.iv_alert_info:
                ToastUtil.showToast("逾期金额及逾期率统计均包含逾期中和严重逾期中项目");
                break;

            case R.id.medal_identify://实名认证
                DialogUtil.showTipsDialog(this, getString(R.string.my_investors_identity), getString(R.string.realname_identify_exp), null, null);
                break;
            case R.id.medal_guarantee://大小保

                // This branch reads creditInfo, so it needs a completed successful load.
                if (creditInfo.getIsGuarantor() == 1) {//小保
                    title = getString(R.string.identify_money_xiao_bao);
                    content = getString(R.string.identify_money_xiao_bao_introduce);
                } else if (creditInfo.getIsGuarantor() == 2 || creditInfo.getIsGuarantor() == 3) {//大保
                    title = getString(R.string.identify_money_da_bao);
                    content = getString(R.string.identify_money_da_bao_introduce);
                }
                DialogUtil.showTipsDialog(this, title, content, null, null);
                break;

        }
    }

    @Override
    public void onReload() {
        initData();
    }
}
