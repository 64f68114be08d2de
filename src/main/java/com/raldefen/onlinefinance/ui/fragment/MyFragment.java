/*
 * Runs the account tab: it shows the user's index data in a header and a menu, and routes their
 * clicks to other screens. Index data flows from indexPresenter.getMyselfIndex to the
 * REQ_MYSELF_INDEX case of onHandBack, which stores userIndexBean; updateUserInfo then passes its
 * fields to both presenters and sets the tab dot on MainActivity. The index is fetched when the
 * tab becomes visible, when the login-success command arrives and when a pull-zoom ends. Recharge
 * and withdraw first need an open deposit account and then a server check. pendingAction records
 * which action sent the forbid-user request, so its reply or error is handled to match.
 */
package com.raldefen.onlinefinance.ui.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSON;
import com.ecloud.pulltozoomview.PullToZoomBase;
import com.ecloud.pulltozoomview.PullToZoomScrollViewEx;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.RechargeResponseBean;
import com.raldefen.onlinefinance.bean_cg.withdraw.WithdrawCheckResponseBean;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.controller_cg.WithdrawController;
import com.raldefen.onlinefinance.new_im.d.ImConstants;
import com.raldefen.onlinefinance.ui.activity.CustomerServiceActivity;
import com.raldefen.onlinefinance.ui.activity.FundStatisticsActivity;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanIndexActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.MyPersonalInfoActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.fragment.guarantee.RequestCodes;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.VerifyUtil;
import com.raldefen.onlinefinance.view.dialog.DialogHelper;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import java.util.Date;

/**
 * Also acts as the listener for its own header and menu presenters, so every click those panels
 * report arrives back in this class.
 */
