/*
 * Lets the signed-in user bind a phone number in two steps: request an SMS code, then submit the
 * phone and code for verification. onClick checks the inputs, shows progress and calls
 * BindPhoneRequest. Replies come in through onHandBack, which posts them to mHandler, and
 * handleMessage acts on each by its message type. A successful code send starts CaptchaCountDown,
 * which keeps the get-code button disabled for sixty seconds, and onDestroy cancels that timer.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.BindPhoneRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.ValidateUtil;

/**
 * 绑定手机页面
 */
public class LoginBindPhoneActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    private EditText phoneInput;//手机号码
    private EditText codeInput;//验证码
    private Button nextButton;//下一步
    private Button backButton;//返回
    private Button getCodeButton;//获取验证码
    private BindPhoneRequest request;
    /**
     * Stays null until the first successful code send, and a new timer is created on each one.
     */
    private CaptchaCountDown captchaCountDown;//验证码计时器

    @Override


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.login_bind_phone);
        initViews();
        setListener();
        // Created after the views and listeners are set up, using the base class's mediatorName.
        request = new BindPhoneRequest(mediatorName);
    }

    private void initViews() {
        phoneInput = (EditText) findViewById(R.id.edtLoginBindPhone);
        codeInput = (EditText) findViewById(R.id.edtLoginBindPhoneCode);
        nextButton = (Button) findViewById(R.id.btnBindPhoneNext);
        getCodeButton = (Button) findViewById(R.id.btnLoginBindPhoneGetCode);
        backButton = (Button) findViewById(R.id.btnBack);
    }

    private void setListener() {
        nextButton.setOnClickListener(this);
        getCodeButton.setOnClickListener(this);
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        String phone;
        switch (v.getId()) {
            case R.id.btnBindPhoneNext:
                // The code is checked before the phone, so when both fields are empty the user is
                // asked for the code first.
                String code = codeInput.getText().toString().trim();
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(code)) {
                    ToastUtil.showToast("请输入手机验证码");
                } else if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("请输入要绑定的手机号码");
                } else if (!ValidateUtil.isValidatePhone(phone)) {
                    ToastUtil.showToast("手机号码格式错误");
                } else {
                    showProgress(null);
                    // Both requests pass the current user's id, so getCurrentUser must return a
                    // user while this screen is open.
                    request.verifyBindPhone(8001, phone, code, OnLineApplication.getCurrentUser().getUserId());
                }
                break;
            case R.id.btnBack:
                // The back button and the system back key both return RESULT_OK, so the caller
                // gets the same result whether or not binding happened.
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.btnLoginBindPhoneGetCode:
                phone = phoneInput.getText().toString().trim();
                if (TextUtils.isEmpty(phone)) {
                    ToastUtil.showToast("请输入要绑定的手机号码");
                } else if (!ValidateUtil.isValidatePhone(phone)) {
                    ToastUtil.showToast("手机号码格式错误");
                } else {
                    showProgress(null);
                    request.sendBindPhoneCode(8001, phone, OnLineApplication.getCurrentUser().getUserId());
                }
                break;
        }
    }

    // 验证码计时器
    class CaptchaCountDown extends CountDownTimer {
        public CaptchaCountDown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Runs after the full sixty seconds, re-enabling the button and relabeling it for a
            // resend.
            getCodeButton.setEnabled(true);
            getCodeButton.setBackgroundResource(R.drawable.login_rectangle_selector);
            getCodeButton.setText("重新发送");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division truncates, so 45500 ms remaining shows 45.
            getCodeButton.setText(String.valueOf(millisUntilFinished / 1000) + "秒后,可重发");
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        if (captchaCountDown != null) {
            // Cancelling stops pending ticks from updating the button after the activity is
            // destroyed.
            captchaCountDown.cancel();
            captchaCountDown = null;
        }
        super.onDestroy();
    }

    @Override
    public void onHandBack(Object result, int type) {
        // replies go to mHandler, keyed by request code
        mHandler.obtainMessage(type, result).sendToTarget();
    }

    //获取验证码，验证短信信息Handler
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Progress is dismissed for every message, including types no case below matches.
            dismissProgress();
            switch (msg.what) {
                case 705:
                    if (msg.obj instanceof ResultInfo) {
                        ResultInfo result = (ResultInfo) msg.obj;
                        // Only a result of 1 counts as success; otherwise the data is cast to
                        // String and shown as the error text.
                        if (result.getResult() == 1) {
                            showToast("绑定手机号码成功");
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            ToastUtil.showToast((String) result.getData());
                        }
                    }
                    break;

                case 704:
                    if (msg.obj instanceof ResultInfo) {
                        ResultInfo resultInfo = (ResultInfo) msg.obj;
                        String result = (String) resultInfo.getData();
                        // The data is compared as the strings "1" to "4", and any other value
                        // shows nothing; only "1" starts the timer and disables the button.
                        if ("1".equals(result)) {
                            // Sixty seconds in total, with a tick every 1000 ms.
                            captchaCountDown = new CaptchaCountDown(60 * 1000, 1000);
                            captchaCountDown.start();
                            getCodeButton.setBackgroundResource(R.drawable.login_btn_captcha);
                            getCodeButton.setEnabled(false);
                            showToast("发送成功，请留意查收短信");
                        } else if ("2".equals(result)) {
                            showToast("已绑定该手机号码，无需重复绑定");
                        } else if ("3".equals(result)) {
                            showToast("该手机号码已绑定其他用户");
                        } else if ("4".equals(result)) {
                            showToast("同一个用户一天只能5次获取绑定手机的验证码");
                        }
                    }
                    break;

                case 100:
                    // Shows the reply object's text, or an empty toast when it is null.
                    ToastUtil.showToast(msg.obj == null ? "" : msg.obj.toString());
                    break;
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false;
        }
    });
}
