/*
 * Shows a dialog-style prompt to open a deposit account and, when the user agrees, asks the server
 * which opening route applies. The status reply either starts the full account form or sends one
 * of two follow-up requests, whose returned form is opened via UIHelper. A single progress
 * indicator covers the chained requests. A successful form result marks the shared user info as
 * deposited, shows the success page and closes the prompt.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.deposit.DepositStatusResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.controller_cg.AccountRegisterController;
import com.raldefen.onlinefinance.util.UIHelper;

public class DepositDialogActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * Request code for the form page; onNiWooActivityResult only handles this code and passes all
     * others to the base class.
     */
    private static final int REQUEST_CODE_DEPOSIT = 100;

    private AccountRegisterController controller;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_deposit);
        findViewById(R.id.rl_root).setOnClickListener(this);
        // The content area has its own listener, so taps inside it land in the default branch
        // instead of reaching the root, which closes the dialog.
        findViewById(R.id.rll_content).setOnClickListener(this);
        findViewById(R.id.tv_loan).setOnClickListener(this);
        findViewById(R.id.iv_close).setOnClickListener(this);
        controller = new AccountRegisterController(mediatorName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_root:
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
            case R.id.iv_close:
                savePointingData("", "", getString(R.string.pd_click_loan_exit), getString(R.string.pd_page_loan_open_account_dialog), 0);
                finish();
                overridePendingTransition(0, android.R.anim.fade_out);
                break;
            case R.id.tv_loan:
                showProgress(null);
                savePointingData("", "", getString(R.string.pd_click_loan_open_loan), getString(R.string.pd_page_loan_open_account_dialog), 0);
                // Progress is shown here and dismissed only when a final reply reaches onHandBack.
                controller.queryRegisterStatus();
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object result, int methodCode) {
        switch (methodCode) {
            case AccountRegisterController.registerStatusCode:
                DepositStatusResponseBean statusBean = (DepositStatusResponseBean) result;
                if (statusBean != null) {
                    // Way 1 opens the full account form. Ways 2 and 5 send another request and
                    // keep the progress showing until its reply. Any other way, or a null bean,
                    // just dismisses the progress.
                    switch (statusBean.getOpenAccountWay()) {
                        case 1://开通存管
                            dismissProgress();
                            startActivity(new Intent(this, DepositAccountActivity.class));
                            finish();
                            overridePendingTransition(0, android.R.anim.fade_out);
                            break;
                        case 2://绑卡
                            controller.prepareGroupRelevance();
                            break;
                        case 5://激活
                            controller.activateAccount();
                            break;
                        default:
                            dismissProgress();
                            break;
                    }
                } else {
                    dismissProgress();
                }
                break;
            case AccountRegisterController.prepareGroupRelevanceCode:
            // Both follow-up replies carry the same form bean and are handled the same way.
            case AccountRegisterController.activateAccountCode:
                dismissProgress();
                DepositPostBean depositPostBean = (DepositPostBean) result;
                if (depositPostBean != null && !depositPostBean.isEmpty()) {
                    UIHelper.jumpToFormWebViewActivity(this, depositPostBean.loadUrl, depositPostBean.paramsEncodeStr,"key_bank",REQUEST_CODE_DEPOSIT);
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode,
                                         Intent data) {
        switch (requestCode) {
            case REQUEST_CODE_DEPOSIT:// 开通存管
                // Only RESULT_OK counts here. The deposit flag is set on the user info object from
                // the application before the prompt closes.
                if (resultCode == Activity.RESULT_OK) {
                    UserBasicInfoResponseBean userBasicInfo = OnLineApplication.getContext().getUserBasicInfo();
                    startActivity(new Intent(this, DepositSuccessActivity.class)
                            .putExtra("title", "开通成功")
                            .putExtra("info", "已成功开通新网银行借款存管账户"));
                    userBasicInfo.setDepositInfo(1);
                    finish();
                }
                break;
            default:
                // Other request codes are handed to the base activity.
                super.onNiWooActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
