/*
 * Starts the one-key loan flow in two server round trips. If the user is logged in, startFastLoan
 * shows a progress dialog and asks LoanAuthController for an eligibility check. The shared
 * callback hands the answer to handleCheckResult, which shows a message or guide page for a
 * blocked status and, on NO_LIMIT, requests the credit result. onCreditResult then opens the
 * bill-input screen or the fast-loan main screen. projectId is carried across both steps and
 * forwarded unless it is empty or "0".
 */
package com.raldefen.onlinefinance.ui.fragment.loan;

import android.content.Intent;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.LoanLimitCheckingResult;
import com.raldefen.onlinefinance.bean_cg.auth.IntoSpeedLoanCheckBean;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity;
import com.raldefen.onlinefinance.ui.activity.BidRapidGuideActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanMainActivity;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;

/**
 * 快速开启一键借款
 */
public class FastLoanStarter {
    /**
     * Issues both requests; both answers come back through speedLoanCallback.
     */
    private LoanAuthController speedLoanController;

    private BelvoRiaBaseActivity activity;
    /**
     * Filled from the check result only while still empty, and left off the next intent when empty
     * or "0".
     */
    private String projectId;

    /**
     * One callback serves both requests. Each handler first closes the non-cancelable progress
     * dialog that was opened before its request.
     */
    private SpeedLoanCallback speedLoanCallback = new SpeedLoanCallback() {
        @Override
        public void onCheckResult(IntoSpeedLoanCheckBean result) {
            if (null != activity) {
                activity.dismissProgress();
            }

            // Routing happens after the dialog is closed, so a branch that issues the second
            // request can show a new progress dialog.
            handleCheckResult(result);
        }

        @Override
        public void onCreditResult(SpeedLoanCreditResultBean result) {
            if (null != activity) {
                activity.dismissProgress();
            }

            Intent intent = new Intent(activity, FastLoanBillInputActivity.class);
            // Only creditStatus 2 with every item complete goes straight to bill input. For
            // example, creditStatus 2 with bankCardStatus 0 falls through to the main page.
            if (result.creditStatus ==  2 && isCreditComplete(result)){
                //授信成功且资料完整
                if (!StringUtil.isEmpty(projectId) && !projectId.equals("0")){
                    intent.putExtra("projectId",projectId);
                }
            }else{
                //否则进入一键借款主页
                intent = new Intent(activity, FastLoanMainActivity.class);
                if (!StringUtil.isEmpty(projectId) && !projectId.equals("0")){
                    intent.putExtra("projectId",projectId);
                }
                // Only the main-page route carries the whole credit result, under "infoAndState".
                intent.putExtra("infoAndState",result);
            }
            activity.startActivity(intent);
        }
    };

    //授信资料是否完整
    private boolean isCreditComplete(SpeedLoanCreditResultBean result){
        // Personal info, bank card and authentication must each equal 1, while identity accepts 1
        // or 4. Any other value, such as identityInfoStatus 2, makes the result incomplete.
        boolean allCredited = (result.personalInfoStatus == 1//个人资料
                && (result.identityInfoStatus == 1 || result.identityInfoStatus == 4)
                && result.bankCardStatus == 1//银行卡
                && result.authStatus == 1);//认证
        return allCredited;
    }

    public FastLoanStarter(BelvoRiaBaseActivity activity) {
        this.activity = activity;
        // The activity must be non-null here, because its mediator name is read at once.
        speedLoanController = new LoanAuthController(activity.getMediatorName());
    }

    /**
     * 开始申请一键借款
     */
    public void startFastLoan() {
        // When not logged in, only the login screen is opened and no request is sent; the flow
        // does not resume by itself.
        if (!activity.isBusinessLogin()) {
            activity.gotoLogin();
        } else {
            // Dismissed in onCheckResult when the check answer arrives.
            activity.showProgressNoCancle("");
            speedLoanController.requestSpeedLoanCheck(speedLoanCallback);
        }
    }

    public void handleCheckResult(IntoSpeedLoanCheckBean result) {
        // A null result ends the flow silently; the progress dialog was already closed by the
        // callback.
        if (result == null) {
            return ;
        } else if (result.checkStatus == LoanLimitCheckingResult.LimitReason.NO_LIMIT.Value) {
            // A project id that is already held takes priority over the one returned by the
            // server.
            if (StringUtil.isEmpty(projectId) && !StringUtil.isEmpty(result.projectId)){
                projectId = result.projectId;
            }
            activity.showProgressNoCancle(null);
            // Second step; the progress dialog shown just before is closed in onCreditResult.
            speedLoanController.requestSpeedLoanCreditResult(speedLoanCallback);
        } else if (result.checkStatus == LoanLimitCheckingResult.LimitReason.SYS_ERROR.Value) {
            ToastUtil.showScreenWidthToast(activity, "系统异常");
        } else if (result.checkStatus == LoanLimitCheckingResult.LimitReason.PUSHING.Value) {
            // The confirm listener calls activity.tozhici().
            DialogUtil.showDialogTipsGravityMiddle(activity,
                    false,
                    true,
                    null,
                    "您的借款信息正在处理中，了解详情请联系钱小二。",
                    "我知道了",
                    "联系钱小二",
                    null,
                    new DialogUtil.OnConfirmListener() {
                        @Override
                        public void confirm(String content) {
                            activity.tozhici();
                        }
                    });
        } else if (result.checkStatus == LoanLimitCheckingResult.LimitReason.CHARCOAL_360.Value) {
            // 借款限制.在融360进行中的借款申请
            DialogUtil.showDialogTipsGravityMiddle(activity,
                    false,
                    true,
                    null,
                    "您在融360的借款申请正在处理中，了解详情请联系钱小二。",
                    "我知道了",
                    "联系钱小二",
                    null,
                    new DialogUtil.OnConfirmListener() {
                        @Override
                        public void confirm(String content) {
                            activity.tozhici();
                        }
                    });
        } else {
            // 借款限制.跳转到引导页面
            LoanLimitCheckingResult limitResult = new LoanLimitCheckingResult();
            limitResult.setTitle("我要借款");
            limitResult.setAlertTitle(result.alertTitle);
            limitResult.setAlertDesc(result.alertDesc);
            limitResult.setStatus(result.checkStatus);
            Intent intent = new Intent(activity,
                    BidRapidGuideActivity.class);
            intent.putExtra("loan_limit_check_result", limitResult);
            activity.startActivity(intent);
        }
    }

    /**
     * Receives the answers to the check request and the credit-result request.
     */
    public interface SpeedLoanCallback {
        void onCreditResult(SpeedLoanCreditResultBean result);

        void onCheckResult(IntoSpeedLoanCheckBean result);
    }
}
