/*
 * Lists the user's red packets, either received or sent as chosen by the constructor, with
 * pull-down reload and pull-up paging of 10 items. onCreateView builds the controller and views,
 * and onActivityCreated then requests the first page. List replies (8027, 8028) go through
 * handleListResponse, which advances pageIndex and stores the total that limits pull-up. Tapping a
 * row requests that packet's details, and the 8029 reply opens ShowResultRab. Failures only end
 * the pull indicator.
 */
package com.raldefen.onlinefinance.im.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.model.redpkg.IMRedPkgMdl;
import com.raldefen.onlinefinance.im.model.redpkg.LookRedPkgMdl;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.MyRedPckListActivity;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.ShowResultRab;
import com.raldefen.onlinefinance.im.ui.adapter.RedPkgAdapter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的红包列表
 *
 */
@SuppressLint("ValidFragment")
public class MyRedPkgListFragment extends BelvoRiaBaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, ReloadTipsView.OnReloadListener {

    private PullToRefreshListView refreshListView;

    private ReloadTipsView reloadTipsView;

    private RelativeLayout noDataLayout;


    private RedPkgController redPkgController;

    private RedPkgAdapter adapter;

    /**
     * Shared with the adapter and changed in place; it is cleared only when a reply arrives while
     * pageIndex is 1.
     */
    private List<IMRedPkgMdl> mList = new ArrayList<IMRedPkgMdl>();

    /**
     * countSize from the latest list reply; pull-up loads more only while pageIndex is at most
     * this value.
     */
    private int mTotalCount;

    /**
     * Next page to request; reset to 1 by a pull-down or reload and incremented after each
     * non-empty page.
     */
    private int pageIndex = 1;

    /**
     * Decides both the adapter mode and which controller call loadPage makes.
     */
    private int redPkgType = MyRedPckListActivity.FRAGMENT_TYPE_RECEIVED;//默认查看收到的红包

    @Override
    public void loadData() {
    }

    public MyRedPkgListFragment() {
    }

