/*
 * Shows one loan project: a native header filled from a loan-detail query, and an HTML5 page in a
 * JsWebView, both reloaded on every resume and on reload. The page calls back through
 * handleExtraAction and onNativeAction to start cancellation, e-signing, repayment queries,
 * speed-loan routing and chat, and server replies come back to onHandBack or onException by
 * command id. projectId and url come from the launching intent and are shared by every request.
 * The repayment beans and dialogs are kept in fields so that a later transfer reply can refresh
 * the balances shown in an open dialog.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.bean_cg.loan.FullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.ImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanDetailBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanTransferBean;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentSuccessBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.FastLoanController;
import com.raldefen.onlinefinance.controller_cg.LoanAuthController;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity;
import com.raldefen.onlinefinance.ui.activity.auth.view.ESignDialog;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanMainActivity;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.CostVoucherUploadActivity;
import com.raldefen.onlinefinance.ui.activity_cg.LoanProjectDetailActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentPlanActivity;
import com.raldefen.onlinefinance.ui.dialog.ImmediateRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.OverdueRepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.PrepaymentDialog;
import com.raldefen.onlinefinance.ui.dialog.RepaymentCallback;
import com.raldefen.onlinefinance.ui.dialog.RepaymentSuccessDialog;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.MyStatusTextView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.JsResponseBuilder;
import com.raldefen.onlinefinance.webview.NWBlendWebViewActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.HashMap;

/**
 * 我的借款详情界面(Html5)
 *
 */
@ELayout(Layout = R.layout.activity_loan_detail)
@SuppressLint("SetJavaScriptEnabled")
public class MyLoanDetailHtml5Activity extends NWBlendWebViewActivity implements View.OnClickListener, ESignDialog.ESignListener, ReloadTipsView.OnReloadListener {

