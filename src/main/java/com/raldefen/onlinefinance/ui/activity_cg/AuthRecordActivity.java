/*
 * Lists the user's authorisation history page by page in a pull-to-refresh list, for batch or
 * automatic investing as chosen by the launching intent. loadData sends a page request through
 * CreditController. onHandBack passes the reply to handleHistoryResponse, which replaces the list
 * on page 1 and appends on later pages, while onException rolls pageNum back. pageNum and
 * totalPages are shared by these paths and by the pull callbacks, which decide whether another
 * page is requested. Tapping a row opens its viewUrl in a web view.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.auth.AuthInfoBean;
import com.raldefen.onlinefinance.bean_cg.invest.AuthHistoryListBean;
import com.raldefen.onlinefinance.controller_cg.CreditController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.AuthRecordAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 授权记录
 */
@ELayout(Layout = R.layout.activity_auth_record)
public class AuthRecordActivity extends BelvoRiaBaseActivity implements
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2, ReloadTipsView.OnReloadListener {
    @EWidget(id = R.id.ll_no_data) LinearLayout noDataLayout;
    @EWidget(id = R.id.refresh_view) PullToRefreshListView refreshView;//显示列表
    @EWidget(id = R.id.reload_view) ReloadTipsView reloadView;//加载视图

    private List<AuthInfoBean> authInfoList;
    private CreditController controller;
    private AuthHistoryListBean historyList;
    private AuthRecordAdapter adapter;

    /**
     * The page currently requested. It is advanced before a load-more request and stepped back if
     * that request cannot be sent or fails, so a retry asks for the same page.
     */
    private int pageNum = 1;
    /**
     * Page count from the last reply, 0 until the first page arrives.
     */
    private int totalPages = 0;
    /**
     * Overwritten in initView by the intent extra. A null extra behaves like auto, since only
     * "batch" maps to server type 2.
     */
    private String investType = "auto";//批次或自动

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        investType = getIntent().getStringExtra("invest_type");
        // BOTH enables pull-down to reload page 1 and pull-up to load the next page.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshView.setOnRefreshListener(this);
        authInfoList = new ArrayList<>();
        adapter = new AuthRecordAdapter(this, authInfoList);
        refreshView.getRefreshableView().setAdapter(adapter);
        refreshView.setOnItemClickListener(this);
    
        //请求数据
        controller = new CreditController(mediatorName);
        loadData(1, 0);
    }

    /**
     * 加载授权历史数据
     * @param pageNumber 为1时从第一页重新加载
     * @param showLoadingType：0  加载框   1 重新加载
     */
    private void loadData(int pageNumber, int showLoadingType) {
        // Only a pageNumber of 1 resets pageNum. For other values the caller has already set
        // pageNum, and pageNumber only decides the rollback below.
        if (pageNumber == 1) {
            pageNum = 1;
        }
        if (Tools.isNetWorkAvailable()) {
            // Type 2, used by the pull callbacks, shows neither indicator, because the list's own
            // refresh header is already visible.
            if (showLoadingType == 0) {
                showProgress(null);
            } else if (showLoadingType == 1) {
                reloadView.setVisibility(View.VISIBLE);
                reloadView.showLoading();
            }
            // The server type is "2" for batch and "1" for anything else.
            controller.loadAuthHistory(pageNum, "batch".equals(investType) ? "2" : "1");
        
        } else {
            showToast(R.string.common_network_is_not_avaliable);
            reloadView.showError();
            // Undoes the increment from onPullUpToRefresh, for example from pageNum 3 back to 2,
            // so the next pull-up asks for page 3 again.
            if (pageNumber > 1) {
                pageNum--;
            }
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onHandBack(Object result, int requestCode) {
        super.onHandBack(result, requestCode);
        dismissProgress();
        // The list mode and the reload view are restored on every reply before it is read, so the
        // indicators stop even when the data turns out to be empty.
        refreshView.setMode(PullToRefreshBase.Mode.BOTH);
        reloadView.setVisibility(View.GONE);
        refreshView.onRefreshComplete();
        ResponseInfo responseInfo = (ResponseInfo) result;
        switch (requestCode) {
            case CreditController.authHistoryCode:
                handleHistoryResponse(responseInfo);
                break;
        }
    }
    
    @Override
    public void onException(int requestCode, int status, String displayMessage) {
        super.onException(requestCode, status, displayMessage);
        dismissProgress();
        switch (requestCode) {
            case CreditController.authHistoryCode:
                reloadView.showError();
                // Same rollback as in loadData. On page 1 nothing changes, so pageNum does not
                // drop below 1.
                if (pageNum > 1) {
                    pageNum--;
                }
                refreshView.onRefreshComplete();
                if (!TextUtils.isEmpty(displayMessage)) {//显示错误信息
                    ToastUtil.showToast(displayMessage);
                }
                break;
        }
    }
    
    private void handleHistoryResponse(ResponseInfo responseInfo) {
        // A null reply or payload shows the empty layout and hides the list, even when earlier
        // pages were already listed.
        if (responseInfo == null || responseInfo.getData() == null) {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshView.setVisibility(View.GONE);
            return;
        }
        //拿到成功的数据
        historyList = (AuthHistoryListBean) responseInfo.getData();
        //总页数
        totalPages = historyList.totalPage;
        //当前页数
        final int currentPage = pageNum;
        // An empty page 1 means there are no records at all. An empty later page means the end was
        // passed, and only the last-page tip is shown.
        List<AuthInfoBean> currentList = historyList.items;
        //判断是否是无数据的状况
        if (currentList == null || currentList.size() == 0) {
            if (currentPage == 1) {//第一页没有数据
                refreshView.setVisibility(View.GONE);
                noDataLayout.setVisibility(View.VISIBLE);
            } else {//另外的就是别的页面的状况
                showLastPageTip();
            }
        } else {
            // Page 1 replaces whatever was listed, so a pull-down refresh does not duplicate rows.
            // Later pages are appended.
            if (currentPage == 1) {
                authInfoList.clear();
            }
            authInfoList.addAll(currentList);
            adapter.notifyDataSetChanged();
        }
    }
    
    private void showLastPageTip() {
        // Posting to this thread's message queue runs the toast and onRefreshComplete after the
        // current callback returns, which releases the pull-up indicator.
        Handler handler = new Handler();
        Runnable r = new Runnable() {
            public void run() {
                ToastUtil.showToast(getString(R.string.anoloan_make_spreads_last_page));
                refreshView.onRefreshComplete();
            }
        };
        handler.post(r);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData(1, 2);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Trace: with pageNum 2 and totalPages 3, pageNum becomes 3 and page 3 is requested. Once
        // pageNum is above totalPages, the tip is shown instead.
        if (pageNum <= totalPages) {
            pageNum++;
            loadData(pageNum, 2);
        } else {
            showLastPageTip();
        }
    }

    @Override
    public void onReload() {
        // A reload from the error view starts over at page 1 and shows the loading state inside
        // the reload view (type 1).
        loadData(1, 1);
    }

    /**
     * 打开具体授权记录页面
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position counts the list's header row, so one is subtracted to index authInfoList. Rows
        // without a viewUrl do nothing.
        AuthInfoBean item = authInfoList.get(position - 1);
        if (!TextUtils.isEmpty(item.viewUrl)) {
            Intent authIntent = new Intent(AuthRecordActivity.this, NWWebViewActivity.class);
            authIntent.putExtra("url", item.viewUrl);
            startActivity(authIntent);
        }
    }
}
