/*
 * Drives the step that checks a texted verification code, either for a plain phone registration or
 * for linking a phone number to a QQ, WeChat or Weibo account. initView reads the phone, password,
 * flags and any third-party profile from the launching Intent, then prepares the code input and
 * starts a 60-second resend countdown. The next button sends one of three requests, chosen by
 * fromRegister and operType. Replies come back through onHandBack or onException, which close the
 * progress dialog. The fields set from the Intent are shared by the click handler, the bean
 * builder and the reply handler, so readIntentExtras must run before setupViews.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.sigonplatform.QqLoginBean;
import com.raldefen.onlinefinance.sigonplatform.ThirdPartyLoginManager;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.TextViewUtils;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

@ELayout(Layout = R.layout.register_step2)
public class RegisterTakeCodeActivity extends BaseLoginActivity implements
		View.OnClickListener, LoginInputView.LoginInputListener {

	@EWidget(id = R.id.tvSmsSended)
	private TextView smsSentText;
	@EWidget(id = R.id.getRegisterCode)
	private LoginInputView registerPhoneInput;
	@EWidget(id = R.id.btnRegisterNext)
	private Button btnRegisterNext;
	@EWidget(id = R.id.btnRegisterGetCode)
	private Button btnRegisterGetCode;

	/**
	 * phone has its spaces removed before each request, while displayPhone keeps the form given in
	 * the Intent for the sent-code message.
	 */
	private String phone;
	private String password;
	/**
	 * msgCode is set only when the next button is clicked, so buildThirdPartyBean always runs
	 * after it holds the typed code.
	 */
	private String msgCode;
	private String inviteUserPhone;
	private int enterType;
	@EWidget(id = R.id.titleView)
	private TitleView mTitleView;
	@EWidget(id = R.id.btnBack)
	Button btnBack;

	private AccountRequest registerApi;
	private boolean fromRegister = false; // 标记是否从注册过来的跳转
	private Oauth2AccessToken weiboAccessToken;
	private QqLoginBean qqLoginBean;
	private QqLoginBean weChatLoginBean;
	private QQUserInfo qqUserInfo;
	private WeiChatUserInfo weChatUserInfo;
	private WeiboUserInfo weiboUserInfo;
	/**
	 * operType and thirdType default to -1 when they are missing from the Intent. That value
	 * matches no branch, so on the binding path the next button sends nothing and no profile is
	 * read.
	 */
	private int operType;
	private int thirdType;
	private String displayPhone;

	@Override
	public void initView(View view, Bundle savedInstanceState) {
		super.initView(view, savedInstanceState);
		// Both request helpers are created before the click listeners are bound, so no click can
		// reach a null helper.
		registerApi = new AccountRequest(mediatorName);
		thirdLoginRequest = new ThirdLoginRequest(mediatorName);
		readIntentExtras();
		setupViews();
		bindClickListeners();
	}

	private void bindClickListeners() {
		btnRegisterNext.setOnClickListener(this);
		btnRegisterGetCode.setOnClickListener(this);
		registerPhoneInput.setOnLoginInputListener(this);
		noNetView.setOnClickListener(this);
	}

	/**
	 * 初始化Intent数据
	 */
	private void readIntentExtras() {
		if (getIntent() != null && getIntent().getExtras() != null) {
			phone = getIntent().getExtras().getString("phone", "");
			displayPhone = phone;
			password = getIntent().getExtras().getString("pwd", "");
			enterType = getIntent().getExtras().getInt("enterType", -1);
			inviteUserPhone = getIntent().getExtras().getString(
					"InviteUserPhone", "");
			fromRegister = getIntent().getExtras().getBoolean(
					"isFromRegister", false);
			this.operType = getIntent().getExtras().getInt("oper_type", -1);
			// thirdType chooses which user-info class the "userinfo" extra is cast to; with any
			// other value all three profile fields stay null.
			this.thirdType = getIntent().getExtras().getInt("thirdType", -1);
			// 第三方登录类型: 1:QQ 2:微信 3:微博
			if (thirdType == 1) {
				qqUserInfo = (QQUserInfo) getIntent().getExtras()
						.getSerializable("userinfo");
			} else if (thirdType == 2) {
				weChatUserInfo = (WeiChatUserInfo) getIntent().getExtras()
						.getSerializable("userinfo");
			} else if (thirdType == 3) {
				weiboUserInfo = (WeiboUserInfo) getIntent().getExtras()
						.getSerializable("userinfo");
			}

		}

	}

	/**
	 * Builds the bind request from the profile deserialized in readIntentExtras plus the tokens
	 * read by loadThirdPartyInfo. Tokens are set only when they were found. The phone, password,
	 * typed code, device type and push registration id are added for every thirdType, so an
	 * unmatched type yields a bean with only those common fields.
	 */
	private LoginThirdPlamBean buildThirdPartyBean() {
		LoginThirdPlamBean thirdPartyInfo = new LoginThirdPlamBean();
		switch (thirdType) {
		case 1:
			thirdPartyInfo = new LoginThirdPlamBean();
			// QQ's second avatar URL is preferred; a null or empty one falls back to the first.
			if (!TextUtils.isEmpty(qqUserInfo.getFigureurl_qq_2())) {
				thirdPartyInfo.setHeadImage(qqUserInfo.getFigureurl_qq_2());
			} else {
				thirdPartyInfo.setHeadImage(qqUserInfo.getFigureurl_qq_1());
			}
			thirdPartyInfo.setUserName(qqUserInfo.getNickname());
			thirdPartyInfo.setNickName(qqUserInfo.getNickname());
			if (qqLoginBean != null) {
				thirdPartyInfo.setAccessToken(qqLoginBean.getAccess_token());
				thirdPartyInfo.setOpenId(qqLoginBean.getOpenid());
			}
			thirdPartyInfo.setPlatform("QQ");
			break;
		case 2:
			thirdPartyInfo = new LoginThirdPlamBean();
			thirdPartyInfo.setHeadImage(weChatUserInfo.getHeadimgurl());
			thirdPartyInfo.setUserName(weChatUserInfo.getNickname());
			thirdPartyInfo.setNickName(weChatUserInfo.getNickname());
			if (weChatLoginBean != null) {
				thirdPartyInfo.setAccessToken(weChatLoginBean.getAccess_token());
				thirdPartyInfo.setOpenId(weChatLoginBean.getOpenid());
			}
			thirdPartyInfo.setPlatform("WeiXin");
			break;
		case 3:
			thirdPartyInfo = new LoginThirdPlamBean();
			thirdPartyInfo.setHeadImage(weiboUserInfo.getHeadImage());
			thirdPartyInfo.setUserName(weiboUserInfo.getNickName());
			thirdPartyInfo.setNickName(weiboUserInfo.getNickName());
			if (weiboAccessToken != null ) {
				thirdPartyInfo.setAccessToken(weiboAccessToken.getToken());
				thirdPartyInfo.setOpenId(weiboAccessToken.getUid());
			}
			thirdPartyInfo.setPlatform("WeiBo");
			break;
		default:
			break;
		}
		thirdPartyInfo.setMsgCode(msgCode);
		thirdPartyInfo.setPassword(password);
		thirdPartyInfo.setPhone(phone);
		thirdPartyInfo.setDevType("Android");
		thirdPartyInfo.setRegistrationId(JPushInterface
				.getRegistrationID(RegisterTakeCodeActivity.this));
		return thirdPartyInfo;
	}

	@Override
	protected void setBackText() {
		if (btnBack != null) {
			btnBack.setText(getString(R.string.pre_step));
		}
	}

	private void setupViews() {
		// The sent-code message is formatted with displayPhone, and that number is then shown in
		// bold black.
		smsSentText.setText(String.format(getResources().getString(
				R.string.register_sms_sended), displayPhone));
		TextViewUtils.highLight(smsSentText, Color.BLACK, Typeface.BOLD,
				new String[] { displayPhone });
		registerPhoneInput.getEditText().setInputType(
				InputType.TYPE_CLASS_NUMBER);
		// Input is limited to digits and 7 characters, through the EditText filter here and
		// through the view's own max length below.
		registerPhoneInput.getEditText().setFilters(
				new InputFilter[] { new InputFilter.LengthFilter(7) });
		btnRegisterNext.setEnabled(false);
		// Stored third-party tokens are only used on the binding path, so a plain registration
		// skips reading them.
		if (!fromRegister) {
			loadThirdPartyInfo();
		}
		mTitleView.setTitle("验证");
		// Counts down from 60,000 ms in 1,000 ms ticks, keeping the resend button disabled until
		// the timer's onFinish runs.
		final int sendinterval = 60 * 1000;
		sendCodeTimer = new SendCodeTimer(sendinterval, 1000);
		sendCodeTimer.start();
		btnRegisterGetCode.setEnabled(false);
		registerPhoneInput.setMaxLength(7);
		registerPhoneInput.setPadding(24, 0, 12, 0);
	}

	private void loadThirdPartyInfo() {
		qqLoginBean = ThirdPartyLoginManager.readQqLogin(OnLineApplication.getContext());
		weChatLoginBean = ThirdPartyLoginManager
				.readWechatLogin(OnLineApplication.getContext());
		weiboAccessToken = ThirdPartyLoginManager.readAccessToken(OnLineApplication.getContext());
	}

	@Override
	public void onHandBack(Object dataObj, int handlerCode) {
		// A null result is dropped before the handler code is looked at, and so are
		// AccountRequest's replies (535, 547), which are ResultInfo, not ResponseInfo; each only
		// ends the progress its request showed.
		ResponseInfo response = !(dataObj instanceof ResponseInfo) ? null
				: (ResponseInfo) dataObj;
		if (response == null) {
			dismissProgress();
			return; // 如果为空直接返回
		}
		switch (handlerCode) {
		// 8691 carries a LoginResponse, which handleLoginSuccess receives along with the
		// third-party type, password and entry type.
		case 8691:
			dismissProgress();
			if (response.getData() != null) {
				handleLoginSuccess((LoginResponse) response.getData(),
						thirdType, password, enterType);
			}
			break;
		// 8695 confirms a phone binding. The phone is saved as the latest account, plus the avatar
		// when the basic user info has one, and RESULT_OK is returned to the caller before
		// finishing.
		case 8695:
			if (response.getData() != null) {
				showToast("绑定手机号码成功");
				if (editor != null) {
					editor.putString("latest_account", phone);
					if(!TextUtils.isEmpty(OnLineApplication.getContext().getUserBasicInfo().getHeadImage())) {
						editor.putString("headimage",OnLineApplication.getCurrentUser().getHeadImage()); // 保存登录头像
					}
					editor.commit();
				}
				setResult(RESULT_OK);
				finish();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.noNet:
			openNetErrorPage();
			break;
		case R.id.btnRegisterNext:// 下一步
			String msg = registerPhoneInput.getInputText();
			if (TextUtils.isEmpty(msg))
				showToast("请输入手机验证码");
			else {
				// Spaces are removed from both the typed code and the phone before sending, e.g.
				// "123 4567" becomes "1234567".
				msgCode = removeSpaces(msg);
				phone = removeSpaces(phone);
				if (fromRegister) {
					showProgress(null);
					registerApi.requestRegisterCheckCode(phone, msgCode);
				} else {
					// On the binding path, operType 3 binds the phone with the password, and
					// operType 2 sends the full third-party bean. Any other value shows no
					// progress and sends nothing.
					if (operType == 3) {
						showProgress(null);
						thirdLoginRequest.bindMobile(phone, password, msgCode);
					} else if (operType == 2) {
						showProgress(null);
						LoginThirdPlamBean thirdPartyInfo = buildThirdPartyBean();
						thirdLoginRequest.bindThirdPlatform(thirdPartyInfo);
					}

				}
			}
			break;
		case R.id.btnRegisterGetCode:// 重新获取验证码
			phone = removeSpaces(phone);
			showProgress(null);
			// The phone is URL-encoded as UTF-8 for this request only; the check and bind requests
			// send it unencoded.
			try {
				registerApi.requestRegisterPhoneCode(URLEncoder.encode(phone,
						"utf-8"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			// A new 60-second timer starts and the button is disabled right after the request is
			// sent, without waiting for its reply.
			sendCodeTimer = new SendCodeTimer(60 * 1000, 1000);
			sendCodeTimer.start();
			btnRegisterGetCode.setEnabled(false);
			break;
		default:
			break;
		}
	}

	@Override
	public void onInputEmptyChanged(LoginInputView view, boolean isEmpty) {
		// Next stays enabled only while the code input holds text, so an empty code normally never
		// reaches onClick.
		if (!isEmpty) {
			btnRegisterNext.setEnabled(true);
		} else {
			btnRegisterNext.setEnabled(false);
		}
	}

	@Override
	public void onInputClearClick(LoginInputView view) {
		switch (view.getId()) {
		case R.id.getRegisterCode:
			registerPhoneInput.clearText();
			break;
		default:
			break;
		}
	}

	@Override
	public void onException(int header, int handlerType, String message,
			String obj) {
		// After the base handling, the progress dialog is closed and the server message, if any,
		// is shown as a toast.
		super.onException(header, handlerType, message, obj);
		dismissProgress();
		if (!TextUtils.isEmpty(message)) {
			showToast(message);
		}
	}

	private SendCodeTimer sendCodeTimer;//验证码计时器

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops onTick and onFinish from updating the button after the
		// activity is destroyed.
		if (sendCodeTimer != null) {
			sendCodeTimer.cancel();
		}
		super.onDestroy();
	}

	class SendCodeTimer extends CountDownTimer {

		public SendCodeTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时结束时调用
			btnRegisterGetCode.setEnabled(true);
			btnRegisterGetCode.setText("重发");
		}

		@Override
		public void onTick(long millisUntilFinished) { // 计时过程显示
			// Whole seconds left come from integer division, e.g. 59,400 ms shows "59s后可重发".
			btnRegisterGetCode.setText((millisUntilFinished / 1000) + "s后可重发");
		}
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Request code 114 closes this screen with RESULT_OK, but only on the registration path.
		case 114:
			if (fromRegister) {
				setResult(RESULT_OK);
				finish();
			}
			break;

		default:
			break;
		}
	}
}
