/*
 * Drives the reset-login-password screen: the user enters a phone number, requests an SMS code,
 * types a new password and submits all three through UserBasicController. Every click first copies
 * the current field contents into the phone, password and smsCode fields, so validation and
 * controller calls work on fresh input. Controller replies arrive in onHandBack, which hides the
 * progress dialog, starts a 120-second resend countdown after a code is sent, and closes the
 * screen after a successful reset. The submit button is enabled only while all three input views
 * report valid input through onValidityChanged.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.im.ui.activity.NetErrorAct;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * @Description: 新忘记密码
 */
@ELayout(Layout = R.layout.activity_forget_password_new)
public class NewForgetPasswordActivity extends BaseLoginActivity implements View.OnClickListener, LoginInputView.LoginInputListener {

    @EWidget(id = R.id.liv_forget_phone)
    private LoginInputView liv_forget_phone;
    @EWidget(id = R.id.liv_forget_code)
    private LoginInputView liv_forget_code;
    @EWidget(id = R.id.btn_forget_code)
    private TextView btn_forget_code;
    @EWidget(id = R.id.liv_forget_pwd)
    private LoginInputView liv_forget_pwd;
    @EWidget(id = R.id.btn_forget_pwd_show)
    private Button btn_forget_pwd_show;
    @EWidget(id = R.id.btn_forget_success)
    private Button btn_forget_success;

    @EWidget(id = R.id.reset_login_password_by_question)
    private TextView reset_login_password_by_question;

    /**
     * Created in initView; the click handlers that send requests rely on it being set by then.
     */
    private UserBasicController controller;
    private String phone;
    private String password;
    private String smsCode;

    /**
     * Each flag holds the last isInvalid value its view reported. They all start true, so submit
     * stays disabled until every view has reported valid input at least once.
     */
    private boolean phoneVerify = true;
    private boolean codeVerify = true;
    private boolean passwordVerify = true;

    /**
     * Starts true to match the visible-password input type set in initViews; each toggle click
     * flips it before the new mode is applied.
     */
    private boolean showPwd = true;

    @Override
    public void initView(View layout, Bundle savedInstanceState) {
        super.initView(layout, savedInstanceState);
        controller = new UserBasicController(this.mediatorName);
        // Views are configured before listeners are bound, and the phone prefill in bindListeners
        // comes last.
        initViews();
        bindListeners();
    }

    private void initViews() {
        liv_forget_phone.getEditText().requestFocus();
        liv_forget_phone.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        liv_forget_code.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        // Phone is capped at 13 characters and the code at 7. Both are stripped of spaces in
        // onClick before use, and bindListeners applies the same limits again through
        // setMaxLength.
        liv_forget_phone.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        liv_forget_pwd.getEditText().setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        btn_forget_success.setEnabled(false);
        liv_forget_code.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
        liv_forget_code.getEditText().setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

        // The help text is a string resource rendered as HTML; clicking it is handled in onClick.
        reset_login_password_by_question.setText(Html.fromHtml(getResources().getString(R.string.deposit_open_accout_help)));
    }

    private void bindListeners() {
        btn_forget_code.setOnClickListener(this);
        btn_forget_pwd_show.setOnClickListener(this);
        btn_forget_success.setOnClickListener(this);
        noNetView.setOnClickListener(this);
        reset_login_password_by_question.setOnClickListener(this);

        liv_forget_phone.setOnLoginInputListener(this);
        liv_forget_code.setOnLoginInputListener(this);
        liv_forget_pwd.setOnLoginInputListener(this);
        liv_forget_phone.setMaxLength(13);
        liv_forget_pwd.setMaxLength(16);
        liv_forget_code.setMaxLength(7);

        liv_forget_phone.getEditText().setText(getPhoneFromIntent());
    }

    private String getPhoneFromIntent() {
        // Expects the starting intent to carry extras. The login field hands the number with spaces;
        // a missing or invalid phone leaves the field empty rather than prefilled.
        String phone = removeSpaces(getIntent().getExtras().getString("phone"));
        return isPhoneValid(phone, false) ? phone : "";
    }

