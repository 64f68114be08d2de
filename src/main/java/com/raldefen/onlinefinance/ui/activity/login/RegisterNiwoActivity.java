/*
 * Runs the sign-up screen: the user enters a phone number, password, optional inviter number and
 * SMS code, ticks the agreement and submits. Clicks go to onClick, which validates the fields and
 * sends requests through UserBasicController. Replies come back through onHandBack or onException,
 * keyed by request code. A successful register reply starts an automatic login with the same phone
 * and password; a successful login fetches the account's basic info and opens
 * TheEndRegisterActivity, and the basic-info reply is cached in preferences. Focus callbacks and
 * the agreement checkbox decide whether Next is enabled, and a countdown timer controls when the
 * SMS code can be requested again.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.tongdun.android.shell.FMAgent;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.backflow.DeviceInfoCollector;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginRequestBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserRegisterRequestBean;
import com.raldefen.onlinefinance.business.auth.RegisterRequest;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.Utils;
import com.raldefen.onlinefinance.util.ValidateUtil;
import com.raldefen.onlinefinance.view.CheckBoxView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * Acts as the click listener for its buttons and as the listener for all four LoginInputView
 * fields, so every callback is routed by view id.
 */
@ELayout(Layout = R.layout.activity_register_step1)
public class RegisterNiwoActivity extends BaseLoginActivity implements View.OnClickListener, LoginInputView.LoginInputListener {
    @EWidget(id = R.id.btnRegisterNext)
    private Button nextButton;
    @EWidget(id = R.id.btnPwdShow)
    private Button pwdShowButton;
    @EWidget(id = R.id.checkBoxView)
    private CheckBoxView checkBoxView;
    @EWidget(id = R.id.registerPhone)
    private LoginInputView phoneInput;
    @EWidget(id = R.id.registerPassword)
    private LoginInputView passwordInput;
    @EWidget(id = R.id.activePhoeNumber)
    private LoginInputView inviteInput;

    @EWidget(id = R.id.btn_register_code)
    private TextView registerCodeButton;

    @EWidget(id = R.id.liv_register_code)
    private LoginInputView codeInput;

    @EWidget(id = R.id.btnBack, parentId = R.id.titleView)
    private Button backButton;

    /**
     * Sends the SMS, register, login and basic-info requests; each reply returns to onHandBack
     * with the matching REQ_ code.
     */
    private UserBasicController userBasicController;
    /**
     * True while the password is masked; each btnPwdShow click flips it.
     */
    private boolean pwdHidden = true;

    /**
     * phone, password and invitePhone are read again from the inputs at the start of every click,
     * so the register and login replies use the values on screen at the last click.
     */
    private String phone;
    private String password;
    private String invitePhone;

    /**
     * These flags only record that a field has lost focus, not that its content passed a check;
     * the real checks run when Next is clicked.
     */
    private boolean phoneValid = false;
    private boolean passwordValid = false;
    private boolean codeValid = false;
    /**
     * Set by checkSmsCode with spaces removed, and read by submitRegister.
     */
    private String smsCode;

