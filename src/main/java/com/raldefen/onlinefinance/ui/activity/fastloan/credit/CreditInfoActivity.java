/*
 * Shows a credit-loan checklist with four steps: personal info, identity, bank card and
 * authorization. Each step has a status icon, and tapping a row opens the screen for that step.
 * Loading runs as two chained requests. loadData asks the loan controller for the credit result;
 * onHandBack stores it and only then asks for the user identity. The identity reply hides the
 * reload view and calls showView, so the icon updaters always read a loaded creditResult. onCreate
 * and every onResume restart this chain. A null reply, a wrong reply or any exception switches the
 * reload view to its error state, and its retry calls onReload.
 */
package com.raldefen.onlinefinance.ui.activity.fastloan.credit;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.controller_cg.UserDataController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoNoOCRActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoResultActivity;
import com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyBankCardActivity;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.megvii.idcardlib.util.Util;
import com.megvii.idcardquality.IDCardQualityLicenseManager;
import com.megvii.licensemanager.Manager;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;

/**
 * 信用贷填写信息
 */
public class CreditInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener {

    private ImageView personalInfoIcon;

    private ImageView identityInfoIcon;

    private ImageView bankCardIcon;

    private ImageView authInfoIcon;

    /**
     * Per-step status codes from the credit-result request, read by the icon updaters,
     * checkStepPrerequisite and openBankCard. Null until the first reply is stored.
     */
    private SpeedLoanCreditResultBean creditResult;

    private LoanAuthController loanController;

    private UserDataController userDataController;

    /**
     * Read from the launching intent's "loanReturnReason" extra; when non-empty, initViews shows
     * it in the return-reason layout.
     */
    private String loanReturnReason;

    /**
     * Covers the page while loading and on error; its retry callback is this activity's onReload.
     */
    private ReloadTipsView reloadTipsView;

    /**
     * Set by the second request; openIdentityInfo uses it to choose the identity screen and passes
     * it along as an extra.
     */
    private UserIdentityBean userIdentity;

    private static final int IDENTITY_REQUEST_CODE = 101;// 跳转身份认证

    /**
     * initIntent must run before initViews because initViews reads loanReturnReason, and initViews
     * must run before initData because initData uses reloadTipsView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit_info);
        initIntent();
        initController();
        initViews();
        initData();
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refetches on every resume so the icons reflect steps finished on the screens this
        // activity opens; on first launch this sends another credit request after the one from
        // initData.
        onReload();

    }

    /**
     * Dispatches controller replies by request id. A credit result with data starts the identity
     * request and returns, leaving the loading state shown. A UserIdentityBean reply hides the
     * reload view and draws the icons. Any other reply for these two ids shows the error state.
     */
    @Override
    public void onHandBack(Object result, int action) {
        super.onHandBack(result, action);
        switch (action) {
            case LoanAuthController.speedLoanCreditResultRequestId:// 极速贷信用结果
                ResponseInfo info = (ResponseInfo) result;
                if (info == null || info.getData() == null) {
                    reloadTipsView.showError();
                } else {
                    creditResult = (SpeedLoanCreditResultBean) info.getData();
                    // Identity is requested only after creditResult is set, which guarantees
                    // showView runs with a loaded credit result.
                    userDataController.getUserIdentity();
                    return;
                }
                break;
            case UserDataController.REQ_USER_IDENTITY_INFO:// 身份信息
                if (result != null && result instanceof UserIdentityBean) {
                    reloadTipsView.setVisibility(View.GONE);
                    userIdentity = (UserIdentityBean) result;
                    showView();
                    return;
                } else {
                    reloadTipsView.showError();
                }
                break;
            default:
                break;

        }
    }

    /**
     * Any controller exception, whichever request raised it, ends in the error state with a retry
     * option.
     */
    @Override
    public void onException(int optionType, int errCode, String msg) {
        super.onException(optionType, errCode, msg);
        reloadTipsView.showError();
    }

    @Override
    public void onReload() {
        reloadTipsView.showLoading();
        loadData();
    }

    private void initIntent() {
        Intent intent = getIntent();

        // A null intent leaves loanReturnReason null, so the return-reason layout stays hidden.
        if (null == intent) {
            return;
        }

        loanReturnReason = intent.getStringExtra("loanReturnReason");

    }

