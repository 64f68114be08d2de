package com.raldefen.onlinefinance.util;

import android.app.Activity;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.request.AccountRequest;

public class RechargeUtils {
    private AccountRequest myController;
    private Activity activity;
    private static RechargeUtils instance;

    public RechargeUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * The first Activity passed is kept; later calls get the same instance, still bound to that
     * Activity.
     */
    public static RechargeUtils getInstance(Activity activity) {
        if (instance == null) {
            instance = new RechargeUtils(activity);
        }
        return instance;
    }

    /**
     * 开通充值
     */
    public void openRecharge(String amount) {
        // activity must be a BelvoRiaBaseActivity; a new request is built on each call.
        myController = new AccountRequest(((BelvoRiaBaseActivity) activity).mediatorName);
        myController.getPayChannelType();
    }
}
