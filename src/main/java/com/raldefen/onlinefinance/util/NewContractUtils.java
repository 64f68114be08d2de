/*
 * Opens server-rendered contract previews in the in-app web view. Each method builds a GET URL
 * from ServerConfig.getApiBaseUrl(), a contract endpoint and query parameters that include the
 * user id from OnLineApplication.getUser_2(), then starts NWWebViewActivity with extras "url" and
 * "back_text". Values are appended by plain string concatenation with no encoding, so each
 * argument goes into the query exactly as its toString() renders it.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.Intent;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

public class NewContractUtils {
    // 展示担保服务协议
    public static void showFandanbaoContract(Context context, String
            backText, String projectId) {
        // projectType is fixed at 0 for this agreement; projectId is appended as given, and a null
        // becomes the text "null".
        String urlFandanbao = ServerConfig.getApiBaseUrl() + "contract/previewGuaranteeServiceAgreement.do" +
                "?projectType=0" + "&userId=" + OnLineApplication.getUser_2().getUserId()
                + "&projectId=" + projectId;
        Intent mIntent = new Intent(context, NWWebViewActivity.class);
        mIntent.putExtra("back_text", backText);
        mIntent.putExtra("url", urlFandanbao);
        context.startActivity(mIntent);
    }

    // 展示仲裁协议
    public static void showZhongcaiContract(Context context, String backText, OnlineConstant.RepaymentType
            payType, String projectId, int projectType, int deadLine, double loanAmount, int loanRate) {
        // A null payType falls back to the Value of EXPIRE_PRINCIPAL_INTEREST, so repaymentType is
        // always present in the URL.
        int type = payType != null ? payType.Value : OnlineConstant.RepaymentType
                .EXPIRE_PRINCIPAL_INTEREST.Value;
        // loanAmount is a double, so an amount of 5000 is sent as "5000.0"; the guarantor variant
        // below calls the same endpoint with only userId, projectType and projectId.
        String urlZhongcai = ServerConfig.getApiBaseUrl() + "contract/previewArbitrationMediationAgreement.do" +
                "?userId=" + OnLineApplication.getUser_2().getUserId()
                + "&projectType=" + projectType
                + "&projectId=" + projectId
                + "&deadLine=" + deadLine
                + "&loanAmount=" + loanAmount
                + "&loanRate=" + loanRate
                + "&repaymentType=" + type;
        Intent mIntent = new Intent(context, NWWebViewActivity.class);
        mIntent.putExtra("back_text", backText);
        mIntent.putExtra("url", urlZhongcai);
        context.startActivity(mIntent);
    }

    /**
     * 展示仲裁协议(担保机构)
     *
     * @param context
     * @param backText
     * @param projectId
     */
    public static void showZhongcaiContractGuarantee(Context context, String backText, String projectId, int type) {
        // Here projectType comes from the caller's type argument rather than being fixed.
        String urlZhongcai = ServerConfig.getApiBaseUrl() + "contract/previewArbitrationMediationAgreement.do?userId=" + OnLineApplication.getUser_2().getUserId() + "&projectType=" + type + "&projectId=" + projectId;
        Intent mIntent = new Intent(context, NWWebViewActivity.class);
        mIntent.putExtra("back_text", backText);
        mIntent.putExtra("url", urlZhongcai);
        context.startActivity(mIntent);
    }

    /**
     * 展示借款授权协议
     *
     * @param context
     * @param backText
     */
    public static void showLoanAuthorize(Context context, String backText, double loanAmount, int
            deadLine, int loanRate, String loanServiceFee) {
        // This endpoint takes capitalised parameter names, unlike the others here; loanServiceFee
        // is a String and is appended as is.
        String user = "?UserId=" + OnLineApplication.getUser_2().getUserId();
        String amount = "&LoanAmount=" + loanAmount;
        String days = "&DeadLine=" + deadLine;
        String interest = "&LoanRate=" + loanRate;
        String fee = "&LoanServiceFee=" + loanServiceFee;
        String urlZhongcai = ServerConfig.getApiBaseUrl() + "contract/loanAuthorizeContract.do" + user + amount
                + days + interest + fee;
        Intent mIntent = new Intent(context, NWWebViewActivity.class);
        mIntent.putExtra("back_text", backText);
        mIntent.putExtra("url", urlZhongcai);
        context.startActivity(mIntent);
    }
}
