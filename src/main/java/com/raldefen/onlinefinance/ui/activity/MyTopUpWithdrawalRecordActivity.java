/*
 * Shows a paged, pull-to-refresh list of either top-up or withdrawal records. The "enterType"
 * intent extra picks the mode: 6 means top-up and any other value means withdrawal. onCreate first
 * reads the disk cache for that mode. Replies from ListDiskCache and AccountRequest arrive as
 * messages on mHandler, which passes result codes to handleResult. handleResult appends each page
 * to mList, advances pageIndex, writes the page back to the cache and creates the adapter once.
 * Pull-down restarts from page 1 and clears the list, pull-up asks for the next page, and the
 * empty view also serves as the loading and error indicator.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean.TopUpWithdrawalRecord;
import com.raldefen.onlinefinance.cache.ListDiskCache;
import com.raldefen.onlinefinance.ui.adapter.TopUpWithdrawalAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.TitleView;

import java.util.ArrayList;
import java.util.List;

public class MyTopUpWithdrawalRecordActivity extends BelvoRiaBaseActivity
        implements  PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {
    private static final int REQUEST_REFRESH = 1;
    private static final int REQUEST_LOAD_MORE = 2;
    /**
     * Disk cache slot for the current mode: 13 for top-up and 14 otherwise. resolveCacheKey sets
     * it before any cache read or write, so the two modes keep separate cached pages.
     */
    private int cacheKey;

    /**
     * Total count from the last result. onPullUpToRefresh compares pageIndex against it to decide
     * whether another request is sent.
     */
    private int mTotalCount;
    private int mEnterType;//6: top up, other: withdrawal
    private List<TopUpWithdrawalRecord> mList = new ArrayList<TopUpWithdrawalRecord>();
    private TopUpWithdrawalAdapter recordAdapter;

    /**
     * Next page to request. It is reset to 1 on refresh and raised only after a non-empty page
     * arrives, so an empty or failed reply asks for the same page again next time.
     */
    private int pageIndex;
    private ReloadTipsView reloadTipsView;
    private PullToRefreshListView listView;
    private AccountRequest requestController;
    private LinearLayout noDataLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_topup_withdrawal_record_list_layout);
        // The default of 1 selects the withdrawal mode, because only 6 selects top-up.
        mEnterType = getIntent().getIntExtra("enterType", 1);
        // Must run before the cache read below, which uses cacheKey.
        resolveCacheKey();
        initView();
        requestController = new AccountRequest(mediatorName);
        if (Tools.isNetWorkAvailable()) {
            reloadTipsView.showLoading();
            // With a network the cached list is read first, and its result comes back through
            // mHandler. Without a network nothing is loaded.
            ListDiskCache.Read(cacheKey, mHandler, listView);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
    }

    private void resolveCacheKey(){
        if(mEnterType == 6){
            cacheKey = 13;
        } else {
            cacheKey = 14;
        }
    }

    private void initView() {
        // The header is inflated once and added as a list header view, so its title scrolls with
        // the records.
        View layoutView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.my_topup_withdrawal_record_list_head, null);
        TextView head = (TextView) layoutView.findViewById(R.id.txtHeadTitle);
        TitleView title = (TitleView) findViewById(R.id.titleView);
        if(mEnterType == 6){
            title.setTitle(R.string.my_recharge_record);
            head.setText(R.string.my_recharge_record);
        } else {
            title.setTitle(R.string.my_withdrawals_record);
            head.setText(R.string.my_withdrawals_record);
        }
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        listView = (PullToRefreshListView) findViewById(R.id.pullRefreshListView);
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh respectively.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        // reloadTipsView is shown only while the list is empty. It displays the loading or error
        // state and calls onReload when the user retries.
        listView.setEmptyView(reloadTipsView);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().addHeaderView(layoutView);
        noDataLayout = (LinearLayout) findViewById(R.id.layNoData);
    }


    /**
     * Stamps the pull header with the current time, then requests pageIndex from the endpoint
     * matching the mode. requestType is passed along, and handleResult compares msg.arg1 with
     * REQUEST_REFRESH to decide whether to clear the list.
     */
    private void loadRecords(int requestType) {
        String label = DateUtils.formatDateTime(OnLineApplication.getContext(),
                System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE
                        | DateUtils.FORMAT_ABBREV_ALL);
        listView.getLoadingLayoutProxy().setLastUpdatedLabel(label);

        // REQUEST_LOAD_MORE keeps the current pageIndex, which handleResult already moved past the
        // last page received.
        if (requestType == REQUEST_REFRESH) {
            pageIndex = 1;
        }
        if (mEnterType == 6) {
            requestController.getAccountRecharge(requestType, pageIndex);
        } else {
            requestController.getFundAccountInfo(requestType, pageIndex);
        }
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadRecords(REQUEST_REFRESH);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: after pages 1 and 2 arrive, pageIndex is 3. If the reported total count is 2,
        // no request is sent and the last-page toast shows.
        if (pageIndex <= mTotalCount) {
            loadRecords(REQUEST_LOAD_MORE);
        } else {
            ToastUtil.showToast(R.string.common_last_page);
            // The -1 message only stops the pull indicator and leaves the data unchanged.
            mHandler.sendEmptyMessage(-1);
        }
    }

    @Override
    public void onReload() {
        if (Tools.isNetWorkAvailable()) {
            loadRecords(REQUEST_REFRESH);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
    }

    /**
     * Codes 548, 549 and 999901 carry a ResultInfo: they hide the empty view, schedule the refresh
     * completion and go to handleResult. Code -1 only ends the refresh. Code 100 ends it, shows
     * the error view and toasts msg.obj when present. Other codes are ignored.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 548:
                case 549:
                case 999901:
                    reloadTipsView.hideContent();
                    // Completion is posted through ListDiskCache with a delay rather than called
                    // directly.
                    ListDiskCache.postDelayedRefreshComplete(mHandler, listView);
                    handleResult(msg);
                    break;
                case -1:
                    listView.onRefreshComplete();
                    break;
                case 100:
                    listView.onRefreshComplete();
                    reloadTipsView.showError();
                    ToastUtil.showToast(msg.obj == null ? "" : msg.obj.toString());
                    break;
            }

            return false;
        }
    });

    private void handleResult(Message msg) {
        if (msg == null) {
            showFailure(R.string.common_failure_tips);
            return;
        }

        // A null payload is handled like a null message: with no records loaded the no-data layout
        // shows, otherwise a toast appears.
        ResultInfo resultInfo = msg.obj == null ? null : (ResultInfo) msg.obj;
        if (resultInfo == null) {
            showFailure(R.string.common_failure_tips);
        } else {
            if (mList == null) {
                mList = new ArrayList<TopUpWithdrawalRecord>();
            }
            // Only a refresh clears the list; a load-more reply is appended.
            if (msg.arg1 == REQUEST_REFRESH) {
                mList.clear();
            }
            mTotalCount = resultInfo.getTotalCount();
            List<TopUpWithdrawalRecord> data = resultInfo.getData() == null ? null : (List<TopUpWithdrawalRecord>) resultInfo.getData();
            if (data != null && data.size() > 0) {
                // The page is cached under the page number it was requested with, before pageIndex
                // advances.
                ListDiskCache.Write(cacheKey, pageIndex, resultInfo, msg.what);
                noDataLayout.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                // Advanced only here, so an empty reply never moves the page cursor.
                pageIndex = pageIndex + 1;
                mList.addAll(data);
                // The adapter wraps mList itself, so later pages need only notifyDataSetChanged.
                if (recordAdapter == null) {
                    recordAdapter = new TopUpWithdrawalAdapter(getApplicationContext(), mList, mEnterType);
                    listView.getRefreshableView().setAdapter(recordAdapter);
                } else {
                    recordAdapter.notifyDataSetChanged();
                }
            } else {
                // After a refresh the list was just cleared, so an empty reply lands in the
                // no-data branch of showFailure.
                showFailure(R.string.common_no_data_tips);
            }
        }
    }

    /**
     * With no records loaded, hides the list, shows the no-data layout and clears this mode's
     * cache entry. With records already shown, they stay and only the msgResId toast appears.
     */
    private void showFailure(int msgResId) {
        if (mList == null || (mList != null && mList.size() <= 0)) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            ListDiskCache.clearSingeCache(cacheKey);
        } else {
            ToastUtil.showToast(msgResId);
        }
    }
}
