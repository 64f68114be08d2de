/*
 * Shows the user's in-progress loans as a paged pull-to-refresh list, with links to details, group
 * chat, contracts and repayment. Requests go through LoanController2, and their results come back
 * asynchronously in onHandBack or onException, told apart by busCode. The field pageNumber is
 * shared by the load method, the pull handlers and both callbacks: it is raised before a next-page
 * request and lowered when that request fails, so the next pull-up asks for the same page again.
 * Every result and error is also passed to a lazily created RepayHelper, which handles the
 * repayment calls started from onPayClick.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.MyLoanGoingBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.ui.adapter.MyLoanGoingAdapter;
import com.raldefen.onlinefinance.ui.dialog.KaolaRepaymentAdapter;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.RepayHelper;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 我借的-进行中
 */
@ELayout(Layout = R.layout.fragment_my_loan_list)
public class MyLoanGoingListFragment extends BelvoRiaBaseFragment implements View.OnClickListener, PullToRefreshBase.OnRefreshListener2,
        MyLoanGoingAdapter.OnLoanActionListener, ReloadTipsView.OnReloadListener {
    /**
     * Fields marked with EWidget are filled from the layout by the base fragment before initView
     * runs.
     */
    @EWidget(id = R.id.ll_no_data)
    LinearLayout noDataLayout;
    @EWidget(id = R.id.refresh_lv_loan)
    PullToRefreshListView refreshListView;
    @EWidget(id = R.id.tv_none_tips)
    TextView noneTipsView;
    /**
     * The same code is given to RepayHelper and checked in onNiWooActivityResult, so the two must
     * stay equal.
     */
    private static final int repayRequestCode = 102;
    private ReloadTipsView reloadTipsView;
    /**
     * 快速借款btn
     */
    @EWidget(id = R.id.btn_to_loan)
    TextView toLoanButton;
    private MyLoanGoingAdapter loanAdapter;
    private List<MyLoanGoingBean> loanList = new ArrayList<>();
    /**
     * The page last requested, starting at 1; pull-down and reload set it back to 1.
     */
    private int pageNumber = 1;
    private LoanController2 loanPresenter;
    private View headerView;

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        super.initView(rootView, savedInstanceState);

        noneTipsView.setText("你还没有借款项目");
        reloadTipsView = new ReloadTipsView(OnLineApplication.getContext());
        refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
        // The reload view stands in for the list while it is empty, and it shows the loading,
        // error or no-content state.
        refreshListView.setEmptyView(reloadTipsView);
        headerView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_my_loan_list_header, null);
        // The header is added before the adapter is set, an order that older ListView versions
        // require.
        refreshListView.getRefreshableView().addHeaderView(headerView);

        loanPresenter = new LoanController2(mediatorName);
        reloadTipsView.showLoading();

        toLoanButton.setOnClickListener(this);
        reloadTipsView.setOnReloadDataListener(this);
        refreshListView.setOnRefreshListener(this);

        // The adapter holds the same list object that onHandBack clears and fills, so
        // notifyDataSetChanged is enough to redraw it.
        loanAdapter = new MyLoanGoingAdapter(getContext(), loanList, this);
        refreshListView.getRefreshableView().setAdapter(loanAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the fragment reloads the first page, so a list that had paged on starts
        // again from page 1.
        loadData4(1);
    }

    /**
     * pageIndex only marks page 1 or a later page; the page actually requested is always
     * pageNumber.
     */
    private void loadData4(int pageIndex) {
        if (Tools.isNetWorkAvailable()) {
            if (pageIndex == 1) pageNumber = 1;
            loanPresenter.queryMyGoingLoans(pageNumber);
        } else {
            reloadTipsView.showError();
            refreshListView.onRefreshComplete();
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
            // the next page was not asked for, so the next pull-up asks for it again
            if (pageIndex != 1) pageNumber--;
        }
    }

    @Override
    public void onHandBack(Object data, int busCode) {
        super.onHandBack(data, busCode);
        // Runs for every busCode, so any response ends the pull animation and leaves the loading
        // state.
        reloadTipsView.hideContent();
        refreshListView.onRefreshComplete();
        ResponseInfo info = null;
        if (data != null) {
            info =(ResponseInfo) data;
        }
        // RepayHelper sees every response first and handles the repayment codes itself.
        getRepayHelper().onHandBack(info, busCode);
        switch (busCode) {
            case LoanController2.myLoanGoingCode:
                if (info != null && info.getData() != null) {
                    List<MyLoanGoingBean> dataList = (List<MyLoanGoingBean>) info.getData();
                    // Page 1 replaces the list, and later pages are appended. Example: page 1
                    // returns 10 loans, then page 2 returns 5, so the list holds 15.
                    if (pageNumber == 1)
                        loanList.clear();
                    loanList.addAll(dataList);
                    refreshListView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    // An empty total shows the "no loans" layout in place of the list; an empty
                    // later page keeps the list and only shows a "last page" toast.
                    if (loanList.size() == 0) {
                        refreshListView.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    } else if (dataList.size() == 0) {
                        ToastUtil.showToast("已经是最后一页了");
                    }
                    loanAdapter.notifyDataSetChanged();
                } else if (pageNumber > 1) {
                    pageNumber--;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int busCode, int errorCode, String errorTag, String message, String errorData) {
        super.onException(busCode, errorCode, errorTag, message, errorData);
        switch (busCode) {
            case LoanController2.myLoanGoingCode:
                // A failed next page is asked for again on the next pull-up.
                if (pageNumber > 1) pageNumber--;
                break;
            // Only this one error tag produces the "already repaid this period" tip; the dialog is
            // skipped when the fragment is no longer attached.
            case LoanController2.appRepaymentForKaolaCode:
                if (errorTag != null && errorTag.equals("TRD21002")) {
                    if (getActivity() == null) break;
                    DialogUtil.showDialogSimpleTips(getActivity(), "您已还本期，请次日再操作全额还款，谢谢。",
                                                    "我知道了");
                }
                break;
            default:
                break;
        }
        // Called after the switch, so RepayHelper also gets errors that were handled above.
        getRepayHelper().onException(busCode, errorTag, message, errorData);
    }

    @Override
    public void onReload() {
        reloadTipsView.showLoading();
        loadData4(1);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        loadData4(1);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        // Raised before the request. Example: after page 2 a pull-up asks for 3, and if offline
        // loadData4 puts it back to 2.
        pageNumber++;
        loadData4(2);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_to_loan:
                // A logged-in user starts the fast loan flow; if there is no base activity,
                // nothing happens. A guest is sent to login.
                if (isBusinessLogin()) {
                    if (this.mBaseActivity != null) {
                        new FastLoanStarter(this.mBaseActivity).startFastLoan();
                    }
                } else {
                    gotoLogin();
                }
                break;
        }
    }

    @Override
    public void onDetailClick(MyLoanGoingBean bean) {
        if (bean != null) {
            // Loans from source 4 in sub-status 101, 107 or 108 cannot be edited here, so the user
            // gets a dialog that points to the other app in place of the detail page.
            if (bean.fromSource == 4 && (bean.subStatus == 101 || bean.subStatus == 107 || bean.subStatus == 108)) {//外部渠道项目的特殊处理
                new BelvoriaCommonDialog.Builder(getActivity()).setContent("客官，您好，因您的借款是在融360客户端发起，请前往融360APP修改借款资料。")
                        .setConfirmText(getString(R.string.known_it))
                        .create().show();
            } else {
                UIHelper.uiMyLoanDetailHtml(getContext(), bean.h5Url, bean.projectId);
            }
        }
    }

    @Override
    public void onGroupClick(String projectId) {
        if (!TextUtils.isEmpty(projectId)) {
            // A group found in the local cache opens directly by its numeric id; otherwise
            // ChatHelper works from the project id.
            group_info findGroupByProjectId = GroupCache.getInstance().findGroupByProjectId(projectId);
            if (findGroupByProjectId != null) {
                toGroupChat(ByteStrUtil.intValue(findGroupByProjectId.group_id));
            } else {
                ChatHelper.projectToGroupChat(projectId);
            }
        }
    }

    @Override
    public void onContractClick(String url) {
        // An empty or null url gives a "no contract" toast in place of the web view.
        if (!TextUtils.isEmpty(url)) {
            Intent i = new Intent(getActivity(), NWWebViewActivity.class);
            i.putExtra("title", "示例平台借款合同");
            i.putExtra("url", url);
            startActivity(i);
        } else {
            ToastUtil.showToast("暂无合同");
        }
    }

    private RepayHelper repayHelper;
    @Override
    public void onPayClick(MyLoanGoingBean bean) {
        // Only canRefund equal to 1 allows a payment; any other value means one is still being
        // processed.
        if (bean.canRefund != 1) {
            ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
        } else if ("kaolalicai".equals(bean.channelCode)) {
            getRepayHelper().handleImmediateRepayForKaola(this, bean.projectId, getKaolaRepaymentCallBack());
        } else {
            getRepayHelper().handleImmediateRepay(this, bean.projectId);
        }
    }

    /**
     * Created on first use and then reused, so repayments and the forwarded callbacks share one
     * helper and one request code.
     */
    private RepayHelper getRepayHelper() {
        if (repayHelper == null) {
            repayHelper = new RepayHelper(repayRequestCode);
        }
        return repayHelper;
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == repayRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                // On success the "data" extra holds the order number, which is passed to the
                // recharge success screen.
                String orderNo = data.getStringExtra("data");
                UIHelper.uiRechargeSuccess(context, orderNo);
            }
        }
    }

    private KaolaRepaymentAdapter mRepaymentDialogCallBackForKaola;// 考拉产品特殊回调

    /**
     * One callback object is kept for the fragment's lifetime and is reused by every payment on
     * this channel.
     */
    private KaolaRepaymentAdapter getKaolaRepaymentCallBack() {
        if (mRepaymentDialogCallBackForKaola == null) {
            mRepaymentDialogCallBackForKaola = new KaolaRepaymentAdapter() {
                @Override
                public void onImmediateRepayment(KaolaImmediateRepaymentBean bean) {
                    super.onImmediateRepayment(bean);
                    // A negative overdueDays means the due date is still ahead, so the user is
                    // only told that the card will be charged on that day, and no request is sent.
                    if (bean.getOverdueDays() < 0) {
                        DialogUtil.showDialogSimpleTips(getActivity(), "请保证尾号" + bean.getBankCard() + "银行卡余额大于" + bean.getAmount()
                                                                       + ",系统将在还款日自动扣款", "我知道了");
                    } else {
                        DialogUtil.showDialogSimpleTips(getActivity(), "请保证尾号" + bean.getBankCard() + "银行卡余额大于" + bean.getAmount()
                                                                       + ",系统将在今天内自动扣款", "我知道了");
                        // Zero days overdue sends type 0, and any positive count sends type 2; for
                        // example, overdueDays 3 gives type 2. Errors come back in onException
                        // under appRepaymentForKaolaCode.
                        int type = bean.getOverdueDays() == 0 ? 0 : 2;
                        loanPresenter.appRepaymentForKaolaByProjectId(bean.getProjectId(), type);
                    }
                }
            };
        }
        return mRepaymentDialogCallBackForKaola;
    }

}
