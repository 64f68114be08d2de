/*
 * Shows the details of one guarantee: a web page in a WebView, a native header with the loan's
 * status, borrower name, date and avatar, and native actions the page can trigger. initView reads
 * the intent extras and builds the page URL from them. It then sets up the WebView, starts the
 * page load and requests the borrower info. Request results come back through onHandBack and the
 * mHandler message handler. Page events arrive in onEvent and lead to dialing, chat, advance
 * payment or further navigation. The loadFailed flag is shared by loadData, onReceivedError and
 * onPageFinished, and decides whether the native detail block is shown once a load ends.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.request.DisplayCollectionRequest;
import com.raldefen.onlinefinance.request.PaymentRequest;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AdvanceGuaranteeBean;
import com.raldefen.onlinefinance.bean.GurateeRepaymentInfo;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.fragment.guarantee.dialog.GuaranteeRepaymentDialog;
import com.raldefen.onlinefinance.ui.fragment.guarantee.dialog.GuaranteeSuccessDialog;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.OperationVerifyUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.MyStatusTextView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWBlendWebViewActivity;
import com.raldefen.onlinefinance.webview.WebHtml5SecondActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的担保详情
 */
@ELayout(Layout = R.layout.common_activity_detail_html)
public class MyguaranteeDitailHtml5Activity extends NWBlendWebViewActivity implements View.OnClickListener, GuaranteeRepaymentDialog.OnActionListener, ReloadTipsView.OnReloadListener {

    @EWidget(id = R.id.rl_head)
    private View headView;
    @EWidget(id = R.id.ll_detail_html)
    private LinearLayout detailHtmlLayout;//展示详情内容
    /**
     * Set by onReceivedError and cleared by each loadData call, so it only describes the most
     * recent load attempt.
     */
    private boolean loadFailed = false;
    /**
     * 充值，付款
     */
    private PaymentRequest paymentController;

    private OperationVerifyUtil operationVerifier;

    private AccountRequest myController;

    /**
     * 标状态
     */
    @EWidget(id = R.id.tvStatus, parentId = R.id.rl_head)
    private MyStatusTextView statusView;

    /**
     * 标题
     */
    @EWidget(id = R.id.txtProjectTitle, parentId = R.id.rl_head)
    private TextView projectTitleView;

    /**
     * 日期
     */
    @EWidget(id = R.id.tv_date, parentId = R.id.rl_head)
    private TextView dateView;

    /**
     * 标编号
     */
    @EWidget(id = R.id.txtProjectId)
    private TextView projectIdView;

    /**
     * 坏账消息
     */
    @EWidget(id = R.id.tvBadLoanTips)
    private TextView badLoanTipsView;

    /**
     * 重新加载控件
     */
    @EWidget(id = R.id.reload_tips_view)
    private ReloadTipsView reloadTipsView;

    /**
     * Page address from the intent extras; readIntentArgs appends the project and guarantee order
     * ids to it as a query string.
     */
    private String serverUrl;

    /**
     * WebView详情内容
     */
    @EWidget(id = R.id.webview_detail)
    private JsWebView mWebView;

    private String projectId;
    private String borrowerUserId;
    private String guaranteeOrderId;
    /**
     * Filled by message 570 in mHandler; showRepaymentDialog does nothing while it is null.
     */
    private GurateeRepaymentInfo repaymentInfo;//代偿信息
    /**
     * Filled from message 446 and used to build the success dialog.
     */
    private AdvanceGuaranteeBean advanceGuarantee;//垫付担保

    private DisplayCollectionRequest displayRequest;

    /**
     * Defaults to -1 when the intent has no "statusId"; onPageFinished shows the bad-loan tip only
     * for the value 10.
     */
    private int statusId;
    /**
     * 担保状态
     * 2:已放弃
     */
    private String guaranteeStatusId = "";

    @EWidget(id = R.id.ivPhoto)
    private CircleImageView photoView;//用户头像
    /**
     * 标题
     */
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    private final String TITLE = "担保详情";

