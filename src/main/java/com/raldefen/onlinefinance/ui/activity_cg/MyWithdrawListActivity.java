/*
 * Shows a paged list of the user's withdrawals, with a total of successful withdrawals and a
 * button that switches between two filter values. Every request goes through
 * WithdrawController.requestWithdrawList with currentPage, pageSize and filterType. Replies arrive
 * in onHandBack under withdrawListCode. Page 1 replaces withdrawItems and later pages are appended
 * to it; the adapter renders this shared list. Pull-down, the filter switch and the first load in
 * onCreate all reset to page 1, while pull-up moves to the next page and onException steps the
 * page back if that request fails.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawListResponseBean;
import com.raldefen.onlinefinance.controller_cg.WithdrawController;
import com.raldefen.onlinefinance.im.ui.adapter.CommonListAdapter;
import com.raldefen.onlinefinance.im.ui.adapter.ViewHolder;
import com.raldefen.onlinefinance.util.DateUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@ELayout(Layout = R.layout.activity_my_withdraw_list)
public class MyWithdrawListActivity extends BelvoRiaBaseActivity implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

    WithdrawController withdrawController;
    CommonListAdapter<WithdrawListResponseBean.PageBean.ItemsBean> adapter;

    @EWidget(id = R.id.ll_data)
    LinearLayout llData;
    @EWidget(id = R.id.ll_no_data)
    LinearLayout llNoData;

    @EWidget(id = R.id.tv_withdraw_total)
    TextView tvWithdrawTotal;
    @EWidget(id = R.id.tv_switch)
    TextView tvSwitch;

    @EWidget(id = R.id.pullRefreshListView)
    PullToRefreshListView pullRefreshListView;

    /**
     * Backing list handed to the adapter. It is only changed in place, followed by
     * notifyDataSetChanged, so the adapter keeps seeing the same instance.
     */
    List<WithdrawListResponseBean.PageBean.ItemsBean> withdrawItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        withdrawController = new WithdrawController(mediatorName);

        showProgress(null);
        // The first request uses the field initial values: page 1, size 10 and filter 0.
        withdrawController.requestWithdrawList(currentPage, pageSize, filterType);
    }

    @Override
    public void initView(View v, Bundle savedInstanceState) {
        super.initView(v, savedInstanceState);
        adapter = new CommonListAdapter<WithdrawListResponseBean.PageBean.ItemsBean>(this, withdrawItems, R.layout.view_withdraw_list_item) {
            @Override
            public void convert(ViewHolder helper, WithdrawListResponseBean.PageBean.ItemsBean item) {
                // Amount with two decimals, so 1500.5 becomes "1500.50" followed by the currency
                // suffix.
                helper.setText(R.id.tv_amount, String.format(Locale.getDefault(), "%.2f元", item.getAmount()));
                helper.setText(R.id.tv_time, String.format(Locale.getDefault(), "%s %s", "借款账户", DateUtil.formatStr(item.getTime(), "yyyy-MM-dd HH:mm")));
                // Status codes 0 to 3 map to fixed labels; any other value shows an empty string.
                helper.setText(R.id.tv_status,
                        (item.getStatus() == 0 ? "提现处理中" :
                                item.getStatus() == 1 ? "提现成功" :
                                        item.getStatus() == 2 ? "提现失败" :
                                                item.getStatus() == 3 ? "密码未验证" : ""));
            }
        };
        pullRefreshListView.setAdapter(adapter);
        // BOTH enables pull-down, which reloads page 1, and pull-up, which loads the next page.
        pullRefreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        pullRefreshListView.setOnRefreshListener(this);
        tvSwitch.setOnClickListener(this);
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        switch (requestId) {
            case WithdrawController.withdrawListCode:
                dismissProgress();
                // Ends the pull indicator on every reply, including replies whose page data is
                // missing.
                pullRefreshListView.onRefreshComplete();
                WithdrawListResponseBean withdrawList = (WithdrawListResponseBean) result;
                // A reply with no page or no items leaves the list and total unchanged.
                if (withdrawList != null && withdrawList.getPage() != null && withdrawList.getPage().getItems() != null) {
                    tvWithdrawTotal.setText(String.format(Locale.getDefault(), "累计成功提现：%.2f元", withdrawList.getTotalAmount()));
                    // Page 1 replaces the list, whether it came from the first load, a pull-down
                    // or a filter switch; other pages append.
                    if (currentPage == 1) {
                        withdrawItems.clear();
                    }
                    withdrawItems.addAll(withdrawList.getPage().getItems());
                    adapter.notifyDataSetChanged();
                    if (withdrawItems.size() < 1) {
                        // An empty result shows the no-data view. The switch stays visible only
                        // while filterType is FILTER_ALL, so the user can switch back; with filter
                        // 0 it is hidden.
                        updateEmptyState(true, filterType == FILTER_ALL);
                    } else {
                        updateEmptyState(false, true);
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int requestId, int errorCode, String errorTag, String message, String errorData) {
        switch (requestId) {
            case WithdrawController.withdrawListCode:
                dismissProgress();
                pullRefreshListView.onRefreshComplete();
                // A failed next page is asked for again on the next pull-up.
                if (currentPage > 1) {
                    // For example, if page 3 fails, currentPage returns to 2 and the next pull-up
                    // asks for page 3 again. A failed page 1 stays at 1.
                    currentPage--;
                }
                break;
            default:
                super.onException(requestId, errorCode, errorTag, message, errorData);
                break;
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Resetting to 1 makes the reply replace the list rather than append to it.
        currentPage = 1;
        withdrawController.requestWithdrawList(currentPage, pageSize, filterType);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // The counter moves before the request. From page 2, the request is for page 3.
        currentPage++;
        withdrawController.requestWithdrawList(currentPage, pageSize, filterType);
    }

    /**
     * The filter value the switch moves to from 0. It also decides whether the switch stays
     * visible on an empty result.
     */
    private final int FILTER_ALL = 1;
    private final int FILTER_SUCCESS = 2;
    private int currentPage = 1;
    private int filterType = 0;
    private final int pageSize = 10;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_switch:
                // Toggles filterType between 0 and FILTER_ALL, changes the button text to offer
                // the other view, and reloads from page 1 with a progress dialog.
                if (filterType == 0) {
                    filterType = FILTER_ALL;
                    tvSwitch.setText("查看全部记录");
                    currentPage = 1;
                    showProgress(null);
                    withdrawController.requestWithdrawList(currentPage, pageSize, filterType);
                } else {
                    filterType = 0;
                    tvSwitch.setText("只看成功记录");
                    currentPage = 1;
                    showProgress(null);
                    withdrawController.requestWithdrawList(currentPage, pageSize, filterType);
                }
                break;
        }
    }

    /**
     * Swaps the data and no-data containers and sets the switch's visibility on its own.
     */
    private void updateEmptyState(boolean isEmtpy, boolean showSwitch) {
        if (isEmtpy) {
            llData.setVisibility(View.GONE);
            llNoData.setVisibility(View.VISIBLE);
        } else {
            llData.setVisibility(View.VISIBLE);
            llNoData.setVisibility(View.GONE);
        }
        tvSwitch.setVisibility(showSwitch ? View.VISIBLE : View.GONE);
    }
}
