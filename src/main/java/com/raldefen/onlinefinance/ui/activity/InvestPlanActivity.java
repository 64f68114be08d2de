/*
 * Shows the list of investors in one project. The project id comes from the intent, LoanController
 * requests the investor list, and the reply arrives in onHandBack or onException under command
 * 19006. The content layout stays hidden until a valid InvestPlanBean is bound. On failure the
 * ReloadTipsView error state lets the user retry through onReload.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.bid.InvestPlanBean;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.MarkDetailInvestAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;

public class InvestPlanActivity extends BelvoRiaBaseActivity implements ReloadTipsView.OnReloadListener {
    private long mProjectId;

    private MarkDetailInvestAdapter investAdapter;

    private ReloadTipsView reloadTipsView;
    private View contentLayout;
    private LoanController controller;

    private ListView listView;
    private TextView investNumView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_invest_plan);

        init();
        initView();
        loadData();
    }

    private void init() {
        controller = new LoanController(mediatorName);
        // A missing "projectId" extra yields 0, which is still sent as the project id.
        mProjectId = getIntent().getLongExtra("projectId", 0);
    }

    private void initView() {
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadview);
        contentLayout = findViewById(R.id.layout_content);
        reloadTipsView.setOnReloadDataListener(this);
        // Hidden until a successful reply shows it in onHandBack.
        contentLayout.setVisibility(View.GONE);
        investNumView = (TextView) findViewById(R.id.tv_invest_num);
        listView = (ListView) findViewById(R.id.listview);
        investAdapter = new MarkDetailInvestAdapter(context);
        listView.setAdapter(investAdapter);
        View emptyView = findViewById(R.id.layEmptyTips);
        // The list shows layEmptyTips whenever the adapter has no rows.
        listView.setEmptyView(emptyView);
    }


    public void loadData() {
        controller.loadInvestOrderList(mProjectId);
    }


    @Override
    public void onHandBack(Object result, int commandType) {
        dismissProgress();
        // Only command 19006 is handled. Replies for other commands only close the progress.
        switch (commandType) {
            case 19006:
                ResponseInfo responseInfo = result == null ? null : (ResponseInfo) result;
                // A null result or a payload of another type counts as a failed request.
                if (responseInfo != null && responseInfo.getData() != null && responseInfo.getData() instanceof InvestPlanBean) {
                    InvestPlanBean data = (InvestPlanBean) responseInfo.getData();
                    contentLayout.setVisibility(View.VISIBLE);
                    reloadTipsView.hideContent();
                    bindInvestPlan(data);
                } else {
                    ToastUtil.showToast("请求失败");
                    contentLayout.setVisibility(View.GONE);
                    reloadTipsView.showError();
                }
        }
    }

    @Override
    public void onException(int commandType, int code, String errMsg, String result) {
        dismissProgress();
        if (commandType == 19006) {
            contentLayout.setVisibility(View.GONE);
            reloadTipsView.showError();
        }
        // The toast appears for any failing command, with a fixed text when errMsg is null.
        ToastUtil.showToast(errMsg == null ? "请求失败" : errMsg);
    }

    private void bindInvestPlan(InvestPlanBean data) {

        // A null item list counts as 0. Three items, for example, show "共3人投资". The list, null or
        // not, goes to refreshData unchanged.
        int size = data.items == null ? 0 : data.items.size();
        investNumView.setText("共" + size + "人投资");
        investAdapter.refreshData(data.items);

    }

    @Override
    public void onReload() {
        // Retrying repeats the same request for the same project id.
        loadData();
    }
}