    @Override
    public void initView(View currentView, Bundle savedInstanceState) {
        // The base class has to initialise first, because mediatorName and the bound widgets are
        // used in the lines below.
        super.initView(currentView, savedInstanceState);
        this.myController = new AccountRequest(mediatorName);
        this.displayRequest = new DisplayCollectionRequest(mediatorName);
        // Must run before initWebSettings2 and loadData, because it builds serverUrl and creates
        // paymentController, whose mHandler receives payment results.
        readIntentArgs();
        initWebSettings2();
        loadData();
        // The native detail block stays hidden until onPageFinished decides to show it.
        detailHtmlLayout.setVisibility(View.GONE);
        headView.setOnClickListener(this);
        reloadTipsView.setOnReloadDataListener(this);
        // Returning true tells the title view that the back press was handled, so its back button
        // goes through onBackPressed and moves back through page history first.
        mTitleView.setOnBackCall(new TitleView.BackInterceptor() {
            @Override
            public boolean interceptBack() {
                onBackPressed();
                return true;
            }
        });
        // The borrower info fills the header; its answer arrives in onHandBack as code 580 and is
        // drawn by mHandler.
        myController.fetchBorrowerInfo(projectId);
    }

    private void initWebSettings2() {
        WebSettings mWebSettings = mWebView.getSettings();
        mWebSettings.setJavaScriptEnabled(true);
        // A fixed 100 percent text zoom keeps the page layout the same whatever font scale the
        // system uses.
        mWebSettings.setTextZoom(100);
        mWebSettings.setBuiltInZoomControls(false);
        mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        mWebSettings.setLoadWithOverviewMode(true);
        mWebSettings.setUseWideViewPort(true);
        // 设置字符编码
        mWebSettings.setDefaultTextEncodingName("UTF-8");
        mWebSettings.setAllowFileAccess(true);
        mWebView.setVisibility(View.VISIBLE);
        // Pages call GuaranteeJsInterface through the JavaScript name "jsInterface", for example
        // to get the request description from MyGuaranteeDetial.
        mWebView.addJavascriptInterface(new GuaranteeJsInterface(), "jsInterface");
        mWebView.setWebViewClient(webViewClient2);
        mWebView.setJsCallback(this);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

        });
        mWebSettings.setDomStorageEnabled(true);
        mWebSettings.setDatabaseEnabled(true);

    }

    /**
     * 读取传递参数
     */
    private void readIntentArgs() {
        operationVerifier = new OperationVerifyUtil(this);
        mTitleView.setTitle(TITLE);
        paymentController = new PaymentRequest(OnLineApplication.getContext(), mHandler);
        // When there are no extras, every id stays null and serverUrl stays null.
        if (getIntent() != null && getIntent().getExtras() != null) {
            projectId = getIntent().getExtras().getString("projectId", "");
            guaranteeOrderId = getIntent().getExtras().getString(GuaranteeJsInterface.GUARANTEE_ORDER_ID_KEY, "");
            statusId = getIntent().getExtras().getInt("statusId", -1);
            serverUrl = getIntent().getExtras().getString("loadServerUrl", "");
            guaranteeStatusId = getIntent().getExtras().getString("guaranteeStatusId", "");
            // Example: a base address with projectId "P1" and guaranteeOrderId "G9" becomes base +
            // "?ProjectId=P1&GuaranteeOrderId=G9". An empty address is left without the query.
            if (!TextUtils.isEmpty(serverUrl)) {
                serverUrl += "?" + GuaranteeJsInterface.PROJECT_ID_KEY + "=" + projectId + "&" + GuaranteeJsInterface.GUARANTEE_ORDER_ID_KEY + "=" + guaranteeOrderId;
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    private void loadData() {
        // Cleared before every attempt, so an error from an earlier load does not hide the detail
        // block after a successful reload.
        loadFailed = false;
        reloadTipsView.showLoading();
        if (Tools.isNetWorkAvailable()) {
            mWebView.loadUrl(serverUrl);
        } else {
            // When offline, the error is posted after 500 ms, so the loading state from
            // showLoading is visible briefly before the error view replaces it.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.common_network_is_not_avaliable));
                    reloadTipsView.showError();
                    detailHtmlLayout.setVisibility(View.GONE);
                }
            }, 500);
        }
    }

    @Override
    public void onBackPressed() {
        // Events 10003 and 10032 can change the title and hide the header while inside page
        // history, so stepping back restores the default title and header. The activity closes
        // only when there is no history left.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            if (mTitleView != null) {
                mTitleView.setTitle(TITLE);
            }
            if (headView != null) {
                headView.setVisibility(View.VISIBLE);
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onReload() {
        // Called by the reload tips view, for example after an offline or failed load.
        loadData();
    }

    private WebViewClient webViewClient2 = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (loadFailed) {
                detailHtmlLayout.setVisibility(View.GONE);
                reloadTipsView.showError();
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // When a URL is present, the loading or error view is hidden. The detail block is then
            // shown only if no error was reported during this load.
            dismissProgress();
            if (!TextUtils.isEmpty(url)) {
                reloadTipsView.hideContent();
                if (loadFailed) {
                    detailHtmlLayout.setVisibility(View.GONE);
                } else {
                    detailHtmlLayout.setVisibility(View.VISIBLE);
                }
                projectIdView.setText("(ID:" + projectId + ")");
                statusView.setStatus(statusId);
                // Status 10 shows the settled bad-loan tip. If guaranteeStatusId is also "2", the
                // check below overwrites the same view, so "放弃担保" is the text that remains.
                if (statusId == 10) {
                    badLoanTipsView.setVisibility(View.VISIBLE);
                    badLoanTipsView.setText("严重逾期已结清");
                }

                if (!TextUtils.isEmpty(guaranteeStatusId) && "2".equals(guaranteeStatusId)) {
                    badLoanTipsView.setVisibility(View.VISIBLE);
                    badLoanTipsView.setText("放弃担保");
                }
            } else {
                reloadTipsView.showError();
                detailHtmlLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Only records the failure; onPageFinished and shouldOverrideUrlLoading read the flag
            // to hide the detail block.
            loadFailed = true;
        }
    };

    @Override
    public void onAction(boolean isPayment, String amount) {
        // Payment means topping up the given amount. The amount must parse as a double, and
        // parseDouble throws NumberFormatException for other text. An empty amount does nothing.
        // Otherwise the user enters a payment password, and confirmListener sends the guarantee
        // payment.
        if (isPayment) {
            if (!TextUtils.isEmpty(amount)) {
                operationVerifier.clickTopUp(Double.parseDouble(amount));
            }
        } else {
            DialogUtil.showDialogEnterPasswordPayment(this, confirmListener);
        }
    }

    private DialogUtil.OnConfirmListener confirmListener = new DialogUtil.OnConfirmListener() {
        @Override
        public void confirm(String autoInvest) {
            // The progress shown here is dismissed by mHandler, which calls dismissProgress for
            // every message it handles.
            showProgress(null);
            paymentController.requestGuaranteePay(OnLineApplication.getUser_2().getUserId(), //去到购买操作
                    projectId, guaranteeOrderId, autoInvest);
        }
    };

    @Override
    public void onHandBack(Object data, int code) {
        super.onHandBack(data, code);
        switch (code) {
            case 570:
            case 580:
                // AccountRequest answers here; mHandler shows them
                mHandler.obtainMessage(code, data).sendToTarget();
                break;
            case 1012:
                // Answer to checkDisplayCollection, which event 10031 sends after storing
                // borrowerUserId.
                dismissProgress();
                if (data != null) {
                    ResponseInfo result = (ResponseInfo) data;
                    if (result != null && result.getData() != null) {
                        try {
                            JSONObject json = new JSONObject(result.getData().toString());
                            // optInt gives 0 when "IsDisplay" is missing, so a missing flag is
                            // treated like 0: the page reloads and a toast says the information no
                            // longer exists.
                            int isDisplay = json.optInt("IsDisplay");
                            if (0 == isDisplay) {
                                loadData();
                                showToast("该信息已不存在 ");
                            } else {
                                // Opens the public info screen only when event 10031 stored a
                                // borrower id.
                                if (!TextUtils.isEmpty(borrowerUserId)) {
                                    Intent intent = new Intent(getApplicationContext(), InfoPublicityActivity.class);
                                    Bundle bundle = new Bundle();
                                    bundle.putString("ProjectId", projectId);
                                    bundle.putString("BorrowerUserId", borrowerUserId);
                                    bundle.putBoolean("isFoucsed", false);
                                    intent.putExtras(bundle);
                                    startActivity(intent);
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void onEvent(String method, String param) {
        super.onEvent(method, param);
        // Events carry their arguments in param as a JSON string, and each branch below reads only
        // its own keys. Parse failures are printed and the event is ignored.
        if ("10001".equals(method)) {
            if (TextUtils.isEmpty(param)) {
                return;
            }
            try {
                JSONObject json = new JSONObject(param);
                String to = json.optString("To", "");
                if (TextUtils.isEmpty(to)) {
                    return;
                }
                if (to.equals("0018")) {
                    String InvestigationUserId = json.optString("InvestigationUserId");
                    String projectId = json.optString("ProjectId");
                    if (TextUtils.isEmpty(InvestigationUserId)
                            || TextUtils.isEmpty(projectId)) {
                        return;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        //拨打电话
        if ("10022".equals(method)) {
            try {
                JSONObject json = new JSONObject(param);
                String telNo = json.optString("telNo");
                if (!TextUtils.isEmpty(telNo)) {
                    // Dialing happens only when the page supplied a non-empty "telNo".
                    Tools.dialNumber(this, telNo);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10023".equals(method)) {
            //聊天
            try {
                JSONObject json = new JSONObject(param);
                String investigationsId = json.optString("investigationsId");
                if (!TextUtils.isEmpty(investigationsId)) {
                    businessIdToSingleChat(investigationsId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10030".equals(method)) {
            //立即垫付
            try {
                // Only IsShowIAButton values 1 and 2 request the advance info. A missing key reads
                // as 0 and is ignored.
                JSONObject json = new JSONObject(param);
                int isShowIAButton = json.optInt("IsShowIAButton");
                if (2 == isShowIAButton || 1 == isShowIAButton) {
                    showProgress(null);
                    // The progress shown here is dismissed only when mHandler handles its next
                    // message.
                    myController.getGuarantorAdvanceInfo(guaranteeOrderId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10031".equals(method)) {
            //垫付详情->借款详情
            try {
                JSONObject json = new JSONObject(param);
                // Stored in the field so the code 1012 answer in onHandBack can pass it on to
                // InfoPublicityActivity.
                borrowerUserId = json.optString("BorrowerUserId");
                if (!TextUtils.isEmpty(borrowerUserId)) {
                    displayRequest.checkDisplayCollection(projectId);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if ("10032".equals(method)) {
            //隐藏顶部栏
            headView.setVisibility(View.GONE);
        } else if ("10003".equals(method)) {
            //设置title
            try {
                JSONObject json = new JSONObject(param);
                // An empty or missing "Title" keeps the current title.
                String title = json.optString("Title", "");
                if (!TextUtils.isEmpty(title)) {
                    mTitleView.setTitle(title);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示代偿弹层
     */
    private void showRepaymentDialog() {
        // Called from message 570 once the repayment info has been read. The dialog reports its
        // choice back through onAction, and statusId is passed along.
        if (repaymentInfo != null) {
            GuaranteeRepaymentDialog dialog = new GuaranteeRepaymentDialog(MyguaranteeDitailHtml5Activity.this, repaymentInfo, this, statusId);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        }
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message first removes any progress dialog, including the ones shown by
            // confirmListener and event 10030.
            dismissProgress();
            switch (msg.what) {
                case 446:
                    handleAdvanceGuarantee(msg);
                    break;
                case 570:
                    // A null message object clears repaymentInfo, and no dialog is then shown.
                    ResultInfo repaymentResult = msg.obj == null ? null : (ResultInfo) msg.obj;
                    repaymentInfo = repaymentResult == null ? null : (GurateeRepaymentInfo) repaymentResult.getData();
                    showRepaymentDialog();
                    break;
                case 580:
                    // The data is expected to be a JSON string with the borrower fields. Any
                    // failure, including a wrong type, is swallowed, and the header keeps its
                    // previous content.
                    ResultInfo projectResult = (ResultInfo) msg.obj;
                    if (projectResult != null) {
                        try {
                            JSONObject json = new JSONObject((String) projectResult.getData());
                            String borrowerHeadImage = json.optString("BorrowerHeadImage");
                            String borrowerUserName = json.optString("BorrowerUserName");
                            String bidFullTime = json.optString("BidFullTime");
                            String bidPublishTime = json.optString("BidPublishTime");
                            projectTitleView.setText(borrowerUserName);
                            // Example: a non-empty BidFullTime "T" shows "T 满标". Otherwise the
                            // publish time is shown with "发布", even if that time is empty.
                            if (!StringUtil.isEmpty(bidFullTime)) {
                                dateView.setText(bidFullTime + " 满标");
                            } else {
                                dateView.setText(bidPublishTime + " 发布");
                            }
                            // The default avatar is used both while loading and on failure, and
                            // the thumbnail URL is derived from BorrowerHeadImage.
                            FinalBitmap fb = FinalBitmap.create(context);
                            BitmapDisplayConfig config = fb.loadDefautConfig();
                            config.setLoadingBitmapRes(R.drawable.avater);
                            config.setLoadfailBitmapRes(R.drawable.avater);
                            fb.displayThumbnail(photoView, StringUtil.getThumbPicturUrls(borrowerHeadImage), config);
                        } catch (Exception e) {

                        }
                    }
                    break;
                case 100:
                    // Message 100 is handled only when arg1 is 446: the page is reloaded and the
                    // message text is shown as a toast.
                    if (msg.arg1 == 446) {
                        loadData();
                        showToast(msg.obj.toString());
                    }
                    break;
            }
        }
    };

    /**
     * 垫付担保
     */
    private void handleAdvanceGuarantee(Message msg) {
        // A null response or a null bean leaves the screen unchanged.
        final ResultInfo response = msg.obj == null ? null : (ResultInfo) msg.obj;
        if (null != response) {
            advanceGuarantee = (AdvanceGuaranteeBean) response.getData();
            if (null != advanceGuarantee) {
                // The success dialog uses mode 1. The page is then reloaded so it reflects the new
                // advance state.
                GuaranteeSuccessDialog successDialog = new GuaranteeSuccessDialog(this, 1, advanceGuarantee);
                successDialog.setCanceledOnTouchOutside(true);
                successDialog.show();
                loadData();
            }
        }
    }

    /**
     * js接口
     */
    class GuaranteeJsInterface {
        /**
         * userToken
         */
        public static final String USER_TOKEN = "userToken";
        /**
         * method
         */
        public static final String METHOD = "method";
        /**
         * 请求集合
         */
        public static final String JSON_STRING_KEY = "jsonString";
        /**
         * 标编号
         */
        public static final String PROJECT_ID_KEY = "ProjectId";
        /**
         * 版本名称
         */
        public static final String VERSION_NAME_KEY = "versionName";
        /**
         * 担保详情地址
         */
        public static final String ROUTER_URL_KEY = "routerUrl";
        /**
         * 担保单号
         */
        public static final String GUARANTEE_ORDER_ID_KEY = "GuaranteeOrderId";
        /**
         * APP版本
         */
        public static final String APP_VERSION = "2.7.5";

        /**
         * Replaced on every MyGuaranteeDetial call and not used elsewhere.
         */
        private JSONObject jsonObject;

        @JavascriptInterface
        public String MyGuaranteeDetial() {
            // Builds the request the page uses to load the details. The result has userToken, the
            // method name, a nested jsonString object with ProjectId and GuaranteeOrderId, two
            // version fields, and routerUrl, which is the API base plus the detail path. A
            // JSONException returns null instead of a partial object.
            jsonObject = new JSONObject();
            try {
                jsonObject.put(USER_TOKEN, OnLineApplication.getContext().getToken().getToken());
                JSONObject childJson = new JSONObject();
                jsonObject.put(METHOD, "PostCommProjectInfoById");
                childJson.put(PROJECT_ID_KEY, projectId);
                childJson.put(GUARANTEE_ORDER_ID_KEY, guaranteeOrderId);
                jsonObject.put(JSON_STRING_KEY, childJson);
                jsonObject.put(VERSION_NAME_KEY, APP_VERSION);
                jsonObject.put("Version", Tools.getVersion());
                jsonObject.put(ROUTER_URL_KEY, ServerConfig.getApiBaseUrl() + OnLineApplication.getContext().getString(R.string.url_get_my_guarantee_detail));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
            return jsonObject.toString();
        }

        @JavascriptInterface
        public void showActivity(String url, String title) {
            // Does nothing unless both url and title are non-empty. The ids are passed along so
            // the second page can refer to the same guarantee.
            if (!TextUtils.isEmpty(url) && !TextUtils.isEmpty(title)) {
                Bundle bundle = new Bundle();
                bundle.putString("mServelUrl", url);
                bundle.putString("mTitle", title);
                bundle.putString(PROJECT_ID_KEY, projectId);
                bundle.putString(GUARANTEE_ORDER_ID_KEY, guaranteeOrderId);
                changeView(WebHtml5SecondActivity.class, bundle);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the cache (true includes disk files) and history before destroying the WebView.
        if (mWebView != null) {
            mWebView.clearCache(true);
            mWebView.clearHistory();
            mWebView.destroy();
        }
        System.gc();
        System.gc();
    }

    @Override
    public JsWebView getWebView() {
        return mWebView;
    }

    @Override
    public View getWebView2() {
        return mTitleView;
    }

}
