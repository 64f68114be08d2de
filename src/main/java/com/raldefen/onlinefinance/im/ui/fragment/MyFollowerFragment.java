/*
 * Shows the current user's fans in a pull-up-to-load list and lets the user follow a fan back from
 * a row. Creating the view loads page 1 through AttentionController. Replies come back into
 * onHandBack (command 8007 for fan pages, 8008 for a follow) and failures into onException. Page 1
 * replaces the list, later pages are appended, and the scroll offset recorded by the scroll
 * listener is reapplied after each load. A successful follow is sent out as command 5005, which
 * this fragment also registers for, so onHandCommand updates the matching row's status.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.http.AttentionController;
import com.raldefen.onlinefinance.im.controller.listener.ResultCallback;
import com.raldefen.onlinefinance.im.model.AttentionInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.adapter.AttentionAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;

public class MyFollowerFragment extends BelvoRiaBaseFragment implements AbsListView.OnScrollListener, PullToRefreshBase.OnRefreshListener2<ListView>, ResultCallback, ReloadTipsView.OnReloadListener {
    private LinearLayout emptyLayout;
    private PullToRefreshListView refreshListView;
    private AttentionAdapter adapter;
    private ReloadTipsView reloadTipsView;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place, so the adapter
     * sees changes after notifyDataSetChanged.
     */
    private ArrayList<AttentionInfo> mList;
    private AttentionController attentionController;
    /**
     * Paging state from the latest fan-list reply; it is null until a reply arrives, and while
     * null a pull-up treats the list as finished.
     */
    private PageInfo pageInfo;
    /**
     * Stays 1 because only onReload reads it, so a reload always fetches the first page.
     */
    private int pageIndex = 1;
    /**
     * Row position from the last adapter event.
     */
    private int position;
    /**
     * First visible row index and its top pixel offset, reapplied after each load so the list does
     * not jump.
     */
    private int firstVisibleItem;
    private int firstVisibleTop;

    /**
     * Left empty because loading starts from initData during view creation.
     */
    @Override
    public void loadData() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_attention, container, false);
        initView(view);
        initData();
        return view;
    }

    private void initView(View view) {
        emptyLayout = (LinearLayout) view.findViewById(R.id.layNoData);
        refreshListView = ((PullToRefreshListView) view.findViewById(R.id.refresh_attention_list_view));
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        // Only pull-up is enabled, and it loads the next page, so onPullDownToRefresh is left
        // empty.
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Shown while the adapter is empty; initData puts it into the loading state and
        // updateEmptyState hides it once a reply arrives.
        refreshListView.setEmptyView(reloadTipsView);
        refreshListView.setOnRefreshListener(this);
        refreshListView.getRefreshableView().setOnScrollListener(this);
    }

    private void initData() {
        mList = new ArrayList<>();
        // The fragment is passed as the ResultCallback, so row actions come back through onEvent
        // with the row position.
        adapter = new AttentionAdapter(getActivity(), mList, AttentionAdapter.TYPE_FANS, this);
        refreshListView.setAdapter(adapter);
        attentionController = new AttentionController(mediatorName);
        reloadTipsView.showLoading();
        // Must follow controller and adapter setup, since the reply fills mList through the
        // adapter.
        onReload();
    }

    /**
     * Chooses between the list and the no-data layout from the adapter count; for example, an
     * empty first page of 0 rows shows emptyLayout and hides the list.
     */
    private void updateEmptyState() {
        reloadTipsView.hideContent();
        if (adapter.getCount() > 0) {
            emptyLayout.setVisibility(View.GONE);
            refreshListView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onReload() {
        attentionController.getMyFans(pageIndex);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Example: currentIndex 2 of totolPages 3 requests page 3; at 3 of 3, or before any reply,
        // the else branch runs.
        if (pageInfo != null && pageInfo.getCurrentIndex() < pageInfo.getTotolPages()) {
            attentionController.getMyFans(pageInfo.getCurrentIndex() + 1);
        } else {
            // The end of the refresh is posted rather than run inside this refresh callback, so it
            // happens on a later turn of the message loop.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    refreshListView.onRefreshComplete();
                }
            });
            ToastUtil.showToast("已经是最后一页");
            // After the last page, pull-up is disabled until page 1 is loaded again.
            refreshListView.setMode(PullToRefreshBase.Mode.DISABLED);
        }
    }

    @Override
    public void onEvent(int what, Object obj) {
        // obj is the row position sent by the adapter; unboxing fails if it is not an Integer.
        position = (int) obj;
        AttentionInfo attention = adapter.getItem(position);
        // Only statuses 2 and 0 start a follow; any other status is ignored and no progress dialog
        // appears. The dialog is dismissed in onHandBack or onException.
        if (attention.getAttentionStatus() == 2 || attention.getAttentionStatus() == 0) {// 未关注，加关注
            attentionController.attentionFriend(attention.getObjUserId(), 0);
            showProgressNoCancle(null);
        }
    }

    @Override
    public void onHandBack(Object obj, int commandID) {
        super.onHandBack(obj, commandID);
        // Every reply dismisses the progress dialog, including fan-list replies that never showed
        // one.
        dismissProgress();
        switch (commandID) {
            case 8007:// 我的粉丝
                // Ended even when obj is null, so the pull indicator does not keep spinning after
                // an empty reply.
                refreshListView.onRefreshComplete();
                if (obj != null) {
                    ResponseInfo responseInfo = (ResponseInfo) obj;
                    pageInfo = responseInfo.getPageInfo();
                    ArrayList<AttentionInfo> list = (ArrayList<AttentionInfo>) responseInfo.getData();
                    // A page-1 reply replaces the list and re-enables pull-up.
                    if (pageInfo != null && pageInfo.getCurrentIndex() == 1) {
                        mList.clear();
                        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
                    }
                    if (list != null && list.size() > 0) {
                        mList.addAll(list);
                    }
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        // Restores the saved position, for example row 12 at -40 px, so appending
                        // a page keeps the user's place.
                        refreshListView.getRefreshableView().setSelectionFromTop(firstVisibleItem, firstVisibleTop);
                    }
                    updateEmptyState();
                }
                break;
            case 8008:// 关注好友
                ResponseInfo responseInfo = (ResponseInfo) obj;
                // The id of the followed user is read from getPipData and must be an Integer here.
                int objUserId = (int) responseInfo.getPipData();
                // Command 5005 carries {userId, true}; this fragment registers for it, so its own
                // row is updated through onHandCommand.
                ICommand command = new ICommand(5005);
                command.setData(new Object[]{objUserId, true});
                sendCommand(command);
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, int errorCode, String errorMsg) {
        super.onException(statusCode, errorCode, errorMsg);
        dismissProgress();
        // Errors with code -1001 change nothing on screen, not even the pull indicator.
        if (errorCode != -1001) {
            if (statusCode == 8007) {
                // Error 20505 on the fan list shows the no-data layout.
                if (errorCode == 20505) {
                    reloadTipsView.hideContent();
                    emptyLayout.setVisibility(View.VISIBLE);
                    refreshListView.setVisibility(View.GONE);
                    dismissProgress();
                }
                // The error view replaces only an empty list; rows already shown stay visible.
                if (adapter == null || adapter.getCount() < 1) {
                    reloadTipsView.showError();
                }
                refreshListView.onRefreshComplete();
            } else {
                if (!TextUtils.isEmpty(errorMsg)) {
                    showToast(errorMsg);
                } else {
                    showToast("操作失败，请重试");
                }
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // 记录第一个可见项的位置
        this.firstVisibleItem = firstVisibleItem;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                //设置第一个可见的view距离顶部的距离
                ViewGroup itemView = (ViewGroup) refreshListView.getRefreshableView().getChildAt(0);
                if (itemView != null) {
                    this.firstVisibleTop = itemView.getTop();
                }
                break;
        }
    }

    @Override
    public void onHandCommand(int commandID, Object obj) {
        super.onHandCommand(commandID, obj);
        // The payload must be an Object[] of {Integer user id, Boolean followed}; anything else is
        // ignored.
        if (commandID == 5005 && obj instanceof Object[]) {// 关注好友
            Object[] objects = (Object[]) obj;
            if (objects.length == 2) {
                int userId = (int) objects[0];
                boolean followed = (boolean) objects[1];
                if (mList != null) {
                    for (int i = 0; i < mList.size(); i++) {
                        AttentionInfo info = mList.get(i);
                        // Only the first row with the matching id changes: followed sets status 3,
                        // otherwise 2, which onEvent treats as not yet followed.
                        if (info.getObjUserId() == userId) {
                            if (followed) {
                                info.setAttentionStatus(3);
                            } else {
                                info.setAttentionStatus(2);
                            }
                            adapter.notifyDataSetChanged();
                            break;
                        }
                    }
                }
            }
        }

    }

    @Override
    public int[] registerReceiveCmdId() {
        // Declares 5005 as the only command delivered to onHandCommand.
        return new int[]{5005};
    }

}
