/*
 * Shows the repayment schedule for a loan amount and term passed in the launching intent. onCreate
 * reads the extras, adds the list header and footer, and requests the plan through a lazily
 * created RepaymentPlanController. The reply in onHandBack either fills the list through
 * RepaymentPlanAdapter or switches the reload view to its error state, which onException also
 * does. showLoading and showContent toggle the reload view and the content so that only one is
 * visible.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentPlanBean;
import com.raldefen.onlinefinance.controller_cg.RepaymentPlanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.adapter.repayment.RepaymentPlanAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

@ELayout(Layout = R.layout.activity_repayment_plan)
public class RepaymentPlanActivity extends BelvoRiaBaseActivity {
    @EWidget(id = R.id.layout_content)
    private View layoutContent;
    @EWidget(id = R.id.reloadview)
    private ReloadTipsView reloadView;
    @EWidget(id = R.id.listview_repay_plan)
    private ListView listviewRepayPlan;

    private RepaymentPlanAdapter adapter;
    /**
     * Read from the intentLoanAmount extra; it is 0.0 when the extra is absent.
     */
    private double loanAmount;
    /**
     * Read from the intentLoanTerm extra; it is 0 when the extra is absent.
     */
    private int loanTerm;


    private RepaymentPlanController repaymentPlanController;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initIntent();
        // Header and footer are added here, before showPlanList sets the adapter; older platform
        // versions require header views to be added before setAdapter.
        addListHeaderAndFooter();
        loadData();
    }

    private void initIntent() {
        Intent intent = this.getIntent();
        if (intent == null) {
            ToastUtil.showToast("数据传递异常");
            finish();
        } else {
            loanAmount = intent.getDoubleExtra("intentLoanAmount", 0.0);
            loanTerm = intent.getIntExtra("intentLoanTerm", 0);
        }
    }

    private void addListHeaderAndFooter() {
        View headerView = LayoutInflater.from(this).inflate(R.layout.layout_repay_plan_headview, null);
        listviewRepayPlan.addHeaderView(headerView);

        View footerView = LayoutInflater.from(this).inflate(R.layout.layout_repay_plan_footview, null);
        listviewRepayPlan.addFooterView(footerView);
    }

    private void loadData() {
        showLoading();
        getController().requestRepaymentPlan(loanAmount, loanTerm);
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        super.onHandBack(result, requestId);
        // Null-safe cast, so the switch below can treat a missing reply like missing data.
        ResponseInfo response = result == null ? null : (ResponseInfo) result;
        switch (requestId) {
            case RepaymentPlanController.repaymentPlanRequestId://还款计划
                if (response == null || response.getData() == null) {
                    reloadView.showError();
                } else {
                    showContent();
                    // Unchecked cast: the plan reply's data is assumed to be a List of
                    // RepaymentPlanBean.
                    showPlanList((List<RepaymentPlanBean>) response.getData());
                }
                break;
        }
    }

    @Override
    public void onException(int requestId, int errorCode, String message) {
        super.onException(requestId, errorCode, message);
        switch (requestId) {
            case RepaymentPlanController.repaymentPlanRequestId://还款计划
                reloadView.showError();
                break;
        }
    }

    private void showPlanList(List<RepaymentPlanBean> planlist) {
        // The first reply creates and attaches the adapter. Later replies reuse it through
        // setDataList, so the header and footer stay in place.
        if (adapter == null) {
            adapter = new RepaymentPlanAdapter(this, planlist);
            listviewRepayPlan.setAdapter(adapter);
        } else {
            adapter.setDataList(planlist);
        }
    }

    /**
     * Created on first use with the mediator name, so the instance is shared by later requests.
     */
    private RepaymentPlanController getController() {
        if (repaymentPlanController == null) {
            repaymentPlanController = new RepaymentPlanController(getMediatorName());
        }

        return repaymentPlanController;
    }

    private void showLoading() {
        reloadView.setVisibility(View.VISIBLE);
        layoutContent.setVisibility(View.GONE);
        reloadView.showLoading();
    }

    private void showContent() {
        reloadView.setVisibility(View.GONE);
        layoutContent.setVisibility(View.VISIBLE);
    }
}
