/*
 * Shows the user's security settings (login password, gesture password, trade password,
 * fingerprint and auto-repayment) and sends each tap to the screen or server call that changes it.
 * On each resume it asks UserBasicController for the password-management snapshot. Responses come
 * back through onHandBack, keyed by request code. There they repaint the status labels and
 * checkboxes, or, for action requests, open a form web view with the returned URL and encoded
 * params. Those web views and the child activities report back through onNiWooActivityResult,
 * which reloads data, shows a toast or finishes. Programmatic changes to the auto-repay box go
 * through setCheckedSilently, so server-driven updates never re-enter onCheckedChanged.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.hardware.fingerprint.FingerprintManagerCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.SafetyResponse;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.PasswordManagementResponseBean;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.FingerprintUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.dialog.DialogHelper;

/*
* 安全中心
* */
public class MySafeCenterActivity extends BelvoRiaBaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {

    /**
     * Request codes handed to child activities or to the form web view, so that
     * onNiWooActivityResult can tell which flow returned.
     */
    private static final int modifyPasswordRequestCode = 1005;
    private static final int gestureRequestCode = 101;
    private static final int passwordRequestCode = 103;
    private static final int noPasswordInvestRequestCode = 1004;//免密投资
    private static final int autoRepayRequestCode = 1006;//自动还款

