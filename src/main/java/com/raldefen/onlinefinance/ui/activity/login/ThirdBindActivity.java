package com.raldefen.onlinefinance.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 第三方账号绑定手机号：输入手机号和登录密码，获取短信验证码后到 RegisterTakeCodeActivity 完成绑定。
 * oper_type 2（默认，来自第三方登录）绑定第三方账号，3（已用第三方登录）为该账号绑定手机号。
 */
@ELayout(Layout = R.layout.third_bind_activity)
public class ThirdBindActivity extends BaseLoginActivity implements View.OnClickListener {

    /** 验证码页面的请求号 */
    private static final int REQUEST_TAKE_CODE = 1;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.iv_third_head)
    private ImageView headImage;
    @EWidget(id = R.id.tv_third_nickname)
    private TextView nicknameText;
    @EWidget(id = R.id.tv_third_bind_tip)
    private TextView bindTipText;
    @EWidget(id = R.id.edt_third_bind_phone)
    private EditText phoneEdit;
    @EWidget(id = R.id.edt_third_bind_password)
    private EditText passwordEdit;
    @EWidget(id = R.id.btn_third_bind_next)
    private Button nextButton;

    private AccountRequest accountRequest;
    private int thirdType;
    private int operType;
    private Object userInfo;
    private String phone;
    private String password;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        accountRequest = new AccountRequest(mediatorName);
        readIntentExtras();
        setupViews();
        nextButton.setOnClickListener(this);
        noNetView.setOnClickListener(this);
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        // 第三方登录类型: 1:QQ 2:微信 3:微博
        thirdType = intent.getIntExtra("thirdType", -1);
        operType = intent.getIntExtra("oper_type", 2);
        userInfo = intent.getSerializableExtra("userinfo");
        // isShow=false（已登录时补绑手机）不显示第三方登录提示
        bindTipText.setVisibility(intent.getBooleanExtra("isShow", true) ? View.VISIBLE : View.GONE);
    }

    private void setupViews() {
        mTitleView.setTitle(getString(R.string.third_bind_title));
        phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
        passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        passwordEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(16)});

        String nickname = null;
        String head = null;
        if (thirdType == 1 && userInfo instanceof QQUserInfo) {
            QQUserInfo qq = (QQUserInfo) userInfo;
            nickname = qq.getNickname();
            head = !TextUtils.isEmpty(qq.getFigureurl_qq_2()) ? qq.getFigureurl_qq_2() : qq.getFigureurl_qq_1();
        } else if (thirdType == 2 && userInfo instanceof WeiChatUserInfo) {
            WeiChatUserInfo weChat = (WeiChatUserInfo) userInfo;
            nickname = weChat.getNickname();
            head = weChat.getHeadimgurl();
        } else if (thirdType == 3 && userInfo instanceof WeiboUserInfo) {
            WeiboUserInfo weibo = (WeiboUserInfo) userInfo;
            nickname = weibo.getNickName();
            head = weibo.getHeadImage();
        }
        nicknameText.setText(nickname == null ? "" : nickname);
        if (!TextUtils.isEmpty(head)) {
            FinalBitmap.create(this).display(headImage, head);
        }
        bindTipText.setText(String.format(getString(R.string.third_bind_tip), platformName()));
    }

    private String platformName() {
        switch (thirdType) {
            case 1:
                return "QQ";
            case 2:
                return "微信";
            case 3:
                return "微博";
            default:
                return "";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.noNet:
                openNetErrorPage();
                break;
            case R.id.btn_third_bind_next:
                phone = removeSpaces(phoneEdit.getText().toString());
                password = passwordEdit.getText().toString();
                if (TextUtils.isEmpty(phone) || !ValidateUtil.isValidatePhone(phone)) {
                    showToast("您的手机号输入错误！");
                    return;
                }
                if (!Utils.isSecret(password)) {
                    showToast("密码格式错误，请重新输入！");
                    return;
                }
                showProgress(null);
                try {
                    accountRequest.requestRegisterPhoneCode(URLEncoder.encode(phone, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    dismissProgress();
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object dataObj, int handlerCode) {
        switch (handlerCode) {
            case AccountRequest.REGISTER_PHONE_CODE:
                dismissProgress();
                showToast("验证码已发送到您的手机，请注意查收！");
                gotoTakeCode();
                break;
            default:
                break;
        }
    }

    /**
     * 验证码页面按 oper_type 绑定，带上第三方资料
     */
    private void gotoTakeCode() {
        Intent intent = new Intent(this, RegisterTakeCodeActivity.class);
        intent.putExtra("phone", phone);
        intent.putExtra("pwd", password);
        intent.putExtra("oper_type", operType);
        intent.putExtra("thirdType", thirdType);
        if (userInfo instanceof java.io.Serializable) {
            intent.putExtra("userinfo", (java.io.Serializable) userInfo);
        }
        intent.putExtra("isFromRegister", false);
        startActivityForResult(intent, REQUEST_TAKE_CODE);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // 绑定完成（或绑定后已登录）时带 RESULT_OK 返回调用方
        if (requestCode == REQUEST_TAKE_CODE && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
