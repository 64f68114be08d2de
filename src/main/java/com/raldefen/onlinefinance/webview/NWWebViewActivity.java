/*
 * Full-mode web page activity that reads the URL and loan or contract data from the launching
 * intent. It builds the title bar, right button or image and reload view from web_layout, then
 * loads the URL once settings are applied. Pages call back through the inherited bridge: setNavBar
 * drives the title bar and right action, fetchAppData answers getAppData with loan fees or the
 * contract list, and onNativeAction opens the repayment plan. onPageFinished and the reload view
 * show either the page or an error, and onReload starts the same load again.
 */
package com.raldefen.onlinefinance.webview;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.loan.fastloan.entity.FastLoanBill;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentPlanActivity;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.util.log.Logs;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NWWebViewActivity extends NWWebBaseActivity implements ReloadTipsView.OnReloadListener {
    /**
     * initViews finds this in the layout. getWebView builds a detached one while it is null, and
     * onDestroy clears it.
     */
    private ProgressWebView webView; //加载HTML5网页组件
    public TitleView mTitleView;
    public ReloadTipsView reloadTipsView;
    public Button rightButton;
    public ImageView rightImage;
    /**
     * Taken from the intent's type extra, or 0 when absent.
     */
    public int type;
    /**
     * Loader and display settings for the nav-bar right image. They are set in onCreate, before
     * any setNavBar call can use them.
     */
    public FinalBitmap bitmapUtils;
    public BitmapDisplayConfig displayConfig;
    public FastLoanBill fastLoanBill = null;//速贷合同相关
    public ActiveBean activeBean = null;//来自活动
    public boolean fromActivity = false;//来自活动
    /**
     * Sent to the page as-is for the myOrderContract action.
     */
    private List<HashMap<String, Object>> contractList;//合同列表数据

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before the first load in onPageReady.
        CookieSyncManager.createInstance(getApplicationContext());
        // Intent data comes first because onPageReady needs mUrl. The layout must be set before
        // initViews looks up views, and settings are applied before the first load.
        getIntentData();
        bitmapUtils = FinalBitmap.create(this);
        displayConfig = bitmapUtils.loadDefautConfig();
        // Right-hand images get 6 px rounded corners and show home_icon_more while loading or on
        // failure.
        displayConfig.setCornerPx(6);
        displayConfig.setLoadfailBitmapRes(R.drawable.home_icon_more);
        displayConfig.setLoadingBitmapRes(R.drawable.home_icon_more);
        setContentView(R.layout.web_layout);
        initViews();
        initWebSettings();
        onPageReady();
    }

    @Override
    public View getWebView2() {
        // Returns the title bar, so code working through getWebView2 acts on it rather than on a
        // second web view.
        return mTitleView;
    }

    @Override
    public void onReload() {
        // A retry from the reload view repeats the whole load, including the network check.
        onPageReady();
    }

    public void getIntentData() {
        if (getIntent() != null
                || getIntent().getExtras() != null) {
            // Any failure here, such as an extra cast to the wrong type, is logged. It also stops
            // the reads that follow, leaving those fields at their defaults.
            try {
                mUrl = getIntent().getStringExtra("url");
                type = getIntent().getIntExtra("type", 0);
                fromActivity = getIntent().getBooleanExtra("is_from_activie", false);
                activeBean = (ActiveBean) getIntent().getSerializableExtra("active_bean");
                fastLoanBill = (FastLoanBill) getIntent().getSerializableExtra("fastLoanBill");
                contractList = (List<HashMap<String, Object>>) getIntent().getSerializableExtra("contractList");
            } catch (Exception e) {
                Logs.logE(e);
            }

        }
    }

    /**
     * 初始化界面UI组件
     */
    public void initViews() {
        mTitleView = (TitleView) findViewById(R.id.titleView);
        rightButton = (Button) findViewById(R.id.right_btn);
        // The right image is looked up inside the title view, while the right button is looked up
        // in the whole content view.
        rightImage = (ImageView) mTitleView.findViewById(R.id.right_img_1);
        mTitleView.setOnBackCall(this);
        Button btnBack = (Button) mTitleView.findViewById(R.id.btnBack);
        btnBack.setText(R.string.common_back);
        webView = (ProgressWebView) findViewById(R.id.progressWebview);
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
        reloadTipsView.setOnReloadDataListener(this);
        // The reload view starts with its content hidden; onPageReady or onPageFinished decides
        // what it shows.
        reloadTipsView.hideContent();
    }

    @Override
    public JsWebView getWebView() {
        // Falls back to a new ProgressWebView on the application context when the field is null,
        // for example before initViews or after onDestroy cleared it. That view is not part of the
        // layout.
        if (null == webView) {
            webView = new ProgressWebView(getApplicationContext());
        }
        return webView;
    }

    public ReloadTipsView getReloadTipsView() {
        // Lazy lookup with the same listener and hidden-content setup as initViews, for calls that
        // come before it.
        if (null == reloadTipsView) {
            reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
            reloadTipsView.setOnReloadDataListener(this);
            reloadTipsView.hideContent();
        }
        return reloadTipsView;
    }

    @Override
    public void onPageReady() {
        if (StringUtil.notEmpty(mUrl)) {
            // fixUrl runs on each load and its result replaces mUrl, so reloads use the fixed
            // form.
            mUrl = fixUrl(mUrl);
            if (null != getWebView()) {
                // Without a network the reload view shows its error and the title says there is no
                // connection. Nothing is loaded, and onReload can try again.
                if (!Tools.isNetWorkAvailable()) {
                    getReloadTipsView().showError();
                    mTitleView.setTitle("无网络连接");
                } else {
                    // URLs containing any of three host strings carry a user-id header. It holds
                    // the signed-in user's id or, when not logged in, the current Unix time in
                    // seconds, for example 1700000000123 ms becomes "1700000000".
                    if (mUrl.contains("192.168.18.60") || mUrl.contains("bbs.lender.example") || mUrl.contains("test.lender.example:5009")) {
                        Map<String, String> header = new HashMap<>();//这些地址需带用户id请求头，未登录时用当前秒数代替
                        header.put("X-SyncState-UserId", isBusinessLogin() ? OnLineApplication.getCurrentUser().getUserId() : String.valueOf(System.currentTimeMillis() / 1000));
                        getWebView().loadUrl(mUrl, header);
                    } else {
                        getWebView().loadUrl(mUrl);
                    }
                }
            }
        }
    }

    @Override
    public void setNavBar(boolean showNavBar, int navBarRightType, String navBarTitle, String navBarRightText, String navBarRightImg, final String callBackName) {
        // All nav-bar handling is skipped in simple mode. This class reports false, so it runs
        // unless a subclass changes that.
        if (!isSimpleMode()) {
            if (showNavBar) {
                mTitleView.setVisibility(View.VISIBLE);
                // A non-empty title is shown and stored in mTitle; an empty one falls back to the
                // last stored title. A stored title also stops onPageFinished from replacing it
                // with the page title.
                if (StringUtil.notEmpty(navBarTitle)) {
                    mTitleView.setTitle(navBarTitle);
                    mTitle = navBarTitle;
                } else if (StringUtil.notEmpty(mTitle)) {
                    mTitleView.setTitle(mTitle);
                }
                // Right type 1 shows the text button, 2 shows the image, and anything else hides
                // both. In types 1 and 2, an empty text or image URL hides that control as well.
                switch (navBarRightType) {
                    //文字
                    case 1:
                        rightImage.setVisibility(View.GONE);
                        rightButton.setVisibility(View.VISIBLE);
                        if (StringUtil.notEmpty(navBarRightText)) {
                            rightButton.setText(navBarRightText);
                            // Clicks are reported to the page through the setNav handler with the
                            // page-given callback name and no data. Each setNavBar call replaces
                            // the earlier listener.
                            rightButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    //通知js右键点击事件
                                    getWebView().callJsHandler("setNav", callBackName, null);
                                }
                            });
                        } else {
                            rightButton.setVisibility(View.GONE);
                        }
                        break;
                    //图片
                    case 2:
                        rightImage.setVisibility(View.VISIBLE);
                        rightButton.setVisibility(View.GONE);
                        if (StringUtil.notEmpty(navBarRightImg)) {
                            // Loaded with the rounded, placeholder config built in onCreate.
                            bitmapUtils.displayThumbnail(rightImage, navBarRightImg, displayConfig);
                            rightImage.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    //通知js右键点击事件
                                    getWebView().callJsHandler("setNav", callBackName, null);
                                }
                            });
                        } else {
                            rightImage.setVisibility(View.GONE);
                        }
                        break;
                    default:
                        rightImage.setVisibility(View.GONE);
                        rightButton.setVisibility(View.GONE);
                        break;
                }
            } else {
                mTitleView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void handleExtraAction(String action, JSONObject data) {

    }

    @Override
    public void onNativeAction(String action, JSONObject data) {
        // An empty action is ignored, and unknown actions do nothing.
        if (!StringUtil.empty(action)) {
            switch (action) {
                case "loanRepayDetail":
                    // Both fields must be present numeric strings; a missing or malformed value
                    // makes the parse throw. For example, handAmount "5000.00" and loanTerm "12"
                    // give 5000.0 and 12 for the repayment screen.
                    String hand = data.getString("handAmount");
                    String time = data.getString("loanTerm");
                    Intent intent = new Intent(this, RepaymentPlanActivity.class);
                    intent.putExtra("intentLoanAmount", Double.parseDouble(hand));
                    intent.putExtra("intentLoanTerm", Integer.parseInt(time));
                    startActivity(intent);
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    public boolean isSimpleMode() {
        return false;
    }

    @Override
    public void fetchAppData(String action) {
        // Only two actions reply; an empty or unknown action sends nothing back to getAppData.
        if (!StringUtil.empty(action)) {
            switch (action) {
                //速贷数据
                case "niWoFinancialLoanContract":
                    // Loan data is sent only when both the bill and its fee part exist; otherwise
                    // the page gets NO_DATA_CODE with no data.
                    if (fastLoanBill != null && fastLoanBill.getFastLoanBillFee() != null) {
                        HashMap<String, Object> loan = new HashMap<>();
                        loan.put("amount", fastLoanBill.getFastLoanBillFee().getContractAmount());
                        loan.put("money", fastLoanBill.getFastLoanBillFee().getHandAmount());
                        loan.put("loanRate", fastLoanBill.getFastLoanBillFee().getBorrowerRate());
                        loan.put("deadLine", fastLoanBill.getFastLoanBillFee().getLoanTerm());
                        loan.put("platformServiceFee", fastLoanBill.getFastLoanBillFee().getPlatformServiceFee());
                        // The bill itself turns the repayment-way code into a display name.
                        loan.put("repaymentType", fastLoanBill.getRepaymentTypeName(fastLoanBill.getFastLoanBillFee().getRepaymentWay()));
                        loan.put("platformManageFee", fastLoanBill.getFastLoanBillFee().getPlatformManagerFee());
                        loan.put("platformManageFeeRate", fastLoanBill.getFastLoanBillFee().getPlatformManageFeeRate());
                        loan.put("guaranteFee", fastLoanBill.getFastLoanBillFee().getGuaranteServiceFee());
                        loan.put("guaranteeServiceFeeRate", fastLoanBill.getFastLoanBillFee().getGuaranteeServiceFeeRate());
                        // These key names are what the page reads, including dedit for the overdue
                        // fee rate, so renaming one breaks the page's lookup.
                        loan.put("dedit", fastLoanBill.getFastLoanBillFee().getOverdueFeeRate());
                        loan.put("loanInterest", fastLoanBill.getFastLoanBillFee().getLoanInterest());
                        loan.put("loanTitle", fastLoanBill.getLoanTitle());
                        getWebView().sendToJs("getAppData", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", loan));
                    } else {
                        getWebView().sendToJs("getAppData", JsResponseBuilder.buildMessageResult(JsResponseBuilder.NO_DATA_CODE, "fail", (HashMap<String, Object>) null));
                    }
                    break;
                //合同数据
                case "myOrderContract":
                    // A null list and an empty list both answer NO_DATA_CODE through the list
                    // builder.
                    if (contractList != null && contractList.size() > 0) {
                        getWebView().sendToJs("getAppData", JsResponseBuilder.buildListResult(JsResponseBuilder.SUCCESS_CODE, "success", contractList));
                    } else {
                        getWebView().sendToJs("getAppData", JsResponseBuilder.buildListResult(JsResponseBuilder.NO_DATA_CODE, "fail", (List<HashMap<String, Object>>) null));
                    }
                    break;
                default:
                    break;
            }
        }
    }


    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        // Backing out of the login screen started under REQUEST_LOGIN closes this page.
        if (resultCode == RESULT_CANCELED && requestCode == REQUEST_LOGIN) {
            finish();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // hasLoadError comes from the base class and picks between showing the page and showing
        // the reload error; simple mode skips both.
        if (!hasLoadError) {
            if (!isSimpleMode()) {
                // The page's own title is used only when none was set or the title is still the
                // loading placeholder, so a title from setNavBar survives.
                if (TextUtils.isEmpty(mTitle) ||
                        mTitle.contains("加载中...")) {
                    mTitleView.setTitle(view.getTitle());
                }
            }
            if (!isSimpleMode()) {
                if (null != getReloadTipsView()) {
                    getReloadTipsView().setVisibility(View.GONE);
                }
            }
        } else {
            if (!isSimpleMode()) {
                if (null != getReloadTipsView()) {
                    getReloadTipsView().showError();
                }
            }
        }


    }

    @Override
    public void setNativeViewVisible(boolean visible) {

    }

    @Override
    protected void onDestroy() {
        // The parent tears down first. Then the view loses its clients, JavaScript, history and
        // children, is detached from its parent and is destroyed.
        super.onDestroy();
        if (null != getWebView()) {
            //释放webview资源
            getWebView().setWebChromeClient(null);
            getWebView().setWebViewClient(null);
            getWebView().getSettings().setJavaScriptEnabled(false);
            getWebView().clearHistory();
            getWebView().freeMemory();
            getWebView().removeAllViews();
            ((ViewGroup) getWebView().getParent()).removeView(getWebView());
            getWebView().destroy();
            // Cleared so later getWebView calls do not return the destroyed view; they build a new
            // detached one instead.
            webView = null;
        }

    }
}
