/*
 * Shows one investment order as a native header plus an HTML5 detail page inside a blended
 * web-view activity. initView reads the order id and page URL from the intent extras, asks
 * InvestController for the order detail, shows the loading state and then loads the page. The
 * detail comes back through onHandBack, where fillDetail fills the header and stores projectId,
 * which a later tap on the header uses. Page-finish and offline callbacks switch reloadTipsView
 * between error and content, and the page's "billList" action opens the bill list.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.invest.InvestDetailBean;
import com.raldefen.onlinefinance.controller_cg.InvestController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.view.MyStatusTextView;
import com.raldefen.onlinefinance.view.ProgressWebView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWBlendWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/**
 * 我的投资-投资项目详情-html5
 */

@ELayout(Layout = R.layout.activity_my_invest_detail_html)

public class MyInvestDetailHtmlActivity extends NWBlendWebViewActivity implements View.OnClickListener,ReloadTipsView.OnReloadListener{

    @EWidget(id = R.id.rl_head_view)
    private RelativeLayout headView;

    @EWidget(id = R.id.iv_borrower_img)
    private CircleImageView borrowerImage;

    @EWidget(id = R.id.tv_project_id)
    private TextView projectIdText;

    @EWidget(id = R.id.tv_project_title)
    private TextView projectTitleText;

    @EWidget(id = R.id.tv_date)
    private TextView dateText;

    @EWidget(id=R.id.web_view_detail)
    private JsWebView webView;

    @EWidget(id = R.id.status_text_view)
    private MyStatusTextView statusTextView;

    @EWidget(id = R.id.reload_detail_view)
    private ReloadTipsView reloadTipsView;

    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;

    private long investOrderId;
    private String h5InvestDetailUrl;
    /**
     * Set only in fillDetail, so it stays 0 until the detail response arrives, and a header tap
     * before that passes 0.
     */
    private long projectId;
    private InvestController investController;

    @Override
    public void initView(View parent, Bundle savedInstanceState) {
        super.initView(parent, savedInstanceState);
        // Expects the launching intent to carry extras with the keys "investOrderId" and
        // "h5InvestDetailUrl".
        Bundle bundle = getIntent().getExtras();
        investOrderId = bundle.getLong("investOrderId");
        h5InvestDetailUrl = bundle.getString("h5InvestDetailUrl");
        investController = new InvestController(mediatorName);
        investController.getMyInvestDetail(investOrderId);
        reloadTipsView.showLoading();
        headView.setOnClickListener(this);
        reloadTipsView.setOnReloadDataListener(this);
        // 设置WebView属性
        initWebSettings();
        // Runs after initWebSettings so the settings are in place before the first loadUrl.
        onPageReady();
    }

    @Override
    public void onPageReady() {
        super.onPageReady();
        if (Tools.isNetWorkAvailable()) {
            if (getWebView() != null) {
                getWebView().loadUrl(h5InvestDetailUrl);
            }
        } else {
            // When offline, the toast and the error state appear 500 ms later on the thread that
            // created the Handler, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showToast(getString(R.string.common_network_is_not_avaliable));
                    reloadTipsView.setVisibility(View.VISIBLE);
                    reloadTipsView.showError();
                }
            }, 500);
        }
    }

    @Override
    public void onHandBack(Object data, int type) {
        super.onHandBack(data, type);
        // The progress dialog is dismissed for every callback type, including types the switch
        // ignores.
        dismissProgress();
        switch (type) {
            // Only type 13015 is handled; its data must be a ResponseInfo whose payload is an
            // InvestDetailBean, or the casts throw.
            case 13015:
                ResponseInfo dataInfo = (ResponseInfo)data;
                if (dataInfo != null && dataInfo.getData() != null) {
                    InvestDetailBean detailBean = (InvestDetailBean) dataInfo.getData();
                    fillDetail(detailBean);
                }
                break;
        }
    }

    private void fillDetail(InvestDetailBean detailBean) {
        // The borrower avatar resource is shown both while the head image loads and when it fails.
        FinalBitmap bitmap = FinalBitmap.create(context);
        BitmapDisplayConfig config = bitmap.loadDefautConfig();
        config.setLoadingBitmapRes(R.drawable.avater);
        config.setLoadfailBitmapRes(R.drawable.avater);
        bitmap.displayThumbnail(borrowerImage, detailBean.borrowerHeadImage, config);
        projectId = detailBean.projectId;
        projectIdText.setText("项目ID：" + projectId);
        projectTitleText.setText(detailBean.projectTitle);
        int orderStatus = detailBean.orderStatus;

        // Statuses 1 and 4 show the publish time with "发布"; any other status, e.g. 2, shows
        // fullSuccessDate with "满标", both as yyyy/MM/dd HH:mm.
        if (1 == orderStatus || 4 == orderStatus) {
            String date = DateUtil.formatStr(detailBean.publishTime, "yyyy/MM/dd HH:mm");
            dateText.setText(date + " 发布");
        } else {
            String date = DateUtil.formatStr(detailBean.fullSuccessDate, "yyyy/MM/dd HH:mm");
            dateText.setText(date + " 满标");
        }
        statusTextView.setInvestStatus(orderStatus);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_head_view:
                UIHelper.uiMarkDetail(this, projectId);
                break;
        }
    }

    @Override
    public void onReload() {
        // Retries only the page load; the native detail request from initView is not sent again.
        onPageReady();
    }

    @Override
    public JsWebView getWebView() {
        // If no widget was bound to webView, a ProgressWebView is created once and reused on later
        // calls.
        if (null == webView) {
            webView = new ProgressWebView(this);
        }
        return webView;
    }

    @Override
    public void onNativeAction(String action, JSONObject args) {
        super.onNativeAction(action, args);
        // For a non-empty action, args is read without a null check.
        if (!StringUtil.empty(action)) {
            switch (action) {
                case "billList":
                    // Reads the "investId" string from the page's arguments; when it is empty, no
                    // screen is opened.
                    String ddh = args.getString("investId");
                    if (!TextUtils.isEmpty(ddh)) {
                        // Passes the two numeric arguments as they stand, together with the order
                        // id from the page.
                        UIHelper.uiMyBill(context, 1007, -112233, ddh);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // An empty URL or a load error set by the base class shows the error state; otherwise the
        // content is shown.
        if(TextUtils.isEmpty(url)){
            reloadTipsView.setVisibility(View.VISIBLE);
            reloadTipsView.showError();
        }else {
            if(hasLoadError){
                reloadTipsView.setVisibility(View.VISIBLE);
                reloadTipsView.showError();
            }else {
                reloadTipsView.hideContent();
            }
        }
    }

    @Override
    public View getWebView2() {
        // Hands the title bar to the base activity through this second getter.
        return mTitleView;
    }
}
