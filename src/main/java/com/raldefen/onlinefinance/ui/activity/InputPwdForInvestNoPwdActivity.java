/*
 * Lets the user enable password-free investing by entering the payment password. A full entry in
 * the PasswordInputView sends the password through PaymentRequest, and the result comes back as a
 * Message on mHandler. Message 459 closes the screen with RESULT_OK. Message 100 with arg1 459
 * reports a wrong password and offers a retry or the forgot-password flow. mHandler has to exist
 * before PaymentRequest is built, because the request object receives it in its constructor.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.request.PaymentRequest;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.PasswordInputView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import org.json.JSONException;
import org.json.JSONObject;

@ELayout(Layout = R.layout.activity_input_pwd_for_no_pwd)
public class InputPwdForInvestNoPwdActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.edtEnterPasswordPayment)
    private PasswordInputView passwordInputView;

    @EWidget(id = R.id.forgetPwd)
    private View forgetPwdView;

    private PaymentRequest controller;

    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setBackCancel();
        initController();
        initListener();
    }

    private void initController() {
        // The null checks let this run more than once without replacing the handler or the request
        // object.
        if (mHandler == null) {
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Every reply closes the "开启中" progress shown in onInputFinish, including
                    // ignored message codes.
                    dismissProgress();
                    switch (msg.what) {
                        // Verification succeeded: RESULT_OK tells the calling screen the feature
                        // is now on before this screen finishes.
                        case 459:
                            ToastUtil.showScreenWidthToast(InputPwdForInvestNoPwdActivity.this, "已开启免密投资");
                            InputPwdForInvestNoPwdActivity.this.setResult(RESULT_OK);
                            InputPwdForInvestNoPwdActivity.this.finish();
                            break;
                        case 100:
                            //密码错误
                            if (msg.arg1 == 459) {
                                ResultInfo resultInfo = (ResultInfo) msg.obj;
                                if (resultInfo != null) {
                                    JSONObject jsonObject = (JSONObject) resultInfo.getData();
                                    if (jsonObject != null) {
                                        try {
                                            // If "RemainTimes" is missing, getInt throws and the
                                            // exception is only logged, so no dialog appears.
                                            int remainTimes = jsonObject.getInt("RemainTimes");
                                            InputPwdForInvestNoPwdActivity.this.showRemainTimesDialog(remainTimes);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    } else {
                                        // When the failure carries no data object, the server's
                                        // message is shown as a toast.
                                        ToastUtil.showToast(resultInfo.getMessage());
                                    }
                                }
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }

        if (controller == null) {
            // mHandler is assigned above, so the request always gets a non-null handler.
            controller = new PaymentRequest(this, mHandler);
        }
    }

    private void initListener() {
        passwordInputView.setPasswordInputCallBack(new PasswordInputView.PasswordInputCallBack() {
            @Override
            public void onInputFinish(String text) {
                // The progress is shown and the keyboard hidden before the field is cleared. The
                // entered value survives in the text parameter and is sent after the clear, so a
                // retry starts from an empty field.
                showProgress("开启中");
                hideSoftInput(InputPwdForInvestNoPwdActivity.this, passwordInputView);
                passwordInputView.setText("");
                controller.verifyPayPassword(text);
            }
        });
        forgetPwdView.setOnClickListener(this);
    }

    private void showRemainTimesDialog(int remainTimes) {
        String msg;
        String buttonText;
        // For example, remainTimes 3 gives "…您还可以输入3次" with a "重新输入" button. Zero or below gives
        // the try-tomorrow text instead.
        if (remainTimes > 0) {
            msg = "交易密码输入错误，您还可以输入" + remainTimes + "次";
            buttonText = "重新输入";
        } else {
            msg = "您当日累计输入错误超过5次，请于明天再试";
            buttonText = "明天再试";
        }

        // The "忘记密码" button opens the payment-password reset flow. The second button's listener
        // has an empty body.
        DialogUtil.showDialogTipsGravityLeft(this, false, true, null, msg, "忘记密码", buttonText, new DialogUtil.OnConfirmListener() {
            @Override
            public void confirm(String text) {
                Intent intent = new Intent(InputPwdForInvestNoPwdActivity.this, MyPayPswChooseCheckTypeActivity.class);
                startActivity(intent);
            }
        }, new DialogUtil.OnConfirmListener() {
            @Override
            public void confirm(String text) {

            }
        });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.forgetPwd:
                hideSoftInput(this, passwordInputView);
                Intent intent = new Intent(this, MyPayPswChooseCheckTypeActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        // Hides the keyboard before the window goes away, whichever path leads to finish.
        hideSoftInput(this, passwordInputView);
        super.finish();
    }

    @Override
    protected String getPointingPageNo() {
        return this.getString(R.string.pd_page_invest_no_password);
    }

    private static void hideSoftInput(Context conext, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) conext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hiding is skipped when the input method manager reports itself inactive.
        if (inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
