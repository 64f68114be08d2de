/*
 * Shows a paged list of bill projects for one type and loads further pages when the user pulls up.
 * loadData2 checks the network, sets pageIndex and isRefresh, switches between the list and the
 * loading or error view, and asks BillController for one page. The answer arrives in onHandBack or
 * in onException, matched by billProjectsCode. A good page advances pageIndex and either refills
 * or extends the adapter; onActivityCreated, onPullDownToRefresh and the reload view all restart
 * from page 1.
 */
package com.raldefen.onlinefinance.ui.activity.my.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.bill.BillProjectBean;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.my.activity.MyBillActivity;
import com.raldefen.onlinefinance.ui.activity.my.adapter.BillProjectAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;

/**
 * The suppression covers the constructor that takes type. When the system recreates the fragment
 * it uses the no-argument constructor, so type stays TYPE_DEFAULT.
 */
@SuppressLint("ValidFragment")
public class BillProjectFragment extends BelvoRiaBaseFragment implements PullToRefreshBase.OnRefreshListener2<ListView>{

    private BillController billController;

    private PullToRefreshListView pullRefreshList;
    private BillProjectAdapter projectAdapter;

    private int type = MyBillActivity.TYPE_DEFAULT;

    private ReloadTipsView reloadTipsView;
    private RelativeLayout noDataLayout;

    /**
     * 当前页码
     */
    private int pageIndex = 1;

    /**
     * 总页码
     */
    private int totalPage;

    /**
     * 是不是刷新
     */
    private boolean isRefresh = true;


    private ReloadTipsView.OnReloadListener reloadListener = new ReloadTipsView.OnReloadListener() {
        @Override
        public void onReload() {
            // Behaves like a first load: page 1, shown behind the full-screen loading view.
            loadData2(1,false);
        }
    };

    public BillProjectFragment(){

    }

    public BillProjectFragment(int type){
        this.type = type;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_bill_project, container, false);

        // The results handled in onHandBack and onException under billProjectsCode come from
        // requests made through this controller.
        billController = new BillController(mediatorName);

        initView(rootView);
        return rootView;
    }

    private void initView(View view){
        reloadTipsView = (ReloadTipsView) view.findViewById(R.id.reloadTipsView);
        reloadTipsView.setOnReloadDataListener(reloadListener);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rlyNoData);
        pullRefreshList = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        // Only the pull-up gesture at the end of the list is enabled, so onPullUpToRefresh drives
        // the paging.
        pullRefreshList.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // The list itself shows noDataLayout whenever the adapter is empty.
        pullRefreshList.setEmptyView(noDataLayout);
        pullRefreshList.setOnRefreshListener(this);
        projectAdapter = new BillProjectAdapter(context,type);
        pullRefreshList.getRefreshableView().setAdapter(projectAdapter);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Page 1 is loaded here, after onCreateView has created the views and controller that
        // loadData2 uses.
        loadData2(1,false);
    }

    // loadType 1: first page, otherwise: next page
    public void loadData2(int loadType, boolean isPullToRefresh) {
        // When offline, nothing is requested, and pageIndex and isRefresh keep their old values.
        if (Tools.isNetWorkAvailable()) {
            if (loadType == 1) {
                pageIndex = 1;
                isRefresh = true;
            } else {
                isRefresh = false;
            }
            // A pull-up load keeps the list on screen with its own indicator. Any other load hides
            // the list behind the full-screen loading view.
            if (isPullToRefresh) {
                pullRefreshList.setVisibility(View.VISIBLE);
                reloadTipsView.setVisibility(View.GONE);
            } else {
                pullRefreshList.setVisibility(View.GONE);
                reloadTipsView.showLoading();
            }
            billController.loadBillProjects(type,pageIndex);
        }  else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            if (!isPullToRefresh) {
                pullRefreshList.setVisibility(View.GONE);
                reloadTipsView.showError();
            }
            else {
                // The handler is used so that onRefreshComplete runs after this refresh callback
                // returns, not inside it.
                mHandler.sendEmptyMessage(-1);
            }
        }
    }

    /**
     * Handles only what == -1, which stops the pull-to-refresh indicator.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case -1:
                {
                    pullRefreshList.onRefreshComplete();
                    break;
                }
            }
        }
    };

    @Override
    public void onHandBack(Object data, int requestCode) {
        dismissProgress();
        switch (requestCode) {
            case BillController.billProjectsCode:
                pullRefreshList.onRefreshComplete();
                reloadTipsView.hideContent();
                // The list is shown again even when the response is unusable, so a failed later
                // page leaves the earlier rows visible.
                pullRefreshList.setVisibility(View.VISIBLE);
                ResponseInfo info = data == null ? null : (ResponseInfo)data;
                if (info != null && info.getData() != null && info.getData() instanceof BillProjectBean) {
                    BillProjectBean bean = (BillProjectBean)info.getData();
                    totalPage = bean.totalPage;
                    showData(bean);
                } else {
                    ToastUtil.showToast("请求失败");
                }
                break;
        }
    }

    @Override
    public void onException(int requestCode, int resultCode, String msg,
                            String status, String message) {
        super.onException(requestCode, resultCode, msg, status, message);
        if (requestCode == BillController.billProjectsCode) {
            // A failed first-page load switches to the error view and its reload action. A failed
            // later page only stops the indicator and keeps the existing rows.
            if (isRefresh) {
                pullRefreshList.setVisibility(View.GONE);
                reloadTipsView.showError();
            } else {
                pullRefreshList.onRefreshComplete();
            }
        }
    }

    private void showData(BillProjectBean bean) {
        if (bean != null) {
            // pageIndex now holds the next page to request; after page 1 succeeds it is 2.
            pageIndex ++;
            // A first page goes through refreshData; later pages go through setData.
            if (isRefresh) {
                projectAdapter.refreshData(bean.items);
            } else {
                projectAdapter.setData(bean.items);
            }
        }
    }

    //点击刷新
    @Override
    public void onPullDownToRefresh(
            PullToRefreshBase<ListView> refreshView) {
        loadData2(1,false);
    }

    //点击加载更多
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example with totalPage 3: once pages 1 to 3 have loaded, pageIndex is 4, so the next
        // pull-up shows the last-page toast and only stops the indicator.
        if(pageIndex <= totalPage){
            loadData2(2,true);
        }else{
            ToastUtil.showToast(R.string.common_last_page);
            mHandler.sendEmptyMessage(-1);
        }
    }
}
