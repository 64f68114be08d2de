/*
 * Shows the user's authorisation rows (mobile carrier, social security, sesame and credit card)
 * and routes each tap by the latest status fetched from the server. On each resume, if a network
 * is available, it asks LoanAuthController for the status. The reply arrives in onHandBack, is
 * stored in authStatus and drives the row icons. Taps are ignored until that first status has
 * arrived. Social security and credit card taps in an unfinished state fetch an authorisation URL,
 * which onHandBack opens in a web view or, for some social security results, on an error screen.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.auth.AuthUrlBean;
import com.raldefen.onlinefinance.bean_cg.auth.CreditCardAuthBean;
import com.raldefen.onlinefinance.bean_cg.loan.AuthStatusBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.auth.AuthSesameActivity;
import com.raldefen.onlinefinance.ui.activity.creditloan.MobileOperatorActivity;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CommonIconContentView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 认证信息界面
 */
@ELayout(Layout = R.layout.activity_auth_info)
public class AuthInfoActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    @EWidget(id = R.id.cicv_auth_mobile)
    private CommonIconContentView mobileAuthView;
    @EWidget(id = R.id.cicv_auth_social)
    private CommonIconContentView socialAuthView;
    @EWidget(id = R.id.tv_notify)
    private TextView notifyView;
    @EWidget(id = R.id.cicv_auth_sesame)
    private CommonIconContentView sesameAuthView;
    @EWidget(id = R.id.cicv_auth_credit_card)
    private CommonIconContentView creditCardAuthView;

    /**
     * Latest status from the server, null until the first status reply, and onClick does nothing
     * while it is null. The per-row codes as used here are 0 not authorised, 1 authorised, 2
     * completed and 3 expired.
     */
    private AuthStatusBean authStatus;

    private LoanAuthController authController;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The controller is bound to this screen's mediatorName, and its replies come back through
        // onHandBack and onException keyed by request id.
        authController = new LoanAuthController(mediatorName);
        mobileAuthView.setOnClickListener(this);
        socialAuthView.setOnClickListener(this);
        sesameAuthView.setOnClickListener(this);
        creditCardAuthView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(authStatus == null)
            return;
        switch (v.getId()) {
            case R.id.cicv_auth_mobile://运营商认证
                trackClick(R.string.pd_click_lip_mobile_certification);
                // Only 1 and 2 stop here with a toast. A status of 0, 3 or any other value opens
                // the carrier flow, passing the tracking page id that the flow should report.
                if(authStatus.telOperatorAuthStatus == 1){//已授权
                    showToast("已授权运营商认证");
                }else if(authStatus.telOperatorAuthStatus == 2){//已完成认证
                    showToast("已完成运营商认证");
                }else {
                    Intent mobileAuthIntent = new Intent(this, MobileOperatorActivity.class);
                    mobileAuthIntent.putExtra("pointing_page_num", getString(R.string.pd_page_fast_loan_mobile_carrier_operator));
                    startActivity(mobileAuthIntent);
                }
                break;
            case R.id.cicv_auth_sesame://芝麻信用
                // The sesame row opens its own screen whatever its status is.
                changeView(AuthSesameActivity.class);
                break;
            case R.id.cicv_auth_social://社保认证
                trackClick(R.string.pd_click_lip_social_creditl);
                // Only 0 (not certified) and 3 (expired) send a request. A value outside 0 to 3
                // matches no case, and the tap then has no effect beyond the tracking event.
                switch (authStatus.socialSecurityStatus) {
                    case 0://未认证
                    case 3://授权过期
                        // A non-cancellable progress dialog stops a second request until the URL
                        // reply, or an error, dismisses it.
                        showProgressNoCancle(null);
                        authController.requestSocialSecurityAuth();
                        break;
                    case 1://已授权
                        showToast("社保已授权");
                        break;
                    case 2://授权成功
                        showToast("已完成社保授权");
                        break;
                }
                break;
            case R.id.cicv_auth_credit_card:
                // Any status other than 1 or 2, such as 0 or 3, requests a fresh authorisation
                // URL.
                if(authStatus.creditCardStatus==1){
                    ToastUtil.showToast("信用卡已授权");
                }else if(authStatus.creditCardStatus==2){
                    ToastUtil.showToast("已完成信用卡授权");
                }else{
                    showProgress("");
                    authController.requestCreditCardAuthUrl();
                }
                break;
        }
    }

    @Override
    protected void onResume() {
        // Runs on first show and again whenever the user returns from a carrier, social, sesame or
        // card flow, so the icons reflect what was just completed. Without a network, authStatus
        // keeps its previous value, which is null on first show.
        super.onResume();
        if (Tools.isNetWorkAvailable()) {
            showProgress(null);
            authController.requestAuthStatus();
        } else {
            showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object result, int requestCode) {
        super.onHandBack(result, requestCode);
        // The progress dialog started by onResume or a tap is dismissed before the null check, so
        // a null reply still clears it.
        dismissProgress();
        ResponseInfo response = (ResponseInfo) result;
        if (response == null) {
            return;
        }
        switch (requestCode) {
            case LoanAuthController.authStatusRequestId:
                // Replacing authStatus here is what enables onClick and feeds updateAuthIcons.
                authStatus = (AuthStatusBean) response.getData();
                updateAuthIcons();
                break;
            case LoanAuthController.socialSecurityAuthRequestId:
                AuthUrlBean authUrl = (AuthUrlBean) response.getData();
                trackClick(R.string.pd_click_lip_social_creditl);
                Intent webIntent = new Intent(this, NWWebViewActivity.class);
                Bundle webBundle = new Bundle();
                // A userDataStatus of 3 or 5 goes to the error screen, with isSearchFail set only
                // for 3. Any other value, or a null bean, takes the web path. That path opens only
                // when a non-empty url came back and otherwise shows nothing.
                if (authUrl != null && (authUrl.userDataStatus == 3
                        || authUrl.userDataStatus == 5)) {
                    Intent errorIntent = new Intent(this, SocialSecurityErrorActivity.class);
                    if (authUrl.userDataStatus == 3) {
                        errorIntent.putExtra("isSearchFail", true);
                    }
                    startActivity(errorIntent);
                } else {
                    webIntent.putExtra("pointing_page_num",
                            getString(R.string.pd_page_fast_loan_social_credit));
                    if (authUrl != null && !TextUtils.isEmpty(authUrl.url)) {
                        webBundle.putString("url", authUrl.url);
                        webIntent.putExtras(webBundle);
                        startActivity(webIntent);//进入社保页面
                    }
                }
                break;
            case LoanAuthController.creditCardAuthRequestId:
                CreditCardAuthBean  creditCardAuth = (CreditCardAuthBean) response.getData();
                // A missing bean or an empty url is reported with a busy-server toast, so the tap
                // is never silent.
                if(creditCardAuth !=null && !StringUtil.isEmpty(creditCardAuth.getUrl())){
                    Intent intent = new Intent(this, NWWebViewActivity.class);
                    intent.putExtra("url", creditCardAuth.getUrl());
                    startActivity(intent);
                }else{
                    ToastUtil.showToast("服务器繁忙！");
                }
                break;
        }
    }

    /**
     * The left icon has two states: icon_auth_mobile_false for 0 and icon_auth_mobile_true for any
     * other value. The right icon is a badge per state. For example, telOperatorAuthStatus 3 gives
     * the true icon on the left and the out-of-date badge on the right, while 0 gives the false
     * icon and resource id 0 on the right.
     */
    private void updateAuthIcons() {
        if (authStatus != null) {
            //运营商
            mobileAuthView.setLeftIcon(
                    authStatus.telOperatorAuthStatus == 0?//未授权
                    R.drawable.icon_auth_mobile_false:
                    R.drawable.icon_auth_mobile_true);
            mobileAuthView.setRightIcon(
                    authStatus.telOperatorAuthStatus == 1?//已授权
                    R.drawable.icon_auth_authorised:
                            authStatus.telOperatorAuthStatus == 2?//认证成功
                            R.drawable.icon_auth_success:
                            authStatus.telOperatorAuthStatus == 3?//授权过期
                            R.drawable.icon_auth_out_of_date:
                            0);

            // The credit card row uses the same mapping: loan_card only for 0, badges for 1, 2 and
            // 3, and 0 passed for any other value.
            int cardStatus = authStatus.creditCardStatus;
            creditCardAuthView.setLeftIcon(cardStatus==0?R.drawable.loan_card:R.drawable.loan_card_success);
            int cardIcon=cardStatus==1?R.drawable.icon_auth_authorised:
                    cardStatus==2?R.drawable.icon_auth_success:
                            cardStatus==3?R.drawable.icon_auth_out_of_date:0;
            creditCardAuthView.setRightIcon(cardIcon);
        }
    }


    @Override
    public void finish() {
        super.finish();
        // The transition is overridden after super.finish(), and only when the launching intent
        // set NeedAnimation. Other callers get the default exit animation.
        if (getIntent().getBooleanExtra("NeedAnimation", false)) {
            this.overridePendingTransition(R.anim.fade_in, R.anim.activity_out_scale_3);
        }
    }

    @Override
    public void onException(int requestCode, int status, String displayMessage) {
        // A failure of any request (status, social URL or card URL) dismisses the progress dialog
        // and shows the server message. It falls back to a generic failure text when the message
        // is null.
        super.onException(requestCode, status, displayMessage);
        dismissProgress();
        ToastUtil.showToast(displayMessage == null ? "请求失败" : displayMessage);
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_fast_loan_licensing_info);
    }

    /**
     * Every event from this screen uses the same category, label and page id, so only strId tells
     * the taps apart.
     */
    private void trackClick(int strId) {
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new),
                getString(R.string.pd_label_fast_loan_licensing_info), getString(strId),
                getString(R.string.pd_page_fast_loan_licensing_info), 0);
    }
}