    /**
     * 初始化控制器
     */
    private void initController() {
        // Both controllers share this activity's mediatorName, and their replies arrive through
        // onHandBack and onException.
        loanController = new LoanAuthController(mediatorName);
        userDataController = new UserDataController(mediatorName);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        reloadTipsView.setVisibility(View.VISIBLE);
        reloadTipsView.showLoading();
        reloadTipsView.setOnReloadDataListener(this);
        loadData();
    }

    /**
     * Only the credit request starts here; the identity request follows from onHandBack.
     */
    private void loadData() {
        loanController.requestSpeedLoanCreditResult(null);
    }

    private void initViews() {

        TitleView titleView = (TitleView) this.findViewById(R.id.titleView_credit_info);
        titleView.getBackBtn().setText("返回");

        personalInfoIcon = (ImageView) this.findViewById(R.id.little_personal_information_rela_suc);
        identityInfoIcon = (ImageView) this.findViewById(R.id.small_identity_information_rela_suc);
        bankCardIcon = (ImageView) this.findViewById(R.id.small_bank_card_rela_suc);
        authInfoIcon = (ImageView) this.findViewById(R.id.small_authorization_information_rela_suc);
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadview);

        if (!StringUtil.isEmpty(loanReturnReason)) {
            findViewById(R.id.layout_return_reason).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_loan_return_reason)).setText(loanReturnReason);
        }
    }

    private void showView() {
        updatePersonalInfoIcon();
        updateIdentityInfoIcon();
        updateBankCardIcon();
        updateAuthInfoIcon();
    }

    private void updateAuthInfoIcon() {
        authInfoIcon.setVisibility(View.VISIBLE);
        // Status 1 shows the success icon. Status 2 shows the warning icon with a 6-pixel right
        // margin. Any other value, 3 included, hides the icon.
        if (creditResult.authStatus == 1) {// [1:完成;2:即将过期;3:过期
            authInfoIcon.setImageResource(R.drawable.icon_auth_success);
        } else if (creditResult.authStatus == 2) {
            RelativeLayout.LayoutParams relLayPars = (RelativeLayout.LayoutParams) authInfoIcon.getLayoutParams();
            // The cast requires the icon's parent to be a RelativeLayout, and LayoutParams margins
            // are in pixels.
            relLayPars.rightMargin = 6;
            authInfoIcon.setLayoutParams(relLayPars);
            authInfoIcon.setImageResource(R.drawable.icon_fastloan_tips_over);
            authInfoIcon.setVisibility(View.VISIBLE);
        } else {
            authInfoIcon.setVisibility(View.GONE);
        }

    }

    private void updateBankCardIcon() {
        // Only status 1 shows the completed mark; the icon keeps the image set in the layout.
        if (creditResult.bankCardStatus == 1) {// 1：已完成,0:未完成；
            bankCardIcon.setVisibility(View.VISIBLE);
        } else {
            bankCardIcon.setVisibility(View.GONE);
        }

    }

    private void updateIdentityInfoIcon() {
        identityInfoIcon.setVisibility(View.VISIBLE);
        // Statuses 1 and 4 show the success icon. Status 2 shows the will-expire icon and status 3
        // the expired icon, both with a 6-pixel right margin. Any other value hides the icon.
        if (creditResult.identityInfoStatus == 1) {// 1：完成;2即将过期; 3：过期
            identityInfoIcon.setImageResource(R.drawable.icon_auth_success);
        } else if (creditResult.identityInfoStatus == 2) {
            RelativeLayout.LayoutParams relLayPars = (RelativeLayout.LayoutParams) identityInfoIcon.getLayoutParams();
            relLayPars.rightMargin = 6;
            identityInfoIcon.setLayoutParams(relLayPars);

            identityInfoIcon.setImageResource(R.drawable.icon_fastloan_tips_will_over);
            identityInfoIcon.setVisibility(View.VISIBLE);
        } else if (creditResult.identityInfoStatus == 3) {
            RelativeLayout.LayoutParams relLayPars = (RelativeLayout.LayoutParams) identityInfoIcon.getLayoutParams();
            relLayPars.rightMargin = 6;
            identityInfoIcon.setLayoutParams(relLayPars);

            identityInfoIcon.setImageResource(R.drawable.icon_fastloan_tips_over);
            identityInfoIcon.setVisibility(View.VISIBLE);
        } else if (creditResult.identityInfoStatus == 4) {// 状态（4.实名认证基本信息完成，身份认证状态不用即将过期概念；）
            identityInfoIcon.setImageResource(R.drawable.icon_auth_success);
        } else {
            identityInfoIcon.setVisibility(View.GONE);
        }
    }

    private void updatePersonalInfoIcon() {
        // Any status other than 0 counts as done and shows the mark.
        if (creditResult.personalInfoStatus == 0) {// 0：未完成；1：完成（有数据）
            personalInfoIcon.setVisibility(View.GONE);
        } else {
            personalInfoIcon.setVisibility(View.VISIBLE);
        }

    }

    /**
     * All four rows send their taps to onClick, which dispatches on the row id.
     */
    private void bindClickListeners() {
        findViewById(R.id.layout_personal_info).setOnClickListener(this);
        findViewById(R.id.layout_identity_info).setOnClickListener(this);
        findViewById(R.id.layout_bank_info).setOnClickListener(this);
        findViewById(R.id.layout_auth_info).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The identity row opens without checks. The bank card, authorization and personal info
        // rows first call checkStepPrerequisite with steps 1, 2 and 3.
        switch (v.getId()) {
            case R.id.layout_identity_info:// 身份信息
                openIdentityInfo();
                break;

            case R.id.layout_bank_info:// 绑定银行卡

                if (checkStepPrerequisite(1)) {
                    openBankCard();
                }

                break;

            case R.id.layout_auth_info:// 授权信息

                if (checkStepPrerequisite(2)) {
                    openAuthInfo();
                }

                break;

            case R.id.layout_personal_info:// 个人信息

                if (checkStepPrerequisite(3)) {
                    Intent intent = new Intent(context, FastLoanPersonInfoActivity.class);
                    intent.putExtra("NeedAnimation", false);
                    context.startActivity(intent);
                }

                break;
        }
    }

    /**
     * 检查上下步操作限制
     */
    private boolean checkStepPrerequisite(int step) {

        // The checks are cumulative. Step 1 needs identity status 1 or 4, step 2 also needs bank
        // card status 1, and step 3 also needs auth status 1. Example: identity 4, bank card 0,
        // auth 2 and step 3 give two toasts, one for the bank card and one for authorization.
        if (creditResult.identityInfoStatus != 1 && creditResult.identityInfoStatus != 4 && (step == 1 || step == 2 || step == 3)) {
            ToastUtil.showToast("请先完善身份认证");
        }

        if (creditResult.bankCardStatus != 1 && (step == 2 || step == 3)) {
            ToastUtil.showToast("请先绑定银行卡");
        }

        if (creditResult.authStatus != 1 && step == 3) {
            ToastUtil.showToast("请先完善授权信息");
        }

        // The result is true in every case, so the toasts only prompt and the caller still opens
        // its page.
        return true;
    }

    /**
     * 跳转到身份认证
     */
    private void openIdentityInfo() {

        // The branches are tested in order and the first match wins. The result page needs expired
        // status below 1, OCR status 1, two-factor status 1 and portrait status not 0; for example
        // 0, 1, 1 and 2 match. The page is opened for a result so onNiWooActivityResult can handle
        // an edit request.
        if (userIdentity != null && userIdentity.getIdCardExpiredStatus() < 1&&userIdentity.getOcrStatus()==1&&userIdentity.getTwoFactorStatus()==1&&userIdentity.getPortraitStatus() != 0) {

            Intent intent = new Intent(this, IdentityInfoResultActivity.class);
            intent.putExtra("DATA_REALNAME", userIdentity.getName());
            intent.putExtra("DATA_IDENTITY_ID", userIdentity.getIdCard());
            intent.putExtra("DATA_PORTRAIT_AUTH_STATUS", userIdentity.getPortraitStatus());
            intent.putExtra("DATA_USERIDENTITY_INFO", userIdentity);
            intent.putExtra("NeedAnimation", false);
            startActivityForResult(intent, IDENTITY_REQUEST_CODE);
        } else if (userIdentity != null && userIdentity.getIdentityAuthForbidStatus() == 1) {

            //禁止认证
            new BelvoriaCommonDialog.Builder(this).setContent("对不起，您的身份认证被禁止，若有疑问请联系客服。").setConfirmText(getString(R.string.known_it)).create()
                    .show();

        } else if (userIdentity != null && userIdentity.getOrcIdCardChannel() == 0) {

            //人像识别
            Intent intent = new Intent(this, IdentityInfoNoOCRActivity.class);
            // The no-OCR screen receives the bean under "DATA_USERIDENTITY_INFO", while
            // IdentityInfoActivity receives it under "userIdentityBean".
            Bundle bundle = new Bundle();
            bundle.putSerializable("DATA_USERIDENTITY_INFO", userIdentity);
            intent.putExtras(bundle);
            intent.putExtra("NeedAnimation", false);
            startActivity(intent);

        } else if (userIdentity != null && userIdentity.getOrcIdCardChannel() ==1 ) {
            //旷世ocr认证
            ThreadUtils.getInstance().runChildThreadInPool(new ThreadCallBack<Object>() {

                @Override
                public void prepareTask(Object result) {

                }

                @Override
                public void doTask(Object result) {

                    // Runs on a pooled worker thread because the license is requested over the
                    // network with a device UUID. The identity screen opens only when
                    // checkCachedLicense returns a positive value; otherwise this branch starts no
                    // screen.
                    Manager manager = new Manager(CreditInfoActivity.this);
                    IDCardQualityLicenseManager idcardLicenseManager = new IDCardQualityLicenseManager(CreditInfoActivity.this);
                    manager.registerLicenseManager(idcardLicenseManager);
                    manager.takeLicenseFromNetwork(Util.getUUIDString(CreditInfoActivity.this));
                    if (idcardLicenseManager.checkCachedLicense() > 0) {


                        // Activities must be started from the UI thread, so the start is posted
                        // back with runOnUiThread.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(CreditInfoActivity.this, IdentityInfoActivity.class);
                                intent.putExtra("NeedAnimation", false);
                                if (userIdentity != null) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("userIdentityBean", userIdentity);
                                    intent.putExtras(bundle);
                                }
                                startActivity(intent);
                            }
                        });


                    } else {
                        manager.getErrorType();
                    }

                }

                @Override
                public void endTask(Object result) {

                }


            }, null);


        } else {
            // Reached when userIdentity is null or its channel is neither 0 nor 1; the bean is
            // attached only when present.
            Intent intent = new Intent(this, IdentityInfoActivity.class);
            intent.putExtra("NeedAnimation", false);
            if (userIdentity != null) {
                Bundle bundle = new Bundle();
                bundle.putSerializable("userIdentityBean", userIdentity);
                intent.putExtras(bundle);
            }
            startActivity(intent);
        }
    }

    /**
     * 跳转到绑定银行卡
     */
    private void openBankCard() {
        // A card status of 1 opens the card list. Any other status starts the deposit account
        // opening flow through DepositUtil.
        if (creditResult.bankCardStatus == 1) {
            Intent intent = new Intent(this, MyBankCardActivity.class);
            intent.putExtra("NeedAnimation", false);
            startActivity(intent);

            if (creditResult.bankCardStatus == 1) {
            }
        } else {
            DepositUtil.showDepositOpenAccount(this);
        }

    }

    /**
     * 跳转到授权信息
     */
    private void openAuthInfo() {
        // No status check happens here; onClick gates this call with step 2.
        Intent intent = new Intent(this, AuthInfoActivity.class);
        intent.putExtra("NeedAnimation", false);
        startActivity(intent);
    }


    /**
     * Only IDENTITY_REQUEST_CODE is handled here, and it is set when openIdentityInfo starts the
     * identity result page.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onNiWooActivityResult(requestCode, resultCode, intent);

        switch (requestCode) {

            case IDENTITY_REQUEST_CODE:// 身份认证

                // RESULT_EDIT_IDENTITY from the result page opens the full identity entry screen
                // with the current bean. Other result codes are ignored.
                if (resultCode == IdentityInfoResultActivity.RESULT_EDIT_IDENTITY) {
                    Intent identityIntent = new Intent(this, IdentityInfoActivity.class);

                    if (userIdentity != null) {

                        identityIntent.putExtra("userIdentityBean", userIdentity);
                    }
                    startActivity(identityIntent);
                }

                break;


        }
    }
}