public class MyFragment extends BelvoRiaBaseFragment implements PullToZoomBase.OnPullZoomListener,
        MineMenuPresenter.MenuClickListener, MineHeaderPresenter.HeaderActionListener, RequestCodes {
    /**
     * The two values pendingAction takes; the reply and error handlers switch on them as strings.
     */
    private static final String WITHDRAW_TYPE = "withdraw";
    private static final String RECHARGE_TYPE = "recharge";

    private PullToZoomScrollViewEx zoomScrollView;
    private MineMenuPresenter contentPanel;
    private MineHeaderPresenter headerPanel;

    /**
     * Latest user index, set from the application cache in init and replaced by each index reply;
     * updateUserInfo reads its fields directly.
     */
    private MyselfIndexBean userIndexBean;
    private UserBasicController indexPresenter;
    /**
     * Maps a menu id to the navigation it runs; filled once in onCreateView, and onMenuClick
     * ignores ids that have no entry.
     */
    private SparseArray<Runnable> jumpActions = new SparseArray<>();
    /**
     * Starts empty, so a forbid-user reply that arrives before any recharge click falls to the
     * default branch and does nothing.
     */
    private String pendingAction = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.my_fragment, container, false);
        // The controller is built with this fragment's mediatorName; its request codes are the
        // ones handled in onHandBack and onException.
        indexPresenter = new UserBasicController(mediatorName);
        // Registered before any view exists, so the map is complete by the time a menu click can
        // arrive.
        registerJumpActions();
        init(view);
        return view;
    }

    private void init(View view) {
        zoomScrollView = (PullToZoomScrollViewEx) view.findViewById(R.id.my_zoom_scroll_view);
        zoomScrollView.getRootView().setVerticalScrollBarEnabled(false);
        zoomScrollView.setOnPullZoomListener(this);
        headerPanel = new MineHeaderPresenter(view.findViewById(R.id.my_fragment_header), this);
        contentPanel = new MineMenuPresenter(view.findViewById(R.id.my_fragment_content), this);
        // The header height comes from a dimension resource and is cut to whole pixels by the int
        // cast.
        zoomScrollView.setHeaderViewSize(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.dip180));

        // A cached index is shown at once, but only for a logged-in user; otherwise the views keep
        // their layout defaults until a fetch answers.
        userIndexBean = OnLineApplication.getMyselfIndexBean();
        if (OnLineApplication.isBusinessLogin() && userIndexBean != null) {
            updateUserInfo();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The hint can be set before onCreateView runs, when the presenters are still null, so
        // nothing is done until the view exists.
        if (isVisibleToUser && getActivity() != null && getView() != null) {
            if (OnLineApplication.isBusinessLogin()) {
                ((MainActivity) getActivity()).onMyTabShown();
                // Offline, no request is sent and the screen keeps whatever data it last showed.
                if (Tools.isNetWorkAvailable()) {
                    indexPresenter.getMyselfIndex();
                }
            } else {
                // When logged out, the header shows the login prompt and the menu and tab dot are
                // cleared.
                headerPanel.showLoginView();
                contentPanel.reset();
                ((MainActivity) getActivity()).showMyTabDot(false);
            }
        }
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Login success is the only command this fragment subscribes to.
        return new int[]{ImConstants.ResultCode.LOGIN_SUCCESS};
    }

    @Override
    public void onHandCommand(int cmdId, Object data) {
        super.onHandCommand(cmdId, data);
        if (cmdId == ImConstants.ResultCode.LOGIN_SUCCESS) {
            headerPanel.showUserView();
            // Unlike the silent fetch in setUserVisibleHint, this path shows a progress indicator
            // first.
            refreshIndex();
        }
    }

    private void refreshIndex() {
        showProgress(null);
        indexPresenter.getMyselfIndex();
    }

    @Override
    public void onHandBack(Object data, int cmdId) {
        super.onHandBack(data, cmdId);
        // Progress is dismissed for every reply, including ones for requests that never showed it.
        dismissProgress();
        switch (cmdId) {
            case UserBasicController.REQ_MYSELF_INDEX:
                userIndexBean = (MyselfIndexBean) data;
                // The result is stored even when the fragment is detached, but views are updated
                // only while added, because updateUserInfo uses getActivity.
                if (isAdded())
                    updateUserInfo();
                break;
            case UserBasicController.REQ_USER_FORBIDDEN:
                switch (pendingAction) {
                    case RECHARGE_TYPE:
                        // Without a deposit account, the open-account prompt is shown in place of
                        // the recharge page.
                        if (!VerifyUtil.isOpenLoanDeposit()) {
                            DepositUtil.showDepositOpenAccount(getActivity());
                            return;
                        }
                        // Request code 100 is the one onNiWooActivityResult handles to show the
                        // recharge success page.
                        startActivityForResult(new Intent(getActivity(), NWWebViewActivity.class)
                                .putExtra("title", "充值")
                                .putExtra("url", OnlineConstant.H5Urls.URL_RECHARGE + "?accountRole=33"), 100);
                        break;
                    case WITHDRAW_TYPE:
                    default:
                        break;
                }
                break;
            case WithdrawController.withdrawCheckCode:
                WithdrawCheckResponseBean bean = (WithdrawCheckResponseBean) data;
                if (bean != null) {
                    // Any one of the three flags stops the direct jump to withdraw, and each set
                    // flag then shows its own dialog, so two or three can appear together.
                    // Example: forbidden with an empty message and no repayment flags shows
                    // nothing and opens nothing.
                    if (bean.isForbidWithdraw() || bean.isHasTodayRepayment() || bean.isHasOverdueRepayment()) {
                        if (bean.isForbidWithdraw() && !TextUtils.isEmpty(bean.getForbidWithdrawMsg())) {
                            showTipDialog(bean.getForbidWithdrawMsg());
                        }
                        if (bean.isHasOverdueRepayment()) {
                            // The cancel listener is null, so ignoring only closes the dialog;
                            // confirming opens the loan list.
                            DialogHelper.showAlertDialog(getActivity(), "温馨提示", "您当前有逾期待还借款，是否还款完成后再发起提现？",
                                    "忽略", "我要还款", null, new DialogHelper.OkListener() {
                                        @Override
                                        public void onOk(AlertDialog alertDialog) {
                                            changeView(MyLoanListActivity.class);
                                        }
                                    });
                        }
                        if (bean.isHasTodayRepayment()) {
                            // Here cancelling continues to the withdraw page, while confirming
                            // opens the loan list.
                            DialogHelper.showAlertDialog(getActivity(), "温馨提示", "您当前有待还借款，是否还款完成后再发起提现？",
                                    "继续提现", "我要还款", new DialogHelper.CancelListener() {
                                        @Override
                                        public void onCancel(AlertDialog alertDialog) {
                                            changeView(MyWithDrawActivityForXW.class);
                                        }
                                    }, new DialogHelper.OkListener() {
                                        @Override
                                        public void onOk(AlertDialog alertDialog) {
                                            changeView(MyLoanListActivity.class);
                                        }
                                    });
                        }
                    } else {
                        // No flag set, so the user goes straight to withdraw; a null bean leads
                        // nowhere.
                        changeView(MyWithDrawActivityForXW.class);
                    }
                }
                break;
        }
    }

    @Override
    public void onException(int requestId, int controllerErrorCode, String errorCode, String message,
                            String detail) {
        dismissProgress();
        switch (requestId) {
            case UserBasicController.REQ_MYSELF_INDEX:
                // For this error code on the index fetch, the header still switches to the user
                // view and the message is toasted, in place of the base class handling.
                if (errorCode.equals("SYS9999")) {
                    headerPanel.showUserView();
                    showToast(message);
                } else {
                    super.onException(requestId, controllerErrorCode, errorCode, message, detail);
                }
                break;
            case UserBasicController.REQ_USER_FORBIDDEN:
                switch (pendingAction) {
                    case RECHARGE_TYPE:
                        // The server message goes through showTipDialog, so any bracketed part is
                        // split out.
                        showTipDialog(message);
                        break;
                    case WITHDRAW_TYPE:
                    default:
                        break;
                }
                break;
            default:
                super.onException(requestId, controllerErrorCode, errorCode, message, detail);
        }
    }

    private void updateUserInfo() {
        // Both amounts are formatted by FormatUtil.formatNumSplit2 before display.
        headerPanel.showUserInfo(userIndexBean.headImage, userIndexBean.nickName, FormatUtil.formatNumSplit2(userIndexBean.wealthAmountTotal),
                FormatUtil.formatNumSplit2(userIndexBean.balanceAmount));
        contentPanel.update(userIndexBean.borrowTip, userIndexBean.giftTip, userIndexBean.belvoriaScoreTip, userIndexBean.isOpenAutoInvest, userIndexBean.belvoriaScore,
                userIndexBean.evaluationLevel, userIndexBean.guaranteeRecordNum);

        // The key appends the user id, so each account on the device keeps its own clicked flag,
        // and the default is false.
        boolean isClickedGuarantee = AdvancedSP.getInstance().loadBooleanPref("isClickedGuarantee" + OnLineApplication.getContext().getUserBasicInfo().getUserId(), false);
        // Example: 3 guarantee records and not yet clicked gives true; 0 records gives false
        // whatever the flag says.
        boolean hasGuaranteeTip = (userIndexBean.guaranteeRecordNum > 0 && !isClickedGuarantee);

        // Only a tip value of exactly 1 counts, so 0 or 2 leaves the dot off unless another
        // condition sets it.
        boolean hasDot = (userIndexBean.borrowTip == 1 || userIndexBean.giftTip == 1 || hasGuaranteeTip);
        ((MainActivity) getActivity()).showMyTabDot(hasDot);
    }

    /**
     * Today's date is formatted to year-month-day and then converted to a long, so the stored
     * value has no time of day.
     */
    @Override
    public void loadData() {
        //默认为已经签到
        SharedPreference
                .getInstance()
                .setSignPointValue(
                        DateUtil.getCurStringToDateLong(DateUtil.formtYMD(new Date())));
    }

    /**
     * Only the end of a pull matters here, so progress during the zoom is ignored.
     */
    @Override
    public void onPullZooming(int newScrollValue) {
    }

    @Override
    public void onPullZoomEnd() {
        // A logged-out user gets no refresh from pulling.
        if (OnLineApplication.isBusinessLogin()) {
            refreshIndex();
        }
    }

    /**
     * Exactly four menu ids navigate; the key and the id passed to createJumpAction are the same
     * value each time.
     */
    private void registerJumpActions() {
        jumpActions.put(257, createJumpAction(257, MyLoanIndexActivity.class));
        jumpActions.put(261, createJumpAction(261, CustomerServiceActivity.class));
        jumpActions.put(262, createJumpAction(262, NWWebViewActivity.class));
        jumpActions.put(264, createJumpAction(264, MySettingActivity.class));
    }

    /**
     * id and targetClass are final so the anonymous Runnable can capture them.
     */
    private Runnable createJumpAction(final int id, final Class<?> targetClass) {
        return new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
            public void run() {
                Bundle bundle = null;
                // Only id 262 adds a url extra; every other target gets just the back_text extra.
                switch (id) {
                    case 262:
                        bundle = new Bundle();
                        bundle.putString("url", OnlineConstant.H5Urls.URL_BELVORIA_SCORE);
                        break;
                }
                Intent intent = new Intent(getActivity(), targetClass);
                intent.putExtra("back_text", "返回");
                if (bundle != null) {
                    intent.putExtras(bundle);
                    getActivity().startActivity(intent);
                } else {
                    getActivity().startActivity(intent);
                }
            }
        };
    }

    @Override
    public void onPhotoClick() {
        if (OnLineApplication.isBusinessLogin()) {
            startActivity(new Intent(getActivity(), MyPersonalInfoActivity.class));
        } else {
            gotoLogin();
        }
    }

    @Override
    public void onBillClick() {
        // The bill screen is opened through UIHelper with request code 1001.
        if (isBusinessLogin())
            UIHelper.uiMyBill(context, 1001);
        else
            gotoLogin();
    }

    @Override
    public void onInfoClick() {
        if (VerifyUtil.isOpenLoanDeposit())
            startActivity(new Intent(getActivity(), FundStatisticsActivity.class));
        else
            DepositUtil.showDepositOpenAccount(getActivity());
    }

    @Override
    public void onWithdrawClick() {
        if (VerifyUtil.isOpenLoanDeposit()) {
            showProgress(null);
            // Withdraw does not set pendingAction, because its reply comes back under
            // withdrawCheckCode; a new controller is made on each click.
            new WithdrawController(mediatorName).checkWithdraw();
        } else {
            DepositUtil.showDepositOpenAccount(getActivity());
        }
    }

    @Override
    public void onRechargeClick() {
        if (VerifyUtil.isOpenLoanDeposit()) {
            showProgress(null);
            // Set before the request so the reply and error handlers can read it, and also passed
            // to forbidUser.
            pendingAction = RECHARGE_TYPE;
            indexPresenter.forbidUser(pendingAction);
        } else {
            DepositUtil.showDepositOpenAccount(getActivity());
        }
    }

    @Override
    public void onRegisterClick() {
        changeView(RegisterNiwoActivity.class);
    }

    @Override
    public void gotoLogin() {
        changeView(LoginActivity.class);
        // The login screen slides in from the bottom, with no exit animation for the current
        // screen.
        getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    @Override
    public void onMenuClick(int id) {
        // Settings and customer service are reachable without login
        if (OnLineApplication.isBusinessLogin() || id == 264 || id == 261) {
            Runnable runnable = jumpActions.get(id);
            if (runnable != null) {
                runnable.run();
            }
        } else {
            // The menu id travels to the login screen as enterType under request code 111, which
            // onNiWooActivityResult hands to the base class.
            gotoLoginForResult2(id);
        }
    }

    private void gotoLoginForResult2(int enterType) {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("enterType", enterType);
        intent.putExtras(bundle);
        startActivityForResult(intent, 111);
        getActivity().overridePendingTransition(R.anim.push_bottom_in, 0);
    }

    private void showTipDialog(String message) {
        // Text inside [...] is shown separately from the rest of the message
        if (message.contains("[") && message.contains("]")) {
            // Example: "abc[def]ghi" gives desc "abcghi" and fix_text "def", using the first "["
            // and the first "]".
            String desc = message.substring(0, message.indexOf("["))
                    + message.substring(message.indexOf("]") + 1);
            String fix_text = message.substring(message.indexOf("[") + 1,
                    message.indexOf("]"));
            DialogHelper.showLoginAlertDialog(getActivity(), "",
                    desc, "", "我知道了", fix_text, null, null);
        } else {
            // Without both brackets, the whole message is shown in a plain dialog.
            DialogHelper.showAlertDialog(getActivity(), "",
                    message, "", "我知道了", null, null);
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 100://充值
                if (resultCode == Activity.RESULT_OK) {
                    // The web page returns JSON in the "data" extra; the success text is built
                    // from bank name, tail number and amount. Example: amount 100 shows as
                    // "100.00".
                    RechargeResponseBean responseBean = JSON.parseObject(data.getStringExtra("data"), RechargeResponseBean.class);
                    startActivity(new Intent(getActivity(), DepositSuccessActivity.class)
                            .putExtra("title", "充值")
                            .putExtra("type", "充值成功")
                            .putExtra("info", responseBean.getBankName() + "(尾号"
                                    + responseBean.getEndNum() + ") 充值" + String.format("%.2f", responseBean.getAmount()) + "元"));
                }
                break;
            default:
                // Every other request code, including 111 from the menu login, goes to the base
                // class.
                super.onNiWooActivityResult(requestCode, resultCode, data);
                break;
        }
    }
}