    @Override
    public void onClick(View v) {
        // All three fields are read on every click, whatever the view, so submitReset and
        // requestSmsCode see what is on screen right now.
        phone = liv_forget_phone.getInputText();
        phone = removeSpaces(phone);
        password = liv_forget_pwd.getInputText();
        smsCode = liv_forget_code.getInputText();
        // Spaces are dropped from the code, so "123 456" is sent as "123456".
        smsCode = smsCode.replace(" ", "");
        switch (v.getId()) {
            case R.id.noNet:
                changeView(NetErrorAct.class);
                break;
            case R.id.btn_forget_code:
                savePointingData("", "", getString(R.string.pd_click_reset_login_password_get_sms_code), getPointingPageNo(), 0);
                requestSmsCode();
                break;
            case R.id.btn_forget_pwd_show:
                showPwd = !showPwd;
                if (showPwd) {
                    liv_forget_pwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    btn_forget_pwd_show.setBackgroundResource(R.drawable.switch_open);
                    // setTextAlignment exists only from API 17, so older devices keep the default
                    // alignment here.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        btn_forget_pwd_show.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    }
                    btn_forget_pwd_show.setTextColor(getColorByResId(R.color.white));
                    btn_forget_pwd_show.setText("明");
                    // Puts the cursor back at the end of the text after the input type change.
                    liv_forget_pwd.getEditText().setSelection(liv_forget_pwd.getInputText().length());
                } else {
                    liv_forget_pwd.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    btn_forget_pwd_show.setBackgroundResource(R.drawable.switch_close);
                    btn_forget_pwd_show.setTextColor(getColorByResId(R.color.color_ABABAB));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        btn_forget_pwd_show.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        btn_forget_pwd_show.setText("密");
                    } else {
                        // Without setTextAlignment, leading spaces push the label toward the end
                        // of the button instead.
                        btn_forget_pwd_show.setText("       密");
                    }
                    liv_forget_pwd.getEditText().setSelection(liv_forget_pwd.getInputText().length());
                }
                break;
            case R.id.btn_forget_success:
                savePointingData("", "", getString(R.string.pd_click_reset_login_password_ok), getPointingPageNo(), 0);
                // The checks short-circuit: an invalid phone stops before the password check, so
                // only one error toast shows. The SMS code is checked last and only for emptiness.
                if (isPhoneValid(phone, true) && isPasswordValid()) {
                    if (TextUtils.isEmpty(smsCode)) {
                        showToast("请输入手机验证码");
                    } else {
                        submitReset();
                    }
                }
                break;
            case R.id.reset_login_password_by_question:
                savePointingData("", "", getString(R.string.pd_click_reset_login_password_help), getPointingPageNo(), 0);
                tozhici();
                break;
        }
    }

    private void submitReset() {
        // The progress dialog stays up until onHandBack dismisses it.
        showProgress(null);
        controller.resetLoginPassword(phone, password, smsCode);
    }


    @Override
    public void onHandBack(Object object, int requestId) {
        // Dismissed for every request id, including ids the switch below ignores.
        dismissProgress();
        switch (requestId) {
            // SMS code sent
            case UserBasicController.REQ_SEND_SMS_CODE:
                showToast("验证码已发送到您的手机，请注意查收！");
                // Counts down 120000 ms in 1000 ms ticks, so the button shows 120 seconds of
                // countdown before onFinish re-enables it.
                codeCountDownTimer = new CodeCountDownTimer(120000, 1000);
                codeCountDownTimer.start();
                btn_forget_code.setEnabled(false);
                break;
            // password reset
            case UserBasicController.REQ_LOGIN_PWD_SMS_RESET:
                showToast("设置密码成功");
                // Closing the screen on success returns the user to whatever started it.
                finish();
                break;
        }
    }

    /**
     * 判断手机号码是否有效
     *
     * @param phone     手机号码
     * @param showToast 无效时是否提示
     */
    public boolean isPhoneValid(String phone, boolean showToast) {
        // An empty number and a badly formatted one give the same message; showToast false lets
        // the intent prefill stay silent.
        if (TextUtils.isEmpty(phone)) {
            if (showToast) {
                showToast("您的手机号输入错误！");
            }
            return false;
        }
        if (!ValidateUtil.isValidatePhone(phone)) {
            if (showToast) {
                showToast("您的手机号输入错误！");
            }
            return false;
        }
        return true;
    }

    /**
     * 判断密码格式是否有效
     */
    public boolean isPasswordValid() {
        // Checks the password field that onClick fills, not the live input, so it must run after
        // onClick has read the views.
        if (Utils.isSecret(password)) {
            return true;
        }
        showToast("密码格式错误，请重新输入！");
        return false;
    }

    @Override
    public void onValidityChanged(LoginInputView liv, boolean isInvalid) {
        switch (liv.getId()) {
            case R.id.liv_forget_phone:
                phoneVerify = isInvalid;
                break;
            case R.id.liv_forget_code:
                codeVerify = isInvalid;
                break;
            case R.id.liv_forget_pwd:
                passwordVerify = isInvalid;
                break;
        }

        // Any flag still true means some view is invalid. Example: a valid phone and code with a
        // short password leave passwordVerify true and submit disabled.
        if (phoneVerify || codeVerify || passwordVerify) {
            btn_forget_success.setEnabled(false);
        } else {
            btn_forget_success.setEnabled(true);
        }
    }

    private CodeCountDownTimer codeCountDownTimer;//验证码计时器

    @Override
    protected void onDestroy() {
        // Cancelling stops further ticks from touching the button after the activity is gone.
        if (codeCountDownTimer != null) {
            codeCountDownTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks update btn_forget_code of the enclosing activity directly.
     */
    class CodeCountDownTimer extends CountDownTimer {

        public CodeCountDownTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Restores the button to its initial enabled state, label and green colour.
            btn_forget_code.setEnabled(true);
            btn_forget_code.setText("获取验证码");
            btn_forget_code.setTextColor(getResources().getColor(R.color.color_1FBA66));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Whole seconds are truncated: 119500 ms left shows as "重新发送(119)".
            btn_forget_code.setText("重新发送" + "(" + String.valueOf(millisUntilFinished / 1000) + ")");
            btn_forget_code.setTextColor(getResources().getColor(R.color.color_ABABAB));
        }
    }

    private void requestSmsCode() {
        // The phone is validated with a toast before any progress dialog or request, so an invalid
        // number sends nothing.
        if (isPhoneValid(phone, true)) {
            showProgress(null);
            // The 3 is passed to the controller unchanged as its second argument.
            controller.requestSmsCode(phone, 3);
        }
    }

    @Override
    public void onClearRequested(LoginInputView piv) {
        // Each view's clear request is routed back to that same view; other ids are ignored.
        switch (piv.getId()) {
            case R.id.liv_forget_phone:
                liv_forget_phone.clearText();
                break;
            case R.id.liv_forget_code:
                liv_forget_code.clearText();
                break;
            case R.id.liv_forget_pwd:
                liv_forget_pwd.clearText();
                break;
        }
    }

    @Override
    protected String getPointingPageNo() {
        // This page id is passed to every savePointingData call in onClick.
        return getString(R.string.pd_page_reset_login_password);
    }

}
