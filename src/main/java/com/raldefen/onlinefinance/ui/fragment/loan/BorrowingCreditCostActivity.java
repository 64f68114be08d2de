/*
 * Shows the cost breakdown of a credit loan and, in confirm mode, submits it to the server.
 * initView reads the mode, cost bean, repayment type and project from the launching Intent, fills
 * the summary and repayment-plan views, then wires the buttons and the three expandable sections.
 * The confirm button sends either a new application or an update through LoanRequest, depending on
 * whether the project already has an id. The server reply comes back through onHandBack or
 * onException, which close the progress dialog and either finish with a result or show an error.
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BorrowConfirmCostBean;
import com.raldefen.onlinefinance.bean.Project;
import com.raldefen.onlinefinance.bean.RepaymentPlan;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.request.LoanRequest;
import com.raldefen.onlinefinance.ui.dialog.ColligateServiceDialog;
import com.raldefen.onlinefinance.ui.dialog.PlatformManagerDialog;
import com.raldefen.onlinefinance.ui.dialog.TuneGuaranteeServiceDialog;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ExpandableLayout;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

import org.json.JSONObject;

/**
 * The layout is bound through the ELayout annotation, and each EWidget field is filled with the
 * view of that id before initView reads it.
 */
@ELayout(Layout = R.layout.activity_credit_borrowing_cost_confirm)
public class BorrowingCreditCostActivity extends BelvoRiaBaseActivity {

    /**
     * 花费明细确认
     */
    public static final int COST_TYPE_CONFIRM = 1;
    /**
     * 花费明细只读
     */
    public static final int COST_TYPE_VIEW = 2;

    /**
     * Suffixes appended to the rate and term values in the summary, so a borrower rate of 12 shows
     * as "12%" and a deadline of 6 as "6个月".
     */
    private static final String PERCENT_SIGN = "%";
    private static final String MONTH_UNIT = "个月";

    /**
     * BORROW_PROJECT is used both ways: it is read from the launching Intent and, after a new
     * application succeeds, written into the result Intent with the server-assigned project id.
     */
    public static final String BORROW_PROJECT = "borrow_project";
    public static final String BORROW_COST_TYPE = "borrow_cost_type";
    /**
     * 总的花费信息
     */
    public static final String BORROW_COST_BEAN = "borrow_cost_bean";
    /**
     * Intent key for the repayment type that picks which plan section is shown; it is read
     * separately from the type id inside the cost bean.
     */
    public static final String BORROW_REPAYMENT = "borrow_repayment";
    /**
     * Filled only by loadIntentExtras; the dialogs opened from the fee rows receive this same
     * instance.
     */
    private BorrowConfirmCostBean costBean;
    private LoanRequest loanRequest;

    private Project project;
    @EWidget(id = R.id.expand_borrow_head)
    private ExpandableLayout expandBorrowHead;
    private List<RepaymentPlan> repaymentPlans;
    @EWidget(id = R.id.expand_repayment_month_interest)
    private ExpandableLayout expandMonthInterest;
    @EWidget(id = R.id.zonghe_service_layout)
    private View colligateServiceLayout;
    @EWidget(id = R.id.tune_guarantee_layout)
    private View tuneGuaranteeLayout;
    @EWidget(id = R.id.repayment_month_interest)
    private View monthInterestLayout;
    @EWidget(id = R.id.repayment_month_principal)
    private View monthPrincipalLayout;
    @EWidget(id = R.id.platform_manager_layout1)
    private View platformManagerLayout1;
    @EWidget(id = R.id.platform_manager_layout2)
    private View platformManagerLayout2;
    @EWidget(id = R.id.expand_repayment_month_principal)
    private ExpandableLayout expandMonthPrincipal;
    /**
     * 确认借款按钮
     */
    @EWidget(id = R.id.tv_confirm_borrow)
    private TextView confirmBorrowButton;
    @EWidget(id = R.id.tv_borrow_apply_money)
    private TextView borrowApplyMoneyText;
    @EWidget(id = R.id.tv_guarantee_rate)
    private TextView guaranteeRateText;
    @EWidget(id = R.id.tv_borrow_rate)
    private TextView borrowRateText;
    @EWidget(id = R.id.tv_borrow_time)
    private TextView borrowTimeText;
    @EWidget(id = R.id.tv_repayment_type)
    private TextView repaymentTypeText;
    @EWidget(id = R.id.tv_final_amount)
    private TextView finalAmountText;
    @EWidget(id = R.id.tv_contract_amount)
    private TextView contractAmountText;
    @EWidget(id = R.id.zonghe_service_money)
    private TextView colligateServiceMoney;
    @EWidget(id = R.id.tv_gurantee_service)
    private TextView guaranteeServiceMoney;
    @EWidget(id = R.id.tv_interest_avg_repayment_money)
    private TextView interestAvgRepaymentMoney;
    @EWidget(id = R.id.tv_interest_interest_service)
    private TextView interestServiceFee;
    @EWidget(id = R.id.tv_interest_mananger_fee_service)
    private TextView interestManagerFeeService;
    /**
     * 本息
     */
    @EWidget(id = R.id.tv_benjin_interest)
    private TextView principalInterestLabel;
    @EWidget(id = R.id.tv_avg_repayment_money)
    private TextView avgRepaymentMoney;
    @EWidget(id = R.id.tv_balance_service)
    private TextView balanceService;
    @EWidget(id = R.id.tv_interest_service)
    //利息
    private TextView interestService;
    @EWidget(id = R.id.tv_mananger_fee_service)
    private TextView managerFeeService;
    @EWidget(id = R.id.tv_update_borrow)
    //修改借款
    private TextView updateBorrowButton;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    @EWidget(id = R.id.tv_title)
    private TextView tv_title;
    /**
     * Defaults to 0 when the extra is absent, in which case none of the three plan branches in
     * initView runs.
     */
    private int repaymentType;
    /**
     * Either COST_TYPE_CONFIRM or COST_TYPE_VIEW from the Intent; any other value hides the action
     * bar but keeps the confirm title.
     */
    private int type = COST_TYPE_CONFIRM;


