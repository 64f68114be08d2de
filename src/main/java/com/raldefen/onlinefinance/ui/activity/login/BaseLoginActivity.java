/*
 * Gives login screens a shared base that tracks connectivity, shows or hides a no-network banner
 * with slide and fade animations, and stores the results of a successful login. initView must run
 * before the other members, because it creates the preferences editor, looks up the banner and
 * builds the animations that netChanged and saveLoginInfo rely on. It also registers a
 * connectivity receiver that is given this activity, and that receiver is unregistered in
 * onDestroy. Subclasses pass a login response to handleLoginSuccess, which acts only on status
 * "00". It saves the user data and token, sends a start command and finishes with RESULT_OK.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.app.Activity;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

import com.fennono.mobile.model.f;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.business.auth.RegisterRequest;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.im.net.NetUtil;
import com.raldefen.onlinefinance.im.service.NetChangeListener;
import com.raldefen.onlinefinance.im.ui.activity.NetErrorAct;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FennoNoUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.TongDunUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.model.command.ICommand;

public abstract class BaseLoginActivity extends BelvoRiaBaseActivity implements NetChangeListener {
    /**
     * Set by handleLoginSuccess just before finishWithResult reads it. Null means there is no
     * follow-up screen.
     */
    private Integer nextView;
    protected View rootView;
    protected LoginNetChangeReceive netChangeReceiver;
    /**
     * Built once in initAnimations and reused for every show and hide of the banner.
     */
    private Animation slideInAnimation, slideOutAnimation;
    private Animation fadeInAnimation, fadeOutAnimation;
    public View noNetView;
    protected SharedPreferences preferences;
    /**
     * Null until initView runs. saveLoginInfo writes through it without a null check.
     */
    protected SharedPreferences.Editor editor;
    protected static final String USER_HEAD_IMAGE_PREFS = "user_headImage";
    protected RegisterRequest registerRequest;
    protected ThirdLoginRequest thirdLoginRequest;

    @Override
    public void initView(View contentView, Bundle savedInstanceState) {
        super.initView(contentView, savedInstanceState);

        preferences = getSharedPreferences(USER_HEAD_IMAGE_PREFS,
                Activity.MODE_PRIVATE);
        // The editor is created only when a preferences object came back; otherwise it stays null.
        if (null!=preferences){
            editor = preferences.edit();
        }
        rootView = contentView;
        // Subclass layouts must contain a view with id noNet, because initAnimations and
        // netChanged use it without a null check.
        noNetView = rootView.findViewById(R.id.noNet);

        // Also sets the banner's first visibility from the current network state, before any
        // broadcast arrives.
        initAnimations();

        netChangeReceiver = new LoginNetChangeReceive(this);
        unregisterNetReceiver();
        IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // CONNECTIVITY_ACTION broadcasts now reach the receiver built with this activity as its
        // NetChangeListener.
        registerReceiver(netChangeReceiver, intentFilter);
    }

    public void unregisterNetReceiver() {
        try {
            // Any exception, such as the one for a receiver that is not registered, is dropped
            // silently.
            unregisterReceiver(netChangeReceiver);
        } catch (Exception exception) {

        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy. A failure is only printed and does not stop
        // destruction.
        try {
            unregisterReceiver(netChangeReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy();
    }

    @Override
    public void netChanged(int networkState) {
        // Cancels any banner animation still running before another one may start.
        clearStartAnimation(noNetView);
        // 1: no network
        if (networkState == NetUtil.NETWORK_NONE) {
            // Acts only when the banner is hidden, so repeated no-network events produce one toast
            // and one animation.
            if (noNetView.getVisibility() == View.GONE) {
                noNetView.setVisibility(View.VISIBLE);
                ToastUtil.showToast(R.string.common_network_is_not_avaliable);
                startShowAnimation(noNetView);
            }
        } else {
            // Any state other than NETWORK_NONE hides the banner.
            noNetView.setVisibility(View.GONE);
            startHideAnimation(noNetView);
        }
    }

    public void startShowAnimation(View noNetView) {
        // Passing true makes both animations share one interpolator, so the slide and the fade
        // move in step.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideInAnimation);
        animationSet.addAnimation(fadeInAnimation);
        noNetView.startAnimation(animationSet);
    }

    private void startHideAnimation(View noNetView) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(slideOutAnimation);
        animationSet.addAnimation(fadeOutAnimation);
        noNetView.startAnimation(animationSet);
    }

    private void initAnimations() {
        if (Tools.isNetWorkAvailable()) {
            noNetView.setVisibility(View.GONE);
        } else {
            noNetView.setVisibility(View.VISIBLE);
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
        // Y moves from -1.0 to 0.0 of the banner's own height, so it slides down from fully above
        // its slot into place over 300 ms.
        slideInAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f,
                Animation.RELATIVE_TO_SELF, 0.0f);
        // Fill-after keeps the end position once the animation stops; the same holds for the other
        // three animations.
        slideInAnimation.setFillAfter(true);
        slideInAnimation.setDuration(300);

        // The reverse of the slide-in: from its slot up to one full height above it.
        slideOutAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f);
        slideOutAnimation.setFillAfter(true);
        slideOutAnimation.setDuration(300);

        fadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        fadeInAnimation.setFillAfter(true);
        fadeInAnimation.setDuration(300);

        fadeOutAnimation = new AlphaAnimation(1.0f, 0.0f);
        fadeOutAnimation.setFillAfter(true);
        fadeOutAnimation.setDuration(300);
    }

    public void clearStartAnimation(View noNetView) {
        noNetView.clearAnimation();
    }

    protected String removeSpaces(String text) {
        // Null or empty input returns null rather than an empty string.
        String result = null;
        if (!TextUtils.isEmpty(text)){
            try {
                // Removes only plain spaces, so "12 34 5" becomes "12345". Tabs and other
                // whitespace stay.
                result = text.replaceAll(" ", "");
            } catch (Exception e) {
                result = null;
            }
        }

        return result;
    }

   protected void handleLoginSuccess(LoginResponse loginResponse, Integer thirdPartyLoginType,
                                       String originPassword, Integer nextView) {
       // 调用登录接口成功后，将返回的数据保存到本地
       String status = loginResponse.getStatus();
       // Any status other than "00" does nothing, and the activity stays open.
       if ("00".equals(status)) {
           // Saving comes first so that the user data and token are stored before the activity
           // finishes.
           saveLoginInfo(loginResponse, thirdPartyLoginType, originPassword);

           sendStartCommand();

           AdvancedSP.getInstance().saveBooleanPref("is_welcome",
                   true);
           // Must be assigned before finishWithResult, which reads this field to choose the next
           // screen.
           this.nextView = nextView;
           //登陆成功后发送数据。
           TongDunUtil.uploadBlackBox(this);
           finishWithResult();
           f registerInfo = new f();
           registerInfo.setUser_id(loginResponse.getUserId());
           registerInfo.x(loginResponse.getNickName());
           FennoNoUtil.onFraud(this, registerInfo);
           TongDunUtil.uploadBlackBox(OnLineApplication.getContext());//登录成功后发送黑盒子
       }
    }

    private void sendStartCommand() {
        sendCommand(new ICommand(5000));
    }

    private void saveLoginInfo(LoginResponse loginResponse,
                               Integer thirdPartyLoginType, String originPassword) {
        UserSaveUtils.getInstance().saveUser(loginResponse);

        String userId = loginResponse.getUserId();
        // Per-user keys append the user id, so nickname with user id 42 becomes the key
        // nickname42.
        AdvancedSP.getInstance().saveStringPref("lastuserid", userId);
        AdvancedSP.getInstance().saveStringPref("nickname" + userId,
                loginResponse.getNickName());
        AdvancedSP.getInstance().saveStringPref("headimage" + userId,
                loginResponse.getHeadImage());
        AdvancedSP.getInstance().saveStringPref("mobileNo" + userId,
                loginResponse.getMobileNo());

        // The login type is written only for third-party logins. A null type leaves any earlier
        // stored value untouched.
        if (null != thirdPartyLoginType) {

            AdvancedSP.getInstance().saveIntegerPref("thirdType",
                    thirdPartyLoginType);

        }

        AccessToken token = new AccessToken();
        token.setSign(loginResponse.getSign());
        token.setToken(loginResponse.getToken());
        // Only a valid token replaces the stored one, and the old token is cleared first.
        if (token.isValid()) {
            // 保存token和sign
            OnLineApplication.getContext().clearToken();
            AccessTokenHelper.saveToken(token);
        }

        // 保存用户名到本地
        String mobileNo = loginResponse.getMobileNo();
        AdvancedSP.getInstance().saveStringPref("latest_account",
                mobileNo);

        // The editor from initView also stores the head image and last account, so this method
        // needs initView to have run.
        editor.putString("headimage", loginResponse.getHeadImage());
        editor.putString("latest_account", mobileNo);

        editor.commit();


        // The password is inserted after the first four characters of the fixed prefix. The result
        // is hashed with SHA1, then md5, and that value is stored and set on the response.
        StringBuilder string_builder = new StringBuilder("examplesalt");
        string_builder.insert(4, originPassword);
        String encryptPassword = Tools.md5(Tools.SHA1(string_builder
                .toString()));
        // Keyed by the id of the application's current user.
        AdvancedSP.getInstance().saveStringPref("niwopassword" + OnLineApplication.getUser_2().getUserId(), encryptPassword);
        loginResponse.setPassword(encryptPassword);
    }

    protected void openNetErrorPage() {
        changeView(NetErrorAct.class);
    }

    private void finishWithResult() {
        // A follow-up view, when present, is shown and command 8699 is sent. In every case the
        // result is RESULT_OK and the activity finishes.
        if (nextView != null) {
            Tools.showNextViewWithLoginSuccess(this, nextView);
            sendCommand(new ICommand(8699));
        }

        setResult(RESULT_OK);
        finish();
    }
}