    /**
     * Fallback title that setNavBar uses when the page asks for the bar but passes an empty title.
     */
    private final String TITLE = "借款详情";

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.webview_detail)
    private JsWebView mWebView;

    /**
     * Page address from the "url" extra; loadIntentParams may rewrite it, and it is loaded again
     * on each resume, on reload and on a RELOAD_REQUEST_CODE result.
     */
    private String url;
    /**
     * Stays 0.0 until a loan-detail reply reaches showLoanDetail; startSignature sends it as the
     * "amount" extra.
     */
    private double contractAmount;

    //详情头Start
    @EWidget(id = R.id.rl_head)
    private View headLayout;
    @EWidget(id = R.id.ivPhoto)
    private CircleImageView headImage;
    @EWidget(id = R.id.tv_project_id)
    private TextView tvProjectId;
    @EWidget(id = R.id.txtProjectTitle)
    private TextView tvProjectTitle;
    @EWidget(id = R.id.tv_date)
    private TextView tvDate;
    @EWidget(id = R.id.ivArrow)
    private ImageView arrowIcon;
    @EWidget(id = R.id.tvStatus)
    private MyStatusTextView statusText;
    @EWidget(id = R.id.tvBadLoanTips)
    private TextView tvBadLoanTips;
    /**
     * Shows loading or error over the page; its reload action calls onReload.
     */
    @EWidget(id = R.id.reload_tips_view)
    private ReloadTipsView reloadTipsView;

    //详情头End
    private static final int SIGNATURE_REQUEST_CODE = 100;
    /**
     * A RESULT_OK for this request code reloads url into the web view without refreshing the
     * header.
     */
    private static final int RELOAD_REQUEST_CODE = 101;
    /**
     * Used by startRecharge; on RESULT_OK the result's "data" extra is shown as the recharged
     * amount.
     */
    private static final int RECHARGE_REQUEST_CODE = 102;

    /**
     * Read as a long from the "projectId" extra and defaults to 0; publishProject is skipped after
     * signing while it is 0.
     */
    private long projectId;
    /**
     * Both controllers are built with this screen's mediatorName, the same name requestBidReturned
     * gives its LoanAuthController.
     */
    private LoanController2 mMyLoanController;
    private FastLoanController fastLoanController; //急速借款流程

    /**
     * Last repayment beans received; a successful transfer (18022) writes new balances into them
     * and rebinds the matching dialog.
     */
    private ImmediateRepaymentBean mImmediateRepaymentBean;
    private FullAmountRepaymentBean mPreRepaymentBean;

    /**
     * A new dialog replaces the field each time one is shown, so a transfer reply only rebinds the
     * most recent instance.
     */
    private PrepaymentDialog prepaymentDialog;
    private OverdueRepaymentDialog overdueRepaymentDialog;
    private ImmediateRepaymentDialog normalRepaymentDialog;


    /**
     * Order matters: the controllers must exist and projectId and url must be read here, because
     * onResume uses all of them for the first query and page load.
     */
    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        init();
        loadIntentParams();
        initViews();
        initWebSettings();
    }

    private void init() {
        mMyLoanController = new LoanController2(mediatorName);
        fastLoanController = new FastLoanController(mediatorName);
    }


    private void initViews() {
        // Sends the title bar's back arrow through onBackPressed, so it steps back through web
        // history before closing the screen.
        mTitleView.setOnBackCall(new TitleView.BackInterceptor() {
            @Override
            public boolean interceptBack() {
                onBackPressed();
                return true;
            }
        });
        headLayout.setOnClickListener(this);
        reloadTipsView.setOnReloadDataListener(this);
    }

    @Override
    protected void onResume() {
        // Refreshing on every resume means returning from signing, recharge or repayment screens
        // shows the current loan state.
        super.onResume();
        refreshLoanDetail();
        loadDetailUrl();
    }

    private void loadIntentParams() {
        Intent intent = getIntent();
        projectId = intent.getLongExtra("projectId", 0);
        url = intent.getStringExtra("url");
        // Lower-casing makes the parameter check case-insensitive; a null or empty url becomes ""
        // and is left unchanged.
        String tempUrl = TextUtils.isEmpty(url)?"":url.toLowerCase();
        if(!TextUtils.isEmpty(tempUrl) && !tempUrl.contains("projectid")) {
            url = Tools.getUrl(url, "ProjectId=" + projectId);
        }
    }

    private void refreshLoanDetail() {
        // Offline, no query is sent and nothing is shown here; loadDetailUrl makes the same
        // network check and shows the error view.
        if (Tools.isNetWorkAvailable()) {
            mMyLoanController.queryLoanDetail(projectId);
        }
    }

    public void loadDetailUrl() {

        // The loading state stays until onPageFinished hides it or switches it to the error view.
        if (!TextUtils.isEmpty(url) && Tools.isNetWorkAvailable()) {
            reloadTipsView.showLoading();
            mWebView.loadUrl(url);
        } else {
            reloadTipsView.showError();
        }
    }


    @Override
    public void onHandBack(Object object, int requestCmdId) {
        super.onHandBack(object, requestCmdId);

        // Progress is dismissed for every command id before the reply is examined.
        dismissProgress();

        // The reply object must be a ResponseInfo or null; anything else fails the cast.
        ResponseInfo myResponseInfo = object == null ? null : ((ResponseInfo) object);
        switch (requestCmdId) {
            case 18003://个人借款详情
                // A missing or wrongly typed detail reply shows the error view over the page.
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof LoanDetailBean) {
                    LoanDetailBean myLoanDetail = (LoanDetailBean) myResponseInfo.getData();
                    showLoanDetail(myLoanDetail);
                } else {
                    reloadTipsView.setVisibility(View.VISIBLE);
                    reloadTipsView.showError();
                }
                break;

            case 18005://查询立即还款信息
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof ImmediateRepaymentBean) {
                    ImmediateRepaymentBean immediateRepayment = (ImmediateRepaymentBean) myResponseInfo.getData();
                    // A canRefund of 2 blocks the dialog with a bank-still-processing toast; any
                    // other value goes to showRepaymentDialog.
                    if (immediateRepayment != null && immediateRepayment.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        showRepaymentDialog(immediateRepayment);
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;

            case 18006://查询提前还款信息
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof FullAmountRepaymentBean) {
                    FullAmountRepaymentBean preRepaymentBean = (FullAmountRepaymentBean) myResponseInfo.getData();
                    if (preRepaymentBean != null && preRepaymentBean.getCanRefund() == 2) {
                        ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
                    } else {
                        showAdvanceRepaymentDialog(preRepaymentBean);
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
            // No data is checked for a cancel reply; the caller receives RESULT_OK and this screen
            // closes.
            case 18001://取消借款
                ToastUtil.showToast("取消成功");
                setResult(RESULT_OK);
                finish();
                break;
            case 18021:
                // The page is told of success before the reply data is checked, so this message is
                // sent even when a failure toast follows.
                mWebView.sendToJs("showPopop", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", (HashMap) null));
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof RepaymentSuccessBean) {
                    RepaymentSuccessBean successResult = (RepaymentSuccessBean) myResponseInfo.getData();
                    // The 0.0001 threshold treats tiny doubles as zero: a toRefundAmount of
                    // 0.00005 opens the success screen, while 12.5 opens the dialog that offers a
                    // recharge.
                    if (successResult.toRefundAmount > 0.0001) {
                        new RepaymentSuccessDialog(this, successResult, mRepaymentSuccessDialogListener).show();
                    } else {
                        UIHelper.uiRepaymentSuccess(context, successResult);
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
            case 12011:// 查询获取用户的授信结果
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof SpeedLoanCreditResultBean) {
                    SpeedLoanCreditResultBean credit = (SpeedLoanCreditResultBean) myResponseInfo.getData();
                    // Only when all four statuses equal 1 do the page's saved parameters decide
                    // the route; otherwise the fast-loan main screen opens with projectId as a
                    // String.
                    if (credit.authStatus == 1 && credit.bankCardStatus == 1
                            && credit.identityInfoStatus == 1 && credit.personalInfoStatus == 1) {
                        routeSpeedLoanCredit(speedLoanParams, credit);
                    } else {
                        Intent intent = new Intent(OnLineApplication.getContext(), FastLoanMainActivity.class);
                        intent.putExtra("projectId", projectId + "");
                        startActivity(intent);
                    }
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
            case 18022:
                if (null != myResponseInfo && null != myResponseInfo.getData() && myResponseInfo.getData() instanceof LoanTransferBean) {
                    LoanTransferBean transferBean = (LoanTransferBean) myResponseInfo.getData();
                    // payAccountBalance is stored as the investor balance and
                    // receiveAccountBalance as the borrower balance in both cached beans, so open
                    // dialogs show new balances without a new query.
                    if (transferBean.transferSuccess) {
                        ToastUtil.ShowAlphaToast(R.drawable.icon_success, getString(R.string.transfer_success));

                        if (mImmediateRepaymentBean != null) {
                            mImmediateRepaymentBean.setBalanceAmountInvestor(transferBean.payAccountBalance);
                            mImmediateRepaymentBean.setBalanceAmountBorrower(transferBean.receiveAccountBalance);
                            if (normalRepaymentDialog != null) {
                                normalRepaymentDialog.bind(mImmediateRepaymentBean);
                            }
                            if (overdueRepaymentDialog != null) {
                                overdueRepaymentDialog.bind(mImmediateRepaymentBean);
                            }
                        }
                        if (mPreRepaymentBean != null) {
                            mPreRepaymentBean.setBalanceAmountInvestor(transferBean.payAccountBalance);
                            mPreRepaymentBean.setBalanceAmountBorrower(transferBean.receiveAccountBalance);
                            if (prepaymentDialog != null) {
                                prepaymentDialog.setRepaymentBean(mPreRepaymentBean);
                            }
                        }
                    } else {
                        ToastUtil.showToast(getString(R.string.transfer_fail));
                    }
                } else {
                    ToastUtil.showToast(getString(R.string.transfer_fail));
                }
                break;

            default:
                break;

        }
    }

    @Override
    public void onException(int requestCmdId, int rspCode, String minfo, String moreInfo) {
        // Only the two repayment queries report failure to the page, sending the response code as
        // a string together with the server message; other failures are left to the base class.
        super.onException(requestCmdId, rspCode, minfo, moreInfo);
        switch (requestCmdId) {
            case 18005://查询立即还款信息
                mWebView.sendToJs("showPopop", JsResponseBuilder.buildMessageResult(String.valueOf(rspCode), minfo, (HashMap) null));
                break;

            case 18006://查询提前还款信息
                mWebView.sendToJs("showPopop", JsResponseBuilder.buildMessageResult(String.valueOf(rspCode), minfo, (HashMap) null));
                break;
            default:
                break;
        }
    }

    @Override
    public void onHandCommand(int requestCmdId, Object messageObject) {
        super.onHandCommand(requestCmdId, messageObject);
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Declares 9001 as the single command id this screen registers to receive; onHandCommand
        // only passes messages to the base class.
        return new int[]{9001};
    }


    private void showLoanDetail(LoanDetailBean loanDetail) {
        // A null bean leaves the header as it was; header text uses the intent's projectId rather
        // than a value from the bean.
        if (null != loanDetail) {
            headLayout.setVisibility(View.VISIBLE);

            tvProjectId.setText("项目ID：" + projectId);
            tvProjectTitle.setText(loanDetail.getProjectTitle());
            tvDate.setText(loanDetail.getProjectTime());

            FinalBitmap fb = FinalBitmap.create(context);
            BitmapDisplayConfig config = fb.loadDefautConfig();
            // The avater drawable is shown while the avatar loads and again if it fails.
            config.setLoadingBitmapRes(R.drawable.avater);
            config.setLoadfailBitmapRes(R.drawable.avater);
            fb.displayThumbnail(headImage, loanDetail.getHeadImage(), config);

            // Cached for startSignature, which may run later from the e-sign dialog.
            contractAmount = loanDetail.getContractAmount();
            statusText.setDisplayStatus(tvBadLoanTips, loanDetail.getDisplayStatus());
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_head:
                // The project detail screen expects a long under "project_id", unlike the String
                // "projectId" used for other screens here.
                Intent intent = new Intent(getApplication(), LoanProjectDetailActivity.class);
                intent.putExtra("project_id", projectId);
                startActivity(intent);
                break;
            default:
                break;
        }
    }


    @Override
    public void onReload() {
        // Same refresh pair as onResume, so the header and the page both reload.
        refreshLoanDetail();
        loadDetailUrl();
    }

    @Override
    public void onAuthorize() {
        // Both e-sign dialog outcomes open the signature screen and differ only in the boolean
        // passed.
        startSignature(true);
    }

    @Override
    public void onDecline() {
        startSignature(false);
    }

    /**
     * boolKey is true for authorize and false for decline. Each receiver here expects its own key
     * and type: "projectid" as String here, "project_id" as long for the project detail, and
     * "projectId" as String for the fast-loan screens.
     */
    private void startSignature(boolean boolKey) {
        // The result comes back as SIGNATURE_REQUEST_CODE and, on RESULT_OK, publishes the
        // project.
        Intent intent = new Intent(getApplicationContext(), SignatureActivity.class);
        intent.putExtra("keyboolean", boolKey);
        intent.putExtra("projectid", String.valueOf(projectId));
        intent.putExtra("type", 1);
        intent.putExtra("amount", String.valueOf(contractAmount));
        startActivityForResult(intent, SIGNATURE_REQUEST_CODE);
    }


    @Override
    public void onBackPressed() {
        // The page can change the title and hide the header through setNavBar and
        // setNativeViewVisible, so going back in web history restores both defaults.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            mTitleView.setTitle("借款详情");
            headLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }

    private void showRepaymentDialog(ImmediateRepaymentBean immediateRepayment) {
        // The bean is cached even when no dialog is shown, so a later transfer reply can still
        // update it.
        mImmediateRepaymentBean = immediateRepayment;
        // Only refundStatus 1 opens a dialog; for example overdueDays 3 picks the overdue dialog
        // and 0 the normal one, and any other status shows nothing.
        if (immediateRepayment.getRefundStatus() == 1) { // 「可还款」
            if (immediateRepayment.getOverdueDays() > 0) { // 「逾期」
                overdueRepaymentDialog = new OverdueRepaymentDialog(this, mRepaymentDialogCallBack);
                overdueRepaymentDialog.display(immediateRepayment);
            } else {
                normalRepaymentDialog = new ImmediateRepaymentDialog(this, mRepaymentDialogCallBack);
                normalRepaymentDialog.display(immediateRepayment);
            }
        }
    }

    public void showAdvanceRepaymentDialog(FullAmountRepaymentBean repaymentBean) {
        // Each call builds a new dialog that a touch outside dismisses; its callback is the shared
        // mRepaymentDialogCallBack.
        this.mPreRepaymentBean = repaymentBean;
        prepaymentDialog = new PrepaymentDialog(this, mRepaymentDialogCallBack);
        prepaymentDialog.setRepaymentBean(repaymentBean);
        prepaymentDialog.setCanceledOnTouchOutside(true);
        prepaymentDialog.show();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case SIGNATURE_REQUEST_CODE:// 签字回调返回
                    if (projectId > 0) {
                        showProgress(null);
                        mMyLoanController.publishProject(projectId);
                    }
                    break;
                case RELOAD_REQUEST_CODE:
                    if (mWebView != null) {
                        mWebView.loadUrl(url);
                    }
                    break;
                case RECHARGE_REQUEST_CODE://充值回调
                    // Reads the "data" extra from the returned intent, so a recharge result must
                    // carry an intent.
                    String rechargeAmount = data.getStringExtra("data");
                    UIHelper.uiRechargeSuccess(context, rechargeAmount);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Confirming sends the cancel request; its 18001 reply closes this screen with RESULT_OK.
     */
    DialogUtil.OnConfirmListener cancelConfirmListener = new DialogUtil.OnConfirmListener() {
        @Override
        public void confirm(String data) {
            showProgress("");
            mMyLoanController.cancelProject(projectId, "您已取消借款!");
        }
    };

    /**
     * Shared by the normal, overdue and prepayment dialogs; repayment replies arrive as 18021 and
     * transfer replies as 18022 in onHandBack.
     */
    private RepaymentCallback mRepaymentDialogCallBack = new RepaymentCallback() {

        @Override
        public void onRepayment(boolean isRecharge, double rechargeNum, int refundType) {
            // A recharge request opens the recharge page with the dialog's amount; otherwise
            // repayment is submitted with the dialog's refundType.
            if (isRecharge) {
                startRecharge(rechargeNum);
            } else {
                showProgress("");
                mMyLoanController.appRepayment(projectId, refundType);//还款
            }
        }

        @Override
        public void onAllot(double rechargeNum) {
            showProgress("");
            // Moves rechargeNum between accounts using the fixed arguments 2 and 3; the reply
            // refreshes both cached beans.
            mMyLoanController.amountTransfer(rechargeNum, 2, 3);
        }
    };

    /**
     * The success dialog's recharge button goes through the same startRecharge path as the
     * repayment dialogs.
     */
    private RepaymentSuccessDialog.OnRechargeListener mRepaymentSuccessDialogListener = new RepaymentSuccessDialog.OnRechargeListener() {

        @Override
        public void onRecharge(double rechargeAmount) {
            startRecharge(rechargeAmount);
        }
    };

    private void startRecharge(double amount) {
        // Without an opened loan deposit account the user is only prompted to open one and no
        // recharge page starts.
        if (VerifyUtil.isOpenLoanDeposit()) {
            // The amount is appended with plain double-to-string concatenation, so 150.5 becomes
            // "?accountRole=33&amount=150.5".
            startActivityForResult(new Intent(this, NWWebViewActivity.class)
                            .putExtra("title", "充值")
                            .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33&amount=" + amount)
                    , RECHARGE_REQUEST_CODE);
        } else {
            DepositUtil.showDepositOpenAccount(this);
        }
    }

    @Override
    public JsWebView getWebView() {
        return mWebView;
    }


    @Override
    public void handleExtraAction(String action, JSONObject json) {
        // The base class sees every action first; empty actions stop here, and unknown ones fall
        // through the switch unhandled.
        super.handleExtraAction(action, json);
        if(StringUtil.empty(action)) {
            return;
        }

        switch(action) {
            case "fadadaAuth":
                new ESignDialog(this,"在各项协议上加盖电子签章，为您的借款提供法律保障！",this).show();
                break;
            case "cancelLoan":
                // 取消借款
                DialogUtil.showDialogTips(this, "确定取消该笔借款？", "确定", cancelConfirmListener);
                break;
            case "repayNow":
                // 立即还款
                if(VerifyUtil.dialogOpenLoanDeposit(this)) {
                    showProgress(null);
                    mMyLoanController.immediateRepayment(projectId);
                }
                break;
            case "advanceRepay":
                // 提前还款
                if(VerifyUtil.dialogOpenLoanDeposit(this)) {
                    showProgress(null);
                    mMyLoanController.queryFullAmountRepayment(projectId);
                }
                break;
        }

    }

    /**
     * Holds the page's parameters from the latest loanBidIsReturned action until the 12011 credit
     * reply reads them in routeSpeedLoanCredit.
     */
    private JSONObject speedLoanParams;
    /**
     * Page actions that open native screens; the base class runs first and empty actions are
     * ignored.
     */
    @Override
    public void onNativeAction(String action, JSONObject json) {
        super.onNativeAction(action, json);
        if(StringUtil.empty(action)) {
            return;
        }

        switch(action) {
            case "loanRepayDetail":
                // 借款利息计算及还款方式说明
                String loanAmount = json.getString("handAmount");
                String loanTerm = json.getString("loanTerm");
                Intent intent = new Intent(this, RepaymentPlanActivity.class);
                intent.putExtra("intentLoanAmount", Double.parseDouble(loanAmount));
                intent.putExtra("intentLoanTerm", Integer.parseInt(loanTerm));
                startActivity(intent);
                break;
            case "loanBidIsReturned":
                speedLoanParams = json;
                requestBidReturned();
                break;
            case "contactLoanUser":
                // 联系借款人
                try {
                    // Errors reading loanUserId are caught and printed, and an empty id opens no
                    // chat.
                    String loanUserId = json.getString("loanUserId");
                    if(!TextUtils.isEmpty(loanUserId)) {
                        businessIdToSingleChat(loanUserId);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                }
                break;
            case "setVoucher":
                // 上传发票
                if (OnLineApplication.getCurrentUser() == null || OnLineApplication.getCurrentUser().getUserId() == null) {
                    ToastUtil.showToast("服务器繁忙！");
                } else {
                    Intent intentVoucher = new Intent(this, CostVoucherUploadActivity.class);
                    intentVoucher.putExtra("BorrowerUserId", OnLineApplication.getCurrentUser().getUserId());
                    intentVoucher.putExtra("projectId", projectId + "");
                    startActivity(intentVoucher);
                }
                break;
        }
    }

    /**
     * js设置导航
     */
    @Override
    public void setNavBar(boolean visible, int type, String title, String subtitle, String leftInfo, String rightInfo) {
        // Hiding the bar keeps its old title; showing it with an empty title falls back to TITLE.
        super.setNavBar(visible,type,title,subtitle,leftInfo,rightInfo);
        if(visible) {
            mTitleView.setVisibility(View.VISIBLE);
            if(!TextUtils.isEmpty(title)) {
                mTitleView.setTitle(title);
            } else {
                mTitleView.setTitle(TITLE);
            }
        } else {
            mTitleView.setVisibility(View.GONE);
        }
    }


    /**
     * js设置native部分UI显示
     */
    @Override
    public void setNativeViewVisible(boolean visible) {
        // Lets the page show or hide the native header; onBackPressed shows it again whenever web
        // history goes back.
        super.setNativeViewVisible(visible);
        if(visible) {
            headLayout.setVisibility(View.VISIBLE);
        } else {
            headLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public View getWebView2() {
        // Returns the title view, not a web view, to the base class.
        return mTitleView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // hasLoadError comes from the base class and decides whether the error view replaces the
        // loading state.
        super.onPageFinished(view, url);
        dismissProgress();
        if (hasLoadError) {
            reloadTipsView.setVisibility(View.VISIBLE);
            reloadTipsView.showError();
        } else {
            reloadTipsView.hideContent();
        }
    }

    private void requestBidReturned() {
        // Each call builds its own LoanAuthController with a null argument; the reply arrives as
        // 12011 in onHandBack.
        showProgress("");
        LoanAuthController mLoanAuthController = new LoanAuthController(mediatorName);
        mLoanAuthController.requestSpeedLoanCreditResult(null);
    }

    /**
     * 如果用户未获取授信则进入到提交材料页面.
     */
    private void routeSpeedLoanCredit(JSONObject json, SpeedLoanCreditResultBean creditResult) {
        // Any creditStatus other than 2 opens the fast-loan main screen; a creditStatus of 2 opens
        // the bill input screen instead.
        boolean displayCacheData = false;
        if (creditResult.creditStatus != 2) {
            displayCacheData = true;
        }
        // Defaults apply when parsing fails: processScheme 1 and an empty reason. If "reason" was
        // read before the failure it is kept, and navigation still happens after the error toast.
        int reason = 1;
        String reasonDesc = "";
        try {
            reasonDesc = json.getString("reason");
            reason = json.getIntValue("processScheme");
        } catch (Exception e) {
            ToastUtil.showToast("解析数据异常，请重试");
        }
        // Scheme 1 also passes the return reason and the material-page flag, scheme 2 passes only
        // projectId, and any other value, including the 0 fastjson gives for a missing key, opens
        // nothing.
        switch (reason) {
            case 1: {
                if (displayCacheData) {
                    Intent intent = new Intent(OnLineApplication.getContext(), FastLoanMainActivity.class);
                    intent.putExtra("projectId", projectId + "");
                    intent.putExtra("loanReturnReason", reasonDesc);
                    intent.putExtra("goToAuthMaterialPage", true);
                    startActivity(intent);
                } else {
                    // Example: creditStatus 2 with processScheme 1 opens this screen with the
                    // page's reason and goToAuthMaterialPage set.
                    Intent intent = new Intent(OnLineApplication.getContext(), FastLoanBillInputActivity.class);
                    intent.putExtra("projectId", projectId + "");
                    intent.putExtra("loanReturnReason", reasonDesc);
                    intent.putExtra("goToAuthMaterialPage", true);
                    startActivity(intent);
                }
                break;
            }
            case 2: {
                if (displayCacheData) {
                    Intent intent = new Intent(OnLineApplication.getContext(), FastLoanMainActivity.class);
                    intent.putExtra("projectId", projectId + "");
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(OnLineApplication.getContext(), FastLoanBillInputActivity.class);
                    intent.putExtra("projectId", projectId + "");
                    startActivity(intent);
                }
                break;
            }
        }
    }
}
