/*
 * Drives the loan repayment flow for one project from an activity or fragment. Each public handle
 * method records the host activity, mediator name and project id, shows progress and asks
 * LoanController2 for standard or Kaola repayment details. Replies come back through onHandBack,
 * keyed by tag. That method opens the matching repayment or prepayment dialog, submits a
 * repayment, or refreshes balances after a transfer. Dialog callbacks send further requests to the
 * same controller, whose replies must again reach onHandBack or onException for progress to be
 * hidden. A handle method must run before any reply or dialog callback, since those read mContext
 * and mProjectId.
 */
package com.raldefen.onlinefinance.util;

import android.content.Intent;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.loan.FullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.ImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaFullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanTransferBean;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.dialog.ImmediateRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.KaolaOverdueRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.KaolaRepaymentAdapter;
import com.raldefen.onlinefinance.ui.dialog.KaolaRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.OverdueRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.PrepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.PrepaymentDialogForKaola;
import com.raldefen.onlinefinance.ui.dialog.RepaymentCallback;
import com.raldefen.onlinefinance.ui.dialog.RepaymentSuccessDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

public class RepayHelper {

    /**
     * Host activity for dialogs, progress and recharge pages. Every handle method sets it, and it
     * stays null until the first one runs, which is why onException checks it.
     */
    private BelvoRiaBaseActivity mContext;
    private long mProjectId;

    private ImmediateRepaymentDialog mRepaymentDialogNormal;
    private OverdueRepaymentDialog mRepaymentDialogOverdue;
    private KaolaRepaymentDialog mRepaymentDialogNormalForKaola;
    private KaolaOverdueRepaymentDialog mRepaymentDialogOverdueForKaola;

    private PrepaymentDialog mAdvancedPrepaymentDialog;
    private PrepaymentDialogForKaola mAdvancedPrepaymentDialogForKaola;
    /**
     * Mediator name passed to LoanController2. Only the value present at the first
     * getMyLoanController call is used, because the controller is created once.
     */
    private String mMeditorName;

    /**
     * Last immediate-repayment bean accepted from a reply. The 18022 transfer reply writes new
     * balances into it and rebinds the open dialogs, and clearInfos drops it after a repayment.
     */
    private ImmediateRepaymentBean mImmediateRepaymentBean;
    private KaolaImmediateRepaymentBean mKaolaImmediateRepaymentBean;

    private KaolaFullAmountRepaymentBean mKaolaPreRepaymentBean;
    private FullAmountRepaymentBean mPreRepaymentBean;
    /**
     * Caller-supplied callback for every Kaola dialog. Only the Kaola handle methods set it, so a
     * Kaola dialog opened some other way gets whatever value an earlier call left.
     */
    private KaolaRepaymentAdapter mRepaymentDialogCallBackForKaola;

