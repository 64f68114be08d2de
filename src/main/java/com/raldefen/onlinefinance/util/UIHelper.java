/*
 * Builds Android Intents for the app's screens and starts them, so callers open a screen with one
 * static call instead of assembling extras by hand. Several screens have a get* method that only
 * builds the Intent and a ui* or jump* method that starts it, and the overloads fill in defaults
 * before reaching the fullest version. The -112233 value is a sentinel for "no bill type", so the
 * bill_type extra is left out. Methods taking an Activity and a requestCode use
 * startActivityForResult, so the result comes back to that Activity's onActivityResult.
 * jumpToAutoInvest and uiTokenInvalidDialog also read or clear the application-wide login and IM
 * state before navigating.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BillInfo;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.RechargeResponseBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.im.controller.cache.CacheManager;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.ui.activity.AutoInvestActivityV2;
import com.raldefen.onlinefinance.ui.activity.EmailContactActivity;
import com.raldefen.onlinefinance.ui.activity.InvestPlanActivity;
import com.raldefen.onlinefinance.ui.activity.LoanInfoOfOtherActivity;
import com.raldefen.onlinefinance.ui.activity.LoanInfoOfPersonalActivity;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MarkDetailActivityV2;
import com.raldefen.onlinefinance.ui.activity.MarkReportActivity;
import com.raldefen.onlinefinance.ui.activity.MonthlyBillActivity;
import com.raldefen.onlinefinance.ui.activity.MyBillDetailsActivity;
import com.raldefen.onlinefinance.ui.activity.MyInvestDetailHtmlActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanDetailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.MySafeCenterActivity;
import com.raldefen.onlinefinance.ui.activity.auth.RealNameAuthActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityOCRActivity;
import com.raldefen.onlinefinance.ui.activity.login.NewForgetPasswordActivity;
import com.raldefen.onlinefinance.ui.activity.my.activity.MyBillActivity;
import com.raldefen.onlinefinance.ui.activity.my.activity.MyBillFilterActivity;
import com.raldefen.onlinefinance.ui.activity.my.bean.BillMenuBean;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.TokenInvalidDialogActivity;
import com.raldefen.onlinefinance.ui.dialog.AutoInvestTipsDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.linkface.idcard.IDCardRecognizer;
import com.megvii.idcardlib.FaceIDCardScanActivity;
import com.megvii.idcardlib.FaceIDCardSingleScanActivity;

import java.util.ArrayList;

public class UIHelper {

    /**
     * Passes the -112233 sentinel and a null orderId, so neither the bill_type nor the orderId
     * extra is written.
     */
    public static void uiMyBill(Context context, int type) {
        uiMyBill(context, type, -112233, null);
    }

    /**
     * Starts the Intent built by getMyBill, so both methods always carry the same extras.
     */
    public static void uiMyBill(Context context, int type, int billType, String orderId) {
        context.startActivity(getMyBill(context, type, billType, orderId));
    }

    /**
     * Same as the four-argument form with no orderId.
     */
    public static Intent getMyBill(Context context, int type, int billType) {
        return getMyBill(context, type, billType, null);
    }

    /**
     * Optional extras are omitted rather than written with empty values, so the receiver can test
     * for their presence. For example, billType -112233 with orderId "" yields an Intent holding
     * only "type".
     */
    public static Intent getMyBill(Context context, int type, int billType, String orderId) {
        Intent intent = new Intent(context, MyBillActivity.class);
        intent.putExtra("type", type);
        if (billType != -112233) {
            intent.putExtra("bill_type", billType);
        }
        if (!TextUtils.isEmpty(orderId)) {
            intent.putExtra("orderId", orderId);
        }
        return intent;
    }

    /**
     * The extra keys are capitalised ("BillId", "BillImg", "BankCode"), and the receiving screen
     * must read them with the same spelling.
     */
    public static void uiBillDetails(Context context, String BillId, String billImg, String bankcode) {
        Intent intent = new Intent(context, MyBillDetailsActivity.class);
        intent.putExtra("BillId", BillId);
        intent.putExtra("BillImg", billImg);
        intent.putExtra("BankCode", bankcode);
        context.startActivity(intent);
    }

    /**
     * BillMenuBean goes through putParcelableArrayListExtra, so it is Parcelable, and the single
     * bean travels through the Parcelable putExtra overload.
     */
    public static void uiMyBillFilter(Context mContext, BillMenuBean bean, int type, int id, ArrayList<BillMenuBean> data) {
        Intent filterIntent = new Intent(mContext, MyBillFilterActivity.class);
        filterIntent.putExtra("bean", bean);
        filterIntent.putExtra("type", type);
        filterIntent.putExtra("id", id);
        filterIntent.putParcelableArrayListExtra("data", data);
        mContext.startActivity(filterIntent);
    }

    /**
     * Defaults to needBindCard true and isBankCardValid false.
     */
    public static Intent getRealNameAuthIntent(Context context) {
        return getRealNameAuthIntent(context, true);
    }

    public static Intent getRealNameAuthIntent(Context context, boolean needBindCard) {
        return getRealNameAuthIntent(context, needBindCard, false);
    }

    /**
     * Both flags are always written, so the receiver never sees a missing key. The keys are
     * prefixed with the activity name.
     */
    public static Intent getRealNameAuthIntent(Context context, boolean needBindCard, boolean isBankCardValid) {
        Intent intent = new Intent(context, RealNameAuthActivity.class);
        intent.putExtra("RealNameAuthActivity.NeedBindCard", needBindCard);
        intent.putExtra("RealNameAuthActivity.BankCardValid", isBankCardValid);
        return intent;
    }

    /**
     * 跳转到月账单
     */
    public static void uiMonthBill(Context context, BillInfo billInfo) {
        // Only the fund month of billInfo is passed on, and billInfo must be non-null.
        Intent intent = new Intent(context, MonthlyBillActivity.class);
        intent.putExtra("month", billInfo.getFundMonth());
        context.startActivity(intent);
    }

    public static void uiFastLoanPersonInfo(Context context) {
        Intent intent = new Intent(context, FastLoanPersonInfoActivity.class);
        context.startActivity(intent);
    }

    /**
     * 打开身份证识别
     *
     * @param activity    当前的activity
     * @param requestCode requestCode
     * @param scanType    0、2 识别正面，1 识别反面
     */
    public static void openIdentityOCR(Activity activity, int requestCode, int scanType) {
        // Any scanType other than 0, 1 or 2 writes no recognize-mode extra, but the raw value is
        // still sent as DATA_SCAN_TYPE.
        Intent intent = new Intent(activity, IdentityOCRActivity.class);
        // The com.linkface.card.* keys configure the card-scanning library screen that
        // IdentityOCRActivity hosts.
        intent.putExtra("com.linkface.card.backDrawable", R.drawable.icon_scan_back);
        switch (scanType) {
            case 0:
            case 2:
                intent.putExtra("com.raldefen.onlinefinance.recognizeMode", IDCardRecognizer.Mode.FRONT);
                break;
            case 1:
                intent.putExtra("com.raldefen.onlinefinance.recognizeMode", IDCardRecognizer.Mode.BACK);
                break;
        }
        intent.putExtra("com.linkface.card.orientation",
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		intent.putExtra("com.linkface.card.imageFront", true);
		intent.putExtra("com.linkface.card.image", true);
		intent.putExtra("com.linkface.card.rectifiedImageFront", true);
		intent.putExtra("com.linkface.card.rectifiedImage", true);
		intent.putExtra("com.linkface.card.scanRectOffset", 0);
		// The guide colour is an ARGB int with a full alpha byte of 0xff.
		intent.putExtra("com.linkface.card.guideColor",
				0xff00ce6a);
		intent.putExtra("DATA_SCAN_TYPE", scanType);
		intent.putExtra("com.linkface.card.scan.is.in.frame", true);
		// The scan time-out is passed as the bare number 60.
		intent.putExtra("com.linkface.card.scan.time.out", 60);
        // The scan result returns to activity.onActivityResult under the caller's requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openFaceOCR(Activity activity, int type, int side, int requestCode) {
        // A type of 0 opens the scanner that reads both sides. Any other type opens the
        // single-side scanner, and side selects which face it reads.
        if (type == 0) {//双面
            Intent idCardScanIntent = new Intent(activity, FaceIDCardScanActivity.class);
            idCardScanIntent.putExtra("isvertical", true);
            activity.startActivityForResult(idCardScanIntent, requestCode);
        } else {
            Intent idCardIntent = new Intent(activity, FaceIDCardSingleScanActivity.class);
            idCardIntent.putExtra("side", side);
            idCardIntent.putExtra("isvertical", true);
            activity.startActivityForResult(idCardIntent, requestCode);
        }
    }


    /**
     * Delegates to getMarkDetail so the extras match those used by callers that only need the
     * Intent.
     */
    public static void uiMarkDetail(Activity activity, long projectId) {
        activity.startActivity(getMarkDetail(activity, projectId));
    }

    public static Intent getMarkDetail(Context context, long projectId) {
        Intent intent = new Intent(context, MarkDetailActivityV2.class);
        intent.putExtra("projectId", projectId);
        return intent;
    }

    public static void uiLoanInfoOfPersonal(Context context, long projectId, String borrowUserId) {
        Intent intent = new Intent(context, LoanInfoOfPersonalActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("borrowUserId", borrowUserId);
        context.startActivity(intent);
    }

    /**
     * loanType is stored under the key "projectType", not "loanType".
     */
    public static void uiLoanInfoOfOther(Context context, long projectId, int loanType, String borrowUserId) {
        Intent intent = new Intent(context, LoanInfoOfOtherActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("projectType", loanType);
        intent.putExtra("borrowUserId", borrowUserId);
        context.startActivity(intent);
    }

    public static void uiMarkReport(Context context, long projectId, String borrowUserId) {
        Intent intent = new Intent(context, MarkReportActivity.class);
        intent.putExtra("projectId", projectId);
        intent.putExtra("borrowUserId", borrowUserId);
        context.startActivity(intent);
    }

    public static void uiEmailContact(Context mContext) {
        Intent intent = new Intent(mContext, EmailContactActivity.class);
        mContext.startActivity(intent);
    }

    /**
     * loanId travels under the key "projectId", the same key the other project screens use.
     */
    public static void uiMyLoanDetailHtml(Context context, String html5LoanDetailUrl, long loanId) {
        Intent intent = new Intent(context, MyLoanDetailHtml5Activity.class);
        intent.putExtra("url", html5LoanDetailUrl);
        intent.putExtra("projectId", loanId);
        context.startActivity(intent);
    }

    /**
     * Decision order: if not business-logged-in, open LoginActivity. If logged in but the cached
     * MyselfIndexBean is null, do nothing. If investorActive is not 1, show the deposit-account
     * prompt. If evaluationLevel is 0, nothing is started. If isFreeInvest is not 1, show the tips
     * dialog. Otherwise open AutoInvestActivityV2.
     */
    public static void jumpToAutoInvest(final Activity context, String investType) {
        // The bean is read before the login check but only used on the logged-in branch.
        MyselfIndexBean myselfIndexBean = OnLineApplication.getMyselfIndexBean();
        if (OnLineApplication.isBusinessLogin()) {
            if (myselfIndexBean == null) {
                return;
            }
            if (myselfIndexBean.investorActive != 1) {
                //存管未开户或者未激活
                DepositUtil.showDepositOpenAccount(context);
            } else if (myselfIndexBean.evaluationLevel != 0) {
                //存管已经开户，有风险测评
                if (myselfIndexBean.isFreeInvest != 1) {
                    // The wording depends on whether investType equals "auto", so investType must
                    // be non-null here. Confirming the dialog opens MySafeCenterActivity.
                    new AutoInvestTipsDialog(context, "开启" + (investType.equals("auto") ? "自动" : "批量") + "投资前，请先开启免密投资。", new AutoInvestTipsDialog.AutoInvestCommitCallback() {
                        @Override
                        public void commit() {
                            context.startActivity(new Intent(context, MySafeCenterActivity.class));
                        }
                    });
                } else {
                    Intent intent = new Intent(context, AutoInvestActivityV2.class);
                    // investType is forwarded unchanged as "invest_type".
                    intent.putExtra("invest_type", investType);
                    context.startActivity(intent);
                }
            }

        } else {
            context.startActivity(new Intent(context, LoginActivity.class));
        }

    }

    public static void uiInvestPlan(Context context, long loanId) {
        Intent intent = new Intent(context, InvestPlanActivity.class);
        intent.putExtra("projectId", loanId);
        context.startActivity(intent);
    }

    public static void gotoInvestDetailActivity(Context context, long orderId, String url) {
        Intent intent = new Intent(context, MyInvestDetailHtmlActivity.class);
        intent.putExtra("investOrderId", orderId);
        intent.putExtra("h5InvestDetailUrl", url);
        context.startActivity(intent);
    }

    /**
     * Puts the extras in a Bundle with forgetStep fixed at 1 plus the phone number, then attaches
     * the Bundle to the Intent.
     */
    public static void uiResetPassword(Context context, String phone) {
        Intent intent = new Intent(context, NewForgetPasswordActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("forgetStep", 1);
        bundle.putString("phone", phone);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    /**
     * url, params and type are passed under key_* names, and the result returns under requestCode.
     */
    public static void jumpToFormWebViewActivity(Activity activity, String url, String params, String type, int requestCode) {
        Intent intent = new Intent(activity, FormWebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_params", params);
        intent.putExtra("key_type", type);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void uiWebRecharge(Activity activity, double amount, int requestCode) {
        // The recharge URL always carries accountRole=33. An amount is appended only when it is
        // positive.
        String url = OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33";
        if (amount > 0) {
            // Positive amounts below 100 are raised to 100. For example, 50 becomes 100 and 250
            // stays 250, while 0 or a negative amount adds no amount parameter at all.
            if (amount < 100) {
                amount = 100;
            }
            url = Tools.getUrl(url, "amount=" + Tools.formatNumber(amount));
        }
        Intent intent = new Intent(activity, NWWebViewActivity.class)
                .putExtra("title", "充值")
                .putExtra("url", url);
        activity.startActivityForResult(intent, requestCode);
    }

    public static void uiRechargeSuccess(Context context, String json) {
        // The JSON is parsed with fastjson into RechargeResponseBean, and the summary text is
        // built from its bank name, card ending and amount.
        RechargeResponseBean responseBean = JSON.parseObject(json, RechargeResponseBean.class);
        String title = "充值";
        String type = "充值成功";
        // The amount is formatted to two decimals, so 1234.5 shows as 1234.50.
        String info = responseBean.getBankName() + "(尾号" + responseBean.getEndNum() + ") 充值" + String.format("%.2f", responseBean.getAmount()) + "元";
        Intent intent = new Intent(context, DepositSuccessActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("type", type);
        intent.putExtra("info", info);
        context.startActivity(intent);
    }

    public static void uiRepaymentSuccess(Context context, RepaymentSuccessBean bean){
        Intent intent = new Intent(context, RepaymentSuccessActivity.class);
        intent.putExtra("object",bean);
        context.startActivity(intent);
    }

    /**
     * An empty or null title is left out, so NWWebViewActivity receives no title extra.
     */
    public static void uiWeb(Context context, String url, String title) {
        Intent intent = new Intent(context, NWWebViewActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    /**
     * Builds the same Intent as uiWeb: the title only when non-empty, and the url always.
     */
    public static void jumpToNWWebView(Context context, String url, String title) {
        Intent intent = new Intent(context, NWWebViewActivity.class);
        if (!TextUtils.isEmpty(title)) {
            intent.putExtra("title", title);
        }
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void uiTokenInvalidDialog(Activity activity) {
        // Clears the stored user, shuts down the IM client, clears caches and stops IM services,
        // all before the dialog activity is started.
        AccountUtil.getInstance().clearUser();
        IMClient.getInstance().shutdown();
        CacheManager.clearAllCache();
        IMClient.getInstance().stopServices(activity);
        activity.startActivity(new Intent(activity, TokenInvalidDialogActivity.class));
    }

    /**
     * 跳转到个人信息页面
     */
    public static void jumpUserInfoActivity(Context context, String userId) {
        // An empty or null userId shows a toast and starts nothing.
        if (TextUtils.isEmpty(userId)) {
            ToastUtil.showToast("用户id为空！");
            return;
        }
        Intent intent = new Intent(context, UserInfoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity Context, such as the
        // application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("userId", userId);
        context.startActivity(intent);
    }
}
