/*
 * Lets the user set or change a six-digit transaction password, or reach the flows for a forgotten
 * one. onCreate reads the operation type and two verification flags from the intent, and init
 * chooses which layout to show from that type. The submit button checks the three fields in order,
 * stopping at the first failure with a toast, and then sends the old and new password through
 * AccountRequest. A response of type 516 shows success and closes the screen. The forgot entry
 * goes to a verification-choice screen when either flag is set, and otherwise straight to the
 * forgot-password screen.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.method.DialerKeyListener;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.TitleView;

public class MyPayPswActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    /**
     * Same string values as the keys in MyPayPswChooseCheckTypeActivity, so extras written with
     * one class's constant are read by the other's.
     */
    public static final String haveRealNameKey = "HAVE_REAL_NAME";
    public static final String haveSafetySetKey = "HAVE_SAFETY_SET";
    /**
     * 修改交易密码
     */
    public static final int operateTypeUpdate = 10;
    /**
     * 设置交易密码
     */
    public static final int operateTypeSetting = 11;
    /**
     * Shows updateLayout instead of settingLayout and leaves the title unchanged.
     */
    public static final int operateTypeForget = 12;

    private LinearLayout settingLayout, updateLayout;
    /**
     * 修改交易密码，交易密码输入框
     */
    private EditText loginPswEdit, payPswEdit, confirmPswEdit;
    private AccountRequest userApi;
    private Button nextButton;
    private RelativeLayout updateRelativeLayout, forgetRelativeLayout;

    /**
     * Read from the "operateType" extra. A missing extra gives 0, which matches no branch in init,
     * so both layouts keep the visibility set in the layout file.
     */
    private int operateType;
    private boolean haveRealName = false;
    private boolean haveSafetySet = false;

    private Handler mHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                default:
                    break;
            }
            return false;
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pay_psw_layout);
        operateType = getIntent().getIntExtra("operateType", 0);
        haveRealName = getIntent().getBooleanExtra(MyPayPswActivity.haveRealNameKey, false);
        haveSafetySet = getIntent().getBooleanExtra(MyPayPswActivity.haveSafetySetKey, false);
        userApi = new AccountRequest(mediatorName);
        init();
    }

    @Override
    public void onHandBack(Object result, int type) {
        switch (type) {
            case 516:
                ToastUtil.showToast("修改成功");
                // Any 516 response is treated as success. Other types are ignored, so no failure
                // toast comes from this method.
                finish();
                break;
            default:
                break;
        }
    }

    private void init() {
        loginPswEdit = (EditText) findViewById(R.id.edtLoginPsw);
        payPswEdit = (EditText) findViewById(R.id.edtPayPsw);
        confirmPswEdit = (EditText) findViewById(R.id.edtConfirmPsw);
        nextButton = (Button) findViewById(R.id.btnNext);
        updateLayout = (LinearLayout) findViewById(R.id.llyUpdate);
        settingLayout = (LinearLayout) findViewById(R.id.llySetting);
        updateRelativeLayout = (RelativeLayout) findViewById(R.id.rlyUpdate);
        forgetRelativeLayout = (RelativeLayout) findViewById(R.id.rlyForget);
        nextButton.setOnClickListener(this);
        updateRelativeLayout.setOnClickListener(this);
        forgetRelativeLayout.setOnClickListener(this);
        // DialerKeyListener allows typing digits and dial symbols, which is why submit still
        // checks isDigitsOnly.
        loginPswEdit.setKeyListener(DialerKeyListener.getInstance());
        payPswEdit.setKeyListener(DialerKeyListener.getInstance());
        confirmPswEdit.setKeyListener(DialerKeyListener.getInstance());

        // The update and setting types show the same layout; only update renames the title.
        if (operateType == MyPayPswActivity.operateTypeUpdate) {
            settingLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
            TitleView titleView = (TitleView) findViewById(R.id.titleView);
            titleView.setTitle("修改交易密码");
        } else if (operateType == MyPayPswActivity.operateTypeSetting) {
            settingLayout.setVisibility(View.VISIBLE);
            updateLayout.setVisibility(View.GONE);
        } else if (operateType == MyPayPswActivity.operateTypeForget) {
            settingLayout.setVisibility(View.GONE);
            updateLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnNext://修改交易密码提交
                String loginPsd = loginPswEdit.getText().toString();
                String payPsw = payPswEdit.getText().toString();
                String confirmPsw = confirmPswEdit.getText().toString();

                // Each check breaks out of the switch at the first failure, so a tap shows at most
                // one toast. The login password is only checked for being non-empty.
                if (TextUtils.isEmpty(loginPsd)) {
                    ToastUtil.showToast("请输入交易密码");
                    break;
                }

                if (TextUtils.isEmpty(payPsw)) {
                    ToastUtil.showToast("请输入新的交易密码");
                    break;
                }

                if (TextUtils.isEmpty(confirmPsw)) {
                    ToastUtil.showToast("请输入确认密码");
                    break;
                }

                // Only the new password's length and digits are checked. Because the confirmation
                // must match it exactly, the confirmation is also 6 characters.
                if (payPsw.length() != 6 || !TextUtils.isDigitsOnly(payPsw)) {
                    ToastUtil.showToast("密码长度为6位数字");
                    break;
                }

                // For example, "123456" and "123465" both pass the format check but fail here.
                if (!payPsw.equals(confirmPsw)) {
                    ToastUtil.showToast("新交易密码与确认密码不一致");
                    break;
                }
                // The confirmation is sent as the new password, since it equals payPsw at this
                // point.
                userApi.updatePayPassword(loginPsd, confirmPsw);
                break;
            case R.id.rlyUpdate:
                startActivity(new Intent(this, MyUpatePayPswActivity.class));
                break;
            case R.id.rlyForget:
                //存在身份验证信息或者存在安全设置才验证支付密码
                if (haveRealName || haveSafetySet) {//有验证信息才显示
                    Intent intent = new Intent(this, MyPayPswChooseCheckTypeActivity.class);
                    intent.putExtra(MyPayPswActivity.haveRealNameKey, haveRealName);
                    intent.putExtra(MyPayPswActivity.haveSafetySetKey, haveSafetySet);
                    startActivity(intent);
                } else {
                    // With neither flag set, the forgot screen opens directly for a result with
                    // code 101.
                    startActivityForResult(new Intent(this, MyForgetPayPswActivity.class), 101);
                }
                break;
            default:
                break;
        }
    }


    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        // A result from request 101 gets no handling here beyond what the base class does.
        super.onNiWooActivityResult(requestCode, resultCode, data);
    }

}