    /**
     * 当前类的描述: View初始化
     */
    @Override
    public void initView(View view, Bundle bundle) {
        super.initView(view, bundle);
        // Created before any click handler is bound, because both submit methods use it.
        loanRequest = new LoanRequest(mediatorName);
        // Must run before the mode check below, since type still holds its default until the
        // extras are read.
        loadIntentExtras();
        // Mode 1 shows ll_container, which holds the confirm and modify buttons; mode 2 and
        // unknown modes hide it, leaving a read-only page.
        if (type == 1) {
            view.findViewById(R.id.ll_container).setVisibility(View.VISIBLE);
            mTitleView.setTitle("确认借款详情");
        } else if (type == 2) {
            mTitleView.setTitle("查看借款费用");
            view.findViewById(R.id.ll_container).setVisibility(View.GONE);
        } else {
            mTitleView.setTitle("确认借款详情");
            view.findViewById(R.id.ll_container).setVisibility(View.GONE);
        }
        setBackCancel();
        bindListeners();
        // The summary is filled only when both extras are present; otherwise the layout keeps its
        // default texts and only the listeners work.
        if (costBean != null && project != null) {
            borrowApplyMoneyText.setText(costBean.getFinalAmount() + "元");
            guaranteeRateText.setText(String.valueOf(costBean.getGuaranteeRate()) + PERCENT_SIGN);
            borrowRateText.setText(String.valueOf(costBean.getBorrowerRate()) + PERCENT_SIGN);
            borrowTimeText.setText(String.valueOf(costBean.getDeadline()) + MONTH_UNIT);
            // The header text comes from the bean's own repayment type id, while the plan sections
            // below are chosen by the separate repaymentType extra.
            repaymentTypeText.setText(OnlineConstant.RepaymentType.getByValue(costBean.getRepaymentTypeId()).FullDesc);
            contractAmountText.setText(costBean.getContractAmount() + "元");
            finalAmountText.setText(String.valueOf(costBean.getFinalAmount()));
            // Each combined figure is the sum of two bean fees, for example a platform service fee
            // of 100 plus a commission guarantee fee of 50 shows as 150, formatted by
            // Tools.formatNumberSplit.
            colligateServiceMoney.setText(Tools.formatNumberSplit(costBean.getPlatformServiceFee() + costBean.getCommissionGuaranteFee()));
            guaranteeServiceMoney.setText(Tools.formatNumberSplit(costBean.getGuaranteeServiceFee() + costBean.getInvestigateServiceFee()));
            this.repaymentPlans = costBean.getmRepaymentPlans();
            // With a null or empty plan list the plan sections stay as laid out and only the
            // summary is filled.
            if (repaymentPlans != null && !repaymentPlans.isEmpty()) {
                // For equal monthly principal and interest only the per-month section is shown;
                // the loop overwrites the same views, so the last plan in the list sets the
                // displayed values.
                if (repaymentType == OnlineConstant.RepaymentType.MONTHLY_PRINCIPAL_INTEREST.Value) {
                    monthPrincipalLayout.setVisibility(View.GONE);
                    monthInterestLayout.setVisibility(View.VISIBLE);
                    for (RepaymentPlan plan : repaymentPlans) {
                        principalInterestLabel.setText("本息");
                        //分期收本息
                        interestServiceFee.setText(String.valueOf(plan.getPrincipalInterest()));
                        interestManagerFeeService.setText(String.valueOf(plan.getPlatFormManageFee()));
                        interestAvgRepaymentMoney.setText(plan.getRepaymentTotalAmount() + "元");
                    }
                } else if (repaymentType == OnlineConstant.RepaymentType.MONTHLY_INTEREST.Value) {
                    // For monthly interest both sections are shown: plans with plan type 0 fill
                    // the per-month interest rows, and any other plan type fills the
                    // final-instalment rows with principal, interest and management fee.
                    monthPrincipalLayout.setVisibility(View.VISIBLE);
                    monthInterestLayout.setVisibility(View.VISIBLE);
                    principalInterestLabel.setText("利息");
                    for (RepaymentPlan plan : repaymentPlans) {
                        if (plan.getPlanType() == 0) {
                            interestAvgRepaymentMoney.setText(String.valueOf(plan.getRepaymentTotalAmount()) + "元");
                            //分期收利息
                            interestServiceFee.setText(String.valueOf(plan.getInterest()));
                            interestManagerFeeService.setText(String.valueOf(plan.getPlatFormManageFee()));
                        } else {
                            tv_title.setText("最后一期还款");
                            //最后一期
                            avgRepaymentMoney.setText(String.valueOf(plan.getRepaymentTotalAmount()) + "元");
                            balanceService.setText(String.valueOf(plan.getPrincipal()));
                            interestService.setText(String.valueOf(plan.getInterest()));
                            managerFeeService.setText(String.valueOf(plan.getPlatFormManageFee()));
                        }
                    }
                } else if (repaymentType == OnlineConstant.RepaymentType.EXPIRE_PRINCIPAL_INTEREST.Value) {
                    // For principal and interest at maturity only the lump-sum section is shown,
                    // titled as the due-date repayment, and again the last plan in the list sets
                    // the values.
                    monthPrincipalLayout.setVisibility(View.VISIBLE);
                    monthInterestLayout.setVisibility(View.GONE);
                    tv_title.setText("到期还款");
                    for (RepaymentPlan plan : repaymentPlans) {
                        avgRepaymentMoney.setText(String.valueOf(plan.getRepaymentTotalAmount()) + "元");
                        balanceService.setText(String.valueOf(plan.getPrincipal()));
                        interestService.setText(String.valueOf(plan.getInterest()));
                        managerFeeService.setText(String.valueOf(plan.getPlatFormManageFee()));
                    }
                }
            }
        }
    }

