/*
 * Opens the recharge page in two steps. openRecharge keeps the amount and sends a pay-channel
 * request through the current Activity's mediator. onPayChannelType, run on that reply, then opens
 * the recharge web page with the kept amount. Amount and Activity sit on one shared instance
 * between the steps, so a later openRecharge replaces both.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

public class RechargeUtils {
    private AccountRequest myController;
    private Activity activity;
    /**
     * Null or empty means no amount parameter is added to the URL.
     */
    private String amount;
    private static RechargeUtils instance;

    public RechargeUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * One instance, bound to the Activity of the latest call, whose mediator receives the 900 reply.
     */
    public static RechargeUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new RechargeUtils(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * 开通充值
     */
    public void openRecharge(String amount) {
        this.amount = amount;
        // activity must be a BelvoRiaBaseActivity; a new request is built on each call.
        myController = new AccountRequest(((BelvoRiaBaseActivity) activity).mediatorName);
        myController.getPayChannelType();
    }

    /**
     * 900 的回复：打开充值页（同我的页的充值），带上金额
     */
    public void onPayChannelType() {
        // accountRole=33 is always sent, and the amount is appended exactly as kept, so "250.0"
        // gives ?accountRole=33&amount=250.0.
        activity.startActivity(new Intent(activity, NWWebViewActivity.class)
                .putExtra("title", "充值")
                .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33"
                        + (TextUtils.isEmpty(amount) ? "" : "&amount=" + amount)));
    }
}
