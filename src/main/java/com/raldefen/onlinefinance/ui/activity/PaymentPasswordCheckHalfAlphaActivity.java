/*
 * Checks a six-digit payment password typed on an on-screen number keyboard and, on success,
 * returns it to the caller as the activity result. Each keyboard press mirrors the entry into the
 * password field. At six characters, verifyPassword shows a non-cancellable progress and sends the
 * check. Replies and failures both become messages for a main-thread handler: case 545 puts the
 * password in the result and finishes, and case 100 clears the entry and shows a dialog with the
 * reason. Closing the screen slides it out downward.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.view.NumberKeyboardView;
import com.raldefen.onlinefinance.view.PasswordEditText;

public class PaymentPasswordCheckHalfAlphaActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * Extra key under which returnResult puts the verified password.
     */
    public static final String EXTRA_PAYMENT_PASSWORD = "payment_password";
    private PasswordEditText passwordEditText;//密码框
    private NumberKeyboardView keyboardView;
    private ImageView closeImageView;//关闭按钮
    private TextView forgetPwdView;//忘记密码

    /**
     * Created in onCreate with mediatorName; it is protected, so subclasses can send requests
     * through the same object.
     */
    protected AccountRequest passwordController;
    /**
     * Every message first dismisses the progress that verifyPassword opened, whatever its what
     * value. Unlisted values do nothing more and still return true.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        public boolean handleMessage(final Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 545:
                    returnResult();
                    break;
                case 100://密码错误
                    // Clears both the keyboard's buffer and the field, so the next attempt starts
                    // from zero digits.
                    keyboardView.clear();
                    passwordEditText.setText("");
                    if (msg.obj != null) {
                        String msgStr = msg.obj.toString();
                        // When the reason contains this text, the dialog offers only recovering
                        // the password or leaving the screen. Any other reason lets the user type
                        // the password again.
                        if (msgStr.contains("超过5次")) {//超次了
                            DialogUtil.showDialogTipsGravityMiddle(PaymentPasswordCheckHalfAlphaActivity.this,
                                    false, false, null,
                                    msg.obj.toString(), "忘记密码",
                                    "明天再试",
                                    new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void confirm(String s) {
                                            gotoChooseCheckType();
                                        }

                                    }, new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void confirm(String s) {
                                            // Finishing here sets no result, so the caller gets
                                            // the default cancelled result.
                                            finish();
                                        }
                                    });
                        } else {//可以在输入了
                            DialogUtil.showDialogTipsGravityMiddle(PaymentPasswordCheckHalfAlphaActivity.this,
                                    false, false, null,
                                    msg.obj.toString(), "忘记密码",
                                    "重新输入",
                                    new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void confirm(String s) {
                                            gotoChooseCheckType();
                                        }

                                    }, new DialogUtil.OnConfirmListener() {
                                        @Override
                                        public void confirm(String s) {
                                            //重新输入了，不需要跳转
                                        }
                                    });
                        }
                    }
                    break;
            }
            return true;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.payment_password_check_half_alpha_activity);

        passwordController = new AccountRequest(mediatorName);

        initViews();
    }

    private void initViews() {
        closeImageView = (ImageView) findViewById(R.id.imgViewClose);
        closeImageView.setOnClickListener(this);

        passwordEditText = (PasswordEditText) findViewById(R.id.edtPayPsw);
        keyboardView = (NumberKeyboardView) findViewById(R.id.keyword_view);
        forgetPwdView = (TextView) findViewById(R.id.forgetPwd);
        forgetPwdView.setOnClickListener(this);

        // The text passed in is treated as the whole entry: it replaces the field, and only an
        // entry of exactly six characters sends a check.
        passwordEditText.bindKeyboard(keyboardView, new NumberKeyboardView.KeyboardClickListener() {
            @Override
            public void onClick(String text) {
                passwordEditText.setText(text);
                if (!TextUtils.isEmpty(text) && text.length() == 6) {
                    verifyPassword(text);
                }
            }
        });
    }

    private void verifyPassword(final String text) {
        // The progress cannot be cancelled, which keeps the screen blocked until the handler
        // dismisses it on the reply.
        showProgressNoCancle(null);
        hideSoftInput(passwordEditText);
        passwordController.checkPayPwd(text);
    }

    @Override
    public void onHandBack(Object result, int type) {
        // replies go to the handler, keyed by request code
        handler.obtainMessage(type, result).sendToTarget();
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        // a refusal is the handler's 100 (wrong password dialog)
        handler.obtainMessage(100, reason).sendToTarget();
    }

    /**
     * Reads the password back from the field, so the field must not be cleared between the 545
     * reply and this call.
     */
    protected void returnResult() {
        Intent intent = new Intent();
        intent.putExtra(EXTRA_PAYMENT_PASSWORD, passwordEditText.getText().toString());
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        // Hiding the soft input is posted, so it runs on the next main-loop pass after
        // super.finish.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                hideSoftInput(passwordEditText);
            }
        });
        super.finish();
        // No enter animation and a slide-down exit for this screen.
        overridePendingTransition(0, R.anim.push_bottom_out);
    }

    /**
     * 进入选择密码验证方式
     */
    private void gotoChooseCheckType() {
        // Started without finishing this screen, so it stays underneath the recovery flow and is
        // still there when the user comes back.
        startActivity(new Intent(this, MyPayPswChooseCheckTypeActivity.class));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgViewClose:
                finish();
                break;
            case R.id.forgetPwd:
                gotoChooseCheckType();
                break;
        }
    }
}
