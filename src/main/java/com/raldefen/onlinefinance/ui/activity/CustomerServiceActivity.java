/*
 * Contact screen with four entries: online service, a phone dialog, feedback and email. onCreate
 * sets the layout and binds the four ItemViews to one click handler, which dispatches by view id.
 * Each entry except the online service sends a click event through trackClick before it acts.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.dialog.CallPhoneDialog;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.ItemView;

/**
 * 联系客服
 */
public class CustomerServiceActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    private ItemView serverItem;
    private ItemView phoneItem;
    private ItemView feedbackItem;
    private ItemView emailItem;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView, whose findViewById calls need this layout in place.
        setContentView(R.layout.activity_customer_service);
        initView();
    }

    private void initView() {
        serverItem = (ItemView) findViewById(R.id.iv_server);
        phoneItem = (ItemView) findViewById(R.id.iv_phone);
        feedbackItem = (ItemView) findViewById(R.id.iv_feedback);
        emailItem = (ItemView) findViewById(R.id.iv_email);
        serverItem.setOnClickListener(this);
        phoneItem.setOnClickListener(this);
        feedbackItem.setOnClickListener(this);
        emailItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.iv_server:
                onServerClick();
                break;
            case R.id.iv_phone:
                showCallDialog();
                break;
            case R.id.iv_feedback:
                openFeedback();
                break;
            case R.id.iv_email:
                sendEmail();
                break;
            default:
                break;
        }
    }

    /**
     * 联系客服
     */
    private void onServerClick() {
        // Hands off to the base class's tozhici() without sending a tracking event.
        tozhici();
    }

    /**
     * call
     */
    private void showCallDialog() {
        trackClick(R.string.pd_click_ccp_telphone_customer);
        // The dialog is created and shown here; what it offers is decided inside CallPhoneDialog.
        CallPhoneDialog dialog = new CallPhoneDialog(context);
        dialog.show();
    }

    /**
     * 意见反馈
     */
    private void openFeedback() {
        trackClick(R.string.pd_click_ccp_opinion_feedback);
        // An empty user id counts as logged out and leads to login; otherwise the feedback screen
        // opens.
        if (StringUtil.isEmpty(OnLineApplication.getUser_2().getUserId())) {
            //未登录
            gotoLogin();
        } else {
            //已登录
            Intent in = new Intent(context, MyFeedBackActivity.class);
            startActivity(in);
        }
    }

    /**
     * 邮件联系
     */
    private void sendEmail() {
        trackClick(R.string.pd_click_ccp_email_touch);
        // The email contact itself is built by UIHelper.uiEmailContact.
        UIHelper.uiEmailContact(context);
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_contact_customer);
    }
    private void trackClick(int pageAction){
        // Sends a click event under the fixed category and this page's name, with the given string
        // resource as the action.
        OnLineApplication.getPointingControl()
                .trackEvent(getString(R.string.pd_category_4_5_4_new), "", getString(pageAction),
                getString(R.string.pd_page_contact_customer), 0);
    }
}
