/*
 * Shows a paged list of repayment plan entries, viewed by day or by month, with a date header
 * pinned above the list. Every load goes through loadData, which posts a request through
 * AccountRequest. The answer comes back in onHandBack or onException and is passed to mHandler as
 * a Message, so all view updates run in handleResult or in the handler's error branch. Load type 1
 * restarts at page 1 and goes to adapter.refreshData, while type 2 requests currentPage and goes
 * to adapter.setData. currentPage only advances on a successful response, and currentType, set
 * from the popup, is sent with every request and given to the adapter.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.RepayPlan;
import com.raldefen.onlinefinance.bean.RepayPlanBean;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.ui.activity.my.pupup.BillTypePopup;
import com.raldefen.onlinefinance.ui.adapter.RepayPlanAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;

import java.util.List;

/**
 * 回款计划
 */
public class RepayPlanActivity extends BelvoRiaBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {
    /**
     * Display modes; the same value is the popup position, the adapter's display mode and the mode
     * sent with the request.
     */
    private static final int TYPE_DAY = 0;
    private static final int TYPE_MONTH = 1;
    /**
     * Sends the plan requests; built in onCreate with mediatorName, and its replies arrive in
     * onHandBack and onException.
     */
    private AccountRequest repayPlanMediator;
    private PullToRefreshListView pullRefreshList;
    private View noDataView;
    private TextView switchTypeView;
    private BillTypePopup typePopup;
    private RepayPlanAdapter adapter;
    private ReloadTipsView reloadTipsView;
    /**
     * Next page to request: any type-1 load resets it to 1, and each successful response adds one,
     * so it is 2 once the first page has arrived.
     */
    private int currentPage = 1;
    /**
     * Taken from the response's total count and compared with currentPage in onPullUpToRefresh to
     * decide whether another page can be loaded.
     */
    private int mTotalCount;
    /**
     * Popup row last chosen, used to re-highlight it when the popup opens; currentType is the mode
     * actually loaded, and a reload happens only when a choice differs from it.
     */
    private int selectedType = TYPE_DAY;
    /**
     * Left icon of the switch button, kept so that swapping the up and down arrows keeps the
     * matching day or month icon.
     */
    private int selectedIconRes = 0;
    private int currentType = TYPE_DAY;
    /**
     * Pinned date header over the list; hidden until a non-empty first page arrives, then moved by
     * onScroll.
     */
    private View titleLayout;
    private TextView mTitleView;//悬浮显示日期标题

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repay_plan);
        repayPlanMediator = new AccountRequest(mediatorName);
        initView();
        // Type 1 without reload hides the list and shows the loading tips for the first request.
        loadData(1, false);
    }

    @Override
    protected int getStatusBarTintResource() {
        return R.drawable.title_bar_background;
    }

    private void initView() {
        noDataView = findViewById(R.id.rlyNoData);
        reloadTipsView = (ReloadTipsView) findViewById(R.id.reloadTipsView);
        reloadTipsView.setOnReloadDataListener(this);

        switchTypeView = (TextView) findViewById(R.id.tv_switch_type);
        pullRefreshList = (PullToRefreshListView) findViewById(R.id.pull_refresh_list);

        //设置刷新监听器
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        pullRefreshList.setOnRefreshListener(this);
        adapter = new RepayPlanAdapter(context);
        // The adapter starts in the same mode that the first request sends.
        adapter.setDisplayMode(currentType);
        ListView listView = pullRefreshList.getRefreshableView();
        listView.setAdapter(adapter);

        selectedIconRes = R.drawable.icon_type_day_selected;

        typePopup = new BillTypePopup(context, popupListener, false);
        switchTypeView.setOnClickListener(this);
        titleLayout = findViewById(R.id.title_layout);
        // Kept hidden so no header shows before any data; handleResult makes it visible.
        titleLayout.setVisibility(View.GONE);
        mTitleView = (TextView) findViewById(R.id.title);
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(final AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(final AbsListView view, int firstVisibleItem, int visibleItemCount, final int totalItemCount) {

                // Nothing to pin while the adapter has no rows.
                if (adapter == null || adapter.getList() == null || adapter.getList().isEmpty()) {
                    return;
                }
                List<RepayPlan> list = adapter.getList();
                // Uses the item just above the first visible position, clamped at 0:
                // firstVisibleItem 0 or 1 gives index 0, and 5 gives 4.
                int index = firstVisibleItem < 1 ? 0 : firstVisibleItem - 1;
                RepayPlan plan = list.get(index);
                mTitleView.setText(adapter.getTime(plan.getBackDate()));

                ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) titleLayout.getLayoutParams();
                // When the next adapter position has view type 0, the header is pushed up by as
                // much as the top child's bottom edge falls short of the header height; in every
                // other case its margin is reset to 0.
                if (adapter.getItemViewType(index + 1) == 0) {
                    View childView = view.getChildAt(0);
                    if (childView != null) {
                        int titleViewHeight = titleLayout.getHeight();
                        int bottom = childView.getBottom();
                        if (bottom < titleViewHeight) {
                            // For example, a 40-pixel header with the top child's bottom at 25
                            // gives topMargin -15, so 15 pixels of the header slide out of view.
                            lp.topMargin = bottom - titleViewHeight;
                            titleLayout.setLayoutParams(lp);
                        } else {
                            lp.topMargin = 0;
                            titleLayout.setLayoutParams(lp);
                        }
                    }
                } else {
                    lp.topMargin = 0;
                    titleLayout.setLayoutParams(lp);
                }
            }
        });
    }

    /**
     * Starts a load of the given type; type 1 restarts at page 1 and any other type requests
     * currentPage. isReLoad true keeps the list visible, as the pull-up does, while false swaps it
     * for the loading tips. Without network nothing is sent: a non-reload load shows the error
     * tips, and a reload sends message -1 so the pull indicator stops.
     */
    public void loadData(int type, boolean isReLoad) {
        if (Tools.isNetWorkAvailable()) {
            if (type == 1) {
                currentPage = 1;
            }
            if (isReLoad) {
                pullRefreshList.setVisibility(View.VISIBLE);
                noDataView.setVisibility(View.GONE);
                reloadTipsView.setVisibility(View.GONE);
            } else {
                pullRefreshList.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                reloadTipsView.showLoading();
            }
            // Page size is fixed at 10, and currentType selects day or month data.
            repayPlanMediator.postGuaranteeBackPlan(type, currentPage, 10, currentType);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            if (!isReLoad) {
                pullRefreshList.setVisibility(View.GONE);
                noDataView.setVisibility(View.GONE);
                reloadTipsView.showError();
            } else {
                mHandler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * Blanks the back button's text when the layout has one.
     */
    @Override
    protected void setBackText() {
        Button tx_back = (Button) findViewById(R.id.btnBack);
        if (tx_back != null)
            tx_back.setText("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch_type:
                // Opens only when closed, re-selects the current row and flips the arrow up;
                // dismiss flips it back down.
                if (!typePopup.isShowing()) {
                    typePopup.showAsDropDown(findViewById(R.id.date_layout));
                    typePopup.selectPosition(selectedType);
                    switchTypeView.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0,
                            R.drawable.arrow_upper_gray, 0);
                }
                break;
        }
    }

    /**
     * 按时间类型选择监听器
     */
    private BillTypePopup.DisplayListener popupListener = new BillTypePopup.DisplayListener() {
        // Always updates the label and icon, but reloads only when the mode actually changes, so
        // choosing the current mode again sends no request.
        @Override
        public void onItemSelected(int position, String title) {
            selectedType = position;
            if (position == TYPE_MONTH) {
                selectedIconRes = R.drawable.icon_type_month_selected;
                switchTypeView.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0,
                        R.drawable.arrow_down_gray, 0);
                switchTypeView.setText("按月查看");
                if (currentType != TYPE_MONTH) {
                    currentType = TYPE_MONTH;
                    adapter.setDisplayMode(TYPE_MONTH);
                    // Reset here as well as in loadData's type-1 branch.
                    currentPage = 1;
                    loadData(1, false);
                }

            } else {
                selectedIconRes = R.drawable.icon_type_day_selected;
                switchTypeView.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0,
                        R.drawable.arrow_down_gray, 0);
                switchTypeView.setText("按日查看");
                if (currentType != TYPE_DAY) {
                    currentType = TYPE_DAY;
                    adapter.setDisplayMode(TYPE_DAY);
                    currentPage = 1;
                    loadData(1, false);
                }
            }
        }

        @Override
        public void dismiss() {
            switchTypeView.setCompoundDrawablesWithIntrinsicBounds(selectedIconRes, 0,
                    R.drawable.arrow_down_gray, 0);
        }
    };

    /**
     * A retry from the error tips starts again at page 1 with the loading view.
     */
    @Override
    public void onReload() {
        loadData(1, false);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Restarts at page 1, replacing the list with the loading tips until the answer arrives.
        loadData(1, false);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Loads while currentPage has not passed mTotalCount: with mTotalCount 3, pages 2 and 3
        // load, and the next pull, with currentPage 4, shows the last-page toast. In that case
        // message -1 stops the pull indicator.
        if (currentPage <= mTotalCount) {
            loadData(2, true);
        } else {
            ToastUtil.showToast(R.string.common_last_page);
            mHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    public void onHandBack(Object object, int modelAction) {
        super.onHandBack(object, modelAction);
        // AccountRequest answers here; its pipe data is the load's type, which mHandler reads as arg1
        if (modelAction == AccountRequest.GUARANTEE_BACK_PLAN) {
            mHandler.obtainMessage(modelAction, (Integer) ((ResultInfo) object).getPipData(), 0, object).sendToTarget();
        }
    }

    @Override
    public void onException(int actionId, int direction, String errorCode, String reason, String jsonObjResult) {
        super.onException(actionId, direction, errorCode, reason, jsonObjResult);
        // A failure brings no pipe data; currentPage stays 1 until a first page has loaded
        if (actionId == AccountRequest.GUARANTEE_BACK_PLAN) {
            // The response JSON rides along as obj, and the handler shows it as the toast text.
            mHandler.obtainMessage(BaseResponseHandler.TASK_REQUEST_ERROR, currentPage == 1 ? 1 : 2, 0, jsonObjResult).sendToTarget();
        }
    }

    /**
     * Runs the view updates for request results on the thread that created the activity: 512 goes
     * to handleResult, 100 is a failed load, and -1 only stops the pull indicator.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 512:
                    handleResult(msg);
                    break;
                case 100:
                    // arg1 is the load type. With 1, a first-page load failed, so the whole list
                    // is replaced by the error tips; a later page failure just ends the pull and
                    // keeps the rows already loaded.
                    if (msg.arg1 == 1) {
                        pullRefreshList.setVisibility(View.GONE);
                        noDataView.setVisibility(View.GONE);
                        reloadTipsView.showError();
                    } else {
                        pullRefreshList.onRefreshComplete();
                    }
                    // Falls back to the fixed failure text when no response body came with the
                    // error.
                    ToastUtil.showToast(msg.obj == null ? "请求失败" : msg.obj.toString());
                    break;
                case -1:
                    pullRefreshList.onRefreshComplete();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Handles a response message whose arg1 is the load type. Valid data stores mTotalCount,
     * advances currentPage and, for type 1, shows either the list with the header set to the first
     * entry's date or the no-data view when the list is empty. Anything else toasts a failure and
     * shows the no-data view only for type 1.
     */
    private void handleResult(Message msg) {
        pullRefreshList.onRefreshComplete();
        // Clears the loading tips in every case, success or not.
        reloadTipsView.hideContent();
        ResultInfo result = (ResultInfo) msg.obj;
        if (result != null && result.getData() != null && result.getData() instanceof RepayPlanBean) {
            mTotalCount = result.getTotalCount();
            RepayPlanBean inv = (RepayPlanBean) result.getData();
            // Advanced before branching, so the next pull-up requests the following page.
            currentPage++;
            if (msg.arg1 == 1) {
                //下拉
                if (inv.getBackPlanList() != null && inv.getBackPlanList().size() > 0) {
                    pullRefreshList.setVisibility(View.VISIBLE);
                    noDataView.setVisibility(View.GONE);
                    titleLayout.setVisibility(View.VISIBLE);
                    mTitleView.setText(adapter.getTime(inv.getBackPlanList().get(0).getBackDate()));
                } else {
                    pullRefreshList.setVisibility(View.GONE);
                    noDataView.setVisibility(View.VISIBLE);
                }
                adapter.refreshData(inv.getBackPlanList());
            } else {
                // Later pages go to setData rather than refreshData, and the views stay as they
                // are.
                adapter.setData(inv.getBackPlanList());
            }
        } else {
            ToastUtil.showToast("请求失败");
            if (msg.arg1 == 1) {
                noDataView.setVisibility(View.VISIBLE);
            } else {
                noDataView.setVisibility(View.GONE);
            }
        }

    }
}