    /**
     * 借款人提前还款响应
     */
    private RepaymentCallback mRepaymentDialogCallBack = new RepaymentCallback() {
        @Override
        public void onRepayment(boolean isAccountMoneyEnough, double ccountMoneyNotEnoughAmount, int refundType) {
            // When the flag is true, the recharge web page opens with the amount appended to the
            // URL, so 12.5 gives "?accountRole=33&amount=12.5"; Java prints values of ten million
            // or more in exponent form, such as "1.0E7". The result returns to mContext under
            // mRequestCode.
            if (isAccountMoneyEnough) {
                mContext.startActivityForResult(new Intent(mContext, NWWebViewActivity.class)
                        .putExtra("title", "充值")
                        .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33&amount=" + ccountMoneyNotEnoughAmount), mRequestCode);
            } else {
                // Otherwise the repayment for mProjectId is submitted with the chosen refund type,
                // and its reply arrives in onHandBack as tag 18021.
                mContext.showProgress("");
                getMyLoanController().appRepayment(mProjectId,refundType);
            }
        }

        @Override
        public void onAllot(double amount) {
            mContext.showProgress("");
            // Requests a transfer of the given amount; the reply arrives as tag 18022, which
            // pushes the new balances into the open standard dialogs.
            getMyLoanController().amountTransfer(amount, 2, 3);
        }
    };

    private RepaymentSuccessDialog.OnRechargeListener mRepaymentSuccessDialogListener = new RepaymentSuccessDialog.OnRechargeListener() {
        @Override
        public void onRecharge(double notEnoughAmount) {
            // Opened from the success dialog when money is still owed, using the same recharge URL
            // form and request code as onRepayment.
            mContext.startActivityForResult(new Intent(mContext, NWWebViewActivity.class)
                            .putExtra("title", "充值")
                            .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33&amount=" + notEnoughAmount),
                    mRequestCode);
        }
    };


    private LoanController2 mMyLoanController;

    /**
     * Request code passed to startActivityForResult for every recharge page, so the host activity
     * can tell these results apart.
     */
    private int mRequestCode = 0;

    public RepayHelper(int requestCode) {
        mRequestCode = requestCode;
    }

    /**
     * The dialog does not appear here; it opens only when the 18005 reply reaches onHandBack.
     */
    public void handleImmediateRepay(BelvoRiaBaseActivity baseActivity, long projectId) {
        mContext = baseActivity;
        mMeditorName = baseActivity.mediatorName;
        mProjectId = projectId;
        getImmediateInfo();
    }

    public void handleImmediateRepayForKaola(BelvoRiaBaseActivity baseActivity, long projectId, KaolaRepaymentAdapter repaymentCallBack) {
        mContext = baseActivity;
        mMeditorName = baseActivity.mediatorName;
        mProjectId = projectId;
        this.mRepaymentDialogCallBackForKaola = repaymentCallBack;
        getImmediateInfoForKaola();
    }

    public void handleImmediateRepayForKaola(BelvoRiaBaseFragment baseFragment, long projectId, KaolaRepaymentAdapter repaymentCallBack) {
        // The fragment's host must be a BelvoRiaBaseActivity, or this cast throws
        // ClassCastException. A detached fragment gives a null activity, and the later
        // showProgress call then fails.
        mContext = (BelvoRiaBaseActivity) baseFragment.getActivity();
        mMeditorName = baseFragment.getMediatorName();
        mProjectId = projectId;
        this.mRepaymentDialogCallBackForKaola = repaymentCallBack;
        getImmediateInfoForKaola();
    }

    public void handleImmediateRepay(BelvoRiaBaseFragment baseFragment, long projectId) {
        mContext = (BelvoRiaBaseActivity) baseFragment.getActivity();
        mMeditorName = baseFragment.getMediatorName();
        mProjectId = projectId;
        getImmediateInfo();
    }

    /**
     * Same pattern for full-amount early repayment; the reply is tag 18006.
     */
    public void handleAllRepay(BelvoRiaBaseActivity baseActivity, long projectId) {
        mContext = baseActivity;
        mMeditorName = baseActivity.mediatorName;
        mProjectId = projectId;
        getAllRepayInfo();
    }

    /**
     * The Kaola variants also store the dialog callback, and their queries skip the
     * deposit-account check used by the standard paths.
     */
    public void handleAllRepayForKaola(BelvoRiaBaseActivity baseActivity, long projectId, KaolaRepaymentAdapter repaymentCallBack) {
        mContext = baseActivity;
        mMeditorName = baseActivity.mediatorName;
        mProjectId = projectId;
        this.mRepaymentDialogCallBackForKaola = repaymentCallBack;
        getAllRepayInfoForKaola();
    }

    public void handleAllRepayForKaola(BelvoRiaBaseFragment baseFragment, long projectId, KaolaRepaymentAdapter repaymentCallBack) {
        mContext = (BelvoRiaBaseActivity) baseFragment.getActivity();
        mMeditorName = baseFragment.getMediatorName();
        mProjectId = projectId;
        this.mRepaymentDialogCallBackForKaola = repaymentCallBack;
        getAllRepayInfoForKaola();
    }

    /**
     * 立即还款信息
     */
    private void getImmediateInfo() {
        // When VerifyUtil.dialogOpenLoanDeposit returns false, neither progress nor the request
        // starts, so no reply follows.
        if (VerifyUtil.dialogOpenLoanDeposit(mContext)) {
            mContext.showProgress(null);
            getMyLoanController().immediateRepayment(mProjectId);
        }
    }

    private void getImmediateInfoForKaola() {
        mContext.showProgress(null);
        getMyLoanController().immediateRepaymentForKaola(mProjectId);
    }

    /**
     * 全额提前还款详情
     */
    private void getAllRepayInfo() {
        if (VerifyUtil.dialogOpenLoanDeposit(mContext)) {
            mContext.showProgress(null);
            getMyLoanController().queryFullAmountRepayment(mProjectId);
        }
    }

    private void getAllRepayInfoForKaola() {
        mContext.showProgress(null);
        getMyLoanController().queryFullAmountRepaymentForKaola(mProjectId);
    }

    /**
     * Dispatches a controller reply by tag. 18005 and 18105 carry immediate details, 18006 and
     * 18106 full-amount details, 18021 the repayment result and 18022 the transfer result. Any
     * other tag is ignored and leaves progress showing.
     */
    public void onHandBack(ResponseInfo responseInfo, int tag) {
        switch (tag) {
            case 18005:
                //查询立即还款
                mContext.dismissProgress();
                // A missing or wrongly typed payload here dismisses progress silently, while 18006
                // and 18021 show a failure toast instead.
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof ImmediateRepaymentBean) {
                    ImmediateRepaymentBean bean = (ImmediateRepaymentBean) responseInfo.getData();
                    // A canRefund of 2 only shows the "bank processing" toast and keeps the
                    // previously cached bean; any other value caches the bean and opens a dialog.
                    if (bean != null && bean.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        mImmediateRepaymentBean = bean;
                        showRepaymentDialog(bean);
                    }
                }
                break;
            case 18006:
                //查询全额提前还款
                mContext.dismissProgress();
                if (responseInfo != null && responseInfo.getData() != null
                        && responseInfo.getData() instanceof FullAmountRepaymentBean) {
                    FullAmountRepaymentBean bean = (FullAmountRepaymentBean) responseInfo.getData();
                    if (bean != null && bean.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        mPreRepaymentBean = bean;
                        showAdvanceRepaymentDialog((FullAmountRepaymentBean) responseInfo.getData());
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
            case 18021:
                //还款
                mContext.dismissProgress();
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof RepaymentSuccessBean) {
                    // Cached beans and dialog references are cleared before the result is shown,
                    // so a later 18022 reply no longer rebinds dialogs from this round.
                    clearInfos();
                    RepaymentSuccessBean bean = (RepaymentSuccessBean) responseInfo.getData();
                    // The 0.0001 margin treats tiny leftovers from double arithmetic as fully
                    // paid. A remainder of 0.00005 opens the success page, while 12.5 opens the
                    // dialog offering a recharge of the rest.
                    if (bean.toRefundAmount > 0.0001) {
                        //余额不足时显示的充值dialog 在此手动弹出
                        new RepaymentSuccessDialog(mContext, bean, mRepaymentSuccessDialogListener).show();
                    } else {
                        UIHelper.uiRepaymentSuccess(mContext, bean);
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
            case 18022:
                mContext.dismissProgress();
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof LoanTransferBean) {
                    LoanTransferBean loanTransferBean = (LoanTransferBean) responseInfo.getData();
                    if (loanTransferBean.transferSuccess) {
                        ToastUtil.ShowAlphaToast(R.drawable.icon_success, mContext.getString(R.string.transfer_success));
                        // Both cached standard beans receive the new balances, and each dialog is
                        // rebound only if it was created; Kaola beans and dialogs are left as they
                        // are.
                        if (mImmediateRepaymentBean != null) {
                            mImmediateRepaymentBean.setBalanceAmountInvestor(loanTransferBean.payAccountBalance);
                            mImmediateRepaymentBean.setBalanceAmountBorrower(loanTransferBean.receiveAccountBalance);

                            if (mRepaymentDialogNormal != null) {
                                mRepaymentDialogNormal.bind(mImmediateRepaymentBean);
                            }

                            if (mRepaymentDialogOverdue != null) {
                                mRepaymentDialogOverdue.bind(mImmediateRepaymentBean);
                            }
                        }

                        if (mPreRepaymentBean != null) {
                            mPreRepaymentBean.setBalanceAmountInvestor(loanTransferBean.payAccountBalance);
                            mPreRepaymentBean.setBalanceAmountBorrower(loanTransferBean.receiveAccountBalance);

                            if (mAdvancedPrepaymentDialog != null) {
                                mAdvancedPrepaymentDialog.setRepaymentBean(mPreRepaymentBean);
                            }
                        }

                    } else {
                        ToastUtil.showToast(mContext.getString(R.string.transfer_fail));
                    }
                } else {
                    ToastUtil.showToast(mContext.getString(R.string.transfer_fail));
                }
                break;
            //考拉查询立即还款返回
            case 18105:
                //查询立即还款
                mContext.dismissProgress();
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof KaolaImmediateRepaymentBean) {
                    KaolaImmediateRepaymentBean bean = (KaolaImmediateRepaymentBean) responseInfo.getData();
                    if (bean != null && bean.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        mKaolaImmediateRepaymentBean = bean;
                        showRepaymentDialogForKaola(bean);
                    }
                }
                break;
            case 18106:
                //查询全额提前还款
                mContext.dismissProgress();
                if (responseInfo != null && responseInfo.getData() != null
                        && responseInfo.getData() instanceof KaolaFullAmountRepaymentBean) {
                    KaolaFullAmountRepaymentBean bean = (KaolaFullAmountRepaymentBean) responseInfo.getData();
                    if (bean != null && bean.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        mKaolaPreRepaymentBean = bean;
                        showAdvanceRepaymentDialog((KaolaFullAmountRepaymentBean) responseInfo.getData());
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
        }
    }

    public void onException(int tag, String status, String description, String extra) {
        // Called for failed requests. It only hides progress, so any open dialog and cached bean
        // stay as they were.
        if (mContext != null) {
            mContext.dismissProgress();
        }
    }

    /**
     * 显示还款详情
     */
    private void showRepaymentDialog(ImmediateRepaymentBean bean) {
        // Only a refundStatus of 1 opens a dialog; any other value leaves the screen unchanged
        // once progress is gone. An overdueDays of 3 picks the overdue dialog, and 0 picks the
        // normal one.
        if (bean.getRefundStatus() == 1) {
            if (bean.getOverdueDays() > 0) {
                //逾期
                mRepaymentDialogOverdue = new OverdueRepaymentDialog(mContext, mRepaymentDialogCallBack);
                mRepaymentDialogOverdue.display(bean);
            } else {
                mRepaymentDialogNormal = new ImmediateRepaymentDialog(mContext, mRepaymentDialogCallBack);
                mRepaymentDialogNormal.display(bean);
            }
        }
    }

    private void showRepaymentDialogForKaola(KaolaImmediateRepaymentBean bean) {
        // Same selection as showRepaymentDialog, but the Kaola dialogs report to the caller's
        // callback rather than this class.
        if (bean.getRefundStatus() == 1) {
            if (bean.getOverdueDays() > 0) {
                //逾期
                mRepaymentDialogOverdueForKaola = new KaolaOverdueRepaymentDialog(mContext, mRepaymentDialogCallBackForKaola);
                mRepaymentDialogOverdueForKaola.display(bean);
            } else {
                mRepaymentDialogNormalForKaola = new KaolaRepaymentDialog(mContext, mRepaymentDialogCallBackForKaola);
                mRepaymentDialogNormalForKaola.display(bean);
            }
        }
    }

    /**
     * 显示提前还款详情
     */
    public void showAdvanceRepaymentDialog(FullAmountRepaymentBean repaymentBean) {
        // A new dialog is built on every call and replaces the stored reference, which the 18022
        // branch uses to push updated balances.
        mAdvancedPrepaymentDialog = new PrepaymentDialog(mContext, mRepaymentDialogCallBack);
        mAdvancedPrepaymentDialog.setRepaymentBean(repaymentBean);
        mAdvancedPrepaymentDialog.show();
    }

    public void showAdvanceRepaymentDialog(KaolaFullAmountRepaymentBean repaymentBean) {
        // The Kaola prepayment dialog is stored but never refreshed by transfer replies.
        mAdvancedPrepaymentDialogForKaola = new PrepaymentDialogForKaola(mContext, mRepaymentDialogCallBackForKaola);
        mAdvancedPrepaymentDialogForKaola.setRepaymentBean(repaymentBean);
        mAdvancedPrepaymentDialogForKaola.show();
    }


    /**
     * 清空所有信息
     */
    public void clearInfos() {
        // Only the standard-flow fields are reset; the Kaola beans, Kaola dialogs and controller
        // remain.
        mPreRepaymentBean = null;
        mImmediateRepaymentBean = null;
        mAdvancedPrepaymentDialog = null;
        mRepaymentDialogNormal = null;
        mRepaymentDialogOverdue = null;
    }
    /**************************************获取控制器***************************************/

    public LoanController2 getMyLoanController() {
        // The controller is created lazily with the current mediator name and then reused for this
        // helper's lifetime, even if a later handle call brings a different name.
        if (mMyLoanController == null) {
            mMyLoanController = new LoanController2(mMeditorName);
        }
        return mMyLoanController;
    }
}
