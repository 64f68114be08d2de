/*
 * Red-packet invite screen. A validation page is loaded into a ProgressWebView, with the user
 * token added when logged in, and the page gets a bridge named "call" whose only method closes the
 * activity. Tapping the button checks the invite code: a logged-out user sees a login or register
 * dialog, and a logged-in user gets a repackage request through AccountRequest. Replies come back
 * through onHandBack or onException and are posted to mHandler, which shows result dialogs. Dialog
 * buttons run the Runnables stored in routeActions, which open the login, register, real-name or
 * red-packet list screens. While no load error is flagged, each link tap in the page opens the
 * share dialog.
 */
package com.raldefen.onlinefinance.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.MyRedPckListActivity;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.share.MyShareDialog;
import com.raldefen.onlinefinance.share.ShareBusinessBean;
import com.raldefen.onlinefinance.share.SharePlatForm;
import com.raldefen.onlinefinance.share.SocialShare;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.auth.RealNameAuthActivity;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.HashMap;
import java.util.LinkedHashMap;

@ELayout(Layout = R.layout.activity_repackge)
public class WebViewRepackActivity extends NWBlendWebViewActivity
        implements MyShareDialog.MyShareCallback, ReloadTipsView.OnReloadListener {

    /**
     * The ROUTE_ codes are keys into routeActions. RESULT_NOTICE and RESULT_ERROR, together with
     * the literals 1 and 3, are the type values that showResultDialog switches on.
     */
    public static final int ROUTE_REAL_NAME_AUTH = 10002;
    public static final int RESULT_NOTICE = 10004;
    public static final int RESULT_ERROR = 10005;
    public static final int ROUTE_RED_PACKET_LIST = 10006;
    public static final int ROUTE_LOGIN = 10001;
    public static final int ROUTE_REGISTER = 10003;

    private MyShareDialog shareDialog;
    @EWidget(id = R.id.input_share)
    private EditText inputShare;
    @EWidget(id = R.id.webview)
    private ProgressWebView webView;
    @EWidget(id = R.id.loadTips)
    private ReloadTipsView reloadTipsView;
    /**
     * Static, so the value is shared by every instance. The click listener sets it to 1 when
     * logged out or 3 when logged in, and then passes it to showResultDialog.
     */
    public static int inviteStep = 1;

    @EWidget(id = R.id.btnGetRepackge)
    private TextView repackButton;
    /**
     * Filled by initShareChannels and handed to each new MyShareDialog.
     */
    private HashMap<String, Boolean> mShares;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.btnBack, parentId = R.id.titleView)
    private Button backButton;
    @EWidget(id = R.id.repackLayout)
    private View view;

    /**
     * Created in initViews with the mediatorName inherited from the base class. Its replies arrive
     * through onHandBack and onException.
     */
    private AccountRequest invitePresenter;

    /**
     * Filled by registerRoutes, and read only by invokeRoute.
     */
    private SparseArray<Runnable> routeActions = new SparseArray<>();

    /**
     * Set by onReceivedError and cleared only by onReload. While it is true, link taps show the
     * error view instead of the share dialog.
     */
    private boolean loadFailed = false;

    /**
     * 重新加载请求数据.
     */
    @Override
    public void onReload() {
        // Cleared before loading so the next link tap opens the share dialog again.
        loadFailed = false;
        loadData();
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        initViews();
        loadData();
    }

    private void loadData() {
        String mServerUrl = "";
        // When logged in the URL gets "?userToken=<token>", so the page can tell who is viewing.
        // Otherwise the bare validation URL is used.
        if (OnLineApplication.isLoginSuccess()) {
            mServerUrl = ServerConfig.getApiBaseUrl() + getResources().getString(R.string.url_get_validate) + "?userToken=" + OnLineApplication.getContext().getToken().getToken();
        } else {
            mServerUrl = ServerConfig.getApiBaseUrl() + getResources().getString(R.string.url_get_validate);
        }
        mTitleView.setTitle("如何赚取红包");
        // When offline the error view and the toast are shown at once, with no delay.
        if (Tools.isNetWorkAvailable()) {
            webView.loadUrl(mServerUrl);
        } else {
            reloadTipsView.showError();
            showToast(R.string.common_network_is_not_avaliable);
        }
    }

    private WebViewClient pageClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every navigation opens a new share dialog, and the method returns false, so the
            // WebView also goes on to load the tapped URL.
            if (!loadFailed) {
                shareDialog = new MyShareDialog(WebViewRepackActivity.this, WebViewRepackActivity.this, mShares);
                shareDialog.setCanceledOnTouchOutside(true);
                shareDialog.setGravity(Gravity.BOTTOM);
                shareDialog.isShowCancle(true);
                shareDialog.isShowTitle(false);
                // The dialog is given the full screen width in pixels.
                shareDialog.setAttribute(Tools.getScreenPixelsWidth(WebViewRepackActivity.this), 0);
                shareDialog.show();
            } else {
                reloadTipsView.showError();
            }
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // The progress indicator is closed when any page finishes loading, including a failed
            // one.
            dismissProgress();
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // This only sets the flag. The error view appears on the next link tap or through
            // initViews.
            loadFailed = true;
        }
    };

    private void initViews() {
        WebSettings setting = webView.getSettings();
        setting.setDefaultTextEncodingName("UTF-8");
        setting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        setting.setSupportZoom(false);
        setting.setBuiltInZoomControls(false);
        // 设置JavaScript可用
        setting.setJavaScriptEnabled(true);
        setting.setTextZoom(100);
        // 动态注册js脚本
        webView.addJavascriptInterface(new JsFinishBridge(), "call");
        webView.setWebViewClient(pageClient);
        repackButton.setOnClickListener(clickListener);
        webView.setJsCallback(this);

        // Routes must be in place before any dialog button calls invokeRoute, or the tap does
        // nothing.
        registerRoutes();

        reloadTipsView.setOnReloadDataListener(this);

        invitePresenter = new AccountRequest(mediatorName);

        initShareChannels();
        // Shows the error view only if a failure has already been flagged by this point.
        if (loadFailed) {
            reloadTipsView.showError();
        }
    }

    private void registerRoutes() {
        routeActions.put(ROUTE_LOGIN, createLaunchAction(LoginActivity.class, ROUTE_LOGIN));
        routeActions.put(ROUTE_REGISTER, createLaunchAction(RegisterNiwoActivity.class, ROUTE_REGISTER));
        routeActions.put(ROUTE_REAL_NAME_AUTH, createLaunchAction(RealNameAuthActivity.class, ROUTE_REAL_NAME_AUTH));
        routeActions.put(ROUTE_RED_PACKET_LIST, createLaunchAction(MyRedPckListActivity.class, ROUTE_RED_PACKET_LIST));
    }

    @Override
    public JsWebView getWebView() {
        if (webView == null)
            webView = new ProgressWebView(this);
        return webView;
    }

    /**
     * requestCode only decides the transition: login slides in from the bottom. The screen is
     * started with startActivity, so no result comes back.
     */
    private Runnable createLaunchAction(final Class<?> target, final int requestCode) {
        return new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(WebViewRepackActivity.this, target);
                startActivity(intent);
                if (requestCode == ROUTE_LOGIN) {
                    overridePendingTransition(R.anim.push_bottom_in, 0);
                }
            }
        };
    }

    private void showResultDialog(int type, String msg, String resultData) {
        switch (type) {
            // Shown for a logged-out user. The confirm callback opens login and the cancel
            // callback opens register.
            case 1:
                DialogUtil.showTwoButtonDialog(this, null, DialogUtil.ToDBC("你还未登录，需要登录后才可以领取红包，是否立即登录？"),
                        "注册", "登录", new DialogUtil.OnNewConfirmListener() {
                            @Override
                            public void dismissed() {
                            }

                            @Override
                            public void confirm(String contain) {
                                invokeRoute(ROUTE_LOGIN);
                            }

                            @Override
                            public void cancel() {
                                invokeRoute(ROUTE_REGISTER);
                            }
                        });
                break;
            // Sends the typed invite code only when online. When offline this case does nothing
            // visible.
            case 3:
                if (Tools.isNetWorkAvailable()) {
                    invitePresenter.getRepackage(inputShare.getText().toString());
                }
                break;
            // The success notice; its confirm button opens the red-packet list.
            case RESULT_NOTICE:
                DialogUtil.showTwoButtonDialog(this, null, msg,
                        null, "确定", new DialogUtil.OnNewConfirmListener() {

                            @Override
                            public void dismissed() {

                            }

                            @Override
                            public void confirm(String contain) {
                                invokeRoute(ROUTE_RED_PACKET_LIST);
                            }

                            @Override
                            public void cancel() {

                            }
                        });
                break;
            case RESULT_ERROR:
                // A non-empty resultData gives a dialog with a real-name button. mHandler passes
                // resultData here only when it equals "10002".
                if (!TextUtils.isEmpty(resultData)) {
                    DialogUtil.showTwoButtonDialog(this, null, msg,
                            "取消", "实名认证", new DialogUtil.OnNewConfirmListener() {

                                @Override
                                public void dismissed() {

                                }

                                @Override
                                public void confirm(String contain) {
                                    invokeRoute(ROUTE_REAL_NAME_AUTH);
                                }

                                @Override
                                public void cancel() {

                                }
                            });
                } else {
                    DialogUtil.showTwoButtonDialog(this, null, msg,
                            null, "确定", new DialogUtil.OnNewConfirmListener() {

                                @Override
                                public void dismissed() {

                                }

                                @Override
                                public void confirm(String contain) {

                                }

                                @Override
                                public void cancel() {

                                }
                            });
                }
                break;
            default:
                break;
        }
    }

    private void invokeRoute(int action) {
        // SparseArray.get returns null for an unknown key, so an unregistered code is ignored.
        Runnable runnable = routeActions.get(action);
        if (runnable != null) {
            runnable.run();
        }
    }

    private void initShareChannels() {
        // A LinkedHashMap keeps the channels in insertion order, with a true or false flag for
        // each, for MyShareDialog.
        mShares = new LinkedHashMap<>();
        mShares.put("qqzone", false);
        mShares.put("wei_bo", true);
        mShares.put("WEIXIN_FRIEND", true);
        mShares.put("WEIXIN_FRIEND_CIRCLE", true);
        mShares.put("SMS", false);
    }

    @Override
    public void share(SharePlatForm platform, ShareBusinessBean param) {
        // The param argument is ignored. A fixed text with contentType 1 is shared, and only for a
        // logged-in user; otherwise nothing happens.
        ShareBusinessBean shareBusinessBean = new ShareBusinessBean();
        shareBusinessBean.mShareContent = "不仅轻松赚钱，还能广结人脉，推荐您下载首个移动社交金融产品——示例理财（" + " 下载地址: http://download.example/app.html ）" + "，快来下载体验吧";
        shareBusinessBean.contentType = 1;
        if (OnLineApplication.isLoginSuccess()) {
            new SocialShare(getSocialService()).share(this, platform, shareBusinessBean);
        }
    }

    @Override
    public void onHandBack(Object data, int code) {
        super.onHandBack(data, code);
        // AccountRequest answers here; mHandler shows them
        mHandler.obtainMessage(code, data).sendToTarget();
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        // Only repackage failures are handled here; every other failure goes to the superclass.
        if (actionId != AccountRequest.REPACKAGE) {
            super.onException(actionId, direction, errorCode, reason, jsonObjResult);
            return;
        }
        // 失败时 reason 为 Data，jsonObjResult 为 Message
        mHandler.obtainMessage(AccountRequest.TASK_REQUEST_ERROR, actionId, 0, new ResultInfo(jsonObjResult, reason)).sendToTarget();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
    }

    private void sendSms(String smsBody) {
        // "smsto:" with no number lets the user choose the recipient in the messaging app.
        Uri smsToUri = Uri.parse("smsto:");
        Intent intent = new Intent(Intent.ACTION_SENDTO, smsToUri);
        intent.putExtra("sms_body", smsBody);
        startActivity(intent);
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // An empty code only shows a toast. Otherwise the login state picks step 1 or step 3.
            if (inputShare != null && !TextUtils.isEmpty(inputShare.getText().toString())) {
                if (!OnLineApplication.isLoginSuccess()) {
                    //step=1 展示登录或注册对话框
                    inviteStep = 1;
                } else {
                    inviteStep = 3;
                }
                showResultDialog(inviteStep, null, null);
            } else {
                showToast("请输入邀请码");
            }
        }
    };

    @Override
    public View getWebView2() {
        return mTitleView;
    }

    final class JsFinishBridge { /* js与java相互调用  */

        /**
         * Pages reach this as call.finish(), which closes this screen.
         */
        @JavascriptInterface
        public void finish() {
            WebViewRepackActivity.this.finish();
        }
    }

    private Handler mHandler = new Handler(new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // The progress indicator is dismissed for every message, whatever its type.
            dismissProgress();
            ResultInfo result = (ResultInfo) msg.obj;
            String message = null;
            switch (msg.what) {
                case AccountRequest.REPACKAGE: {
                    // Success is shown only when the result is 1 and a message is present. A null
                    // message leads to no dialog.
                    if (result != null && result.getResult() == 1) {
                        if (result.getMessage() != null) {
                            message = result.getMessage();
                            showResultDialog(RESULT_NOTICE, DialogUtil.ToDBC(message), null);
                        }
                    }
                    break;
                }
                case AccountRequest.TASK_REQUEST_ERROR:
                    // arg1 is the action id set in onException.
                    switch (msg.arg1) {
                        case AccountRequest.REPACKAGE:
                            if (result != null) {
                                String resultData = null;
                                if (result.getData() != null) {
                                    resultData = result.getData().toString();
                                    // For example, data "10002" gives the real-name dialog, and
                                    // the early return skips the generic one. Data "abc" gives the
                                    // plain message dialog.
                                    if (!TextUtils.isEmpty(resultData) && String.valueOf(ROUTE_REAL_NAME_AUTH).equals(resultData)) {
                                        showResultDialog(RESULT_ERROR, DialogUtil.ToDBC(result.getMessage()), resultData);
                                        return true;
                                    }
                                }
                                if (result.getMessage() != null) {
                                    message = result.getMessage();
                                    showResultDialog(RESULT_ERROR, DialogUtil.ToDBC(message), null);
                                }

                            }
                            break;
                        default:
                            break;
                    }
            }
            // Codes with no case here only dismiss the progress indicator, and the message still
            // counts as handled.
            return true;
        }
    });
}
