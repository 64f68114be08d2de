/*
 * Shows the user's ended loans as a paged list, with pull-down to reload and pull-up for the next
 * page. loadList requests the page in pageNumber, and onHandBack merges the reply into loanList,
 * which the adapter shares, then refreshes the adapter. When a request fails or cannot be sent,
 * pageNumber is rolled back so the next pull-up asks for the same page again. Items report group
 * and contract clicks back here, which open a group chat or a contract page.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanEndedBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.ui.adapter.MyLoanEndedAdapter;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.fragment_my_loan_list)
public class MyLoanEndedListFragment extends BelvoRiaBaseFragment implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2, MyLoanEndedAdapter.OnItemActionListener,
        ReloadTipsView.OnReloadListener {

    @EWidget(id = R.id.tv_none_tips)
    TextView noneTipsView;
    @EWidget(id = R.id.btn_to_loan)
    TextView toLoanButton;
    @EWidget(id = R.id.ll_no_data)
    LinearLayout noDataLayout;

    @EWidget(id = R.id.refresh_lv_loan)
    PullToRefreshListView listView;

    /**
     * Set as the list's empty view, so its loading and error states show only while the list has
     * no rows.
     */
    private ReloadTipsView reloadTipsView;
    private MyLoanEndedAdapter loanAdapter;

    /**
     * The adapter holds this same list, so it is only cleared and appended in place, never
     * replaced.
     */
    private List<MyLoanEndedBean> loanList = new ArrayList<>();
    /**
     * Counts from 1; a pull-up raises it before the request is sent, and failures lower it again.
     */
    private int pageNumber = 1;
    private LoanController2 loanPresenter;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        noneTipsView.setText("你还没有已结束项目");
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        // BOTH enables pull-down and pull-up, which reach onPullDownToRefresh and
        // onPullUpToRefresh.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setEmptyView(reloadTipsView);
        reloadTipsView.showLoading();
        loanPresenter = new LoanController2(mediatorName);
        toLoanButton.setOnClickListener(this);
        reloadTipsView.setOnReloadDataListener(this);
        listView.setOnRefreshListener(this);
        loanAdapter = new MyLoanEndedAdapter(getContext(), loanList, this);
        listView.getRefreshableView().setAdapter(loanAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every resume reloads from page 1, so returning from another screen shows fresh data.
        loadList(1);
    }

    // pageType 1 reloads from the first page, 2 loads the next page
    private void loadList(int pageType) {
        if (Tools.isNetWorkAvailable()) {
            if (pageType == 1)
                pageNumber = 1;
            // pageNumber is not changed here for a next page, because onPullUpToRefresh already
            // raised it.
            loanPresenter.queryMyEndedLoans(pageNumber);
        } else {
            reloadTipsView.showError();
            listView.onRefreshComplete();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            // the next page was not asked for, so the next pull-up asks for it again
            if (pageType != 1) pageNumber--;
        }
    }

    @Override
    public void onHandBack(Object data, int cmdId) {
        super.onHandBack(data, cmdId);
        switch (cmdId) {
            case LoanController2.myLoanEndedCode:
                // The loading view is hidden and the pull ended on every reply, whether or not it
                // holds data.
                reloadTipsView.hideContent();
                listView.onRefreshComplete();
                ResponseInfo info = (ResponseInfo) data;
                if (info != null && info.getData() != null) {
                    List list = (List) info.getData();
                    // Page 1 replaces the rows and later pages append. Example: 20 rows plus a
                    // page-2 reply of 10 gives 30.
                    if (pageNumber == 1)
                        loanList.clear();
                    loanList.addAll(list);
                    noDataLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // With no rows at all the empty layout replaces the list; an empty later page
                    // with rows already shown only toasts instead.
                    if (loanList.size() == 0) {
                        noDataLayout.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                    } else if (list.size() == 0) {
                        ToastUtil.showToast("已经是最后一页了");
                    }
                    loanAdapter.notifyDataSetChanged();
                } else if (pageNumber > 1) {
                    pageNumber -= 1;
                }
                break;
        }
    }

    @Override
    public void onException(int cmdId, int errorCode, String errorType, String message, String errorData) {
        super.onException(cmdId, errorCode, errorType, message, errorData);
        // A failed page ends the pull, and a failed next page is asked for again on the next pull-up.
        if (cmdId == LoanController2.myLoanEndedCode) {
            listView.onRefreshComplete();
            if (pageNumber > 1) pageNumber--;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_loan:
                if (isBusinessLogin()) {
                    if (mBaseActivity != null) {
                        // The loan flow starts only when the hosting activity is set; logged-out
                        // users go to login first.
                        new FastLoanStarter(mBaseActivity).startFastLoan();
                    }
                } else {
                    gotoLogin();
                }
                break;
        }

    }

    @Override
    public void onReload() {
        reloadTipsView.showLoading();
        loadList(1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadList(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Raised before loadList, which lowers it again if no request could be sent.
        pageNumber += 1;
        loadList(2);
    }

    @Override
    public void onGroupClick(String projectId) {
        if (!TextUtils.isEmpty(projectId)) {
            // A group cached for the project opens its chat directly by id; otherwise ChatHelper
            // works from the project id. An empty id does nothing.
            group_info groupInfo = GroupCache.getInstance().findGroupByProjectId(projectId);
            if (groupInfo != null) {
                toGroupChat(ByteStrUtil.intValue(groupInfo.group_id));
            } else {
                ChatHelper.projectToGroupChat(projectId);
            }
        }
    }

    @Override
    public void onContractClick(String contractUrl) {
        // An empty contract URL only shows a toast in place of the page.
        if (!TextUtils.isEmpty(contractUrl)) {
            Intent intent = new Intent(getActivity(), NWWebViewActivity.class);
            intent.putExtra("title", "示例平台借款合同");
            intent.putExtra("url", contractUrl);
            startActivity(intent);
        } else {
            ToastUtil.showToast("暂无合同");
        }
    }
}
