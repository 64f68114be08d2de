/*
 * Lets a borrower review loan terms that an investigator has adjusted, then either accept them
 * with an e-signature or reject them. On start it fetches the loan info and copies the adjusted
 * values into the shared LoanProjectInfo calculator. It then fetches the project rates, binds the
 * editable fields and sends a silent cost request. Each server reply arrives in onHandBack or
 * onException keyed by request id, so the loads run one after another as a chain. Accepting goes
 * through the agreement checkbox, ESignDialog and SignatureActivity, and the returned transaction
 * number is sent with the calculator's amount and rates.
 */
package com.raldefen.onlinefinance.ui.activity.creditloan;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.services.core.LatLonPoint;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BorrowConfirmCostBean;
import com.raldefen.onlinefinance.bean.LoanInfo;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.bean.ProjectManagerRate;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.request.LoanRequest;
import com.raldefen.onlinefinance.ui.activity.auth.view.ESignDialog;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.LoanChangeListener;
import com.raldefen.onlinefinance.ui.fragment.loan.LoanInputBinder;
import com.raldefen.onlinefinance.ui.fragment.loan.LoanProjectInfo;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.NewContractUtils;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.CheckBoxViewTwo;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * Function:竞价信用签确认修改借款信息界面
 */
@ELayout(Layout = R.layout.activity_alert_borrow_info)
public class BidCreditConfirmAlterBorrowerInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ESignDialog.ESignListener, LoanChangeListener {
    @EWidget(id = R.id.edtLoanMoney)
    private EditText loanMoneyEdit;
    @EWidget(id = R.id.checkBoxView)
    private CheckBoxViewTwo checkBoxView;
    @EWidget(id = R.id.btnAgreeAlter)
    private Button btnAgreeAlter;
    @EWidget(id = R.id.btnDisagreeAlter)
    private Button btnDisagreeAlter;
    @EWidget(id = R.id.reloadview)
    private ReloadTipsView reloadView;

    @EWidget(id = R.id.tvProjectTitle)
    private TextView tvProjectTitle;
    @EWidget(id = R.id.tvOriginalLoanMoney)
    private TextView tvOriginalLoanMoney;
    @EWidget(id = R.id.tvAlterLoanReason)
    private TextView tvAlterLoanReason;

    @EWidget(id = R.id.tvOptionGuaranteeMoney)
    private TextView tvOptionGuaranteeMoney;
    @EWidget(id = R.id.tvOptionLoanInterest)
    private TextView tvOptionLoanInterest;
    @EWidget(id = R.id.tvOptionLoanDeadline)
    private TextView tvOptionLoanDeadline;
    @EWidget(id = R.id.tvOptionRepaymentType)
    private TextView tvOptionRepaymentType;

    @EWidget(id = R.id.lay_details)
    private TextView layDetails;
    @EWidget(id = R.id.tv_total_coat_hint)
    private TextView tvTotalCostHint;

    /**
     * PERCENT_SIGN:百分点符号常量
     */
    public static final String PERCENT_SIGN = "%";

    /**
     * MONTH_UNIT:月份单位
     */
    public static final String MONTH_UNIT = "个月";

    /**
     * YUAN_UNIT:人民币单位
     */
    public static final String YUAN_UNIT = "元";

    /**
     * TITLE_PREFIX:标题前缀
     */
    public static final String TITLE_PREFIX = "标题：";

    /**
     * Used as the SignatureActivity request code and checked in onNiWooActivityResult. Both uses
     * must keep the same value.
     */
    private static final int REQUEST_CODE_SIGNATURE = 14;

    /**
     * Server error codes that onException checks together; any of the three closes the screen
     * after the error message is shown.
     */
    private static final String ERROR_CODE_LOAN_CLOSED = "11105";

    private static final String ERROR_CODE_LOAN_CANCELLED = "11106";

    private static final String ERROR_CODE_PROJECT_INVALID = "108027";

