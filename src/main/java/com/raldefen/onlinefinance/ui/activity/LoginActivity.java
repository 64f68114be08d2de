package com.raldefen.onlinefinance.ui.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.tongdun.android.shell.FMAgent;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.base.ShareableBaseActivity;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.third.ThirdLoginRequestBean;
import com.raldefen.onlinefinance.bean_cg.third.ThirdLoginResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginRequestBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginResponseBean;
import com.raldefen.onlinefinance.backflow.BackFlowUploader;
import com.raldefen.onlinefinance.backflow.DeviceInfoCollector;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.sigonplatform.ThirdPartyLoginManager;
import com.raldefen.onlinefinance.ui.activity.login.LoginThirdCallback;
import com.raldefen.onlinefinance.ui.activity.login.LoginThirdPlamBean;
import com.raldefen.onlinefinance.ui.activity.login.NewForgetPasswordActivity;
import com.raldefen.onlinefinance.ui.activity.login.QQUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.ui.activity.login.ThirdBindActivity;
import com.raldefen.onlinefinance.ui.activity.login.WeiChatUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.WeiboUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.EmojiFilter;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.TongDunUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.util.ViewUtil;
import com.raldefen.onlinefinance.view.dialog.DialogHelper;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 登录Acticity
 */
@ELayout(Layout = R.layout.login)
public class LoginActivity extends ShareableBaseActivity implements
		View.OnClickListener, LoginThirdCallback, LoginInputView.LoginInputListener {

	private static final String prefsName = "user_headImage";
	private SharedPreferences prefs;
	private String headImage;
	private SharedPreferences.Editor prefsEditor;
	private PictureLoader mPictureLoader;
	private ThirdPartyLoginManager sigonManager;
	private int thirdType;
	private final int typeWeChat = 2, typeWeibo = 3;
	private Intent intent;
	private static final int loginRequestCode = 111;
	private WeiChatUserInfo weChatUserInfo;
	private WeiboUserInfo weiboUserInfo;
	private QQUserInfo qqUserInfo;
	private AlertDialog alertDialog;

	@EWidget(id = R.id.btnLoginRegister)
	private TextView btnRegister;

	@EWidget(id = R.id.btnLoginGo)
	private Button btnLogin;

	@EWidget(id = R.id.btnLoginForgetPassword)
	private Button btnForgetPassword;

	@EWidget(id = R.id.ivXX)
	private ImageView ivClose;

	@EWidget(id = R.id.weichatLogin)
	private ImageView ivWeChatLogin;
	@EWidget(id = R.id.weiboLogin)
	private ImageView ivWeiboLogin;
	@EWidget(id = R.id.qqLogin)
	private ImageView ivQqLogin;

	@EWidget(id = R.id.loginAvatar)
	private ImageView ivLoginAvatar;

	private String authResult;

	@EWidget(id = R.id.edtLoginAccount)
	private LoginInputView edtAccount;

	@EWidget(id = R.id.edtLoginPwd)
	private LoginInputView edtPassword;

	@EWidget(id = R.id.liv_register_code)
	LoginInputView edtSmsCode;

	@EWidget(id = R.id.btn_register_code)
	TextView btnRegisterCode;

	@EWidget(id = R.id.rl_sms)
	RelativeLayout rlSms;

	private boolean accountFilled = false;
	private boolean passwordFilled = false;
	private boolean smsCodeFilled = false;

	@Override
	public void initView(View contentView, Bundle savedInstanceState) {
		super.initView(contentView, savedInstanceState);
		initViews();
		setListener();
	}

	@Override
	protected void onResume() {
		super.onResume();
		ivWeChatLogin.setVisibility(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN) ? View.VISIBLE : View.GONE);
	}

	@Override
	protected boolean canUpdateOperationTimestamp() {
		return false;
	}

	private SmsCountdownTimer smsCountdownTimer;//验证码计时器

	@Override
	protected void onDestroy() {
		dismissProgress();
		if (smsCountdownTimer != null) {
			smsCountdownTimer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void finish() {
		sigonManager.setLoginCallback(null);
		super.finish();
	}

	UserBasicController loginController;

	/**
	 * 获取最近一次登陆的账号
	 */
	private String getLatestAccount() {
		String yourPhone = null;
		// 从其它页面返回，有可能传递
		if (intent != null && intent.getExtras() != null) {
			yourPhone = intent.getStringExtra("latest_account");
		}
		if (!TextUtils.isEmpty(yourPhone)) {
			accountFilled = true;
			return yourPhone;
		}
		// 否则从prefs中获取
		yourPhone = prefs.getString("latest_account", "");
		if (!TextUtils.isEmpty(yourPhone)) {
			accountFilled = true;
			return yourPhone;
		} else {
			yourPhone = "";
		}
		return yourPhone;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private void initViews() {
		loginController = new UserBasicController(mediatorName);
		mPictureLoader = new PictureLoader(R.drawable.avater);
		sigonManager = ThirdPartyLoginManager.getInstance();
		prefs = getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		prefsEditor = prefs.edit();
		intent = getIntent();
		// 手机号过滤表情符
		EmojiFilter.addEmojiFilter(edtAccount.getEditText());
		edtAccount.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				accountFilled = s.toString().replaceAll(" ", "").length() == 11;
				updateLoginButton();
				
				if(accountFilled) {
					showProgress(null);
					loginController.getSmsStatus(s.toString().replaceAll(" ", ""));
				}
			}
		});
		String lastAccount = getLatestAccount();
		edtAccount.getEditText().setSingleLine();
		edtAccount.setMaxLength(13);
		edtAccount.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		if (!TextUtils.isEmpty(lastAccount)) {
			edtAccount.setInputText(lastAccount);
			edtPassword.getEditText().requestFocus();
			edtAccount.finishInput();
		}
		if (!TextUtils.isEmpty(prefs.getString("headimage", ""))) {
			headImage = prefs.getString("headimage", "");
		}
		if (TextUtils.isEmpty(headImage)) {
			ivLoginAvatar.setVisibility(View.GONE);
		} else {
			if (!TextUtils.isEmpty(lastAccount)) {
				ivLoginAvatar.setVisibility(View.VISIBLE);
				mPictureLoader.displayThumbnailImage(headImage, ivLoginAvatar);
			} else {
				ivLoginAvatar.setVisibility(View.GONE);
			}
		}

		edtPassword.setMaxLength(16);
		edtPassword.getEditText().setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);// 监听密码文本改变
		edtPassword.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				passwordFilled = s.length() > 0;
				updateLoginButton();
			}
		});

		edtSmsCode.setMaxLength(7);
		edtSmsCode.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
		edtSmsCode.getEditText().addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				smsCodeFilled = s.length() == 7;
				updateLoginButton();
			}
		});

		rlSms.setVisibility(View.GONE);
	}

	/**
	 * 更新登录按钮
	 */
	private void updateLoginButton() {
		if(rlSms.getVisibility() == View.VISIBLE) {
			btnLogin.setEnabled(accountFilled && passwordFilled && smsCodeFilled);
		} else {
			btnLogin.setEnabled(accountFilled && passwordFilled);
		}
	}

	private void setListener() {
		sigonManager.setLoginCallback(this);
		edtAccount.setOnLoginInputListener(this);
		edtPassword.setOnLoginInputListener(this);
		btnForgetPassword.setOnClickListener(this);
		edtSmsCode.setOnLoginInputListener(this);

		ivWeiboLogin.setOnClickListener(this);
		ivWeChatLogin.setOnClickListener(this);
		ivQqLogin.setOnClickListener(this);

		btnLogin.setOnClickListener(this);
		btnRegister.setOnClickListener(this);
		ivClose.setOnClickListener(this);
		btnRegisterCode.setOnClickListener(this);
	}

	/**
	 * 验证登陆信息
	 */
	private boolean checkLoginInput(String phone, String password) {
		String inputText = null;
		if (TextUtils.isEmpty(phone)) {
			inputText = "请输入账号";
			showToast(inputText);
		} else if (TextUtils.isEmpty(password)) {
			inputText = "请输入密码";
			showToast(inputText);
		} else {
			return true;
		}
		return false;
	}

	/**
	 * 保存登陆状态
	 */
	private void saveLoginState() {
		sendCommand(new ICommand(8699));
		AdvancedSP.getInstance().saveBooleanPref("is_welcome", true);
		AdvancedSP.getInstance().saveIntegerPref("thirdType", thirdType);
		sendCommand(new ICommand(12345));
	}

	/**
	 * 登陆成功
	 */
	private void finishWithLoginSuccess() {
		if (null != intent.getExtras()) {
			Tools.showNextViewWithLoginSuccess(this, intent.getExtras().getInt("enterType"));
		}
		setResult(RESULT_OK);
		finish();
	}

	/**
	 * 请求用户信息
	 */
	private void requestUserInfo() {
		sendCommand(new ICommand(5000));
	}

	/**
	 * 跳转到绑定手机
	 */
	private void gotoBindPhone() {
		changeViewForResult(LoginBindPhoneActivity.class, 2);
	}

	@Override
	public void onHandBack(final Object object, int commandId) {
		switch (commandId) {

		case 16001:
			dismissProgress();
			// 触发计时任务
			smsCountdownTimer = new SmsCountdownTimer(120000, 1000);
			smsCountdownTimer.start();
			// 触发一次后置为false，重新计时后重新激活
			btnRegisterCode.setEnabled(false);
			showToast("验证码已发送到您的手机，请注意查收！");
			break;
		case 16003:
			loginController.getBasicInfo();
			loginController.getMyselfIndex();
			StringBuilder sb = new StringBuilder("examplesalt");
			sb.insert(4, edtPassword.getInputText());
			String inputsha1 = Tools.SHA1(sb.toString());
			String inputMD5Pwd = Tools.md5(inputsha1);
			if(object instanceof UserLoginResponseBean) {
				AdvancedSP.getInstance().saveStringPref("niwopassword" + ((UserLoginResponseBean) object).getUserId(), inputMD5Pwd);
			}
			requestUserInfo();
			saveLoginState();
			cleanUpAfterLogin();
			dismissProgress();
			finishWithLoginSuccess();
			
			//上传同盾blackbox
		    TongDunUtil.uploadBlackBox(LoginActivity.this);
			break;
		case 16012:
			dismissProgress();
			rlSms.setVisibility(View.GONE);
			break;
			
		//第三方登录请求
		case 16013:
			dismissProgress();
			//返回值
			ThirdLoginResponseBean thirdLoginResponseBean = (ThirdLoginResponseBean)object;
			if(thirdLoginResponseBean!=null){
				switch (thirdLoginResponseBean.getBindType()) {
				case 1://直接登陆
					OnLineApplication.getContext().setToken(new AccessToken(thirdLoginResponseBean.getToken(),"",thirdLoginResponseBean.getUserId()));
					//获取用户信息
					requestUserInfo();
					//上传应用列表
					BackFlowUploader.uploadAppListInBackground(LoginActivity.this);
					//上传用户信息
					BackFlowUploader.uploadBasicInfo(LoginActivity.this);
					
					finish();
					break;
				case 2:
				case 3:
					gotoThirdBind(thirdType);//绑定
					break;
				default:
					break;
				}
			}
			break;
		default:
			break;
		}
	}

	class SmsCountdownTimer extends CountDownTimer {

		public SmsCountdownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			btnRegisterCode.setEnabled(true);
			btnRegisterCode.setText("获取验证码");
			btnRegisterCode.setTextColor(getResources().getColor(R.color.color_1FBA66));
		}
		@Override
		public void onTick(long millisUntilFinished) {
			btnRegisterCode.setText("重新发送(" + String.valueOf((millisUntilFinished / 1000)) +")");
			btnRegisterCode.setTextColor(getResources().getColor(R.color.color_ABABAB));
		}
	}

	/**
	 * 登陆后的后续工作
	 */
	private void cleanUpAfterLogin() {
		//上传应用列表
		BackFlowUploader.uploadAppListInBackground(this);
		//上传用户信息
		BackFlowUploader.uploadBasicInfo(this);
	}

	/**
	 * 跳转到第三方绑定
	 */
	private void gotoThirdBind(int type) {
		Intent intent = new Intent(LoginActivity.this, ThirdBindActivity.class)
				.putExtra("thirdType", type);
		switch (type) {
		case 1:
			intent.putExtra("userinfo", qqUserInfo);
			break;
		case 2:
			intent.putExtra("userinfo", weChatUserInfo);
			break;
		case 3:
			intent.putExtra("userinfo", weiboUserInfo);
			break;
		default:
			break;
		}
		startActivityForResult(intent, 3);
	}

	@Override
	public void onException(int msgId, int statusCode, String expStatus,
			String errorMsg, String errorDetail) {
		switch (msgId) {
		case 16001://激活二次获取验证码
			btnRegisterCode.setEnabled(true);
		    super.onException(msgId, statusCode, expStatus, errorMsg,
									errorDetail);
			break;
		case 16003:
		case 16012:
			if (expStatus.equals("USR19010") || expStatus.equals("USR19012")) {
				dismissProgress();
				rlSms.setVisibility(View.VISIBLE);
			} else if (expStatus.equals("USR19057")) {
				dismissProgress();
				showPasswordErrorDialog();
			} else if (expStatus.equals("USR19009")) {
				dismissProgress();
				showPasswordLockedDialog();
			} else if (expStatus.equals("USR10007")) {
				dismissProgress();
				if (errorMsg.contains("[") && errorMsg.contains("]")) {
					DialogHelper.showLoginAlertDialog(this, "", errorMsg.substring(0, errorMsg.indexOf("["))
							+ errorMsg.substring(errorMsg.indexOf("]") + 1), "", "我知道了", errorMsg.substring(errorMsg.indexOf("[") + 1, errorMsg.indexOf("]")),null,null);
				} else {
					DialogHelper.showAlertDialog(this, "", errorMsg, "", "我知道了",null,null);
				}
			} else {
			    super.onException(msgId, statusCode, expStatus, errorMsg,
									errorDetail);
			}
			break;
		case 16004:
			dismissProgress();
			setResult(RESULT_OK);
			finish();
			break;
		default:
			super.onException(msgId, statusCode, expStatus, errorMsg,
					errorDetail);
			break;
		}
	}

	private void showPasswordLockedDialog() {
		DialogHelper.showLoginAlertDialog(this, "",
				"为保障信息安全，登录密码错误超过5次，账号自动锁定24小时。可以通过忘记密码进行解锁。如需帮助请联系客服",
				"放弃登录", "忘记密码", getString(R.string.server_phone), null, new DialogHelper.OkListener() {

					@Override
					public void onOk(AlertDialog alertDialog) {
						gotoForgetPassword();
					}
				});

    }

	private void showPasswordErrorDialog() {
		alertDialog = new AlertDialog.Builder(this).create();
		alertDialog.setCanceledOnTouchOutside(true);
		alertDialog.show();
		Window window = alertDialog.getWindow();
		window.setContentView(R.layout.dialog_login_alert);
		((TextView) window.findViewById(R.id.tv_cancel)).setText("再试试");
		window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
			}
		});
		((TextView) window.findViewById(R.id.tv_ok)).setText("忘记密码");
		window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				alertDialog.dismiss();
				gotoForgetPassword();
			}
		});
		((TextView) window.findViewById(R.id.tv_title)).setText(Html.fromHtml("<font color='#404040'>密码错误，请重输！您还有1次机会，为保障信息安全，错误5次系统将锁定24小时。</font>"));
	}

	@Override
	public void onInputFocusChanged(LoginInputView inputView, boolean b) {
	}

	@Override
	public void onInputClear(LoginInputView inputView) {
		switch (inputView.getId()) {
		case R.id.edtLoginAccount:
			edtAccount.clearText();
			break;

		case R.id.edtLoginPwd:
			edtPassword.clearText();
			break;
		default:
			inputView.clearText();
			break;
		}
	}

	@Override
	public void onSuccess(int platform, Object userInfo) {
		LoginThirdPlamBean param = null;
		showToast("授权成功");
		showProgress("登录中...");
		switch (platform) {
		case 1://QQ
			qqUserInfo = (QQUserInfo) userInfo;
			thirdType = 1;
			showProgressNoCancle(null);
			param = new LoginThirdPlamBean();
			param.setPlatform("QQ");	
			param.setOpenId(ThirdPartyLoginManager.getInstance().getQqLoginBean().getOpenid());
			break;
		case 2://微信
			weChatUserInfo = ((WeiChatUserInfo) userInfo);
			thirdType = 2;
			param = new LoginThirdPlamBean();
			param.setPlatform("WeiXin");
			param.setOpenId(weChatUserInfo.getOpenid());
			break;
		case 3://微博
			weiboUserInfo = (WeiboUserInfo) userInfo;
			thirdType = 3;
			param = new LoginThirdPlamBean();
			param.setPlatform("WeiBo");
			param.setOpenId(ThirdPartyLoginManager.getInstance().getWeiboToken().getUid());
			break;

		default:
			break;
		}
		ThirdLoginRequestBean bean=new ThirdLoginRequestBean();
		LocationInfo info = LocationManager2.getLocationInfo();
		if(info!=null){
			bean.setAddress("");
			bean.setAreaName("");
			bean.setCityName(info.getCity());
			bean.setLatitude(info.getLatitude()+"");
			bean.setLongitude(info.getLongitude()+"");
			bean.setProvinceName(info.getProvince());
		}
		//手机设备相关
		bean.setClientAccessIP("");
		bean.setDeviceType(0);
		bean.setBrand(android.os.Build.BRAND);//手机品牌
		bean.setClientAccessIP(DeviceInfoCollector.getLocalIpAddress());//手机ip
	    bean.setDeviceId(DeviceInfoCollector.getDeviceId());
	    bean.setDownChannel(Tools.getChannelId());
	    bean.setDualSim(0);
	    bean.setEquipmentStatus(DeviceInfoCollector.getEquipmentStatus());
	    bean.setMacAddress(DeviceInfoCollector.getMacAddress());
	    bean.setOs("Android");
	    bean.setOsVersion(android.os.Build.VERSION.RELEASE);//当前的Android版本
	    bean.setPhoneModel(android.os.Build.MODEL);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		bean.setResolution(dm.widthPixels + "*" + dm.heightPixels);
	    bean.setSimMobilePhone(DeviceInfoCollector.getSimMobilePhone());
	    bean.setWifiSSID(DeviceInfoCollector.getWifiSSID());
		//获取极光推送 ID，设备唯一标识
		bean.setJiGuangPushId(JPushInterface.getRegistrationID(this));
		//获取同盾blackBox
		String blackBox = FMAgent.onEvent(this);
		bean.setBlackBox(blackBox);
		
		bean.setOpenId(param.getOpenId());
		bean.setPlatformId(thirdType);
		loginController.thirdLogin(bean);
	}

	@Override
	public void onFailure(int msgId, String msg) {
		if (!TextUtils.isEmpty(msg)) {
			showToast(msg);
		}
	}

	@Override
	public int[] registerReceiveCmdId() {
		return new int[] {
				8696, 8701,
		};
	}

	@Override
	public void onHandCommand(int whatCmd, Object object) {
		switch (whatCmd) {
		case 8696:
			authResult = object.toString();
			if(authResult.equals("取消授权")){
				showToast(authResult);
				
			}else if(!TextUtils.isEmpty(authResult)){//微信授权成功
				ThirdPartyLoginManager.getInstance().requestWechatAccessToken(authResult);
			}
			
			break;
		case 8701:
			if (!isFinishing()) {
				finish();
			}
		default:
			break;
		}
	}

	private void gotoForgetPassword() {
		Bundle bundle = new Bundle();
		bundle.putInt("forgetStep", 1);
		String loginPhone = edtAccount.getInputText();
		if (!TextUtils.isEmpty(loginPhone)) {
			bundle.putString("phone", loginPhone);
		}
		changeViewForResult(NewForgetPasswordActivity.class, bundle, 102);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register_code:
			savePointingData("", "", getString(R.string.pd_click_login_get_sms_code), getPointingPageNo(), 0);
			btnRegisterCode.setEnabled(false);
			loginController.requestSmsCode(edtAccount.getInputText(), 2);

			break;
		case R.id.ivXX:
			savePointingData("", "", getString(R.string.pd_click_login_cancel), getPointingPageNo(), 0);
			setResult(RESULT_CANCELED);
			finish();
			overridePendingTransition(0, R.anim.push_up_out2);
			break;
		case R.id.btnLoginRegister:
			savePointingData("", "", getString(R.string.pd_click_login_register), getPointingPageNo(), 0);
			changeViewForResult(RegisterNiwoActivity.class, 114);
			finish();
			break;

		case R.id.btnLoginGo:
			//点击登录
			savePointingData("", "", getString(R.string.pd_click_login_ok), getPointingPageNo(), 0);
			//防止抖动
			ViewUtil.disableViewForAWhile(mHandler, btnLogin, 1000);
			 String phone = edtAccount.getInputText().replaceAll(" ", "");
			if (!ValidateUtil.isValidatePhone(phone)) {
				showToast("您的手机号输入错误！");
				return;
			}
			String password = edtPassword.getInputText();
			if (TextUtils.isEmpty(password)) {
				showToast("请输入密码！");
				return;
			}

			if(rlSms.getVisibility() == View.VISIBLE && edtSmsCode.getInputText().length() < 6) {
				showToast("请输入正确的验证码");
				return ;
			}
			if (checkLoginInput(phone, password)) {
				showProgress("登录中...");
				LocationInfo info = LocationManager2.getLocationInfo();
				UserLoginRequestBean bean= new UserLoginRequestBean();
				if(info!=null){
					
					bean.setAddress(info.getAddress());
					bean.setAreaName(info.getDistrict());
					bean.setCityName(info.getCity());
					bean.setProvinceName(info.getProvince());
					bean.setLatitude(info.getLatitude()+"");
					bean.setLongitude(info.getLongitude()+"");
				}
				//手机设备相关
				bean.setClientAccessIP("");
				bean.setLoginMobileNo(phone);
				bean.setPassword(password);
				bean.setDeviceType("Android/mobile");
				bean.setBrand(android.os.Build.BRAND);//手机品牌
				bean.setClientAccessIP(DeviceInfoCollector.getLocalIpAddress());//手机ip
				bean.setDeviceId(DeviceInfoCollector.getDeviceId());
				bean.setDownChannel(Tools.getChannelId());
				bean.setDualSim(0);
				bean.setEquipmentStatus(DeviceInfoCollector.getEquipmentStatus());
				bean.setMacAddress(DeviceInfoCollector.getMacAddress());
				bean.setOs("Android");
				bean.setOsVersion(android.os.Build.VERSION.RELEASE);//当前的Android版本 
				bean.setPhoneModel(android.os.Build.MODEL);
				DisplayMetrics dm = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(dm);
				bean.setResolution(dm.widthPixels + "*" + dm.heightPixels);
				bean.setSimMobilePhone(DeviceInfoCollector.getSimMobilePhone());
				bean.setWifiSSID(DeviceInfoCollector.getWifiSSID());
				//获取极光推送 ID，设备唯一标识
				bean.setJiGuangPushId(JPushInterface.getRegistrationID(this));
				//获取同盾blackBox
				String blackBox = FMAgent.onEvent(this);
				bean.setBlackBox(blackBox);
				if(rlSms.getVisibility() == View.VISIBLE) {
					bean.setSmsCode(edtSmsCode.getInputText());
				}
				loginController.login(bean);
			}
			break;

		case R.id.btnLoginForgetPassword:// 忘记密码
			savePointingData("", "", getString(R.string.pd_click_login_forget_password), getPointingPageNo(), 0);
			gotoForgetPassword();
			break;

		case R.id.weichatLogin: //微信
			savePointingData("", "", getString(R.string.pd_click_login_wechat), getPointingPageNo(), 0);
			ViewUtil.disableViewForAWhile(mHandler, ivWeChatLogin, 1000);
			if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.WEIXIN)) {
				sigonManager.loginWechat(getWXAPI());

			} else {
				new BelvoriaCommonDialog.Builder(this).setContent("您还没有安装微信，请选择其他登录方式。").setConfirmText(getString(R.string.common_confirm)).create().show();
			}

			break;
		case R.id.qqLogin: //qq
			savePointingData("", "", getString(R.string.pd_click_login_qq), getPointingPageNo(), 0);

			ViewUtil.disableViewForAWhile(mHandler, ivQqLogin, 1000);
			sigonManager.logoutQq(getTencentAPI(), this);// 先注销
			if(UMShareAPI.get(this).isInstall(this, SHARE_MEDIA.QQ)) {
				sigonManager.loginQq(getTencentAPI(), this);

			} else {
				new BelvoriaCommonDialog.Builder(this).setContent("您还没有安装QQ，请选择其他登录方式。").setConfirmText(getString(R.string.common_confirm)).create().show();
			}

			break;
		case R.id.weiboLogin://微博
			savePointingData("", "", getString(R.string.pd_click_login_weibo), getPointingPageNo(), 0);
			ViewUtil.disableViewForAWhile(mHandler, ivWeiboLogin, 1000);
			sigonManager.loginWeibo(getWeiboAPI(), this);
			break;
		}
	}


	/**
	 * 手机返回键
	 */
	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		super.onBackPressed();
	}

	private Handler mHandler = new Handler();

	@Override
	protected String getPointingPageNo() {
		return getString(R.string.pd_page_login);
	}

	@Override
	protected void onNiWooActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onNiWooActivityResult(requestCode, resultCode, data);
		if (requestCode == loginRequestCode && resultCode == RESULT_OK) {
			setResult(RESULT_OK, intent);
			finish();
			return;
		}
		if (requestCode == 3 && resultCode == RESULT_OK) {
			finish();
			return;
		}
		getTencentAPI().onActivityResult(requestCode, resultCode, data);
		if (null != sigonManager) {
			sigonManager.onActivityResult(requestCode, resultCode, data);
		}

		if (resultCode != RESULT_OK) {// 失败
			return;
		}
		switch (requestCode) {
		case 102:
			setResult(RESULT_OK);
			finish();
			break;
		case loginRequestCode:
			setResult(RESULT_OK);
			finish();
			break;
		case 114:
			setResult(RESULT_OK);
			finish();
			break;
		case 300:
			if(OnLineApplication.getLoginUser().isIsValidateMobile()||OnLineApplication.getLoginUser().getFromType()==100){
				setResult(RESULT_OK);
				finish();
			}else{
				gotoBindPhone();
			}
			break;
		}
	}
}
