/*
 * Shows a repayment plan as a paged list that can switch between a daily and a monthly view.
 * onCreate wires a pull-up list with a reload view as its empty state and a popup for the view
 * choice, then loads the first page. The popup listener, pull-ups and reloads all go through
 * loadPlan, which picks the daily or monthly query from displayType; onHandBack appends each page
 * to the matching list and hands the whole list to the adapter. pageNumber is shared state: fresh
 * loads reset it to 1, each pull-up raises it first, and it is lowered again when that page cannot
 * be fetched.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanDayBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanRepayPlanMonthBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.my.pupup.BillTypePopup;
import com.raldefen.onlinefinance.ui.adapter.LoanRepayPlanListAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 还款计划
 */

@ELayout(Layout = R.layout.activity_back_plan)
public class LoanRepayPlanActivity extends BelvoRiaBaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {
    //标题
    @EWidget(id = R.id.titleView)
    TitleView titleView;
    //内容
    @EWidget(id = R.id.rl_refresh)
    RelativeLayout refreshLayout;

    @EWidget(id = R.id.ll_no_data)
    LinearLayout noDataLayout;
    //按日、按月切换控制器
    private BillTypePopup switchPopup;
    //缺省图
    private ReloadTipsView reloadView;
    @EWidget(id = R.id.fl_top_date)
    FrameLayout topDateLayout;

    @EWidget(id = R.id.refresh_plan_list)
    PullToRefreshListView refreshListView;
    @EWidget(id = R.id.tv_switch_type)
    TextView switchTypeText;
    @EWidget(id = R.id.tv_switch_tip)
    TextView switchTipText;
    @EWidget(id = R.id.tv_top_date)
    TextView topDateText;
    @EWidget(id = R.id.tv_no_data)
    TextView noDataText;

    private LoanController2 planController;
    private LoanRepayPlanListAdapter listAdapter;

    //默认选择按日查看
    private int viewType = 0;
    //按日、按月对应图片
    private int selectedIconRes = R.drawable.icon_type_day_selected;
    //按日数据
    private List<LoanRepayPlanDayBean> dayPlanList = new ArrayList<>();
    //按月数据
    private List<LoanRepayPlanMonthBean> monthPlanList = new ArrayList<>();
    /**
     * 1-based; page 1 replaces the current rows while higher pages are appended.
     */
    private int pageNumber = 1;
    //默认是按日显示
    private int displayType = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setTitle("还款计划");
        switchTipText.setText("待还金额");
        noDataText.setText("暂无还款计划");
        // Built in code rather than taken from the layout, and used as the list's empty view, so
        // it shows only while the list has no rows.
        reloadView = new ReloadTipsView(OnLineApplication.getContext());
        //下拉刷新为拉上去刷新
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        //设置当前缺省状态
        refreshListView.setEmptyView(reloadView);
        reloadView.showLoading();
        reloadView.setOnReloadDataListener(this);
        refreshListView.setOnRefreshListener(this);
        //初始化类型控制器
        switchPopup = new BillTypePopup(this, switchListener, false);
        // Tapping the type label opens the day/month popup.
        switchTypeText.setOnClickListener(this);

