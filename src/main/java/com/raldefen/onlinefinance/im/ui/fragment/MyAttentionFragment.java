/*
 * Shows the paged list of users the current user follows, with pull-up paging and an empty or
 * error state. onCreateView first wires the views, then makes the adapter over mList and the
 * controller, shows loading and requests page pageIndex. Results come back through onHandBack:
 * 8006 carries a page of follows and 8008 answers a follow change. A page-1 result clears the
 * list, later pages append, and the scroll position captured by the scroll callbacks is restored
 * afterwards. A tap in the adapter reaches onEvent, which asks the controller to change that
 * user's follow state. The 8008 response is then re-sent as command 5005, the same id
 * registerReceiveCmdId declares, and onHandCommand updates the matching row's status.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.model.AttentionInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.adapter.AttentionAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;

/**
 * 我的关注
 */
public class MyAttentionFragment extends BelvoRiaBaseFragment implements OnScrollListener, OnRefreshListener2<ListView>,
        ResultCallback, ReloadTipsView.OnReloadListener {

    private PullToRefreshListView listView;
    // 关注控制类
    private AttentionController attentionController;
    private AttentionAdapter attentionAdapter;
    /**
     * Page data from the last successful list response; while it is null, pull-up treats the list
     * as finished.
     */
    private PageInfo pageInfo;
    // 记录第一个显示的item
    private int firstVisibleItem;
    // 记录第一个item距离顶部的距离
    private int firstItemTop;
    private LinearLayout noDataLayout;
    /**
     * onReload always requests this page, and nothing here changes it from 1, so a reload restarts
     * at the first page.
     */
    private int pageIndex = 1;
    private ReloadTipsView reloadTipsView;
    /**
     * The same list instance backs the adapter, so it is changed in place and then followed by
     * notifyDataSetChanged rather than replaced.
     */
    private ArrayList<AttentionInfo> mList;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_attention, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        noDataLayout = (LinearLayout) view.findViewById(R.id.layNoData);
        listView = (PullToRefreshListView) view.findViewById(R.id.refresh_attention_list_view);
        // The reload view is built with the application context and set as the list's empty view
        // before any data arrives.
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        // Only pulling from the end is enabled, because onPullDownToRefresh does nothing.
        listView.setMode(Mode.PULL_FROM_END);
        listView.setEmptyView(reloadTipsView);
        listView.setOnRefreshListener(this);
        listView.getRefreshableView().setOnScrollListener(this);
    }

    private void initData() {
        mList = new ArrayList<AttentionInfo>();
        attentionAdapter = new AttentionAdapter(getActivity(), mList, AttentionAdapter.TYPE_ATTENTION, this);
        listView.setAdapter(attentionAdapter);
        // 关注事件管理类
        attentionController = new AttentionController(mediatorName);
        // The loading state is shown before the first request, so the empty view is never blank
        // while waiting.
        reloadTipsView.showLoading();
        onReload();
    }

    /**
     * 改变空视图方法
     */
    private void updateEmptyView() {
        // Clears the reload view's state, then shows either the list or the no-data layout
        // depending on whether the adapter holds any rows.
        reloadTipsView.hideContent();
        if (attentionAdapter.getCount() > 0) {
            noDataLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        } else {
            noDataLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }
    }


    @Override
    public void loadData() {


    }

    @Override
    public void onReload() {
        // 初步加载关注用户列表数据
        attentionController.getMyAttention(pageIndex);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Fetches the next page only while pages remain; for example, current page 2 of 3 requests
        // page 3, while page 3 of 3 falls through to the else branch.
        if (null != pageInfo && pageInfo.getCurrentIndex() < pageInfo.getTotolPages()) {
            attentionController.getMyAttention(pageInfo.getCurrentIndex() + 1);
        } else {
            // Completion is posted rather than called directly, so it runs after this refresh
            // callback has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    listView.onRefreshComplete();
                }
            });
            ToastUtil.showToast("已经是最后一页");
            // After the last page, pull-up is disabled until page 1 is loaded again.
            listView.setMode(Mode.DISABLED);
        }
    }

    /**
     * 处理adapter中的回调
     *
     * @param what 消息id
     * @param obj  列表位置
     */
    @Override
    public void onEvent(int what, Object obj) {
        // obj is the row position sent by the adapter, unboxed here to look up the user to change.
        int current = (int) obj;
        AttentionInfo item = attentionAdapter.getItem(current);
        attentionController.attentionFriend(item.getObjUserId(), 0);
        // This progress dialog stays up until onHandBack or onException dismisses it.
        showProgressNoCancle(null);
    }

    @Override
    public void onHandBack(Object data, int what) {
        // Progress is dismissed first for every response, including list pages that never showed
        // it.
        super.onHandBack(data, what);
        dismissProgress();
        switch (what) {
            case 8006:
                // The refresh indicator is stopped before the null check, so it also stops when
                // the response carries no data.
                listView.onRefreshComplete();
                if (null != data) {
                    ResponseInfo responseInfo = (ResponseInfo) data;
                    pageInfo = responseInfo.getPageInfo();
                    ArrayList<AttentionInfo> list = (ArrayList<AttentionInfo>) responseInfo.getData();
                    if (pageInfo != null) {
                        //初始化时候需要清空
                        if (pageInfo.getCurrentIndex() == 1) {
                            mList.clear();
                            listView.setMode(Mode.PULL_FROM_END);
                        }
                    }
                    //添加新一页数据
                    if (null != list && list.size() > 0) {
                        mList.addAll(list);
                    }
                    if (attentionAdapter != null) {
                        attentionAdapter.notifyDataSetChanged();
                        //保持listView加载前的位置
                        listView.getRefreshableView().setSelectionFromTop(firstVisibleItem, firstItemTop);
                    }
                    updateEmptyView();
                }
                break;
            // 更新关注的响应
            case 8008:
                ResponseInfo responseInfo = (ResponseInfo) data;
                // The pip data attached to the request is read as an Integer and sent on as the
                // first element of command 5005, with true as the followed flag.
                int position = (Integer) responseInfo.getPipData();
                ICommand icommand = new ICommand(5005);
                icommand.setData(new Object[]{position, true});
                sendCommand(icommand);
                break;
        }
    }


    @Override
    public void onException(int cmdId, int errorCode, String desc) {
        super.onException(cmdId, errorCode, desc);
        Logs.v("获取我的关注","获取我的关注失败");
        Logs.v("获取我的关注","errorCode"+errorCode+"reason"+desc);
        dismissProgress();
        // Errors with code -1001 are dropped silently after the dialog is dismissed.
        if (errorCode != -1001) {
            if (cmdId==8006){
                // 修改空视图
                 if (errorCode==20505){
                     reloadTipsView.hideContent();
                     noDataLayout.setVisibility(View.VISIBLE);
                     listView.setVisibility(View.GONE);
                     dismissProgress();
                 }
                if (attentionAdapter == null || attentionAdapter.getCount() < 1) {
                    reloadTipsView.showError();
                }
                listView.onRefreshComplete();
            } else {
                if (!TextUtils.isEmpty(desc)) {
                    showToast(desc);
                } else {
                    // Other commands fall back to a generic "operation failed, please retry" toast
                    // when the server gives no description.
                    showToast("操作失败，请重试!");
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Only the first visible index is tracked here; its pixel offset is captured once
        // scrolling stops.
        this.firstVisibleItem = firstVisibleItem;
    }

    /**
     * 当状态发生改变的时候触发此方法
     *
     * @param view   当前listView
     * @param state  当前listView处于的状态
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        switch (state) {
            case OnScrollListener.SCROLL_STATE_IDLE:
                // Child 0 is the first visible row, and its top is usually zero or negative; for
                // example, -40 later makes setSelectionFromTop keep that row shifted up by 40 px.
                ViewGroup firstVisibleItemView = (ViewGroup) listView.getRefreshableView().getChildAt(0);
                if (firstVisibleItemView != null) {
                    firstItemTop = firstVisibleItemView.getTop();
                }
                break;
        }
    }

    @Override
    public void onHandCommand(int commandId, Object data) {
        super.onHandCommand(commandId, data);
        switch (commandId) {
            case 5005: {
                if (data instanceof Object[]) {
                    Object[] params = (Object[]) data;
                    if (params != null && params.length == 2) {
                        // params[0] is compared with each row's user id; true sets status 3 and
                        // false sets status 2, and only the first match is updated.
                        int userId = (int) params[0];
                        boolean followed = (boolean) params[1];
                        if (mList != null) {
                            for (int i = 0; i < mList.size(); i++) {
                                AttentionInfo attentionInfo = mList.get(i);
                                if (attentionInfo.getObjUserId() == userId) {
                                    if (followed) {
                                        attentionInfo.setAttentionStatus(3);
                                    } else {
                                        attentionInfo.setAttentionStatus(2);
                                    }
                                    attentionAdapter.notifyDataSetChanged();
                                    break;
                                }
                            }
                        }
                    }
                }

            }
            break;

        }

    }

    @Override
    public int[] registerReceiveCmdId() {
        // 5005 is the only command id this fragment receives through onHandCommand.
        return new int[]{5005};
    }
}
