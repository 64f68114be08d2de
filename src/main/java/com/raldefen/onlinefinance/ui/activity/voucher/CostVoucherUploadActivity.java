/*
 * Loads the audit status of a project's cost voucher and shows the matching fragment: upload,
 * under review, success or failed. onCreate reads the borrower and project ids, shows the reload
 * view's loading state, and queries LoanController2. The answer arrives in onHandBack, which picks
 * a fragment by status, swaps it into the container and refreshes the title. A failure shows the
 * reload view's error state, and a reload repeats the query. The current fragment, held as a
 * VoucherFragmentContract, decides the title, whether a submit button shows, what submit does, and
 * whether back is intercepted.
 */
package com.raldefen.onlinefinance.ui.activity.voucher;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.loan.LoanVoucherAuditInfoQueryBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.voucher.contract.VoucherFragmentContract;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUnderReviewFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUpLoadFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUploadFailFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUploadSuccessFragment;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 上传费用凭证
 */
@ELayout(Layout = R.layout.activity_cost_voucher_result)
public class CostVoucherUploadActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener {


    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.view_reload)
    ReloadTipsView reloadView;

    private String borrowerUserId;
    private String projectId;

    private  LoanController2 loanController;
    /**
     * The fragment currently shown. It stays null until the first successful response, and title,
     * submit and back handling all check or use it.
     */
    private VoucherFragmentContract contentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Extras must be read first, because loadData sends borrowerUserId and projectId.
        readIntentExtras();
        initListener();
        loadData();
        initTitle();
    }

    private void initListener() {
        reloadView.setOnReloadDataListener(this);
    }

    /**
     * 读取Intent携带的信息
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        borrowerUserId = intent.getStringExtra("BorrowerUserId");
        projectId = intent.getStringExtra("projectId");
    }

    private void loadData() {
        reloadView.setVisibility(View.VISIBLE);
        reloadView.showLoading();
        // The result comes back in onHandBack under queryCostVoucherInfoCode, or in onException.
        getMyLoanController().queryCostVoucherInfo(borrowerUserId, projectId);
    }

    @Override
    public void onReload() {
        loadData();
    }

    /**
     * 初始化标题栏
     */
    private void initTitle() {
        // With no fragment yet, the submit button is hidden and the default title is shown.
        // refreshTitle updates both once a response arrives.
        mTitleView.getRightBtn().setVisibility(contentFragment != null && contentFragment.hasSubmitButton() ? View.VISIBLE : View.GONE);
        mTitleView.setTitle(contentFragment == null ? "借款凭证" : contentFragment.getTitleText());
        mTitleView.getRightBtn().setText("提交");
        mTitleView.getRightBtn().setOnClickListener(this);
        mTitleView.setOnBackCall(new TitleView.BackInterceptor() {
            @Override
            public boolean interceptBack() {
                // Lets the fragment consume back; with no fragment, back is never intercepted.
                return contentFragment != null ? contentFragment.onClose() : false;
            }
        });
    }

    /**
     * Updates only visibility and title. The button text and click listener set once in initTitle
     * stay in place.
     */
    private void refreshTitle() {
        mTitleView.getRightBtn().setVisibility(contentFragment != null && contentFragment.hasSubmitButton() ? View.VISIBLE : View.GONE);
        mTitleView.setTitle(contentFragment == null ? "借款凭证" : contentFragment.getTitleText());
    }

    @Override
    public void onHandBack(Object response, int msgId) {
        super.onHandBack(response, msgId);
        // The overlay is hidden for every response, before the message id is checked.
        reloadView.setVisibility(View.GONE);
        switch (msgId) {
            case LoanController2.queryCostVoucherInfoCode:
                // A null or empty response is shown as status 0, the upload page, with no bean.
                if (response == null || StringUtil.isEmpty(response.toString())) {
                    showFragmentForStatus(0, null);
                } else {
                    ResponseInfo responseInfo = (ResponseInfo) response;
                    LoanVoucherAuditInfoQueryBean costVoucherBean = (LoanVoucherAuditInfoQueryBean) responseInfo.getData();
                    // A non-empty response is treated as a ResponseInfo whose data is the audit
                    // bean, and its auditStatus selects the fragment.
                    showFragmentForStatus(costVoucherBean.getAuditStatus(), costVoucherBean);
                }
                refreshTitle();
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int taget, int msgId, String errors) {
        super.onException(taget, msgId, errors);
        // Shows the error state for any failure, whatever the msgId, so the user can tap reload.
        reloadView.showError();
    }

    /**
     * 根据审核状态 加载相应的碎片
     */
    private void showFragmentForStatus(int status, LoanVoucherAuditInfoQueryBean loanVoucherAuditInfoQueryBean) {
        // Status mapping: 0 is upload, 1 is under review, 2 is upload succeeded, 3 is upload
        // failed.
        BelvoRiaBaseFragment fragment = null;
        switch (status) {
            case 0:
                fragment = new CostVoucherUpLoadFragment();
                break;
            case 1:
                fragment = new CostVoucherUnderReviewFragment();
                break;
            case 2:
                fragment = new CostVoucherUploadSuccessFragment();
                break;
            case 3:
                fragment = new CostVoucherUploadFailFragment();
                break;
            default:
                break;
        }

        contentFragment = (VoucherFragmentContract) fragment;
        // Starts from the activity's own extras, so the fragment also sees BorrowerUserId and any
        // other extras passed in.
        Bundle bundle = getIntent().getExtras();
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("projectId", projectId);
        if (loanVoucherAuditInfoQueryBean != null) {
            // Added only when a bean exists. For an empty response, the upload fragment gets no
            // bean.
            bundle.putSerializable("intentCostVoucherResultBean", loanVoucherAuditInfoQueryBean);
        }
        fragment.setArguments(bundle);
        // replace swaps out any fragment from an earlier response, for example after a reload.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, fragment).commit();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.right_btn:
                hideSoftInput(mTitleView.getRightBtn());
                // The button is visible only when the fragment reports hasSubmitButton. The
                // keyboard is hidden before submit runs.
                contentFragment.submit();
                break;

            default:
                break;
        }
    }

    private LoanController2 getMyLoanController() {
        // Created lazily once and reused, so every reload goes through the same controller and
        // mediatorName.
        if (loanController == null) {
            loanController = new LoanController2(mediatorName);
        }
        return loanController;
    }
}