    /**
     * Only FRAGMENT_TYPE_RECEIVED selects the received list; any other value shows sent packets.
     */
    public MyRedPkgListFragment(int redPkgType) {
        this.redPkgType = redPkgType;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_red_pkg_list_fragment, container, false);
        redPkgController = new RedPkgController(mediatorName);
        init(view);
        // The loading state stays until handleListResponse hides it; onException does not change
        // it.
        reloadTipsView.showLoading();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Runs after onCreateView, so the controller and views exist when the request is made.
        loadPage(1);
    }


    //初始化各种控件
    private void init(View view) {
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        reloadTipsView.setOnReloadDataListener(this);
        noDataLayout = (RelativeLayout) view.findViewById(R.id.rlyNoData);
        TextView tvNoneTips = (TextView) view.findViewById(R.id.tvNoneTips);
        tvNoneTips.setText("红包空啦！");
        if (redPkgType == MyRedPckListActivity.FRAGMENT_TYPE_RECEIVED) {
            // Mode 1 is used for the received list and mode 2 for the sent list.
            adapter = new RedPkgAdapter(getActivity(), mList, 1);
        } else {
            adapter = new RedPkgAdapter(getActivity(), mList, 2);
        }
        refreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_list);
        refreshListView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        // Shown in place of the list while it has no rows, so loading, error and reload appear
        // there.
        refreshListView.setEmptyView(reloadTipsView);
        refreshListView.setOnRefreshListener(this);
        refreshListView.getRefreshableView().setDivider(new ColorDrawable(getResources().getColor(R.color.color_DDE1E6)));
        refreshListView.getRefreshableView().setDividerHeight(1);
        refreshListView.getRefreshableView().setOnItemClickListener(this);
        refreshListView.getRefreshableView().setAdapter(adapter);
    }

    // 加载数据，pull 表示下拉是1，上拉是2
    public void loadPage(int pull) {
        // Pull 1 restarts from page 1. Pull 2 requests pageIndex, which handleListResponse
        // advances after each non-empty page. The page size is 10. Without network a toast is
        // shown and the pull state is ended.
        if (Tools.isNetWorkAvailable()) {
            if (pull == 1) {
                pageIndex = 1;
            }
            if(redPkgType == MyRedPckListActivity.FRAGMENT_TYPE_RECEIVED){//我收到的
                redPkgController.getRedPkgListReceived(pageIndex, 10);
            }else{//我发布的
                redPkgController.getRedPkgListSent(pageIndex, 10);
            }
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            mHandler.sendEmptyMessage(-1);
        }
    }


    /**
     * Bound to the main looper so onRefreshComplete runs on the UI thread; message -1 just ends
     * the pull indicator.
     */
    Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case -1:
                    refreshListView.onRefreshComplete();
                    break;
            }
        }
    };

    @Override
    public void onException(int statusCode, int errorCode, String errorMsg) {
        super.onException(statusCode, errorCode, errorMsg);
        // Only the pull indicator is reset; loaded rows and the reload view keep their state.
        refreshListView.onRefreshComplete();
    }

    @Override
    public void onHandBack(Object obj, int commandID) {
        // Both list reply ids share one handler, since loadPage already chose received or sent.
        switch (commandID) {
            case 8027:
            case 8028:
                handleListResponse((ResponseInfo) obj);
                break;

            case 8029:// 查看红包
                dismissProgress();
                if (obj != null) {
                    ResponseInfo responseInfo = (ResponseInfo) obj;
                    LookRedPkgMdl redMdl = (LookRedPkgMdl) responseInfo.getData();
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("data", redMdl);
                    // Opens the result screen with the detail under the key "data"; a null reply
                    // only removes the progress dialog.
                    changeView(ShowResultRab.class, bundle);
                }
                break;
        }
    }

    private void handleListResponse(final ResponseInfo response) {
        // Runs for every reply, including null, so the loading view and pull indicator always end;
        // a null reply then changes nothing else.
        reloadTipsView.hideContent();
        refreshListView.onRefreshComplete();
        if (response != null) {
            final PageInfo pageInfo = response.getPageInfo() == null ? null : response.getPageInfo();
            List<IMRedPkgMdl> listData = (List<IMRedPkgMdl>) response.getData();
            // Both the data and the paging info are required; a reply missing either shows the
            // no-data layout on page 1 or a failure toast later.
            if (listData != null && pageInfo != null) {
                // pageIndex still holds the requested page here, so 1 means a fresh load replaces
                // the list. Example: the first load returns 10 rows and pageIndex becomes 2; after
                // three non-empty pages with countSize 3, pageIndex is 4 and the next pull-up
                // shows the last-page toast.
                if (pageIndex == 1) {
                    mList.clear();
                }
                mTotalCount = pageInfo.getCountSize();
                if (listData.size() > 0) {
                    mList.addAll(listData);
                    pageIndex++;
                } else {
                    // An empty page does not advance pageIndex; on page 1 it shows the no-data
                    // layout, on later pages only a toast.
                    showEmptyOrToast(pageIndex == 1, "暂无数据");
                }
                // Shows the list again after showEmptyOrToast may have hidden it.
                refreshListView.setVisibility(View.VISIBLE);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                showEmptyOrToast(pageIndex == 1, "请求失败");
            }
        }
    }


    /**
     * true shows noDataLayout and hides the list; false keeps the list and toasts msg.
     */
    private void showEmptyOrToast(boolean showEmpty, String msg) {
        if (showEmpty) {
            noDataLayout.setVisibility(View.VISIBLE);
            refreshListView.setVisibility(View.GONE);
        } else {
            ToastUtil.showToast(msg);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the view's own adapter, so the position is resolved against whatever
        // the list wraps around it, such as header views.
        IMRedPkgMdl redPkgMdl = (IMRedPkgMdl) parent.getAdapter().getItem(position);
        redPkgController.lookRedPkg(redPkgMdl.redPkdId, null);
        // Dismissed when the 8029 reply arrives.
        showProgress(null);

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
        if (pageIndex <= mTotalCount) {
            loadPage(2);
        } else {
            ToastUtil.showToast(R.string.common_last_page);
            mHandler.sendEmptyMessage(-1);
        }
    }
}