    /**
     * Read from the launching intent in initView and sent with every loan request and to the
     * signature screen; a missing extra leaves it null.
     */
    private String projectId;
    private String surveyUserId;
    private LoanInputBinder rateWatcher;
    private LoanInfo loanInfo;
    private ProjectManagerRate projectManagerRate;
    /**
     * Defaults to 1 when the intent carries no status, and is handed to the calculator in init.
     */
    private int projectStatusId;
    /**
     * When true, the cost reply opens BorrowingCreditCostActivity; when false, it only refreshes
     * the total-cost hint. It is set just before each buildProjectDetail call because the reply
     * handler reads it later.
     */
    private boolean shouldShowCost = true;// 判断显示成本详情还是显示费用

    private LoanRequest presenter;
    /**
     * Holds the key returned by SignatureActivity; it stays empty until a signature result arrives
     * and is sent by submitAlterRequest.
     */
    private String transactionNo = "";
    /**
     * Last Project built for the cost request; the cost reply forwards it to the detail screen and
     * skips that launch while it is null.
     */
    private Project projectDetail = null;
    /**
     * Field initializers run before any method, so this is built with a null projectManagerRate,
     * and the real rates are handed over later through setProjectRate. It is shared by the
     * agreement links, the input binder, the cost request and the final submit.
     */
    private LoanProjectInfo costCalculator = new LoanProjectInfo(projectManagerRate);