    /**
     * 方法描述：装载Intent extras数据
     */
    private void loadIntentExtras() {
        if (getIntent() != null) {
            // The mode falls back to COST_TYPE_CONFIRM when the extra is missing; the Serializable
            // extras stay null if absent, which initView checks before filling views.
            type = getIntent().getExtras().getInt(BORROW_COST_TYPE, COST_TYPE_CONFIRM);
            costBean = (BorrowConfirmCostBean) getIntent().getExtras().getSerializable(BORROW_COST_BEAN);
            repaymentType = getIntent().getExtras().getInt(BORROW_REPAYMENT);
            project = (Project) getIntent().getExtras().getSerializable(BORROW_PROJECT);
        }
    }

    private void bindListeners() {
        updateBorrowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Modifying the loan just closes this screen without setting a result, so the
                // caller sees a cancel and keeps its own form.
                finish();
            }
        });
        confirmBorrowButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // An empty project id means the project has never been saved, so a new application
                // is sent; otherwise the existing project is updated. Nothing happens when no
                // project was passed.
                if (project != null) {
                    if (TextUtils.isEmpty(project.getProjectId())) {
                        submitBorrowApply();
                    } else {
                        submitBorrowUpdate();
                    }
                }
            }
        });

        // The three interceptors make the sections act as an accordion: toggling one collapses the
        // other two, and returning false lets the toggle itself go ahead.
        expandBorrowHead.setOnExpandListener(new ExpandableLayout.ExpandInterceptor() {
            @Override
            public boolean shouldInterceptToggle() {
                expandMonthInterest.setExpandView(false);
                expandMonthPrincipal.setExpandView(false);
                return false;
            }
        });

        expandMonthInterest.setOnExpandListener(new ExpandableLayout.ExpandInterceptor() {
            @Override
            public boolean shouldInterceptToggle() {
                expandBorrowHead.setExpandView(false);
                expandMonthPrincipal.setExpandView(false);
                return false;
            }
        });

        expandMonthPrincipal.setOnExpandListener(new ExpandableLayout.ExpandInterceptor() {
            @Override
            public boolean shouldInterceptToggle() {
                expandMonthInterest.setExpandView(false);
                expandBorrowHead.setExpandView(false);
                return false;
            }
        });

        // The two fee rows open dialogs built from the same cost bean, so they explain the summed
        // figures shown in the rows.
        colligateServiceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColligateServiceDialog.newInstance(costBean)
                        .show(getSupportFragmentManager());
            }
        });

        tuneGuaranteeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TuneGuaranteeServiceDialog.newInstance(costBean)
                        .show(getSupportFragmentManager());
            }
        });

        // Both platform management rows open the same dialog, which takes no data from this
        // screen.
        this.platformManagerLayout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformManagerDialog.newInstance()
                        .show(getSupportFragmentManager());
            }
        });

        platformManagerLayout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlatformManagerDialog.newInstance()
                        .show(getSupportFragmentManager());
            }
        });
    }

    @Override
    public void onHandBack(Object object, int requestId) {
        super.onHandBack(object, requestId);
        switch (requestId) {
            // 提交借款申请
            case 703:
                // Handles the reply the code labels as the new loan application.
                dismissProgress();
                ResponseInfo responseInfo = (ResponseInfo) object;
                if (responseInfo != null && responseInfo.getData() != null) {
                    // The response data is taken as the new project id; if it is empty the
                    // progress dialog closes but the screen stays open.
                    String data = (String) responseInfo.getData();
                    if (project != null && !TextUtils.isEmpty(data)) {
                        project.setProjectId(data);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable(BORROW_PROJECT, project);
                        // The caller receives the project with its id set, so a later confirm on
                        // the same project goes down the update path.
                        setResult(RESULT_OK, new Intent().putExtras(bundle));
                        finish();
                    }
                }
                break;
            // 提交借款更新
            case 705:
                // Handles the reply the code labels as the loan update.
                dismissProgress();
                ResponseInfo info = (ResponseInfo) object;
                if (info != null && info.getData() != null) {
                    // Any non-null data counts as success; the result carries no extras because
                    // the project id is unchanged.
                    setResult(RESULT_OK);
                    finish();
                }
                break;
        }
    }

    @Override
    public void onException(int requestId, int errorType, String errorCode, String error, String data) {
        super.onException(requestId, errorType, errorCode, error, data);
        // The progress dialog is closed for every failed request, whatever its id.
        dismissProgress();
        switch (requestId) {
            case 705:
            case 703:
                dismissProgress();
                // For the two submit requests a city-not-open reply gets its own dialog instead of
                // the plain error toast.
                if (handleCityNotOpen(error, data)) {
                    return;
                }
                if (!TextUtils.isEmpty(error))
                    showToast(error);
                break;
            default:
                if (!TextUtils.isEmpty(error))
                    showToast(error);
        }
    }

    /**
     * 方法描述：提交借款申请
     */
    private void submitBorrowApply() {
        // The progress dialog cannot be cancelled, so the user waits until onHandBack or
        // onException closes it.
        showProgressNoCancle("");
        loanRequest.publishBorrow(OnLineApplication.getUser_2().getUserId(), project, project.getPrizeId());
    }

    /**
     * 方法描述：处理信用标城市未开通错误
     *
     * @param error 错误信息
     * @param data  服务器返回的附加数据
     * @return 如果是信用标开通城市错误，返回true
     */
    private boolean handleCityNotOpen(String error, String data) {
        try {
            // Data is parsed as JSON; a missing Status field gives -1, which matches neither
            // checked code.
            if (!StringUtil.isEmpty(data)) {
                JSONObject jsonObject = new JSONObject(data);
                int status = jsonObject.optInt("Status", -1);
                // Only these two status codes show the dialog and return true; any other status
                // falls through to false and the caller shows a toast.
                if (status == 10019 || status == 10021) {
                    String msg = getString(R.string.credit_borrow_city_error);
                    new BelvoriaCommonDialog.Builder(this)
                            .setContent(msg)
                            .setCancelText(getString(R.string.common_cancel))
                            .setCancelText("取消")
                            .setConfirmText(getString(R.string.look_borrow_open_city))
                            .setListener(new ConfirmClickListener() {

                                @Override
                                public void onConfirmBtnClick() {
                                    // Confirming opens the in-app web view on the open-cities page
                                    // under a localized title.
                                    Intent intent = new Intent(BorrowingCreditCostActivity.this, NWWebViewActivity.class);
                                    intent.putExtra("title", getString(R.string.title_look_borrow_open_city));
                                    intent.putExtra("url", OnlineConstant.H5Urls.URL_CREDIT_LOAN_CITY);
                                    startActivity(intent);
                                }
                            })
                            .create().show();
                    return true;
                }
            }
        } catch (Exception e) {
            // Unparseable data is logged and treated as not handled, so the caller still shows the
            // error text.
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 方法描述：提交借款更新
     */
    private void submitBorrowUpdate() {
        // Sends the same user id, project and prize id as the apply path, but as a modification of
        // the existing project.
        showProgressNoCancle("");
        loanRequest.modifyLoanInfo(OnLineApplication.getUser_2().getUserId(), project, project.getPrizeId());
    }


}
