package com.raldefen.onlinefinance.ui.activity.fastloan;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.credit.CreditInfoActivity;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 一键借款主页：显示授信状态、额度和四项资料（身份、银行卡、授权、个人信息）的完成情况。
 * 资料未完成时去 CreditInfoActivity 补充；授信成功且资料完整时去填写借款（FastLoanBillInputActivity）。
 * extras：projectId（退回的借款），infoAndState（已查到的授信结果），loanReturnReason 和
 * goToAuthMaterialPage（借款被退回、需补资料时直接打开资料页）。
 */
@ELayout(Layout = R.layout.fast_loan_main_activity)
public class FastLoanMainActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /** 授信成功 */
    private static final int CREDIT_STATUS_SUCCESS = 2;

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.tv_fast_loan_credit_state)
    private TextView creditStateText;
    @EWidget(id = R.id.tv_fast_loan_credit_amount)
    private TextView creditAmountText;
    @EWidget(id = R.id.tv_fast_loan_return_reason)
    private TextView returnReasonText;
    @EWidget(id = R.id.tv_fast_loan_identity)
    private TextView identityText;
    @EWidget(id = R.id.tv_fast_loan_bank_card)
    private TextView bankCardText;
    @EWidget(id = R.id.tv_fast_loan_auth)
    private TextView authText;
    @EWidget(id = R.id.tv_fast_loan_personal)
    private TextView personalText;
    @EWidget(id = R.id.btn_fast_loan_material)
    private Button materialButton;
    @EWidget(id = R.id.btn_fast_loan_apply)
    private Button applyButton;

    private LoanAuthController loanAuthController;
    private SpeedLoanCreditResultBean creditResult;
    private String projectId;
    private String loanReturnReason;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.fast_loan_main_title));
        loanAuthController = new LoanAuthController(mediatorName);
        Intent intent = getIntent();
        projectId = intent.getStringExtra("projectId");
        loanReturnReason = intent.getStringExtra("loanReturnReason");
        creditResult = (SpeedLoanCreditResultBean) intent.getSerializableExtra("infoAndState");
        if (!StringUtil.isEmpty(loanReturnReason)) {
            returnReasonText.setVisibility(View.VISIBLE);
            returnReasonText.setText(loanReturnReason);
        }
        materialButton.setOnClickListener(this);
        applyButton.setOnClickListener(this);
        showState();
        // 借款被退回补资料时直接进入资料页（只在首次打开时）
        if (savedInstanceState == null && intent.getBooleanExtra("goToAuthMaterialPage", false)) {
            openCreditInfo();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 从资料页返回后刷新授信结果
        loanAuthController.requestSpeedLoanCreditResult(null);
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        super.onHandBack(data, requestCode);
        if (requestCode == LoanAuthController.speedLoanCreditResultRequestId) {
            ResponseInfo info = data instanceof ResponseInfo ? (ResponseInfo) data : null;
            if (info != null && info.getData() instanceof SpeedLoanCreditResultBean) {
                creditResult = (SpeedLoanCreditResultBean) info.getData();
                showState();
            }
        }
    }

    private void showState() {
        if (creditResult == null) {
            creditStateText.setText(R.string.fast_loan_main_loading);
            creditAmountText.setText("");
            applyButton.setEnabled(false);
            return;
        }
        identityText.setText(stepText(R.string.fast_loan_main_identity,
                creditResult.identityInfoStatus == 1 || creditResult.identityInfoStatus == 4));
        bankCardText.setText(stepText(R.string.fast_loan_main_bank_card, creditResult.bankCardStatus == 1));
        authText.setText(stepText(R.string.fast_loan_main_auth, creditResult.authStatus == 1));
        personalText.setText(stepText(R.string.fast_loan_main_personal, creditResult.personalInfoStatus == 1));

        if (creditResult.creditStatus == CREDIT_STATUS_SUCCESS) {
            creditStateText.setText(R.string.fast_loan_main_credited);
            creditAmountText.setText(String.format(getString(R.string.fast_loan_main_amount),
                    creditResult.creditAviAmount, creditResult.creditTotalAmount));
        } else {
            creditStateText.setText(R.string.fast_loan_main_not_credited);
            creditAmountText.setText("");
        }
        applyButton.setEnabled(creditResult.creditStatus == CREDIT_STATUS_SUCCESS && isCreditComplete());
    }

    private String stepText(int nameRes, boolean done) {
        return getString(nameRes) + "：" + getString(done ? R.string.fast_loan_main_done : R.string.fast_loan_main_undone);
    }

    /** 四项资料都完成（身份状态 1 或 4 都算完成） */
    private boolean isCreditComplete() {
        return creditResult.personalInfoStatus == 1
                && (creditResult.identityInfoStatus == 1 || creditResult.identityInfoStatus == 4)
                && creditResult.bankCardStatus == 1
                && creditResult.authStatus == 1;
    }

    private void openCreditInfo() {
        Intent intent = new Intent(this, CreditInfoActivity.class);
        intent.putExtra("loanReturnReason", loanReturnReason);
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_fast_loan_material:
                openCreditInfo();
                break;
            case R.id.btn_fast_loan_apply: {
                Intent intent = new Intent(this, FastLoanBillInputActivity.class);
                if (!StringUtil.isEmpty(projectId) && !projectId.equals("0")) {
                    intent.putExtra("projectId", projectId);
                }
                startActivity(intent);
                finish();
                break;
            }
            default:
                break;
        }
    }
}
