/*
 * Shows a paged list of nearby users inside the host NearbyActivity and opens a user's profile on
 * tap. loadData requests page one at the stored coordinates through NearbyController, and a
 * pull-up at the list end requests the next page. Replies arrive in onHandBack, which hands the
 * user list to updateList, or in onException. updateList either clears and refills
 * NearbyUserAdapter's list or appends to it, depending on pageNo, then picks between the list and
 * the no-data layout. pageNo is the shared state tying these together, and it is rolled back when
 * a later page fails.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.app.Activity;
import android.content.Intent;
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
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.UserDetailInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.NearbyActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.adapter.NearbyUserAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;
import java.util.List;

public class NearbyUserFragment extends BelvoRiaBaseFragment implements
        PullToRefreshBase.OnRefreshListener2<ListView>,
        ReloadTipsView.OnReloadListener {

    private FrameLayout contentLayout;
    private PullToRefreshListView listView;
    private NearbyUserAdapter adapter;
    /**
     * Set only from replies that carry at least one user; while null, pull-up reports the last
     * page and requests nothing.
     */
    private PageInfo pageInfo;
    private ReloadTipsView reloadTipsView;
    private NearbyController controller;
    /**
     * Request coordinates; both are 0.0 until setCurrentLocation stores real values.
     */
    private double currentLatitude;
    private double currentLongitude;
    private LinearLayout noDataLayout;
    /**
     * Current page, starting at 1; raised before a next-page request and lowered again if that
     * request fails.
     */
    private int pageNo = 1;
    private NearbyActivity activity;
    private List<UserDetailInfo> users = new ArrayList<>();

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException unless the host is a NearbyActivity, which onReload relies on.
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
        // Paging only comes from pulling up at the end; page one is loaded through loadData.
        listView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        listView.setOnRefreshListener(this);
        noDataLayout = (LinearLayout) view.findViewById(R.id.layNoData);

        // One overlay instance is built with the application context and layered over the content
        // frame.
        if (reloadTipsView == null) {
            reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        }

        contentLayout.addView(reloadTipsView);
    }

    /**
     * Puts the overlay into its loading state only when the network is up; no request is sent
     * here.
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
                // Reads the tapped row through the ListView's own adapter so its positions match
                // the click position with any header rows. The user's id goes to UserInfoActivity
                // under the key mid, together with friend_source_type 2.
                UserInfo userInfo = (UserInfo) listView.getRefreshableView().getAdapter().getItem(position);
                Intent intent = new Intent(getContext(), UserInfoActivity.class);
                intent.putExtra("mid", userInfo.getmId());
                intent.putExtra("friend_source_type", 2);
                startActivity(intent);
            }
        });
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onHandBack(Object result, int statusCode) {
        super.onHandBack(result, statusCode);
        switch (statusCode) {
            // Only status 8016 is handled. A null or empty reply becomes updateList(null): on page
            // one this clears the list and shows the no-data layout, and on a later page it only
            // ends the pull-up.
            case 8016:
                ResponseInfo responseInfo = (ResponseInfo) result;
                if (responseInfo == null) {
                    updateList(null);
                    return;
                }
                // The reply list replaces users, and pageInfo is kept from an earlier reply
                // whenever this page is empty.
                users = (List<UserDetailInfo>) responseInfo.getData();
                if (users != null && users.size() != 0) {
                    pageInfo = responseInfo.getPageInfo();
                    updateList(users);
                    dismissProgress();
                } else {
                    updateList(null);
                }
                break;
        }
    }

    @Override
    public void onException(int commandId, int responseCode, String extra, String errorMsg, String Msg) {
        dismissProgress();
        switch (commandId) {
            case 8016:
                listView.onRefreshComplete();
                if (getActivity() != null) {
                    ToastUtil.showToast(errorMsg);
                }
                break;
        }
        // A failed first page shows the overlay's error view whatever the command. A failed later
        // 8016 request undoes the increment: a pull that moved pageNo from 2 to 3 and failed
        // returns it to 2, so the next pull retries page 3.
        if (pageNo == 1) {
            reloadTipsView.showError();
        } else if (commandId == 8016) {
            pageNo--;
        }
    }

    /**
     * Null is treated as an empty list.
     */
    private void updateList(List<UserDetailInfo> list) {
        if (list == null) {
            list = new ArrayList<>();
        }

        // Page one clears the adapter's list before adding, so a fresh load replaces old rows;
        // later pages append through getList() and notifyDataSetChanged.
        if (pageNo == 1) { // 1、第一页刷新列表
            reloadTipsView.hideContent();
            if (adapter != null) {
                adapter.getList().clear();
            }
        } else { // 2、其他页属于上拉加载
            listView.onRefreshComplete();
        }

        if (adapter == null) {
            adapter = new NearbyUserAdapter(getContext(), list);
            listView.setAdapter(adapter);
        } else {
            adapter.getList().addAll(list);
            adapter.notifyDataSetChanged();
        }

        // Visibility is reset to the list first and switched to the no-data layout only when the
        // adapter ends up empty after this update.
        listView.setVisibility(View.VISIBLE);
        noDataLayout.setVisibility(View.GONE);

        if (adapter.getCount() == 0) {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        // The overlay is hidden on every update, later pages included.
        reloadTipsView.hideContent();
    }


    /**
     * Resetting pageNo to 1 makes the reply clear and refill the list rather than append to it.
     */
    @Override
    public void loadData() {
        pageNo = 1; // 页数调为第一页
        controller.requestNearbyUser(currentLatitude, currentLongitude, pageNo);
    }

    @Override
    public void onPullDownToRefresh( PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh( PullToRefreshBase<ListView> refreshView) {
        // When there is no paging state or this is the last page, the pull is ended and a toast is
        // shown. Completion is posted so it runs after this refresh callback has returned.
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
                controller.requestNearbyUser(currentLatitude,currentLongitude, pageNo);

        }
    }

    /**
     * Retrying depends on the network: with it, the host activity's startLocation is called;
     * without it, a toast is shown and the overlay switches to its error view.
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
     * Stores coordinates only; nothing is requested until loadData or a pull-up.
     */
    public void setCurrentLocation(double currentLatitude,double currentLongitude) {
        this.currentLatitude = currentLatitude;
        this.currentLongitude = currentLongitude;
    }
}
