/*
 * Changes the six-digit payment password through a chain of instances of this same activity, one
 * per step chosen by the "step" extra. Step 1 sends checkPayPwd and, on reply code 545, starts
 * step 2 with the typed password as the old one. Step 2 starts step 3, passing both old and new
 * passwords. Step 3 compares its input with the carried new password and calls updatePayPassword.
 * Each step is started for result with code 101, and a RESULT_OK from the step above finishes the
 * current one with RESULT_OK, so success on code 516 closes the whole chain.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.view.PasswordInputView;

public class MyUpatePayPswActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    private static final int STEP_VERIFY_OLD = 1;
    private static final int STEP_SET_NEW = 2;
    private static final int STEP_CONFIRM = 3;
    private Button submitButton;
    private Button nextButton;
    private PasswordInputView passwordInput;
    private TextView tipsView;
    /**
     * Read from the "step" extra, defaulting to STEP_VERIFY_OLD. It sets init's labels and what
     * btnNext does.
     */
    private int step;
    /**
     * Absent in step 1. In steps 2 and 3 it holds the password checked in step 1, passed along
     * through extras.
     */
    private String oldPayPsw;
    /**
     * Set only when step 2 starts step 3. btnSubmit compares the typed confirmation against it.
     */
    private String newPayPsw;
    private AccountRequest requestController;
    private MyUpatePayPswActivity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        currentActivity = this;
        setContentView(R.layout.my_update_pay_psw_layout);
        requestController = new AccountRequest(mediatorName);
        oldPayPsw = getIntent().getStringExtra("oldPayPsw");
        newPayPsw = getIntent().getStringExtra("newPayPsw");
        step = getIntent().getIntExtra("step", STEP_VERIFY_OLD);
        init();
    }

    /**
     * Turns the back button into a text-only cancel button with no icon; skipped if the layout has
     * no btnBack.
     */
    @Override
    protected void setBackText() {
        Button backBtn = (Button) findViewById(R.id.btnBack);
        if (backBtn != null) {
            backBtn.setText(getString(R.string.common_cancel));
            backBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Code 516 means the update was accepted: it toasts, sets RESULT_OK and finishes, and each
     * lower step then finishes through onNiWooActivityResult. Code 545 means the old password was
     * accepted and opens step 2. Code 100 toasts msg.obj.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 516:
                    ToastUtil.showToast("修改成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 545:
                    goToNextStep();
                    break;
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                    break;
            }

            return false;
        }
    });

    /**
     * The result object becomes msg.obj, which code 100 turns into its toast text.
     */
    @Override
    public void onHandBack(Object result, int type) {
        // replies go to mHandler, keyed by request code
        mHandler.obtainMessage(type, result).sendToTarget();
    }

    /**
     * Reads the field when the 545 reply arrives, not at click time, so it forwards whatever the
     * input holds at that moment.
     */
    private void goToNextStep() {
        String pyPsw = passwordInput.getText().toString();
        Intent intent = new Intent(this, MyUpatePayPswActivity.class);
        intent.putExtra("oldPayPsw", pyPsw);
        intent.putExtra("step", STEP_SET_NEW);
        startActivityForResult(intent, 101);
    }

    private void showErrorAndClear(String msg) {
        ToastUtil.showToast(msg);
        passwordInput.setText("");
    }

    /**
     * Only STEP_CONFIRM swaps btnNext for btnSubmit; steps 1 and 2 keep btnNext. The
     * forgot-password link appears only in step 1. It opens the check-type chooser and finishes
     * this screen without setting a result.
     */
    private void init() {
        submitButton = (Button) findViewById(R.id.btnSubmit);
        nextButton = (Button) findViewById(R.id.btnNext);
        passwordInput = (PasswordInputView) findViewById(R.id.edtPayPsw);
        tipsView = (TextView) findViewById(R.id.tvSetTips);
        Button forgetPasswordButton = (Button) findViewById(R.id.btnForgetPayPwd);
        submitButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        switch (step) {
            case STEP_VERIFY_OLD:
                tipsView.setText("请输入旧密码以验证身份");
                forgetPasswordButton.setVisibility(View.VISIBLE);
                forgetPasswordButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(MyUpatePayPswActivity.this, MyPayPswChooseCheckTypeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                });
                break;
            case STEP_SET_NEW:
                tipsView.setText("请设置交易密码，用于交易验证");
                break;
            case STEP_CONFIRM:
                tipsView.setText("请再次填写以确认");
                nextButton.setVisibility(View.GONE);
                submitButton.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        currentActivity = null;
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // This local hides the field of the same name. It holds the typed text, while
        // this.newPayPsw is the value passed in from step 2.
        String newPayPsw = passwordInput.getText().toString();
        switch (v.getId()) {
            case R.id.btnSubmit:
                // An empty field on btnSubmit is silently ignored, whereas btnNext shows a toast.
                if (!TextUtils.isEmpty(newPayPsw)) {
                    // Both buttons apply the same rule: Utils.isNumeri must pass and the length
                    // must be exactly 6.
                    if (Utils.isNumeri(newPayPsw) && newPayPsw.length() == 6) {
                        // On a mismatch the field is cleared so the confirmation can be typed
                        // again.
                        if (this.newPayPsw.equals(newPayPsw)) {
                            requestController.updatePayPassword(oldPayPsw, newPayPsw);
                        } else {
                            ToastUtil.showToast("两次密码输入不一致，请重新输入");
                            passwordInput.setText("");
                        }
                    } else {
                        ToastUtil.showToast("密码长度为6位数字");
                    }
                }
                break;
            case R.id.btnNext:
                if (!TextUtils.isEmpty(newPayPsw)) {
                    if (Utils.isNumeri(newPayPsw) && newPayPsw.length() == 6) {
                        Intent intent = new Intent(this, MyUpatePayPswActivity.class);
                        switch (step) {
                            case STEP_VERIFY_OLD:
                                // Step 1 waits for the server reply before moving on, while step 2
                                // moves on locally without any request.
                                requestController.checkPayPwd(newPayPsw);
                                break;
                            case STEP_SET_NEW:
                                intent.putExtra("newPayPsw", newPayPsw);
                                intent.putExtra("oldPayPsw", oldPayPsw);
                                intent.putExtra("step", STEP_CONFIRM);
                                startActivityForResult(intent, 101);
                                break;
                            default:
                                break;
                        }
                    } else {
                        ToastUtil.showToast("密码长度为6位数字");
                    }
                } else {
                    ToastUtil.showToast("请输入交易密码");
                }
                break;
            default:
                break;
        }
    }

    /**
     * A RESULT_OK from the step started with code 101 finishes this step with RESULT_OK too.
     * Cancel or back from above leaves this step open for another try.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && requestCode == 101) {
            this.setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Hides the keyboard on every finish path, including the forgot-password exit and the chain
     * closing.
     */
    @Override
    public void finish() {
        hideSoftInput(passwordInput);
        super.finish();
    }
}
