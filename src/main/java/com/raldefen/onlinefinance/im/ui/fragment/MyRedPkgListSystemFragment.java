/*
 * Lists the current user's system red packets, fetched through AccountRequest in pages of 10, with
 * pull-down reload and pull-up paging. The first page is requested in onActivityCreated, and
 * replies with command 557 go to handleListResponse. That method appends rows, advances pageIndex
 * and keeps the total that limits pull-up. Whether a reply replaces the list, and whether an empty
 * reply shows the no-data layout, is decided by the reply's pipData rather than by pageIndex. The
 * no-data layout also shows a link that opens WebViewRepackActivity.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.RedPacket;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.ui.adapter.RedPacketAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.WebViewRepackActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包列表
 *
 */
@SuppressLint("ValidFragment")
public class MyRedPkgListSystemFragment extends BelvoRiaBaseFragment implements AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {

    private PullToRefreshListView refreshListView;

    private ReloadTipsView reloadTipsView;

    private RelativeLayout noDataLayout;


    private AccountRequest controller;

    private RedPacketAdapter adapter;

    /**
     * Shared with the adapter and changed in place; it is cleared only when a reply's pipData is
     * 1.
     */
    private List<RedPacket> mList = new ArrayList<RedPacket>();

    /**
     * getTotalCount of the latest reply; pull-up keeps requesting while pageIndex is at most this
     * value.
     */
    private int mTotalCount;

    /**
     * Page to request; reset to 1 by a pull of 1 and incremented after each non-empty page.
     */
    private int pageIndex = 1;

    @Override
    public void loadData() {
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_red_pkg_list_fragment, container, false);
        controller = new AccountRequest(mediatorName);
        init(view);
        // Cleared by handleListResponse on the first reply.
        reloadTipsView.showLoading();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the controller and views exist for the first request.
        loadPage(1);
    }


    //初始化各种控件
    private void init(View view) {
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rlyNoData);
        TextView tvNoneTips = (TextView) view.findViewById(R.id.tvNoneTips);
        tvNoneTips.setText("红包空啦!");
        adapter = new RedPacketAdapter(mList, getActivity());
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        refreshListView.setEmptyView(reloadTipsView);
        refreshListView.setOnRefreshListener(this);
        // A transparent selector removes the press highlight, since rows have no click action
        // here.
        refreshListView.getRefreshableView().setSelector(new ColorDrawable(Color.TRANSPARENT));
        refreshListView.getRefreshableView().setAdapter(adapter);
        TextView tvNoDataGet = (TextView) view.findViewById(R.id.tvNoDataGet);
        // Makes the link visible in the no-data layout so the user can open WebViewRepackActivity.
        tvNoDataGet.setVisibility(View.VISIBLE);
        tvNoDataGet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), WebViewRepackActivity.class));
            }
        });
    }

    // 加载数据，pull 表示下拉是1，上拉是2
    public void loadPage(int pull) {
        if (Tools.isNetWorkAvailable()) {
            if (pull == 1) {
                pageIndex = 1;
            }
            // The pull value is sent along with the current user's id, page size 10 and pageIndex.
            controller.getUserPrizeList(pull, OnLineApplication.getCurrentUser().getUserId(), 10, pageIndex);
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            mHandler.sendEmptyMessage(-1);
        }
    }


    /**
     * Message -1 ends the pull indicator; message 100 shows the error view and toasts msg.obj or a
     * default text.
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    refreshListView.onRefreshComplete();
                    break;
                case 100:
                    reloadTipsView.showError();
                    ToastUtil.showToast(null == msg.obj ? "请求失败" : msg.obj.toString());
                    break;
            }
            return true;
        }
    });

    @Override
    public void onException(int statusCode, int errorCode, String errorMsg) {
        super.onException(statusCode, errorCode, errorMsg);
        // Only the pull indicator is reset; rows and the reload view keep their state.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onHandBack(Object obj, int commandID) {
        switch (commandID) {
            case 557:
                handleListResponse(obj, commandID);
                break;
        }
    }

    private void handleListResponse(final Object object, int commandID) {
        reloadTipsView.hideContent();
        refreshListView.onRefreshComplete();
        ResultInfo resultInfo = object == null ? null : (ResultInfo) object;
        List<RedPacket> listData = resultInfo == null ? null : (List<RedPacket>) resultInfo.getData();
        // A null reply gives only a toast; the list keeps its rows.
        if (resultInfo == null) {
            ToastUtil.showToast("请求失败");
        } else if (listData == null) {
            // pipData must be an Integer here; 1 shows the no-data layout, any other value a
            // toast.
            showEmptyOrToast((Integer) resultInfo.getPipData(), "请求失败");
        } else {
            // pipData 1 clears mList so a fresh load replaces the rows, while other values append.
            // Example: pipData 1 with 10 rows gives 10 rows and pageIndex 2.
            if ((Integer) resultInfo.getPipData() == 1) {
                mList.clear();
            }
            mTotalCount = resultInfo.getTotalCount();
            if (listData.size() > 0) {
                mList.addAll(listData);
                pageIndex++;
            } else {
                // An empty page does not advance pageIndex.
                showEmptyOrToast((Integer) resultInfo.getPipData(), "暂无数据");
            }
            // Shows the list again after showEmptyOrToast may have hidden it.
            refreshListView.setVisibility(View.VISIBLE);
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
        }
    }


    /**
     * pageNo 1 shows the no-data layout and hides the list; other pages only toast msg.
     */
    private void showEmptyOrToast(int pageNo, String msg) {
        if (pageNo == 1) {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
        } else {
            ToastUtil.showToast(msg);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onReload() {
        loadPage(1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        loadPage(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: with totalCount 2, two non-empty pages leave pageIndex 3, so the next pull-up
        // only shows the last-page toast and makes no request.
        if (pageIndex <= mTotalCount) {
            loadPage(2);
        } else {
            ToastUtil.showToast(R.string.common_last_page);
            mHandler.sendEmptyMessage(-1);
        }
    }
}
