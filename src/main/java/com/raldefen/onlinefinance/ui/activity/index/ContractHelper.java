/*
 * Builds the loan contract URL from the API base, a string-resource path and four query
 * parameters, then opens it in NWWebViewActivity through its "url" extra. It also maps a loan type
 * code to its list icon drawable.
 */
package com.raldefen.onlinefinance.ui.activity.index;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.util.log.Logs;

public class ContractHelper {

    public static void openContract(Activity activity, int type, double amount, String projectId, String userId) {

        StringBuilder url = new StringBuilder();
        url.append(ServerConfig.getApiBaseUrl());
        url.append(OnLineApplication.getContext().getResources().getString(R.string.url_loan_contract_invest));
        url.append("?");
        // Parameters are appended in a fixed order with no encoding. The double amount prints in
        // Java form, so 5000 becomes "loanAmount=5000.0".
        url.append("type").append("=").append(type).append("&");
        url.append("loanAmount").append("=").append(amount).append("&");
        url.append("userId").append("=").append(userId).append("&");
        url.append("loanProjectId").append("=").append(projectId);

        String urlCon = url.toString();
        // The final URL is written at warning level under the "contract-info" tag.
        Logs.logW("contract-info", "contractUrl = [ " + urlCon + " ]");
        Intent contractIntent = new Intent(activity, NWWebViewActivity.class);
        contractIntent.putExtra("url", urlCon);
        activity.startActivity(contractIntent);
    }

    /**
     * 根据标的类型确定标的列表图标需求
     *
     * @param actlabel LoanType
     * @return label resources
     */
    public static int getLoanIcon(int actlabel) {
        // Codes 2, 3 and any other unlisted value return 0, which is not a drawable id, so callers
        // must treat 0 as "no icon".
        int iconLabel = 0;
        switch (actlabel) {
            case 0:
                iconLabel = R.drawable.icon_credit_loan;
                break;
            case 1:
                iconLabel = R.drawable.icon_ano_loan;
                break;
            case 4:
            // Types 4 and 7 share the same icon.
            case 7:
                iconLabel = R.drawable.icon_fast_borrow;
                break;
            case 5:
                iconLabel = R.drawable.icon_student_loan;
                break;
            case 6:
                //体验标
                iconLabel = R.drawable.icon_experience_project_s;
                break;
            default:
                break;
        }

        return iconLabel;
    }
}