    private CheckBox autoRepayCheckBox,fingerprintChoose;
    private TextView fingerprintTitle, tipsExtra,gestureTitle,gestureTips,
            autoRepayTitle, loginPwdTitle, loginPwdTips,payTitle,payTips;
    private ImageView secondStatusIcon, fingerprintStatusIcon;
    private CheckBox fingerprintCheckBox;
    private boolean isLoaded;
    private boolean isBusy = false;
    private boolean isNetworkChecked = false;
    private boolean isSaving = false;
    private boolean isRefreshing = false;
    private boolean isLoadingData = false;
    UserBasicController safeCenterController;
    /**
     * Latest snapshot from the server; it stays null until the first response. The trade-password
     * tap treats null the same as an account that is not opened.
     */
    PasswordManagementResponseBean passwordManagementBean=null;//用户密码设置情况
    private SafetyResponse safetyResponse;
    /**
     * Set after the first request, so later resumes reload quietly without the progress dialog.
     */
    private boolean hasRequestedData = false;
    /**
     * Raised when the no-password-invest form is opened. The next snapshot that reports status 1
     * shows the enabled toast once and clears the flag.
     */
    private boolean noPasswordInvestPending = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe_center);
        safeCenterController = new UserBasicController(mediatorName);
        init();
    }



    @Override
    protected void onResume() {
        super.onResume();
        // Server data is fetched only for a business-logged-in user, and the progress dialog
        // appears only on the first load. The gesture label is refreshed in every case because it
        // comes from local preferences, not the server.
        if(isBusinessLogin()) {
            if (!hasRequestedData)
                showProgress(null);
            loadSafetyData();
            hasRequestedData = true;
        }
        refreshGestureTips();
    }

    /**
     * Label state depends only on the locally stored gesture value, so it can change right after
     * the gesture screen returns, without waiting for the server.
     */
    private void refreshGestureTips() {
        if(hasGesturePassword()) {
            gestureTips.setTextColor(0xFF828282);
            gestureTips.setText("已设置");
        } else {
            gestureTips.setTextColor(0xFFD0D0D0);
            gestureTips.setText("未设置");
        }
    }

    private void loadSafetyData(){
        safeCenterController.getPasswordManagement();
    }

    /**
     * The three rows start their flows through onClick. The auto-repay box is handled in
     * onCheckedChanged.
     */
    private void init() {
        loginPwdTips = (TextView) findViewById(R.id.tvLoginPwdTips);
        fingerprintChoose = (CheckBox) findViewById(R.id.cb_finger_choose);
        gestureTips = (TextView) findViewById(R.id.tvGestureTips);
        payTips = (TextView) findViewById(R.id.tvPayTips);
        autoRepayCheckBox=(CheckBox) findViewById(R.id.cb_auto_repay);
        findViewById(R.id.rlyLoginPwd).setOnClickListener(this);
        findViewById(R.id.rlyGesture).setOnClickListener(this);
        findViewById(R.id.rlyPay).setOnClickListener(this);
        autoRepayCheckBox.setOnCheckedChangeListener(this);
    }


    @Override
    public void onHandBack(Object data, int requestCode) {
        // The progress dialog is dismissed for every response, whatever the code, because several
        // request paths may have shown it.
        dismissProgress();
        switch (requestCode) {
            // Snapshot response: each status value repaints one row. Login password is set at 1,
            // account is opened at 2, auto-repay is on at 1, and any other value shows the unset
            // state.
            case 16017:
                passwordManagementBean= (PasswordManagementResponseBean) data;
                if(passwordManagementBean!=null){
                    switch (passwordManagementBean.getLoginPwdSettingStatus()){
                        case 1:
                            loginPwdTips.setTextColor(0xFF828282);
                            loginPwdTips.setText("已设置");
                            break;
                        default:
                            loginPwdTips.setTextColor(0xFFD0D0D0);
                            loginPwdTips.setText("未设置");
                            break;
                    }

                    // No change listener is attached to fingerprintChoose, so setting it here
                    // fires no callback.
                    switch (passwordManagementBean.getFingerPrintPwdSettingStatus()){
                        case 1:
                            fingerprintChoose.setChecked(true);
                            break;
                        default:
                            fingerprintChoose.setChecked(false);
                            break;
                    }

                    switch (passwordManagementBean.getAccountStatus()){
                        case 2:
                            payTips.setTextColor(0xFF828282);
                            payTips.setText("已设置");
                            break;
                        default:
                            payTips.setTextColor(0xFFD0D0D0);
                            payTips.setText("未设置");
                            break;
                    }
                    // Only status 1 acts, and only when the enable form was opened from this
                    // screen, so the toast appears once per enable attempt.
                    switch (passwordManagementBean.getNonePwdInvestStatus()){
                        case 1:
                            if(noPasswordInvestPending) {
                                ToastUtil.ShowScreenAlphaToast(this, 0, "已开启免密投资");
                                noPasswordInvestPending = false;
                            }
                            break;
                    }
                    // The silent set syncs the box to the server without firing onCheckedChanged,
                    // which would otherwise send a new auto-repay request.
                    switch (passwordManagementBean.getAutoRepaymentStatus()){
                        case 1:
                            setCheckedSilently(autoRepayCheckBox, true);
                            break;
                        default:
                            setCheckedSilently(autoRepayCheckBox, false);
                            break;
                    }
                }
                break;
            // Responses carrying a form: when the bean is non-empty, its URL and encoded params
            // open in a form web view. Its result returns under the matching request code.
            case 16019:
                DepositPostBean modifyPasswordPost = (DepositPostBean) data;
                if(modifyPasswordPost!=null){
                    if (!modifyPasswordPost.isEmpty()) {
                        UIHelper.jumpToFormWebViewActivity(this, modifyPasswordPost.loadUrl, modifyPasswordPost.paramsEncodeStr,"key_modify_password",modifyPasswordRequestCode);
                    }
                }
                break;
            case 16021:
                DepositPostBean noPasswordPost = (DepositPostBean) data;
                if(noPasswordPost!=null) {
                    if (!noPasswordPost.isEmpty()) {
                        UIHelper.jumpToFormWebViewActivity(this, noPasswordPost.loadUrl, noPasswordPost.paramsEncodeStr, "key_no_password", noPasswordInvestRequestCode);
                        // The flag is raised only once the form has opened. Confirmation comes
                        // from the next snapshot, loaded when this screen resumes.
                        noPasswordInvestPending = true;
                    }
                }
                break;
            case 16022:
                ToastUtil.ShowScreenAlphaToast(this, 0, "已关闭免密投资");
                break;
            case 16025:
                DepositPostBean autoRepayPost = (DepositPostBean) data;
                if(autoRepayPost!=null) {
                    if (!autoRepayPost.isEmpty()) {
                        UIHelper.jumpToFormWebViewActivity(this, autoRepayPost.loadUrl, autoRepayPost.paramsEncodeStr,"key_auto_repay", autoRepayRequestCode);
                    }
                }
                break;
            // The server confirmed the disable, so the box, which onOk held checked, is now
            // cleared.
            case 16026:
                setCheckedSilently(autoRepayCheckBox,false);
                ToastUtil.ShowScreenAlphaToast(this, 0, "已关闭自动还款");
                break;
        }
    }

    @Override
    public void onException(int requestCode, int errorCode, String responseText,String requestId,String businessParamsToken) {
        // Only the disable response needs local handling. The box was held checked before the
        // call, so setting it true again keeps the UI consistent with the server. Every case still
        // passes on to the base handler.
        switch(requestCode){
            case 16021:
                super.onException(requestCode, errorCode, responseText,requestId,businessParamsToken);
                break;
            case 16026:
                setCheckedSilently(autoRepayCheckBox,true);
                super.onException(requestCode, errorCode, responseText,requestId,businessParamsToken);
                break;
            default:
                super.onException(requestCode, errorCode, responseText,requestId,businessParamsToken);
                break;
        }
    }

    /**
     * The gesture password is stored locally per user, under a key made of the prefix plus the
     * user id. Any non-empty value counts as set, and a missing key yields the empty default.
     */
    private boolean hasGesturePassword() {
        String gesturePasswordKey = "GESTURE_PSW" + OnLineApplication.getContext().getUserBasicInfo().getUserId();
        String gesturePasswordValue = AdvancedSP.getInstance().loadStringPref(gesturePasswordKey, "");
        return !TextUtils.isEmpty(gesturePasswordValue);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rlyLoginPwd:
                 savePointingData("", "", getString(R.string.pd_click_password_login), getPointingPageNo(), 0);
                gotoUpdateLoginPwd();
                break;
            case R.id.rlyGesture:
                savePointingData("", "", getString(R.string.pd_click_password_gesture), getPointingPageNo(), 0);
                gotoGestureSetting();
                break;
            case R.id.rlyPay:
                 savePointingData("", "", getString(R.string.pd_click_password_business), getPointingPageNo(), 0);
                // Changing the trade password needs an opened account (status 2). With no snapshot
                // yet, or any other status, the user is sent to open an account instead and no
                // request is made.
                if(passwordManagementBean==null||passwordManagementBean.getAccountStatus()!=2){
                    DepositUtil.showDepositOpenAccount(this);
                    return;
                }
                showProgress(null);
                safeCenterController.modifyTradePassword();
                break;

        }
    }

    private void gotoUpdateLoginPwd() {
        // Without network the screen is never started and only a toast appears. Request code 102
        // is matched in onNiWooActivityResult.
        if (Tools.isNetWorkAvailable()) {
            startActivityForResult(new Intent(OnLineApplication.getContext(), MyUpdateLoginPwdActivity.class), 102);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    private void gotoGestureSetting() {
        startActivityForResult(new Intent(MySafeCenterActivity.this, MyGesturePasswordSettingActivity.class), gestureRequestCode);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // After the gesture screen or request 911 returns, the snapshot is reloaded whatever the
        // result code.
        if(requestCode==gestureRequestCode||requestCode==911)
            loadSafetyData();
        // A successful login-password change closes this screen too and passes RESULT_OK to its
        // caller.
        if (resultCode == RESULT_OK && requestCode == 102) {
            setResult(RESULT_OK);
            finish();
        }
        // The trade-password form's success opens a confirmation screen. The auto-repay form's
        // success is the point where the box finally becomes checked.
        if(resultCode==RESULT_OK){
            switch (requestCode){
                case modifyPasswordRequestCode:
                    startActivity(new Intent(this, DepositSuccessActivity.class)
                            .putExtra("title", "修改交易密码")
                            .putExtra("info", getString(R.string.update_pay_password))
                    );
                break;
                case autoRepayRequestCode:
                    setCheckedSilently(autoRepayCheckBox,true);
                    ToastUtil.ShowScreenAlphaToast(this, 0, "已开启自动还款");
                    break;
            }
        }
    }

    /**
     * When this runs, the box already shows the user's new state. Each auto-repay branch puts it
     * back to the previous state until the server or the user confirms. For example, unchecking
     * with an unsettled loan re-checks it and shows a dialog.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
       if (buttonView == fingerprintCheckBox) {
            if (isChecked) {
                savePointingData("", "", getString(R.string.pd_click_password_finger_open), getPointingPageNo(), 0);
                setStatusIcon("开启指纹验证", R.drawable.safe_icon_5_done);
                startFingerprintVerify();
            } else {
                savePointingData("", "", getString(R.string.pd_click_password_finger_close), getPointingPageNo(), 0);
                setStatusIcon("未开启", R.drawable.safe_icon_7_undone);
                FingerprintUtil.cancel();
            }
        }else if (buttonView == autoRepayCheckBox){
           if(!isChecked) {
               // Both directions need an opened loan deposit account. Otherwise the tap is undone
               // and the open-account prompt is shown.
               if(!VerifyUtil.isOpenLoanDeposit()){
                   setCheckedSilently(autoRepayCheckBox,true);
                   DepositUtil.showDepositOpenAccount(this);
                   return;
               }
               // An unsettled loan (flag 1) blocks turning auto-repay off, so the box is restored
               // to checked.
               if (passwordManagementBean.getExistNotSettlementLoan() == 1) {
                   DialogHelper.showAlertDialog(this, "", "您当前有未结清的借款，不能关闭自动还款功能。", "", "确定", null, null);
                   setCheckedSilently(autoRepayCheckBox, true);
               } else{
                   DialogHelper.showAlertDialog(this, "", "关闭自动还款后，系统不能为您操作自动还款，您需要手动进行还款。", "取消", "确定", new DialogHelper.CancelListener() {
                       @Override
                       public void onCancel(AlertDialog dialog) {
                           //点击取消
                           setCheckedSilently(autoRepayCheckBox, true);
                       }
                   }, new DialogHelper.OkListener() {
                       @Override
                       public void onOk(AlertDialog dialog) {
                           //点击确认关闭自动还款
                           setCheckedSilently(autoRepayCheckBox, true);
                           safeCenterController.setAutoRepayment(false);
                       }
                   });
               }
            }else {
               if (!VerifyUtil.isOpenLoanDeposit()) {
                   setCheckedSilently(autoRepayCheckBox,false);
                   DepositUtil.showDepositOpenAccount(this);
                   return;
               }
               // The box is set back to unchecked while the enable form is fetched. It becomes
               // checked only when that form returns RESULT_OK under autoRepayRequestCode.
               showProgress(null);
               setCheckedSilently(autoRepayCheckBox,false);
               safeCenterController.setAutoRepayment(true);
           }
       }
    }

    // 修改选中状态而不触发 onCheckedChanged
    private void setCheckedSilently(CheckBox checkbox, boolean ischeck) {
        // Detaching the listener around setChecked keeps the change from re-entering
        // onCheckedChanged. The listener is then reattached to this activity.
        checkbox.setOnCheckedChangeListener(null);
        checkbox.setChecked(ischeck);
        checkbox.setOnCheckedChangeListener(this);
    }

    /**
     * The icon change is posted with runOnUiThread, so callers need not be on the main thread.
     */
    private void setStatusIcon(final String text, final int resId) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                fingerprintStatusIcon.setImageResource(resId);
            }
        });
    }

    /**
     * Starts fingerprint authentication. The callback shows a non-cancelable dialog when scanning
     * begins and dismisses it on error or success. Tapping cancel in that dialog stops the scan
     * and unchecks the fingerprint box.
     */
    public void startFingerprintVerify() {

        FingerprintUtil.callFingerPrint(new FingerprintUtil.OnCallBackListenr() {
            // The dialog is kept in the callback object so that later callbacks can dismiss the
            // one built in onAuthenticationStart. It is null before that call, hence the null
            // checks.
            android.support.v7.app.AlertDialog dialog;

            @Override
            public void onSupportFailed() {
                showToast("当前设备不支持指纹");
            }

            @Override
            public void onInsecurity() {
                showToast("当前设备未处于安全保护中");
            }

            @Override
            public void onEnrollFailed() {
                showToast("请到设置中设置指纹");
            }

            @Override
            public void onAuthenticationStart() {
                android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(MySafeCenterActivity.this);
                View view = LayoutInflater.from(MySafeCenterActivity.this).inflate(R.layout.layout_fingerprint, null);
                builder.setView(view);
                builder.setCancelable(false);
                TextView tv_cancel = (TextView) view.findViewById(R.id.tv_finger_cancel);
                tv_cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        FingerprintUtil.cancel();
                        fingerprintCheckBox.setChecked(false);
                        dialog.dismiss();
                    }
                });

                dialog = builder.create();
                dialog.show();

            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                showToast(errString.toString());
                if(dialog!=null&&dialog.isShowing())
                    dialog.dismiss();
            }

            // A finger that does not match only shows a toast and leaves the dialog open for
            // another try.
            @Override
            public void onAuthenticationFailed() {
                showToast("解锁失败");
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                showToast(helpString.toString());
            }

            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                showToast("解锁成功");
                if(dialog!=null&&dialog.isShowing())
                    dialog.dismiss();
            }
        });
    }

    @Override
    public void showToast(String msg) {
        ToastUtil.showToast(msg);
    }

    /**
     * Page identifier passed with every savePointingData call on this screen.
     */
    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_password_manager);
    }

    private void savePointingForPage(int event_code) {
         OnLineApplication.getPointingControl().trackEvent("", "", getString(event_code), getString(R.string.pd_page_safe_center), 0);
    }
}