        planController = new LoanController2(mediatorName);
        listAdapter = new LoanRepayPlanListAdapter(this);
        refreshListView.getRefreshableView().setAdapter(listAdapter);
        // The first request is the daily view, because displayType starts at 0.
        loadPlan(1);
    }

    private BillTypePopup.DisplayListener switchListener = new BillTypePopup.DisplayListener() {
        @Override
        public void onItemSelected(int index, String type) {
            // viewType only records which popup entry is highlighted; displayType decides the
            // query, and a reload happens only when the choice differs from it, so picking the
            // current type just refreshes the icon.
            viewType = index;
            if (viewType == 0) {
                selectedIconRes = R.drawable.icon_type_day_selected;
                switchTypeText.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0, R.drawable.arrow_down_gray, 0);
                if (displayType == 1) {
                    switchTypeText.setText("按日查看");
                    displayType = 0;
                    // The progress dialog is dismissed in onHandBack or on loadPlan's offline
                    // path.
                    showProgress(null);
                    loadPlan(1);
                }
            } else {
                selectedIconRes = R.drawable.icon_type_month_selected;
                switchTypeText.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0, R.drawable.arrow_down_gray, 0);
                if (displayType == 0) {
                    switchTypeText.setText("按月查看");
                    displayType = 1;
                    showProgress(null);
                    loadPlan(1);
                }
            }
        }

        @Override
        public void dismiss() {
            // Restores the down arrow that onClick turned upward while the popup was open.
            switchTypeText.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0, R.drawable.arrow_down_gray, 0);
        }
    };

    /**
     * type 1 starts from page 1; any other value continues with the pageNumber that
     * onPullUpToRefresh has already raised.
     */
    public void loadPlan(int type) {
        if (Tools.isNetWorkAvailable()) {
            if (type == 1) {
                pageNumber = 1;
            }
            if (displayType == 0) {
                planController.queryLoanPlanDay(pageNumber);
            } else {
                planController.queryLoanPlanMonth(pageNumber);
            }
        } else {
            // For a failed next page the increment is undone, e.g. pageNumber 3 becomes 2 and the
            // next pull-up asks for page 3 again.
            dismissProgress();
            reloadView.showError();
            refreshListView.onRefreshComplete();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            // the next page was not asked for, so the next pull-up asks for it again
            if (type != 1) pageNumber--;
        }
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        super.onHandBack(result, requestId);
        dismissProgress();
        // Every reply ends the loading state and the pull animation, whatever its request.
        reloadView.hideContent();
        refreshListView.onRefreshComplete();
        ResponseInfo responseInfo = (ResponseInfo) result;

        switch (requestId) {
            case LoanController2.loanRepayPlanDayCode:
                List<LoanRepayPlanDayBean> pageDayPlanList = (List<LoanRepayPlanDayBean>) responseInfo.getData();
                // Clearing on page 1 keeps rows from a previous view or load from mixing with the
                // new ones.
                if (pageNumber == 1) {
                    dayPlanList.clear();
                }
                dayPlanList.addAll(pageDayPlanList);
                //如果为空，隐藏列表
                if (dayPlanList.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    // An empty page after earlier rows means the end was reached; the existing
                    // rows stay shown.
                    if (pageDayPlanList.size() == 0) {
                        ToastUtil.showToast("已经是最后一页了");
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    // The adapter always receives the full accumulated list, not just the new
                    // page.
                    listAdapter.setDayPlans(dayPlanList);
                }
                break;
            case LoanController2.loanRepayPlanMonthCode:
                List<LoanRepayPlanMonthBean> pageMonthPlanList = (List<LoanRepayPlanMonthBean>) responseInfo.getData();
                // Same paging rule as the daily list: page 1 replaces, later pages append.
                if (pageNumber == 1) {
                    monthPlanList.clear();
                }
                monthPlanList.addAll(pageMonthPlanList);
                //如果为空，隐藏列表
                if (monthPlanList.size() == 0) {
                    refreshLayout.setVisibility(View.GONE);
                } else {
                    // The monthly list follows the same empty-list and last-page handling as the
                    // daily one.
                    if (pageMonthPlanList.size() == 0) {
                        ToastUtil.showToast("已经是最后一页了");
                    }
                    refreshLayout.setVisibility(View.VISIBLE);
                    listAdapter.setMonthPlans(monthPlanList);
                }
                break;
        }
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        super.onException(actionId, direction, errorCode, reason, jsonObjResult);
        // A failed page ends the pull, and a failed next page is asked for again on the next pull-up.
        if (actionId == LoanController2.loanRepayPlanDayCode || actionId == LoanController2.loanRepayPlanMonthCode) {
            refreshListView.onRefreshComplete();
            // The floor keeps a failed first page from pushing pageNumber below 1.
            if (pageNumber > 1) pageNumber--;
        }
    }

    /**
     * 重新加载
     */
    @Override
    public void onReload() {
        reloadView.showLoading();
        // Reloads always restart at page 1 of the current view.
        loadPlan(1);
    }

    /**
     * Left empty because the list only allows pulling from the end.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Raised before loading; loadPlan's offline path or onException lowers it again if the
        // page fails.
        pageNumber++;
        loadPlan(2);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.tv_switch_type:
                // Opens only when not already showing, flips the arrow up and highlights the
                // current viewType.
                if (!switchPopup.isShowing()) {
                    switchTypeText.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0, R.drawable.arrow_upper_gray, 0);
                    switchPopup.showAsDropDown(findViewById(R.id.tv_switch_type));
                    switchPopup.selectPosition(viewType);
                }
                break;
        }

    }
}
