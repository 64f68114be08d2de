/*
 * Shows a paged list of nearby groups inside the host NearbyActivity. loadData asks
 * NearbyController for page one at the stored coordinates, and a pull-up at the list end asks for
 * the next page. Replies come back through onHandBack or, on failure, through onException. A
 * successful reply replaces groups, and refreshView pushes it into NearbyGroupAdapter, then shows
 * either the list or the no-data layout depending on the adapter's count. pageNo is shared by all
 * of these: it decides whether a reply refills or extends the adapter, and onException rolls it
 * back after a failed later page.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.http.NearbyController;
import com.raldefen.onlinefinance.im.model.GroupInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.activity.GroupDetailActivity;
import com.raldefen.onlinefinance.im.ui.activity.NearbyActivity;
import com.raldefen.onlinefinance.im.ui.adapter.NearbyGroupAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class NearbyGroupFragment extends BelvoRiaBaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>,
        ReloadTipsView.OnReloadListener{

    private FrameLayout contentLayout;

    private LinearLayout noDataLayout;
    private PullToRefreshListView listView;
    private NearbyGroupAdapter adapter;
    /**
     * Paging state from the last reply that carried at least one group; it stays null until such a
     * reply arrives, and while null every pull-up is treated as the last page.
     */
    private PageInfo pageInfo;
    private ReloadTipsView reloadTipsView;
    private NearbyController controller;
    /**
     * Coordinates sent with every request; both are 0.0 until setCurrentLocation is called.
     */
    private double currentLatitude;
    private double currentLongitude;
    /**
     * Page being requested or shown, starting at 1; it is raised before each next-page request and
     * lowered again if that request fails.
     */
    private int pageNo = 1;
    private NearbyActivity activity;
    private List<GroupInfo> groups = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The cast throws ClassCastException if the fragment is attached to any other activity, so
        // NearbyActivity must be the host.
        this.activity = (NearbyActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_nearby, container, false);
        controller = new NearbyController(mediatorName);
        initViews(view);
        setupListeners();
        return view;
    }

    private void initViews(View view) {
        contentLayout = (FrameLayout) view.findViewById(R.id.layContent);
        listView = (PullToRefreshListView)view.findViewById(R.id.listView);
        // Only pulling up from the list end triggers a refresh; first-page loads come through
        // loadData instead.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        noDataLayout = (LinearLayout) view.findViewById(R.id.layNoData);

        // The overlay is created once with the application context and then layered over the
        // content frame.
        if (reloadTipsView == null) {
            reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        }

        contentLayout.addView(reloadTipsView);
    }

    /**
     * Only switches the overlay to its loading state, and only when the network is up; it sends no
     * request.
     */
    public void reload() {
        if (Tools.isNetWorkAvailable()) {
            if (reloadTipsView == null) {
                reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
            }
            reloadTipsView.showLoading();
        }
    }

    private void setupListeners() {
        reloadTipsView.setOnReloadDataListener(this);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the ListView's own adapter, whose positions match the
                // click position even when header rows are present.
                GroupInfo groupInfo = (GroupInfo) listView.getRefreshableView().getAdapter().getItem(position);
                Bundle bundle = new Bundle();
                bundle.putInt("gid", groupInfo.groupId);
                changeView(GroupDetailActivity.class, bundle);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHandBack(Object result, int statusCode) {
        super.onHandBack(result, statusCode);
        switch (statusCode) {
            // Only status 8017 is handled. A null reply still goes through refreshView, so the
            // overlay is hidden and the empty state is judged on whatever groups already holds.
            case 8017:
                ResponseInfo responseInfo = (ResponseInfo) result;
                if (responseInfo == null){
                    refreshView();
                    return;
                }
                // The reply list replaces groups outright, but pageInfo is updated only for a
                // non-empty list, so an empty page keeps the previous paging state.
                groups = (List<GroupInfo>) responseInfo.getData();
                if (groups != null && groups.size() != 0) {
                    pageInfo = responseInfo.getPageInfo();
                    refreshView();
                } else {
                    refreshView();
                }
                break;
        }
    }

    @Override
    public void onException(int commandId, int responseCode, String extra, String errorMsg, String Msg) {
        dismissProgress();
        switch (commandId) {
            case 8017:
                listView.onRefreshComplete();
                if (getActivity() != null) {
                    ToastUtil.showToast(errorMsg);
                }
                break;
        }
        // A failed first page, whatever the command, switches the overlay to its error view. A
        // failed later 8017 request undoes the increment: a pull that raised pageNo from 1 to 2
        // and failed leaves it at 1, so the next pull asks for page 2 again.
        if (pageNo == 1) {
            reloadTipsView.showError();
        } else if (commandId == 8017) {
            pageNo--;
        }
    }

    /**
     * Resetting to page 1 makes the reply refill the adapter instead of appending to it.
     */
    @Override
    public void loadData() {
        pageNo = 1; // 页数调为第一页
        controller.requestNearbyGroup(currentLatitude, currentLongitude, pageNo);
    }

    @Override
    public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
        // With no paging state or on the last page, the pull is ended and nothing is requested;
        // the completion is posted so it runs after this callback has returned rather than inside
        // it.
        if (pageInfo == null || pageInfo.isLastPage()){
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
            ToastUtil.showToast("已经是最后一页");
        }else {
                pageNo++; // 页数加1
                controller.requestNearbyGroup(currentLatitude,currentLongitude, pageNo);
        }
    }

    /**
     * With a network, the retry is handed to the host activity's startLocation; without one, a
     * toast is shown and the overlay is set to its error state.
     */
    @Override
    public void onReload() {
        if (Tools.isNetWorkAvailable()) {
            activity.startLocation();
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            reloadTipsView.showError();
        }
    }

    /**
     * 刷新界面
     */
    private void refreshView() {
        // The first reply builds the adapter around the groups list. Later replies pass groups to
        // addData with true for page one and false for later pages, and only later pages end the
        // pull-up animation here.
        reloadTipsView.hideContent();
        if (groups == null){
            groups = new ArrayList<>();
        }
        if (adapter == null){
            adapter = new NearbyGroupAdapter(getContext(),groups);
            listView.setAdapter(adapter);
        }else {
            if (pageNo == 1){
                adapter.addData(groups,true);
            }else {
                adapter.addData(groups,false);
                listView.onRefreshComplete();
            }
        }

        // Visibility follows the adapter's total count, not this reply's size, so an empty later
        // page keeps the list showing.
        if (adapter.getCount() == 0){
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }else {
            listView.setVisibility(View.VISIBLE);
            noDataLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only stores the coordinates; the next loadData or pull-up request uses them.
     */
    public void setCurrentLocation(double currentLatitude,double currentLongitude) {
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
    }
}
