package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.raldefen.onlinefinance.ui.activity_cg.DepositDialogActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity;

/**
 * 存管开户的判断与跳转。
 */
public class DepositUtil {

    /**
     * 已开通存管（状态 1 或 3）时为 true；否则弹出开户提示并返回 false。
     */
    public static boolean isDepositOpenAccount(Activity activity) {
        if (VerifyUtil.isOpenLoanDeposit()) {
            return true;
        }
        showDepositOpenAccount(activity);
        return false;
    }

    /**
     * 弹出开通存管提示（DepositDialogActivity 按服务端返回的开户方式继续）。
     */
    public static void showDepositOpenAccount(Context context) {
        if (context == null) {
            return;
        }
        Intent intent = new Intent(context, DepositDialogActivity.class);
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(android.R.anim.fade_in, 0);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    /**
     * 已开户时查看存管账户信息。
     */
    public static void showDepositResult(Context context) {
        Intent intent = new Intent(context, DepositInfoActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
