package com.raldefen.onlinefinance.ui.activity.creditloan_cg;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.credit_loan.CreditLoanInfoBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.CreditLoanInfoAdapter;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 信用借记录：分页列出用户的信用借项目（待还款、已还清、已结束），可查看合同，待还款项目可去充值还款
 */
@ELayout(Layout = R.layout.credit_loan_info_list_activity)
public class CreditLoanInfoListActivity extends BelvoRiaBaseActivity implements
        PullToRefreshBase.OnRefreshListener2, ReloadTipsView.OnReloadListener,
        CreditLoanInfoAdapter.CreditLoanActionListener {

    /** 信用借记录的请求号（LoanController2.queryCreditLoanList） */
    private static final int CREDIT_LOAN_LIST_CODE = LoanController2.creditLoanListCode;
    private static final int REQUEST_RECHARGE = 1;

    @EWidget(id = R.id.titleView)
    private TitleView titleView;
    @EWidget(id = R.id.refresh_lv_credit_loan)
    private PullToRefreshListView refreshListView;
    @EWidget(id = R.id.reload_credit_loan)
    private ReloadTipsView reloadTipsView;
    @EWidget(id = R.id.tv_credit_loan_none)
    private TextView noDataView;

    private LoanController2 loanController;
    private CreditLoanInfoAdapter adapter;
    /** 适配器持有同一个列表，只在原处清空和追加 */
    private List<CreditLoanInfoBean> loanList = new ArrayList<>();
    private int pageNumber = 1;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleView.setTitle(getString(R.string.credit_loan_list_title));
        loanController = new LoanController2(mediatorName);
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        refreshListView.setOnRefreshListener(this);
        adapter = new CreditLoanInfoAdapter(this, loanList);
        adapter.setActionListener(this);
        refreshListView.getRefreshableView().setAdapter(adapter);
        reloadTipsView.setOnReloadDataListener(this);
        reloadTipsView.showLoading();
        loadPage(1);
    }

    private void loadPage(int page) {
        if (!Tools.isNetWorkAvailable()) {
            refreshListView.onRefreshComplete();
            if (loanList.isEmpty()) {
                reloadTipsView.showError();
            }
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            return;
        }
        pageNumber = page;
        loanController.queryCreditLoanList(pageNumber);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadPage(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        loadPage(pageNumber + 1);
    }

    @Override
    public void onReload() {
        reloadTipsView.showLoading();
        loadPage(1);
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        super.onHandBack(data, requestCode);
        refreshListView.onRefreshComplete();
        if (requestCode != CREDIT_LOAN_LIST_CODE) {
            return;
        }
        reloadTipsView.setVisibility(View.GONE);
        ResponseInfo info = data instanceof ResponseInfo ? (ResponseInfo) data : null;
        List<CreditLoanInfoBean> page = info == null ? null : (List<CreditLoanInfoBean>) info.getData();
        if (pageNumber == 1) {
            loanList.clear();
        }
        if (page != null) {
            loanList.addAll(page);
        }
        if (loanList.isEmpty()) {
            refreshListView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            refreshListView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
            if (pageNumber > 1 && (page == null || page.isEmpty())) {
                pageNumber--;
                ToastUtil.showToast("已经是最后一页了");
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onException(int requestCode, int errorCode, String errorTag, String message, String extra) {
        super.onException(requestCode, errorCode, errorTag, message, extra);
        refreshListView.onRefreshComplete();
        if (requestCode == CREDIT_LOAN_LIST_CODE && pageNumber > 1) {
            pageNumber--;
        }
        if (requestCode == CREDIT_LOAN_LIST_CODE && loanList.isEmpty()) {
            reloadTipsView.setVisibility(View.VISIBLE);
            reloadTipsView.showError();
        }
    }

    @Override
    public void onContractClick(String path) {
        if (StringUtil.isEmpty(path)) {
            return;
        }
        // 相对路径拼在接口地址后面
        String url = path.startsWith("http") ? path : ServerConfig.getApiBaseUrl() + path;
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("title", getString(R.string.credit_loan_contract));
        startActivity(intent);
    }

    @Override
    public void onPayClick() {
        // 信用借从账户余额还款，先去充值
        UIHelper.uiWebRecharge(this, 0, REQUEST_RECHARGE);
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        super.onNiWooActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_RECHARGE) {
            loadPage(1);
        }
    }
}
