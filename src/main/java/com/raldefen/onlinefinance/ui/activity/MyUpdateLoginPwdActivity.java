/*
 * Lets a signed-in user change the login password by entering the current one and the new one
 * twice. A TextWatcher enables btnNext only while all three fields are non-empty. Clicking it runs
 * validateInputs and, if that passes, shows progress and sends modifyPassword. Replies reach
 * onHandBack, where notifyId 16018 ends the progress, toasts, stores a hash derived from the new
 * password under a per-user preference key, and finishes. The forgot-password button opens
 * NewForgetPasswordActivity with request code 102, and RESULT_OK from it finishes this screen with
 * RESULT_OK as well.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.ActivityManager;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.ui.activity.login.NewForgetPasswordActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;

public class MyUpdateLoginPwdActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    UserBasicController loginPwdController;

    private Button nextButton;
    private TextView loginPwdInput, newLoginPwdInput, confirmPwdInput;
    private Button forgetPasswordButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_update_login_psw_layout);
        loginPwdController = new UserBasicController(mediatorName);
        ActivityManager.addActivityToList(this);
        initViews();
    }

    @Override
    protected void setBackText() {
        Button backBtn = (Button) findViewById(R.id.btnBack);
        if (backBtn != null) {
            backBtn.setText(getString(R.string.common_cancel));
            backBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    private void initViews() {
        nextButton = (Button) findViewById(R.id.btnNext);
        loginPwdInput = (EditText) findViewById(R.id.edtLoginPsw);
        newLoginPwdInput = (EditText) findViewById(R.id.edtNewLoginPsw);
        confirmPwdInput = (EditText) findViewById(R.id.edtConfirmPsw);
        forgetPasswordButton = (Button) findViewById(R.id.btnLoginForgetPassword);
        nextButton.setOnClickListener(this);
        forgetPasswordButton.setOnClickListener(this);
        loginPwdInput.addTextChangedListener(passwordWatcher);
        newLoginPwdInput.addTextChangedListener(passwordWatcher);
        confirmPwdInput.addTextChangedListener(passwordWatcher);
    }

    /**
     * Checks the rules in order and toasts only the first one that fails: the three fields must be
     * non-empty, new must equal confirm, and Utils.isSecret must pass. Example: an empty old
     * password together with mismatched new ones reports only the missing old password.
     */
    private boolean validateInputs(String loginPwd, String newPwd, String confirmPwd) {
        boolean re = false;
        if (TextUtils.isEmpty(loginPwd)) {
            ToastUtil.showToast("请输入登录密码");
        } else if (TextUtils.isEmpty(newPwd)) {
            ToastUtil.showToast("请输入新的登录密码");
        } else if (TextUtils.isEmpty(confirmPwd)) {
            ToastUtil.showToast("请确认新密码");
        } else if (!newPwd.equals(confirmPwd)) {
            ToastUtil.showToast("两次新密码不一致,请重新输入");
        } else if (!Utils.isSecret(confirmPwd)) {
            ToastUtil.showToast("新密码格式错误，请重新输入");
        } else {
            re = true;
        }
        return re;
    }

    /**
     * Wipes all stored user data before opening the login screen.
     */
    private void clearUserAndGotoLogin() {
        OnLineApplication.getContext().clearAllUserData();
        gotoLogin();
    }

    /**
     * Dismisses progress for every message. Code 556 toasts, clears user data, opens login, sets
     * RESULT_OK and finishes. Code 100 toasts msg.obj. Returning true marks each message as
     * handled.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 556:
                    ToastUtil.showToast("设置成功，请使用新密码登录");
                    clearUserAndGotoLogin();
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                    break;
            }
            return true;
        }
    });

    private TextWatcher passwordWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                  int arg3) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // This checks only that the fields are non-empty; the content rules wait for
            // validateInputs on click.
            nextButton.setEnabled(loginPwdInput.getText().toString().length() > 0
                    && newLoginPwdInput.getText().toString().length() > 0
                    && confirmPwdInput.getText().toString().length() > 0);
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext:
                String oldPwd = loginPwdInput.getText().toString();
                String newPwd = newLoginPwdInput.getText().toString();
                String confirmPwd = confirmPwdInput.getText().toString();
                boolean validInput = validateInputs(oldPwd, newPwd, confirmPwd);
                if (validInput) {
                    showProgress(null);
                    loginPwdController.modifyPassword(oldPwd, newPwd);
                }
                break;
            case R.id.btnLoginForgetPassword:
                Bundle extra = new Bundle();
                extra.putInt("forgetStep", 1);
                // Request code 102 matches the case handled in onNiWooActivityResult.
                changeViewForResult(NewForgetPasswordActivity.class, extra, 102);
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object result, int notifyId)
    {
        // Only notifyId 16018 is acted on here; other ids fall through to the default case.
        switch(notifyId){
            case 16018:
            {
                dismissProgress();
                showToast("修改成功，请牢记新密码");

                // The hash is stored only when a user with a non-empty id is loaded, because the
                // id is part of the preference key.
                if(OnLineApplication.getContext().getUserBasicInfo() != null && !TextUtils.isEmpty(OnLineApplication.getContext().getUserBasicInfo().getUserId())){
                    // Inserts the new password's text at offset 4 of the constant, applies SHA1
                    // and then md5 to the result, and saves it. The field is read when the reply
                    // arrives, so it must still hold the password that was submitted.
                    StringBuilder sb = new StringBuilder("examplesalt");
                    sb.insert(4, newLoginPwdInput.getText());
                    String innerStr = Tools.md5(Tools.SHA1(sb.toString()));
                    AdvancedSP.getInstance().saveStringPref("niwopassword" + OnLineApplication.getContext().getUserBasicInfo().getUserId(), innerStr);
                }
                finish();
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Non-OK results leave this screen open.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 102:
                    this.setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }
}
