/*
 * Full-screen payment password check: the title and tip text come from intent extras, and a
 * successful check returns the password to the caller. Every change to the password view calls
 * confirm, which sends the check once exactly six characters are entered. Replies reach a
 * main-thread handler, where 545 returns the result and 100 shows the message as a toast. onCreate
 * calls initData before initContentView, and both are protected, so subclasses can replace either
 * one.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.PasswordInputView;
import com.raldefen.onlinefinance.view.TitleView;

public class PaymentPasswordCheckingActivity extends BelvoRiaBaseActivity implements TextWatcher {

    protected TitleView mTitleView;
    protected PasswordInputView passwordInputView;
    private TextView forgetPwdView;//忘记密码

    /**
     * The defaults stay empty only when there is no intent; if an extra is missing, getStringExtra
     * sets the field to null.
     */
    protected String mTitle = "";
    protected String operationTips = "";
    public static final String EXTRA_OPERATION_TITLE = "operation_title";
    public static final String EXTRA_OPERATION_TIPS = "operation_tips";
    public static final String EXTRA_PAYMENT_PASSWORD = "payment_password";
    protected AccountRequest passwordController;
    /**
     * Dismisses the progress from verifyPassword before acting on any message.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 545:
                    returnResult();
                    break;
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordController = new AccountRequest(mediatorName);
        // Must run before initContentView so that initViews can read mTitle and operationTips.
        initData();
        initContentView();
    }

    @Override
    protected void setBackText() {
        final Button btnBack = (Button) findViewById(R.id.btnBack);
        if (btnBack != null) {
            btnBack.setText(getString(R.string.common_cancel));
            btnBack.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    protected void initContentView() {
        setContentView(R.layout.my_add_bankcard_pay_psw_layout);
        initViews();
    }

    protected void initData() {
        Intent intent = getIntent();
        if (intent != null) {
            mTitle = intent.getStringExtra(EXTRA_OPERATION_TITLE);
            operationTips = intent.getStringExtra(EXTRA_OPERATION_TIPS);
        }
    }

    private void initViews() {
        passwordInputView = (PasswordInputView) findViewById(R.id.edtPayPsw);
        passwordInputView.addTextChangedListener(this);
        mTitleView = (TitleView) findViewById(R.id.titleView);
        mTitleView.setTitle(mTitle);

        ((TextView) findViewById(R.id.tvOperationTips)).setText(operationTips);
        forgetPwdView = (TextView) findViewById(R.id.forgetPwd);
        forgetPwdView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoChooseCheckType();
            }
        });
    }

    private void confirm() {
        String text = passwordInputView.getText().toString();
        // Only a length of exactly 6 sends a check; for example, deleting back to 5 digits does
        // nothing.
        if (text.length() == 6) {
            verifyPassword(text);
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int i, int i1, int i2) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int i, int i1,
                                  int i2) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Fires on every edit, including a programmatic setText; emptying the field gives length 0
        // and sends nothing.
        confirm();
    }

    private void verifyPassword(final String text) {
        showProgress("");
        passwordController.checkPayPwd(text);
    }

    @Override
    public void onHandBack(Object result, int type) {
        // replies go to the handler, keyed by request code
        handler.obtainMessage(type, result).sendToTarget();
    }

    protected void returnResult() {
        // The soft input is hidden here before finish, and again in the runnable that finish
        // posts.
        hideSoftInput(passwordInputView);
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PAYMENT_PASSWORD, passwordInputView.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    private void showPasswordError() {
        ToastUtil.showToast(R.string.payment_pwd_error);
        passwordInputView.setText("");
    }

    @Override
    public void finish() {
        // Posted so the keyboard is hidden on the next main-loop pass after super.finish.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(passwordInputView);
            }
        });
        super.finish();
    }

    /**
     * 进入选择密码验证方式
     */
    public void gotoChooseCheckType() {
        // Public, so code outside the class can also open the password recovery flow.
        startActivity(new Intent(this, MyPayPswChooseCheckTypeActivity.class));
    }
}
