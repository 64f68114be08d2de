/*
 * Decides whether the current user has a deposit account by reading the application-wide
 * UserBasicInfoResponseBean. Only depositInfo values 1 and 3 count as opened. The dialog* variants
 * also show the open-account prompt and return false when the check fails.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;

public class VerifyUtil {
    public static boolean isOpenLoanDeposit() {
        UserBasicInfoResponseBean userBasicInfo = OnLineApplication.getContext().getUserBasicInfo();
        // A missing user info bean counts as not opened.
        return userBasicInfo != null && (userBasicInfo.getDepositInfo() == 1 || userBasicInfo.getDepositInfo() == 3);
    }

    public static boolean dialogOpenAnyoneDeposit(Activity context) {
        boolean verify = true;
        UserBasicInfoResponseBean userBasicInfo = OnLineApplication.getContext().getUserBasicInfo();
        // Applies the same test of null or a value other than 1 or 3 as isOpenLoanDeposit, then
        // prompts and returns false.
        if (userBasicInfo == null || !(userBasicInfo.getDepositInfo() == 1 || userBasicInfo.getDepositInfo() == 3)) {
            DepositUtil.showDepositOpenAccount(context);
            verify = false;
        }
        return verify;
    }

    public static boolean dialogOpenLoanDeposit(Activity context) {
        boolean verify = true;
        // Delegates the check to isOpenLoanDeposit and prompts only when it fails.
        if (!isOpenLoanDeposit()) {
            DepositUtil.showDepositOpenAccount(context);
            verify = false;
        }
        return verify;
    }

}