    /**
     * Order matters: init passes projectStatusId, so the intent must be read first, and presenter
     * must exist before requestBorrowerInfo uses it.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);

        projectId = getIntent().getStringExtra("ProjectId");
        surveyUserId = getIntent().getStringExtra("SurveyUserId");
        projectStatusId = getIntent().getIntExtra("ProjectStatusId", 1);
        costCalculator.setProjectId(projectId);

        init();

        presenter = new LoanRequest(mediatorName);
        requestBorrowerInfo(true);
    }

    /**
     * With true, shows the loading overlay and fetches loan info; with false, fetches the project
     * rates, which the loan-info reply calls as the second step. Nothing is sent when no user id
     * is stored.
     */
    private void requestBorrowerInfo(boolean needLoanInfo) {
        if (!TextUtils.isEmpty(OnLineApplication.getUser_2().getUserId())) {
            if (needLoanInfo) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.showLoading();
                presenter.getLoanInfo(OnLineApplication.getUser_2().getUserId(), projectId, 1, surveyUserId);
            } else {
                presenter.getProjectManagerRate(OnLineApplication.getUser_2().getUserId(), projectId);
            }
        }
    }

    private void init() {
        layDetails.setOnClickListener(this);
        tvOptionGuaranteeMoney.setOnClickListener(this);
        tvOptionLoanInterest.setOnClickListener(this);
        btnAgreeAlter.setOnClickListener(this);
        btnDisagreeAlter.setOnClickListener(this);

        costCalculator.setProjectStatus(projectStatusId);
        checkBoxView.setAgreement(R.string.bid_borrowing_agree, 14, 0, 15);

        // The addSpan ranges are character offsets into the agreement text set above; rewording
        // that string means moving these ranges, or the links land on the wrong words.
        checkBoxView.addSpan(28, 37, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                NewContractUtils.showFandanbaoContract(BidCreditConfirmAlterBorrowerInfoActivity.this,
                        "信用借", costCalculator.getProjectId());
            }
        });

        checkBoxView.addSpan(38, 48, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Reads the calculator at tap time, so the contract shows the current repayment
                // type, term, amount and rate rather than those at screen start.
                NewContractUtils.showZhongcaiContract(BidCreditConfirmAlterBorrowerInfoActivity.this,
                        "信用借", costCalculator.getRepaymentType(), costCalculator.getProjectId(), 1,
                        costCalculator.getLoanTime(),
                        costCalculator.getContractAmount(), costCalculator.getLoanRate());
            }
        });

        checkBoxView.addSpan(15, 27, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openAgreementPage();
            }
        });
        // The checked state is only read when the agree button is pressed, so this listener does
        // nothing.
        checkBoxView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        });
    }

    private void openAgreementPage() {
        String url = buildAgreementUrl();
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("title", getString(R.string.bid_borrowing_agreement_text));
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Builds the contract page URL from the calculator's current values; with a 12-month term the
     * query starts ?deadLine=12&loanProjectId= followed by the id. getRepaymentType() must already
     * be set by applyLoanInfo because its Value is read directly.
     */
    private String buildAgreementUrl() {
        StringBuffer params = new StringBuffer();
        params.append("?");
        params.append("deadLine").append("=").append(costCalculator.getLoanTime());
        params.append("&");
        params.append("loanProjectId").append("=").append(costCalculator.getProjectId());
        params.append("&");
        params.append("handAmount").append("=").append(costCalculator.getLoanAmount());
        params.append("&");
        params.append("platformDuningServiceRate").append("=").append(costCalculator.getPlatformDuningServiceRate());
        params.append("&");
        params.append("platformManagerFee").append("=").append(costCalculator.getPlatformManagerFee());
        params.append("&");
        params.append("loanAmount").append("=").append(costCalculator.getContractAmount());
        params.append("&");
        params.append("trafficFee").append("=").append(costCalculator.getTrafficFee());
        params.append("&");
        params.append("loanRate").append("=").append(costCalculator.getLoanRate());
        params.append("&");
        params.append("guaranteeRate").append("=").append(costCalculator.getGuaranteeRate());
        params.append("&");
        params.append("repaymentType").append("=").append(costCalculator.getRepaymentType().Value);
        params.append("&");
        params.append("userId").append("=").append(OnLineApplication.getUser_2().getUserId());

        return ServerConfig.getApiBaseUrl() + getString(R.string.url_loan_contract) + params.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lay_details:
                // Details need the rates, which arrive only in the second load step; setting
                // shouldShowCost to true makes the cost reply open the detail screen instead of
                // updating the hint.
                if (costCalculator != null && projectManagerRate != null) {
                    shouldShowCost = true;
                    showProgressNoCancle("");
                    buildProjectDetail();
                }
                break;
            case R.id.btnAgreeAlter:
                // The signature dialog opens only once the agreement box is checked.
                if (!checkBoxView.isChecked()) {
                    ToastUtil.showToast(R.string.read_loan_protocol_hint);
                } else {
                    showAuthDialog();
                }
                break;
            case R.id.btnDisagreeAlter:
                // 放弃借款
                showProgress(null);
                // Rejecting needs no signature; the progress shown here is dismissed by the reply
                // handlers.
                presenter.borrowerRejectAdjust(projectId, surveyUserId);
                break;
        }
    }

    /**
     * Copies the calculator into a new Project and requests the cost breakdown, whose reply
     * carries a BorrowConfirmCostBean. Location is copied only when a LatLonPoint exists, and the
     * repayment type must not be null.
     */
    private void buildProjectDetail() {
        projectDetail = new Project();
        projectDetail.setTitle(costCalculator.getLoanTitle());
        projectDetail.setTotalAmount(costCalculator.getLoanAmount());
        projectDetail.setInvestRate(costCalculator.getLoanRate());
        projectDetail.setGuaranteeRate(costCalculator.getGuaranteeRate());
        projectDetail.setDeadline(costCalculator.getLoanTime());
        if (costCalculator.getLatLonPoint() != null) {
            projectDetail.setLongitude(costCalculator.getLatLonPoint().getLongitude());
            projectDetail.setLatitude(costCalculator.getLatLonPoint().getLatitude());
        }
        projectDetail.setCity(costCalculator.getCity());
        projectDetail.setArea(costCalculator.getArea());
        projectDetail.setRepaymentTypeId(costCalculator.getRepaymentType().Value);
        projectDetail.setBusinessDesc(costCalculator.getPurpose());
        projectDetail.setTrafficFee(costCalculator.getTrafficFee());
        projectDetail.setPrizeId(costCalculator.getPrizeId());
        presenter.getLoanAmountDetail(projectDetail, 1);
    }

    /**
     * 初始化借款项目信息
     *
     * @param loanInfo
     */
    private void applyLoanInfo(LoanInfo loanInfo) {
        // Takes the investigator-adjusted amount, rates, deadline and repayment type rather than
        // the pre-adjustment ones, so every later calculation starts from the adjusted terms. A
        // null argument leaves the calculator unchanged.
        if (loanInfo != null) {
            costCalculator.setLoanAmount(loanInfo.getInvestigatorAdjustBorrowerAmount());
            costCalculator.setLoanTitle(loanInfo.getTitle());
            costCalculator.setPurpose(loanInfo.getAmountUsedDesc());
            costCalculator.setGuaranteeRate(loanInfo.getInvestigatorAdjustGuaranteeRate());
            costCalculator.setLoanRate(loanInfo.getInvestigatorAdjustBorrowerRate());
            costCalculator.setLoanTime(loanInfo.getInvestigatorAdjustDeadline());
            costCalculator.setTrafficFee(loanInfo.getTrafficFee());
            costCalculator.setRepaymentType(OnlineConstant.RepaymentType.getByValue(loanInfo.getInvestigatorAdjustRepaymentTypeId()));
            costCalculator.setArea(loanInfo.getArea());
            costCalculator.setCity(loanInfo.getCity());
            // LatLonPoint takes latitude first, then longitude.
            costCalculator.setLatLonPoint(new LatLonPoint(loanInfo.getLatitude(), loanInfo.getLongitude()));
            costCalculator.setPrizeId(loanInfo.getPrizeId());
            costCalculator.setContractAmount(loanInfo.getContractAmount());
        }
    }

    private void showAuthDialog() {
        new ESignDialog(this, this).show();
    }

    @Override
    public void onHandBack(Object json, int requestId) {
        super.onHandBack(json, requestId);
        // Runs for every reply, so a progress shown by any button or load step is cleared here.
        dismissProgress();
        switch (requestId) {
            // Loan-info reply: stores the data, fills the calculator, then starts the rates
            // request; a reply without data switches the overlay to its error state.
            case 706:
                ResponseInfo loanInfoGsonObject = (ResponseInfo) json;
                if (loanInfoGsonObject != null && loanInfoGsonObject.getData() != null) {
                    loanInfo = (LoanInfo) loanInfoGsonObject.getData();
                    applyLoanInfo(loanInfo);
                    requestBorrowerInfo(false);
                } else {
                    reloadView.showError();
                }
                break;
            // Rates reply: the guarantee and borrower minimums are overwritten with the
            // investigator's adjusted rates before the object reaches the calculator and the
            // binder. Binding and the silent cost request happen only when loan info has already
            // arrived, and the overlay is hidden whenever the reply carries data.
            case 702:
                ResponseInfo response = (ResponseInfo) json;
                if (response != null && response.getData() != null) {
                    projectManagerRate = (ProjectManagerRate) response.getData();
                    if (projectManagerRate != null) {
                        if (loanInfo != null) {
                            projectManagerRate.setGuarantMinRate(loanInfo.getInvestigatorAdjustGuaranteeRate());
                            projectManagerRate.setBorrowMinRate(loanInfo.getInvestigatorAdjustBorrowerRate());
                            costCalculator.setProjectRate(projectManagerRate);
                            bindLoanInfoView();
                            // 直接请求费用信息
                            shouldShowCost = false;
                            buildProjectDetail();
                        }
                    }
                    reloadView.hideContent();
                } else {
                    reloadView.showError();
                }
                break;
            // Cost reply: re-enables the guarantee option that onLoanInfoChanged disabled while
            // the request was pending. It also stores the contract amount and fees that the
            // agreement URL and signature screen read.
            case 710:
                dismissProgress();
                tvOptionGuaranteeMoney.setEnabled(true);
                ResponseInfo borrowCostGsonObject = (ResponseInfo) json;
                if (borrowCostGsonObject != null && borrowCostGsonObject.getData() != null) {
                    BorrowConfirmCostBean borrowConfirmCostBean = (BorrowConfirmCostBean) borrowCostGsonObject.getData();
                    if (borrowConfirmCostBean != null) {
                        costCalculator.setContractAmount(borrowConfirmCostBean.getContractAmount());
                        costCalculator.setPlatformDuningServiceRate(borrowConfirmCostBean.getPlatformDuningServiceRate());
                        costCalculator.setPlatformManagerFee(borrowConfirmCostBean.getPlatformManagerFee());
                        // Only a user tap on details sets this flag; automatic refreshes update
                        // the total-cost hint instead.
                        if (shouldShowCost) {
                            // 需要显示成本详情
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("borrow_cost_bean", borrowConfirmCostBean);
                            bundle.putInt("borrow_repayment", costCalculator.getRepaymentType().Value);
                            if (projectDetail != null) {
                                bundle.putInt("borrow_cost_type", 2);
                                bundle.putSerializable("borrow_project", projectDetail);
                                Intent intent = new Intent(this, BorrowingCreditCostActivity.class);
                                intent.putExtras(bundle);
                                startActivity(intent);
                            }
                        } else {
                            // 只需要显示总成本
                            tvTotalCostHint.setVisibility(View.VISIBLE);
                            tvOptionGuaranteeMoney.setEnabled(true);
                            tvTotalCostHint.setText(FormatUtil.formatNumberSplitNoPoint(borrowConfirmCostBean
                                    .getContractAmount()));
                        }
                    }
                }
                break;
            // Both of these replies end the screen.
            case 708:
                finish();
                break;
            case 709:
                finish();
                break;
        }
    }

    /**
     * Needs loanInfo and projectManagerRate already set, and is called only from the rates reply.
     * The binder is created here, so field edits reach onLoanInfoChanged only after both loads
     * finish.
     */
    private void bindLoanInfoView() {
        tvProjectTitle.setText(TITLE_PREFIX + loanInfo.getTitle());
        String borrowMoney = FormatUtil.formatNumberSplitDecimal(loanInfo.getInvestigatorAdjustBorrowerAmount());
        loanMoneyEdit.setText(borrowMoney);
        // Puts the cursor after the formatted amount so typing continues at the end.
        loanMoneyEdit.setSelection(borrowMoney.length());

        // Example: an original amount of 50000 adjusted to 30000 shows the original-amount notice,
        // while equal amounts hide it.
        if (loanInfo.getBeforeInvestigatorAdjustAmount() == loanInfo.getInvestigatorAdjustBorrowerAmount()) {
            tvOriginalLoanMoney.setVisibility(View.GONE);
        } else {
            tvOriginalLoanMoney.setVisibility(View.VISIBLE);
            tvOriginalLoanMoney.setText(String.format("原申请金额%s元，已被尽调人修改！",
                    FormatUtil.formatNumberSplitDecimal(loanInfo.getBeforeInvestigatorAdjustAmount())));
        }

        tvOptionLoanDeadline.setHint(String.valueOf(costCalculator.getLoanTime()) + MONTH_UNIT);
        tvOptionRepaymentType.setHint(costCalculator.getRepaymentType().FullDesc);
        tvOptionGuaranteeMoney.setHint(String.valueOf(costCalculator.getGuaranteeRate()) + PERCENT_SIGN);
        tvOptionLoanInterest.setHint(String.valueOf(costCalculator.getLoanRate()) + PERCENT_SIGN);

        rateWatcher = new LoanInputBinder(this, costCalculator, projectManagerRate);
        rateWatcher.bindAmountInput(loanMoneyEdit).bindLoanPeriod(tvOptionLoanDeadline)
                .bindGuaranteeRate(tvOptionGuaranteeMoney).bindInterestRate(tvOptionLoanInterest)
                .bindRepaymentType(tvOptionRepaymentType);
        rateWatcher.setChangeListener(this);
        tvAlterLoanReason.setText(loanInfo.getInvestigatorModifyLoanReason());
        tvTotalCostHint.setText(FormatUtil.formatNumberSplitDecimal(costCalculator.getContractAmount()));
    }

    /**
     * onAuthorize and onDecline differ only in the keyboolean extra; both wait for a
     * SignatureActivity result under the same request code.
     */
    @Override
    public void onAuthorize() {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("keyboolean", true);
        intent.putExtra("projectid", projectId);
        intent.putExtra("type", SignatureActivity.TYPE_SIGN);
        intent.putExtra("amount", String.valueOf(costCalculator.getContractAmount()));
        startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
    }

    @Override
    public void onDecline() {
        Intent intent = new Intent(this, SignatureActivity.class);
        intent.putExtra("keyboolean", false);
        intent.putExtra("projectid", projectId);
        intent.putExtra("type", SignatureActivity.TYPE_SIGN);
        intent.putExtra("amount", String.valueOf(costCalculator.getContractAmount()));
        startActivityForResult(intent, REQUEST_CODE_SIGNATURE);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Only an OK result for the signature request continues; an empty key shows a toast and
        // submits nothing, although transactionNo is still overwritten.
        if (requestCode == REQUEST_CODE_SIGNATURE && resultCode == RESULT_OK) {
            String key = data.getStringExtra("COMMON_KEY");
            transactionNo = key;
            if (!StringUtil.isEmpty(key)) {
                submitAlterRequest();
            } else {
                ToastUtil.showToast("没有返回法大大交易号！");
            }
        }
    }

    /**
     * Sends the amount and rates held in the calculator at this moment, together with the
     * signature's transaction number.
     */
    private void submitAlterRequest() {
        double borrowerAmount = costCalculator.getLoanAmount();
        int rate = costCalculator.getLoanRate();
        int guaranteeRate = costCalculator.getGuaranteeRate();
        showProgress(null);
        presenter.investigatorModifyLoan(projectId, borrowerAmount, rate, guaranteeRate, transactionNo, surveyUserId);
    }

    /**
     * Mirrors the new rates into the option fields. When the amount is at least the project
     * minimum, it starts a silent cost request, hides the old total and disables the guarantee
     * option until the cost reply or its error re-enables it. For example, a minimum of 1000 and
     * an amount of 800 sends nothing. projectManagerRate is set by then because the listener is
     * registered only after the rates arrive.
     */
    @Override
    public void onLoanInfoChanged(LoanProjectInfo info) {
        if (info != null) {
            tvOptionLoanInterest.setText(info.getLoanRate() + PERCENT_SIGN);
            tvOptionGuaranteeMoney.setText(info.getGuaranteeRate() + PERCENT_SIGN);
            if (costCalculator.getLoanAmount() >= projectManagerRate.getLoanMinAmount()) {
                // 直接请求费用信息
                shouldShowCost = false;
                buildProjectDetail();
                tvTotalCostHint.setVisibility(View.GONE);
                tvOptionGuaranteeMoney.setEnabled(false);
            }
        }
    }

    @Override
    public void onException(int requestId, int errorId, String errorCode, String errorMsg, String description) {
        super.onException(requestId, errorId, errorCode, errorMsg, description);
        dismissProgress();
        // A failed cost request re-enables the guarantee option, which would otherwise stay locked
        // after onLoanInfoChanged disabled it.
        if (requestId == 710) {
            tvOptionGuaranteeMoney.setEnabled(true);
        }

        if (!TextUtils.isEmpty(errorMsg)) {
            ToastUtil.showToast(errorMsg);
        }

        // These codes end the screen after the message is shown.
        if (ERROR_CODE_LOAN_CLOSED.equals(errorCode) || ERROR_CODE_LOAN_CANCELLED.equals(errorCode)
                || ERROR_CODE_PROJECT_INVALID.equals(errorCode)) {
            finish();
        }
    }
}