    /**
     * Phone text exactly as typed, without space removal; the already-registered dialog title
     * shows it.
     */
    private String registeredPhone;
    /**
     * Kept in a field so the dialog's own button listeners can dismiss it.
     */
    private AlertDialog alertDialog;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // The controller is created before listeners are bound, so no click can reach it while it
        // is null.
        userBasicController = new UserBasicController(mediatorName);
        registerRequest = new RegisterRequest(mediatorName);
        initInputs();
        bindListeners();
    }

    private void bindListeners() {
        noNetView.setOnClickListener(this);
        pwdShowButton.setOnClickListener(this);
        nextButton.setOnClickListener(this);
        registerCodeButton.setOnClickListener(this);
        passwordInput.setOnLoginInputListener(this);
        phoneInput.setOnLoginInputListener(this);
        inviteInput.setOnLoginInputListener(this);
        codeInput.setOnLoginInputListener(this);
        // Phone input is capped at 13 characters and password at 16; initInputs adds matching
        // length filters.
        phoneInput.setMaxLength(13);
        passwordInput.setMaxLength(16);
    }

    /**
     * Shows the cancel text in place of the back arrow; nothing happens when the title view has no
     * back button.
     */
    @Override
    protected void setBackText() {
        if (backButton != null) {
            backButton.setText(getString(R.string.cancelBtn));
            backButton.setCompoundDrawablesWithIntrinsicBounds(
                    null, null, null, null); // 清除back箭头
        }
    }

    private void initInputs() {
        // Focus starts in the phone field.
        phoneInput.getEditText().requestFocus();
        phoneInput.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER); // 数字键盘
        codeInput.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER); // 数字键盘
        // The length filter stops typing beyond 13 characters in the field itself.
        phoneInput.getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(13)});
        passwordInput.getEditText().setInputType(
                InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        // Strips every character in the range U+4E00 to U+9FA5 from the password as it is typed;
        // for example, typing such a character after "ab" leaves "ab".
        passwordInput.getEditText().addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // setText fires this callback again, but the new text has no matching characters,
                // so it stops after one extra pass.
                if (s.toString().matches(".*[\u4e00-\u9fa5].*")) {
                    passwordInput.getEditText().setText(s.toString().replaceAll("[\u4e00-\u9fa5]", ""));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        inviteInput.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER); // 数字键盘
        inviteInput.getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(13)});
        // Next starts disabled; only onInputFocusChanged and the checkbox callback enable it.
        nextButton.setEnabled(false);

        checkBoxView.setCheckBoxViewCallback(new CheckBoxView.OnCheckBoxViewCallback() {
            @Override
            public void onCheckChanged(boolean isChecked) {
                // Next is toggled only when all three focus flags are already set; otherwise the
                // button keeps its state.
                if (phoneValid && passwordValid && codeValid) {
                    if (isChecked) {
                        nextButton.setEnabled(true);
                    } else {
                        nextButton.setEnabled(false);
                    }
                }
            }

            @Override
            public void onAgreementClick(View view) {
                // Opens the service agreement page in the in-app web view, passing the url and
                // title as extras.
                Intent intent = new Intent(RegisterNiwoActivity.this, NWWebViewActivity.class);
                intent.putExtra("url", OnlineConstant.H5Urls.URL_AGREEMENT_BELVORIA);
                intent.putExtra("title", "示例平台服务协议");
                RegisterNiwoActivity.this.startActivity(intent);
            }
        });

        codeInput.getEditText().setInputType(
                InputType.TYPE_CLASS_NUMBER); // 数字键盘
        // The SMS code field is limited to 7 characters, both by filter and by setMaxLength.
        codeInput.getEditText().setFilters(
                new InputFilter[]{new InputFilter.LengthFilter(7)});
        codeInput.setMaxLength(7);

        // The password starts masked, matching pwdHidden = true, and the toggle is drawn in its
        // closed state.
        passwordInput.getEditText().setInputType(
                InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        pwdShowButton.setBackgroundResource(R.drawable.switch_close);
        pwdShowButton.setTextColor(getColorByResId(R.color.color_ABABAB));
        // From API 17 the label is end-aligned; older versions lack setTextAlignment, so leading
        // spaces push the label right instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            pwdShowButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
            pwdShowButton.setText("密");
        } else {
            pwdShowButton.setText("       密");
        }
        // Moves the cursor to the end of any existing text.
        passwordInput.getEditText().setSelection(passwordInput.getInputText().length());
        backButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every field is read before the switch, so each case refreshes these values, even cases
        // that ignore them; phone goes through removeSpaces, while registeredPhone keeps the raw
        // text.
        phone = phoneInput.getInputText();
        phone = removeSpaces(phone);
        registeredPhone = phoneInput.getInputText();
        password = passwordInput.getInputText();
        invitePhone = inviteInput.getInputText();
        switch (v.getId()) {
            case R.id.btnBack:
                // Records the cancel tap with savePointingData, using this page's number, before
                // going back.
                savePointingData("", "", getString(R.string.pd_click_register_cancel), getPointingPageNo(), 0);
                onBackPressed();
                break;
            case R.id.noNet:
                openNetErrorPage();
                break;
            case R.id.btn_register_code: { // 获取验证码
                savePointingData("", "", getString(R.string.pd_click_register_get_sms_code), getPointingPageNo(), 0);
                requestSmsCode();
                break;
            }
            case R.id.btnPwdShow: { // 显示密码
                // Each tap flips pwdHidden; the visible-password type shows plain text, and the
                // toggle's drawable, colour, alignment and label switch to match.
                pwdHidden = !pwdHidden;
                if (!pwdHidden) {// 密码是否显示（true：隐藏，false：显示）
                    passwordInput.getEditText().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    pwdShowButton.setBackgroundResource(R.drawable.switch_open);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        pwdShowButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_START);
                    }
                    pwdShowButton.setTextColor(getColorByResId(R.color.white));
                    pwdShowButton.setText("明");
                    // Keeps the cursor at the end after the input type changes.
                    passwordInput.getEditText().setSelection(passwordInput.getInputText().length());
                } else {
                    passwordInput.getEditText().setInputType(
                            InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    pwdShowButton.setBackgroundResource(R.drawable.switch_close);
                    pwdShowButton.setTextColor(getColorByResId(R.color.color_ABABAB));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        pwdShowButton.setTextAlignment(View.TEXT_ALIGNMENT_TEXT_END);
                        pwdShowButton.setText("密");
                    } else {
                        pwdShowButton.setText("       密");
                    }
                    passwordInput.getEditText().setSelection(passwordInput.getInputText().length());
                }
                break;
            }
            case R.id.btnRegisterNext: {// 注册
                savePointingData("", "", getString(R.string.pd_click_register_ok), getPointingPageNo(), 0);
                // The && chain stops at the first failed check, so at most one toast shows.
                // checkInviteePhone and checkSmsCode also normalize invitePhone and smsCode, so
                // they must run before submitRegister reads those fields.
                if (checkPhone(phone, true) && checkPassword()
                        && checkInviteePhone() && checkSmsCode()) {
                    submitRegister();
                }
                break;
            }
        }
    }

    /**
     * An empty code shows a toast and fails; any non-empty code passes with spaces removed, since
     * no length or digit check is made here.
     */
    private boolean checkSmsCode() {
        String code = codeInput.getInputText();
        if (TextUtils.isEmpty(code)) {
            showToast("请输入手机验证码");
            return false;
        } else {
            smsCode = removeSpaces(code);
        }
        return true;
    }

    /**
     * 获取短信验证码
     */
    private void requestSmsCode() {
        // Only a phone that passes checkPhone triggers the request; the progress shown here is
        // dismissed in the REQ_SEND_SMS_CODE reply. The second argument, 1, is passed as given.
        if (checkPhone(phone, true)) {
            showProgress(null);
            userBasicController.requestSmsCode(phone, 1);
        }
    }

    /**
     * 手机号码校验
     *
     * @param phoneNo 手机号码
     * @param toast   是否弹出提示
     * @return boolean
     */
    public boolean checkPhone(String phoneNo, boolean toast) {
        // Returns true only when ValidateUtil accepts the number; the toast flag lets callers
        // check silently, and when it is set both empty and rejected input show a toast.
        if (TextUtils.isEmpty(phoneNo)) {
            if (toast)
                showToast("您的手机号输入错误！");
        } else {
            if (ValidateUtil.isValidatePhone(phoneNo))
                return true;
            else {
                if (toast)
                    showToast("您的手机号输入错误!");
            }
        }
        return false;
    }

    public boolean checkPassword() {
        // The password format rule comes entirely from Utils.isSecret; a failure shows a toast.
        if (!Utils.isSecret(password)) {
            showToast("密码格式错误，请重新输入！");
            return false;
        } else {
            return true;
        }
    }

    /**
     * 验证邀请人手机号
     */
    public boolean checkInviteePhone() {
        // The inviter number is optional: empty input passes, otherwise it must be a valid phone
        // after space removal.
        if (!TextUtils.isEmpty(invitePhone)) {

            invitePhone = removeSpaces(invitePhone);
            // 验证是否是手机号
            if (!ValidateUtil.isValidatePhone(invitePhone)) {
                showToast("邀请人手机号有误，请重新填写");
                return false;
            }
        }
        return true;
    }

    @Override
    public void onHandBack(Object succObj, int requestCode) {
        // The register, login and basic-info replies chain together: each success sends the next
        // request, while the SMS reply only starts the countdown.
        switch (requestCode) {
            case UserBasicController.REQ_SEND_SMS_CODE:
                dismissProgress();
                // 显示短信已发送
                // 执行倒计时功能
                registerCodeTimer = new RegisterCodeTimer(120000, 1000);
                registerCodeTimer.start();
                registerCodeButton.setEnabled(false);
                showToast("验证码已发送到您的手机，请注意查收！");
                break;
            case UserBasicController.REQ_USER_REGISTER: {
                // Progress is not dismissed here; it stays up through the automatic login and is
                // dismissed in the REQ_USER_LOGIN reply. Location fields are filled only when a
                // location is known.
                LocationInfo locationInfo = LocationManager2.getLocationInfo();
                UserLoginRequestBean loginRequestBean = new UserLoginRequestBean();
                if (locationInfo != null) {
                    loginRequestBean.setAddress(locationInfo.getAddress());
                    loginRequestBean.setAreaName(locationInfo.getDistrict());
                    loginRequestBean.setCityName(locationInfo.getCity());
                    loginRequestBean.setProvinceName(locationInfo.getProvince());
                    loginRequestBean.setLatitude(locationInfo.getLatitude() + "");
                    loginRequestBean.setLongitude(locationInfo.getLongitude() + "");
                }
                loginRequestBean.setClientAccessIP("");
                // Logs in with the same phone and password that were just used to register.
                loginRequestBean.setLoginMobileNo(phone);
                loginRequestBean.setPassword(password);
                loginRequestBean.setDeviceType("Android/mobile");
                loginRequestBean.setBrand(Build.BRAND);
                loginRequestBean.setClientAccessIP(DeviceInfoCollector.getLocalIpAddress());
                loginRequestBean.setDeviceId(DeviceInfoCollector.getDeviceId());
                loginRequestBean.setDownChannel(Tools.getChannelId());
                loginRequestBean.setDualSim(0);
                loginRequestBean.setEquipmentStatus(DeviceInfoCollector.getEquipmentStatus());
                loginRequestBean.setMacAddress(DeviceInfoCollector.getMacAddress());
                loginRequestBean.setOs("Android");
                loginRequestBean.setOsVersion(Build.VERSION.RELEASE);
                loginRequestBean.setPhoneModel(Build.MODEL);
                DisplayMetrics dm = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(dm);
                // Resolution is sent as width*height in pixels, for example "1080*1920".
                loginRequestBean.setResolution(dm.widthPixels + "*" + dm.heightPixels);
                loginRequestBean.setSimMobilePhone(DeviceInfoCollector.getSimMobilePhone());
                loginRequestBean.setWifiSSID(DeviceInfoCollector.getWifiSSID());
                loginRequestBean.setJiGuangPushId(JPushInterface.getRegistrationID(this));
                // Adds the FMAgent event string, which the register request does not carry.
                loginRequestBean.setBlackBox(FMAgent.onEvent(this));//黑盒子
                userBasicController.login(loginRequestBean);
            }
            break;
            case UserBasicController.REQ_USER_LOGIN:
                // Progress is dismissed and the start command sent before the token check, so both
                // happen even when the token is missing.
                dismissProgress();
                sendStartCommand();
                UserLoginResponseBean loginResponseBean = (UserLoginResponseBean) succObj;
                // A null reply or an empty token stops here with a toast, and the user stays on
                // this screen.
                if (loginResponseBean == null
                        || TextUtils.isEmpty(loginResponseBean.getToken())) {
                    showToast("服务器数据异常，请重新登录");
                    return;
                }
                // 获取账户信息
                userBasicController.getBasicInfo();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isRegister", true);
                bundle.putString("nickName", "");
                // This screen finishes before the end-of-registration screen opens, so Back does
                // not return here; the bundle marks the flow as a registration with an empty
                // nickname.
                finish();
                changeView(TheEndRegisterActivity.class, bundle);
                break;
            case UserBasicController.REQ_USER_BASIC_INFO: {
                UserBasicInfoResponseBean basicInfo = (UserBasicInfoResponseBean) succObj;
                // Saves the profile in the application context and in preferences keyed by user
                // id, and stores the phone as latest_account for the next login.
                if (basicInfo != null) {
                    OnLineApplication.getContext().setUserBasicInfo(basicInfo);
                    AdvancedSP.getInstance().saveStringPref("lastuserid", basicInfo.getUserId());
                    AdvancedSP.getInstance().saveStringPref("nickname" + basicInfo.getUserId(), basicInfo.getNickName());
                    AdvancedSP.getInstance().saveStringPref("headimage" + basicInfo.getUserId(), basicInfo.getHeadImage());
                    AdvancedSP.getInstance().saveStringPref("mobileNo" + basicInfo.getUserId(), basicInfo.getMobileNo());
                    AdvancedSP.getInstance().saveStringPref("latest_account", basicInfo.getMobileNo());
                    // The password is inserted after the first four characters of the literal,
                    // then the string goes through Tools.SHA1 and then Tools.md5. For password
                    // "pw" the input is the literal's first four characters, then "pw", then its
                    // remaining characters.
                    StringBuilder run = new StringBuilder("examplesalt");
                    run.insert(4, password);
                    String saltPassword = Tools.md5(Tools.SHA1(run
                            .toString()));
                    AdvancedSP.getInstance().saveStringPref("niwopassword" + basicInfo.getUserId(), saltPassword);
                }
                break;
            }
        }
    }

    @Override
    public void onException(int apiId, int tag, String errorCode, String errorDesc, String title) {
        // Only one error is handled here: USR19005 on the SMS request dismisses progress and opens
        // the already-registered dialog. Every other error goes to the base handler.
        switch (apiId) {
            case UserBasicController.REQ_SEND_SMS_CODE:
                if (errorCode.equals("USR19005")) {
                    dismissProgress();
                    showPasswordErrorDialog();
                } else {
                    super.onException(apiId, tag, errorCode, errorDesc, title);
                }
                break;
            default:
                super.onException(apiId, tag, errorCode, errorDesc, title);
                break;
        }
    }

    private void sendStartCommand() {
        sendCommand(new ICommand(5000));
    }

    /**
     * 手机号已注册提示对话框
     */
    private void showPasswordErrorDialog() {
        // The content view is set only after show(), because AlertDialog installs its own layout
        // when first shown and would replace a layout set earlier.
        alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setCanceledOnTouchOutside(true);
        alertDialog.show();
        Window window = alertDialog.getWindow();
        window.setContentView(R.layout.dialog_login_alert);
        window.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel clears the phone field so another number can be entered.
                phoneInput.getEditText().setText("");
                alertDialog.dismiss();
            }
        });
        window.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.dismiss();
                // OK opens the login screen with the typed phone passed as latest_account, then
                // closes this screen.
                startActivity(new Intent(RegisterNiwoActivity.this, LoginActivity.class)
                .putExtra("latest_account",phoneInput.getInputText()));
                finish();
            }
        });
        TextView title = (TextView) window.findViewById(R.id.tv_title);
        // Html.fromHtml turns the <br/> into a line break after the raw phone text.
        title.setText(Html.fromHtml(registeredPhone + "已在示例平台注册，<br/>请直接登录"));
    }


    /**
     * 提交注册
     */
    private void submitRegister() {
        UserRegisterRequestBean requestBean = new UserRegisterRequestBean();
        // Location is optional; when it is present, a null or empty address becomes "" and the
        // other location fields are passed on as returned.
        LocationInfo locationInfo = LocationManager2.getLocationInfo();
        if (locationInfo != null) {
            String province = locationInfo.getProvince();
            String city = locationInfo.getCity();
            String areaName = locationInfo.getDistrict();
            String address = locationInfo.getAddress();
            address = TextUtils.isEmpty(address) ? "" : address;

            requestBean.setMapType(0);
            requestBean.setAddress(address);
            requestBean.setAreaName(areaName);
            requestBean.setCityName(city);
            requestBean.setProvinceName(province);
            requestBean.setLatitude(locationInfo.getLatitude() + "");
            requestBean.setLongitude(locationInfo.getLongitude() + "");
        }
        requestBean.setAppDownloadChannel(Tools.getChannelId());
        requestBean.setAppVersion(OnLineApplication.getContext().getAppVersion());
        requestBean.setDeviceType(0);
        // With no inviter number the field stays unset; otherwise spaces are removed again.
        if (!TextUtils.isEmpty(invitePhone)) {
            requestBean.setInviterMobileNo(invitePhone.replace(" ", ""));
        }

        requestBean.setLoginMobileNo(phone);
        requestBean.setPassword(password);
        requestBean.setSmsCode(smsCode);
        requestBean.setDeviceType(0);
        requestBean.setBrand(Build.BRAND);
        requestBean.setOperators(DeviceInfoCollector.getOperators());
        requestBean.setDualSim(0);
        requestBean.setEquipmentStatus(DeviceInfoCollector.getEquipmentStatus());
        requestBean.setIpAddress(DeviceInfoCollector.getLocalIpAddress());
        requestBean.setMacAddress(DeviceInfoCollector.getMacAddress());
        requestBean.setOs("Android");
        requestBean.setOsVersion(Build.VERSION.RELEASE);
        requestBean.setPhoneModel(Build.MODEL);
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        requestBean.setResolution(dm.widthPixels + "*" + dm.heightPixels);
        requestBean.setDownChannel(Tools.getChannelId());
        requestBean.setSimMobilePhone(DeviceInfoCollector.getSimMobilePhone());
        requestBean.setWifiSSID(DeviceInfoCollector.getWifiSSID());
        requestBean.setJiGuangPushId(JPushInterface.getRegistrationID(this));
        // Progress stays up until the register reply chains into login. Next is disabled so a
        // second tap cannot resend the registration, and only the focus or checkbox callbacks
        // enable it again.
        showProgress(null);
        userBasicController.register(requestBean);
        nextButton.setEnabled(false);
    }

    @Override
    public void onInputFocusChanged(LoginInputView inputView, boolean foucus) {
        // Gaining focus clears a field's flag and losing focus sets it; the inviter field has no
        // case, so its focus changes only rerun the check below. For example, once phone, code and
        // password have each lost focus with the box checked, Next is enabled, and focusing the
        // phone again disables it.
        switch (inputView.getId()) {
            case R.id.registerPhone:
                if (foucus) {
                    phoneValid = false;
                } else {
                    phoneValid = true;
                }
                break;
            case R.id.liv_register_code:
                if (foucus) {
                    codeValid = false;
                } else {
                    codeValid = true;
                }
                break;
            case R.id.registerPassword:
                if (foucus) {
                    passwordValid = false;
                } else {
                    passwordValid = true;
                }
        }
        if (phoneValid && passwordValid && codeValid && checkBoxView.isChecked()) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    @Override
    public void onInputClear(LoginInputView inputView) {
        // The clear icon empties only its own field; the focus flags are unchanged.
        switch (inputView.getId()) {
            case R.id.registerPhone:
                phoneInput.clearText();
                break;
            case R.id.liv_register_code:
                codeInput.clearText();
                break;
            case R.id.registerPassword:
                passwordInput.clearText();
                break;
            case R.id.activePhoeNumber:
                inviteInput.clearText();
                break;
        }
    }


    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Requests 111, 114 and 115 all pass RESULT_OK back and close this screen; other codes get
        // only the base handling.
        switch (requestCode) {
            case 111:
            case 114:
            case 115:
                setResult(RESULT_OK);
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_register);
    }

    /**
     * A new timer is created on each successful SMS request.
     */
    private RegisterCodeTimer registerCodeTimer;//验证码计时器

    @Override
    protected void onDestroy() {
        // Cancels the countdown so no tick touches views after destruction; the timer is null when
        // no code was ever requested.
        if (registerCodeTimer != null) {
            registerCodeTimer.cancel();
        }
        super.onDestroy();
    }

    /**
     * An inner class, so its callbacks can reach registerCodeButton directly.
     */
    class RegisterCodeTimer extends CountDownTimer {

        public RegisterCodeTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Re-enables the code button with the resend label in green.
            registerCodeButton.setEnabled(true);
            registerCodeButton.setText("重新发送");
            registerCodeButton.setTextColor(getResources().getColor(R.color.color_1FBA66));
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Shows whole seconds by integer division; for example, 119500 ms shows as 119.
            registerCodeButton.setText("重新发送(" + String.valueOf((millisUntilFinished / 1000)) + ")");
            registerCodeButton.setTextColor(getResources().getColor(R.color.color_ABABAB));
        }
    }
}
