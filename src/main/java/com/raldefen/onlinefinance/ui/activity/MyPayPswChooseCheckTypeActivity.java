/*
 * Lets a user who forgot the payment password choose how to prove identity: by ID card and real
 * name, or by security settings. Both options start hidden. Each onStart requests the account
 * safety info, and the type 555 response decides which options to show, replacing the flags taken
 * from the intent. When neither check is available, the screen hands straight over to the
 * forgot-password screen and closes. Choosing an option opens that screen for a result with code
 * 101, and an OK result is passed back to this screen's caller.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean.SafetyResponse;
import com.raldefen.onlinefinance.util.ToastUtil;

/**
 * 输入支付密码时选择忘记支付密码是采用安全设置验证还是身份证验证
 */
public class MyPayPswChooseCheckTypeActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    public static final String haveRealNameKey = "HAVE_REAL_NAME";
    public static final String haveSafetySetKey = "HAVE_SAFETY_SET";

    private boolean haveRealName = false;

    private boolean haveSafetySet = false;

    private Handler mHandler = new Handler(new Handler.Callback() {

        public boolean handleMessage(Message msg) {
            dismissProgress();
            switch (msg.what) {
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                default:
                    break;
            }
            return false;
        }
    });

    private View identifyCheckView, securityQuestionsCheckView;
    private View dividerLine;
    private AccountRequest userApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_pay_pwd_choose_check_type_layout);
        userApi = new AccountRequest(mediatorName);
        // These intent values only matter until the first safety response, which overwrites both.
        haveRealName = getIntent().getBooleanExtra(MyPayPswChooseCheckTypeActivity.haveRealNameKey, false);
        haveSafetySet = getIntent().getBooleanExtra(MyPayPswChooseCheckTypeActivity.haveSafetySetKey, false);
        init();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting in onStart rather than onCreate reloads the options each time the screen
        // becomes visible again, for example after coming back from the forgot screen without an
        // OK result.
        requestSafetyInfo();
    }

    private void requestSafetyInfo() {
        showProgress("");
        userApi.getAccountSafety();
    }

    @Override
    public void onHandBack(Object object, int requestCode) {
        dismissProgress();
        switch (requestCode) {
            case 555:
                ResultInfo info = (ResultInfo) object;
                // Null info or null data shows nothing, so both options stay hidden.
                if (info != null) {
                    SafetyResponse response = (SafetyResponse) info.getData();
                    handleSafetyResponse(response);
                }
                break;
            default:
                break;
        }
    }

    /**
     * 安全中心信息获取成功，显示
     *
     * @param response 安全中心返回信息
     */
    private void handleSafetyResponse(SafetyResponse response) {
        if (response != null) {
            haveRealName = hasIdentityInfo(response.getIdentityCard(), response.getRealName());
            haveSafetySet = isSafetySetOn(response.getIsSafetySet());

            // With neither check available, step 1 is passed and this screen finishes, so pressing
            // back from the forgot screen skips it.
            if (!haveRealName && !haveSafetySet) {
                Intent intent = new Intent(this, MyForgetPayPswActivity.class);
                intent.putExtra("NEXT_STEP", 1);
                startActivity(intent);
                finish();
            } else {//有验证信息才显示
                // The divider is hidden whenever only one option is visible, since there is
                // nothing to separate.
                if (!haveRealName || !haveSafetySet) {
                    dividerLine.setVisibility(View.GONE);
                }

                identifyCheckView.setVisibility(haveRealName ? View.VISIBLE : View.GONE);
                securityQuestionsCheckView.setVisibility(haveSafetySet ? View.VISIBLE : View.GONE);
            }
        }
    }

    /**
     * 安全设置是否是打开状态
     *
     * @param safetySetValue 安全设置值和对应状态：1为打开
     */
    private boolean isSafetySetOn(int safetySetValue) {
        // Only exactly 1 counts as on; for example, 0 or 2 returns false.
        return safetySetValue == 1;
    }

    /**
     * 检测是否有身份证和真实姓名验证信息
     *
     * @param identityId 证件号码
     * @param userName   真实姓名
     */
    private boolean hasIdentityInfo(String identityId, String userName) {
        // Both the ID number and the real name must be non-empty; if either is missing, there is
        // no identity option.
        return !TextUtils.isEmpty(identityId) && !TextUtils.isEmpty(userName);
    }

    private void init() {
        identifyCheckView = findViewById(R.id.rlyCheckByIdentify);
        securityQuestionsCheckView = findViewById(R.id.rlyCheckBySecurityQuestions);
        dividerLine = findViewById(R.id.line);
        identifyCheckView.setOnClickListener(this);
        securityQuestionsCheckView.setOnClickListener(this);
        // Both stay hidden until handleSafetyResponse decides, so no option can be tapped before
        // the response arrives.
        identifyCheckView.setVisibility(View.GONE);
        securityQuestionsCheckView.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.rlyCheckByIdentify:
                //身份证验证
                intent = new Intent(this, MyForgetPayPswActivity.class);
                // Step 2 selects the identity check and step 3 the security-question check, while
                // step 1 is used when neither is available.
                intent.putExtra("NEXT_STEP", 2);
                startActivityForResult(intent, 101);
                break;
            case R.id.rlyCheckBySecurityQuestions:
                //安全设置验证
                intent = new Intent(this, MyForgetPayPswActivity.class);
                intent.putExtra("NEXT_STEP", 3);
                startActivityForResult(intent, 101);
                break;
            default:
                break;
        }
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // When the forgot screen returns OK, this screen also closes with RESULT_OK, so the OK
        // travels one level further up.
        if (resultCode == RESULT_OK && requestCode == 101) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
