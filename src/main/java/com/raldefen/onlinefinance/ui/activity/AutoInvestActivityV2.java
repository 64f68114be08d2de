/*
 * Sets up automatic investing or starts a one-off batch investment, picking the mode from the
 * invest_type extra, with both modes sharing one layout and one flow. On start it asks
 * InvestController for the user's current config and for the account preconditions, and the
 * replies come back through onHandBack keyed by request code. applyConfig turns the config reply
 * into shared selection state: the offered config list, the chosen subset, the type and deadline
 * rows built from them, and the amount and red-packet fields. The type and deadline dialogs
 * rewrite that state in a fixed order (types, config ids, deadline rows, rate label). The confirm
 * button depends on the contract tick and, in auto mode, on a change from a snapshot taken at
 * load. Confirming checks the amounts, runs the precondition gates in order and submits the
 * config; the 13001, 13002 and 13003 replies then close the screen.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.MultiChooseBean;
import com.raldefen.onlinefinance.bean_cg.invest.AutoInvestBean;
import com.raldefen.onlinefinance.bean_cg.invest.AutoUserConfigBean;
import com.raldefen.onlinefinance.bean_cg.invest.BatchUserConfigBean;
import com.raldefen.onlinefinance.bean_cg.invest.ContractInfoBean;
import com.raldefen.onlinefinance.bean_cg.invest.InvestProjectBean;
import com.raldefen.onlinefinance.bean_cg.invest.PreconditionBean;
import com.raldefen.onlinefinance.bean_cg.invest.UserConfigBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.controller_cg.InvestController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity_cg.AuthRecordActivity;
import com.raldefen.onlinefinance.ui.dialog.AutoInvestTipsDialog;
import com.raldefen.onlinefinance.ui.dialog.MultiChooseDialog;
import com.raldefen.onlinefinance.ui.dialog.RuleShowDialog;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.CommonIconContentView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.dialog_cg.BelvoriaCommonDialog;
import com.raldefen.onlinefinance.view.dialog_cg.ConfirmClickListener;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

/**
 * 自动投资
 */
@ELayout(Layout = R.layout.activity_auto_invest_v2)
public class AutoInvestActivityV2 extends BelvoRiaBaseActivity implements View.OnClickListener, CommonIconContentView.TextChangeListener {

    @EWidget(id = R.id.switch_auto_invest)
    private ImageView switchAutoInvest;
    @EWidget(id = R.id.cicv_max_invest)
    private CommonIconContentView cicvMaxInvestment;
    @EWidget(id = R.id.cicv_min_account)
    private CommonIconContentView cicvMinAccount;
    @EWidget(id = R.id.cicv_choose_project_deadline)
    private CommonIconContentView cicvProjectDeadline;
    @EWidget(id = R.id.cicv_synchronizing)
    private CommonIconContentView cicvSynchronizing;
    @EWidget(id = R.id.cicv_use_red_package)
    private CommonIconContentView cicvUserRedPackage;
    @EWidget(id = R.id.cicv_choose_project_type)
    private CommonIconContentView cicvProjectType;
    @EWidget(id = R.id.cicv_choose_project_rate)
    private CommonIconContentView cicvProjectRate;
    @EWidget(id = R.id.content_1)
    private LinearLayout content_1;
    @EWidget(id = R.id.content_2)
    private LinearLayout content_2;
    @EWidget(id = R.id.btn_auto_invest_confirm)
    private Button btnAutoInvestConfirm;
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    @EWidget(id = R.id.tv_invest_rule)
    private TextView mTvInvestRule;
    @EWidget(id = R.id.tv_batch_tips)
    private TextView mTvBatchTips;
    @EWidget(id = R.id.iv_sign_checked)
    private ImageView signCheckedIcon;
    @EWidget(id = R.id.rl_auto_open)
    private RelativeLayout autoOpenLayout;

    /**
     * Whether the auto-invest switch is on. It starts false, so the auto layout opens with its
     * settings hidden; applyConfig sets it from enableAuto only in auto mode, where the switch row
     * is visible.
     */
    private boolean isOpen;
    /**
     * Rows offered by the two multi-choice dialogs; each dialog hands back a list that replaces
     * the field, and each entry's isChoose flag is the selection.
     */
    private List<MultiChooseBean> typeChoices, deadlineChoices;
    /**
     * sysConfigList is every config the server offers; selectedConfigList is the chosen subset
     * whose ids are submitted; selectedTypeProjects holds every config of the checked types and
     * feeds the deadline rows. After a type selection the last two point at the same list object,
     * so clearing one clears the other.
     */
    private List<InvestProjectBean> sysConfigList, selectedConfigList, selectedTypeProjects;
    public static final String EXTRA_INVEST_TYPE = "invest_type";//页面形式
    public static final String VALUE_AUTO = "auto";//自动
    public static final String VALUE_BATCH = "batch";//批量
    /**
     * Request codes for the red-packet and sync screens; onNiWooActivityResult matches their
     * results back by these values.
     */
    public static final int REQUEST_AUTO_PACKAGE = 1002;
    public static final int REQUEST_SYNC = 1003;

    /**
     * True when every row of the matching dialog is checked; an empty row list also counts as all,
     * which makes the label read 全部.
     */
    private boolean allTypesSelected, allDeadlinesSelected;

    /**
     * Amounts mirrored from the config and the edit fields; they are truncated to whole numbers
     * when shown and when submitted, so 1500.75 becomes 1500.
     */
    private double maxInvestAmount, minAmount, minKeepBalance;
    /**
     * configIds is the comma-joined id list of selectedConfigList, e.g. "3,7,9", parsed back into
     * numbers by submitConfig. pageNo is the tracking page id for the current mode.
     */
    private String configIds, selectedTypes = "", selectedDeadlines = "", investType, investDialogTitle, pageNo;
    /**
     * autoUsePrize, mustUsePrize and syncToAutoInvest are flags that updateRedPackageView and
     * updateSyncView read as on or off; minRate and maxRate are whole percents recomputed by
     * refreshDeadlineAndRate.
     */
    private int autoUsePrize, mustUsePrize, syncToAutoInvest, minRate, maxRate;
    /**
     * Pipe-joined view state captured once the config has loaded; in auto mode the confirm button
     * stays disabled while the current state equals it.
     */
    private String initialStateSnapshot;
    /**
     * Latest precondition reply; it stays null until that reply arrives, and confirmInvest
     * requests it again while it is still null.
     */
    private PreconditionBean preconditionBean;
    /**
     * Set when the user is sent to the safety center to turn on password-free investing, so that
     * onResume fetches the precondition again on return.
     */
    private boolean preconditionStale;
    private AutoInvestBean autoInvestBean;
    private MyselfIndexBean myselfIndexBean;
    private InvestController investController;
    private boolean contractChecked = false;// 合同是否勾选

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        // The controller is created before any request; its replies arrive in onHandBack and its
        // errors in onException.
        investController = new InvestController(mediatorName);

        // initInvestType must run first, because the requests below branch on investType.
        initInvestType();

        myselfIndexBean = OnLineApplication.getMyselfIndexBean();
        // Without the cached profile nothing is requested and the title button stays hidden;
        // onClick and confirmInvest also read this profile.
        if (myselfIndexBean != null) {
            // One progress indicator covers both requests below, and the first reply or error
            // dismisses it.
            showProgress("");
            if (investType.equals(VALUE_AUTO))
                investController.getAutoInvest();
            else
                investController.getBatchInvest();
            // The precondition is fetched now so that a later commit can usually check it without
            // waiting.
            investController.getPrecondition();

            // The title's right button opens the authorization records; its click reaches onClick
            // under right_btn.
            mTitleView.getRightBtn().setText("授权记录");
            mTitleView.getRightBtn().setVisibility(View.VISIBLE);
            mTitleView.getRightBtn().setOnClickListener(this);
        }
    }

    @Override
    public void onHandBack(Object data, int requestCode) {
        // Every reply dismisses progress, even while the other request from initView is still
        // outstanding.
        super.onHandBack(data, requestCode);
        dismissProgress();
        ResponseInfo response = (ResponseInfo) data;
        switch (requestCode) {
            // 13038 carries the precondition. It is only stored here: a commit that found it null
            // has already returned, so the gates run on the next commit.
            case 13038:
                if (response != null && response.getData() != null && response.getData() instanceof PreconditionBean) {
                    preconditionBean = (PreconditionBean) response.getData();
                } else {
                    showToast("请求失败");
                }
                break;
            // 13004 and 13005 both carry an AutoInvestBean; a null payload skips applyConfig,
            // leaving the placeholder labels and no listeners bound.
            case 13004:
            case 13005:
                if (response != null && response.getData() != null) {
                    autoInvestBean = (AutoInvestBean) response.getData();
                    applyConfig();
                }
                break;
            // 13001 and 13003 send ICommand 12345 through sendRefreshCommand before closing; 13002
            // closes without sending it.
            case 13001:
                ToastUtil.ShowAlphaToast(0, "自动投资设置成功");
                sendRefreshCommand();
                finish();
                break;
            case 13003:
                ToastUtil.ShowAlphaToast(0, "自动投资已关闭");
                sendRefreshCommand();
                finish();
                break;
            case 13002:
                showToast("正在为您投资，请稍后在“消息”中查看结果");
                finish();
                break;
        }
    }

    private void sendRefreshCommand() {
        sendCommand(new ICommand(12345));
    }

    /**
     * The gates run in a fixed order and the first failure stops the submit: account status, risk
     * evaluation, password-free investing, then the forbid list. Only when all of them pass is
     * submitConfig reached.
     */
    private void checkPrecondition(PreconditionBean precondition) {
        if (!precondition.isAccountStatusOk()) {
            DepositUtil.showDepositOpenAccount(this);
            return;
        }

        // hadEvaluate must equal 1; any other value shows the evaluation dialog, whose confirm
        // handler runs only the base click behaviour.
        if (precondition.hadEvaluate != 1) {
            new BelvoriaCommonDialog.Builder(AutoInvestActivityV2.this).setContent(getString(R.string.risk_evaluation_desc)).setCancelText(
                    getString(R.string.cancelBtn)).setConfirmText(getString(R.string.risk_evaluation_atonce)).setListener(
                    new ConfirmClickListener() {

                        @Override
                        public void onConfirmBtnClick() {
                            super.onConfirmBtnClick();
                        }
                    }).create().show();
            return;
        }

        // Confirming marks the precondition stale before leaving, so onResume requests it again
        // and a later commit sees the updated status.
        if (precondition.nonePwdInvestStatus != 1) {
            new BelvoriaCommonDialog.Builder(AutoInvestActivityV2.this)
                    .setContent("开启" + (investType.equals(VALUE_AUTO) ? "自动" : "批量") + "投资前，请先开启免密投资。")
                    .setCancelText(getString(R.string.cancelBtn)).setConfirmText(getString(R.string.common_confirm))
                    .setListener(new ConfirmClickListener() {
                        @Override
                        public void onConfirmBtnClick() {
                            super.onConfirmBtnClick();
                            preconditionStale = true;
                            AutoInvestActivityV2.this.startActivity(new Intent(AutoInvestActivityV2.this, MySafeCenterActivity.class));
                        }
                    }).create().show();
            return;
        }

        // Only the first forbid entry's desc is shown; a null or empty list lets the submit go
        // ahead.
        if (precondition.userForbidList != null && precondition.userForbidList.size() > 0) {
            showToast(precondition.userForbidList.get(0).desc);
            return;
        }

        submitConfig();
    }

    @Override
    public void onException(int transactionId, int errorCode, String errorMessage, String bundleData) {
        super.onException(transactionId, errorCode, errorMessage, bundleData);
        dismissProgress();
        // An empty or null error message falls back to the no-network text.
        if (TextUtils.isEmpty(errorMessage))
            ToastUtil.showToast(R.string.no_network);
        else
            ToastUtil.showToast(errorMessage);
    }

    /**
     * Rebuilds all selection state from autoInvestBean; a null bean leaves the screen as it is.
     * sysConfigList must be set before filterConfigs and buildTypeChoices read it.
     */
    private void applyConfig() {
        UserConfigBean bean = null;
        if (this.autoInvestBean != null) {
            bean = this.autoInvestBean.userConfig;
            // Only in auto mode, where the switch row is visible, does the server's enableAuto
            // drive the switch; batch mode leaves isOpen unchanged.
            if (autoOpenLayout.getVisibility() == View.VISIBLE && bean != null) {
                this.isOpen = autoInvestBean.userConfig.enableAuto == 1;
                updateAutoSwitchViews();
            }
            this.sysConfigList = autoInvestBean.sysConfigList;
            // A saved user config restores its values and its chosen ids; a null or empty
            // configIdSet selects every offered config.
            if (bean != null) {
                this.autoUsePrize = bean.autoUsePrize;
                this.mustUsePrize = bean.mustUsePrize;
                this.minAmount = bean.useCouponMinInvestAmount;
                this.maxInvestAmount = bean.singleMaxInvestAmount;
                this.minKeepBalance = bean.minKeepBalance;
                this.syncToAutoInvest = bean.syncToAutoInvest;
                this.cicvMaxInvestment.setRightEditText("" + (int) this.maxInvestAmount);
                this.cicvMinAccount.setRightEditText("" + (int) this.minKeepBalance);
                updateSyncView();
                updateRedPackageView();
                filterConfigs(bean.configIdSet);
            } else {
                // With no user config every offered config is selected, and defaultConfig supplies
                // the amounts when it is present.
                filterConfigs(null);
                if (this.autoInvestBean.defaultConfig != null)
                    applyDefaultConfig();
            }
            // Type rows are marked from selectedConfigList, so they are built after filterConfigs.
            buildTypeChoices();
            // Listeners are bound only once a config has loaded, so the fields do not react before
            // the state exists; a reload binds the same listeners again.
            bindListeners();
            // The snapshot is taken after every label is filled and before updateConfirmButton
            // first reads it, so an untouched screen keeps the button disabled in auto mode.
            this.initialStateSnapshot = buildStateSnapshot();
            updateConfirmButton();
            setupContractText();
        }

    }

    /**
     * Makes the three document names in the consent sentence tappable. Offsets count characters of
     * the fixed text: 0-6 is the lead-in, 7-14 is 《风险提示书》 with its brackets, 15-23 the second
     * title and 24-32 the third, with 、 at 14 and 23. Changing the text means recomputing these
     * offsets.
     */
    private void setupContractText() {
        if (this.autoInvestBean.contractInfo != null) {
            final ContractInfoBean contractInfo = this.autoInvestBean.contractInfo;
            String contractText = "我已阅读并同意《风险提示书》、《居间借款合同》、《委托授权协议》";
            SpannableString spannable = new SpannableString(contractText);
            // The whole sentence is painted grey first, then NoUnderLineSpan recolours the three
            // link ranges.
            spannable.setSpan(new ForegroundColorSpan(this.getResources().getColor(
                    R.color.color_ABABAB)), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(
                    new ClickableSpan() {

                        @Override
                        public void onClick(View widget) {
                            // A null or empty URL shows a toast and opens nothing; the two spans
                            // below follow the same rule.
                            if (!TextUtils.isEmpty(contractInfo.riskTipsUrl)) {
                                openWebPage("风险提示书", contractInfo.riskTipsUrl);
                            } else {
                                AutoInvestActivityV2.this.showToast("风险提示书为空");
                            }
                        }
                    },
                    7, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannable.setSpan(new NoUnderLineSpan(), 7, 14, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(contractInfo.autoInvestContractUrl)) {
                        openWebPage("居间借款合同", contractInfo.autoInvestContractUrl);
                    } else {
                        AutoInvestActivityV2.this.showToast("居间借款合同为空");
                    }
                }
            }, 15, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new NoUnderLineSpan(), 15, 23, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            spannable.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    if (!TextUtils.isEmpty(contractInfo.commissionAuthorizeAgreementUrl)) {
                        openWebPage("委托授权协议", contractInfo.commissionAuthorizeAgreementUrl);
                    } else {
                        AutoInvestActivityV2.this.showToast("委托协议为空");
                    }
                }
            }, 24, 32, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannable.setSpan(new NoUnderLineSpan(), 24, 32, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            // Linkify
            mTvBatchTips.setMovementMethod(LinkMovementMethod.getInstance());
            // LinkMovementMethod, set just above, routes touches to the ClickableSpans, and
            // without it taps do nothing. The transparent highlight hides the selection it draws
            // over a pressed link.
            mTvBatchTips.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
            mTvBatchTips.setText(spannable);
        }
    }

    /**
     * Opens the in-app web view, passing the title and URL as the title and url extras.
     */
    public void openWebPage(String title, String url) {
        Intent intent = new Intent(this, NWWebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    /**
     * Copies the same fields as the user-config branch of applyConfig, but from defaultConfig; the
     * config selection stays as filterConfigs left it.
     */
    private void applyDefaultConfig() {
        this.maxInvestAmount = this.autoInvestBean.defaultConfig.singleMaxInvestAmount;
        this.minKeepBalance = this.autoInvestBean.defaultConfig.minKeepBalance;
        this.syncToAutoInvest = this.autoInvestBean.defaultConfig.syncToAutoInvest;
        this.autoUsePrize = this.autoInvestBean.defaultConfig.autoUsePrize;
        this.mustUsePrize = this.autoInvestBean.defaultConfig.mustUsePrize;
        this.minAmount = this.autoInvestBean.defaultConfig.useCouponMinInvestAmount;
        this.cicvMaxInvestment.setRightEditText("" + (int) this.maxInvestAmount);
        this.cicvMinAccount.setRightEditText("" + (int) this.minKeepBalance);
        updateSyncView();
        updateRedPackageView();
    }

    /**
     * Joins the switch state, the visible labels, both edit texts and the red-packet values with
     * |, e.g. true|全部|全部|6%~10%|5000|0|已开启|未同步|1|0|100.0. A field left out here would not enable
     * the button when changed.
     */
    private String buildStateSnapshot() {
        return this.isOpen + "|" + this.cicvProjectType.getRightText() + "|" + this.cicvProjectDeadline.getRightText() + "|"
                + this.cicvProjectRate.getRightText() + "|" + this.cicvMaxInvestment.getRightEditText() + "|" + this.cicvMinAccount.getRightEditText() + "|"
                + this.cicvUserRedPackage.getRightText() + "|" + this.cicvSynchronizing.getRightText() + "|" + this.autoUsePrize + "|" + this.mustUsePrize + "|" + this.minAmount;
    }

    /**
     * Auto mode needs the contract ticked and some change from the loaded snapshot, while batch
     * mode needs only the tick. Typing a value and then restoring it disables the button again,
     * because the strings match.
     */
    private void updateConfirmButton() {
        if (this.investType.equals(VALUE_AUTO)) {
            this.btnAutoInvestConfirm.setEnabled(contractChecked && !this.initialStateSnapshot.equals(buildStateSnapshot()));
        } else {
            this.btnAutoInvestConfirm.setEnabled(contractChecked);
        }
    }

    private void updateSyncView() {
        // 1 means synced; any other value reads as not synced.
        this.cicvSynchronizing.setRightText(this.syncToAutoInvest == 1 ? "已同步" : "未同步");
        this.cicvSynchronizing
                .setRightColor(this.syncToAutoInvest == 1 ? R.color.color_404040 : R.color.color_828282);
    }

    private void updateRedPackageView() {
        // 0 means off, and any other value means on.
        this.cicvUserRedPackage.setRightText(this.autoUsePrize == 0 ? "未开启" : "已开启");
        this.cicvUserRedPackage.setRightColor(this.autoUsePrize == 0 ? R.color.color_828282 : R.color.color_404040);
    }

    /**
     * Lists each distinct investment type once, in first-seen order: configs typed A, B, A give
     * rows A and B.
     */
    private void buildTypeChoices() {
        this.typeChoices = new ArrayList();
        for (int i = 0; i < this.sysConfigList.size(); i++) {
            // The first config seeds the list, and the scan below then finds it already listed, so
            // it is not added twice.
            if (this.typeChoices.size() == 0) {
                this.typeChoices.add(new MultiChooseBean(this.sysConfigList.get(i).getInvestTypeStr(), "", false));
            }
            boolean typeListed = false;
            for (int j = 0; j < this.typeChoices.size(); j++) {
                if (this.sysConfigList.get(i).getInvestTypeStr().equals(this.typeChoices.get(j).content)) {
                    typeListed = true;
                }
            }
            if (!typeListed) {
                this.typeChoices.add(new MultiChooseBean(this.sysConfigList.get(i).getInvestTypeStr(), "", false));
            }
        }
        // A type starts checked when any selected config has it; with an empty selection, none are.
        for (int i = 0; i < this.selectedConfigList.size(); i++) {
            for (int j = 0; j < this.typeChoices.size(); j++) {
                if (this.selectedConfigList.get(i).getInvestTypeStr().equals(this.typeChoices.get(j).content)) {
                    this.typeChoices.get(j).isChoose = true;
                }
            }
        }
        refreshSelections();
    }

    /**
     * The order matters: updateSelectedTypes fills selectedTypeProjects, which
     * buildDeadlineChoices reads, and refreshDeadlineAndRate reads the deadline rows built there.
     */
    private void refreshSelections() {
        updateSelectedTypes();
        buildDeadlineChoices();
        refreshDeadlineAndRate();
    }

    /**
     * Gathers every offered config whose type is checked into selectedTypeProjects and builds the
     * comma-joined label; allTypesSelected turns false as soon as one row is unchecked.
     */
    private void updateSelectedTypes() {
        if (this.selectedTypeProjects == null) {
            this.selectedTypeProjects = new ArrayList();
        } else {
            this.selectedTypeProjects.clear();
        }
        StringBuilder typeNames = new StringBuilder();
        this.selectedTypes = "";
        this.allTypesSelected = true;
        for (int i = 0; i < this.typeChoices.size(); i++) {
            if (this.typeChoices.get(i).isChoose) {
                for (int j = 0; j < this.sysConfigList.size(); j++) {
                    if (this.typeChoices.get(i).content.equals(this.sysConfigList.get(j).getInvestTypeStr())) {
                        this.selectedTypeProjects.add(this.sysConfigList.get(j));
                    }
                }
                typeNames.append(this.typeChoices.get(i).content).append(",");
            } else {
                this.allTypesSelected = false;
            }
        }
        if (typeNames.length() > 0) {
            typeNames.deleteCharAt(typeNames.length() - 1);
            this.selectedTypes = typeNames.toString();
        }
        // The red-packet row shows only when the joined type names contain 极速借个人 as a substring.
        this.cicvUserRedPackage.setVisibility(this.selectedTypes.contains("极速借个人") ? View.VISIBLE : View.GONE);
        this.cicvProjectType.setRightText(this.allTypesSelected ? "全部" : this.selectedTypes);
    }

    /**
     * Builds the deadline label from the checked deadline rows and the rate label from
     * selectedConfigList.
     */
    private void refreshDeadlineAndRate() {
        StringBuilder deadlineNames = new StringBuilder();
        this.selectedDeadlines = "";
        this.allDeadlinesSelected = true;
        for (int i = 0; i < this.deadlineChoices.size(); i++) {
            if (this.deadlineChoices.get(i).isChoose) {
                deadlineNames.append(this.deadlineChoices.get(i).content).append(",");
            } else {
                this.allDeadlinesSelected = false;
            }
        }
        this.maxRate = 0;
        this.minRate = 0;
        for (int i = 0; i < this.selectedConfigList.size(); i++) {
            // Rates are fractions turned into whole percents by truncation, e.g. 0.085 becomes 8;
            // a tiny epsilon absorbs floating-point error, so 0.29 gives 29.
            // Zero doubles as "not yet set", so a bound of 0 is replaced by the next config's
            // bound. With no selected configs both stay 0 and the label reads "0%".
            int beginPercent = (int) (this.selectedConfigList.get(i).rateBegin * 100.0D + 1e-6);
            int endPercent = (int) (this.selectedConfigList.get(i).rateEnd * 100.0D + 1e-6);
            if (this.minRate == 0) {
                this.minRate = beginPercent;
            } else if (this.minRate > beginPercent) {
                this.minRate = beginPercent;
            }
            if (this.maxRate == 0) {
                this.maxRate = endPercent;
            } else if (this.maxRate < endPercent) {
                this.maxRate = endPercent;
            }
        }
        if (deadlineNames.length() > 0) {
            deadlineNames.deleteCharAt(deadlineNames.length() - 1);
            this.selectedDeadlines = deadlineNames.toString();
        }
        // The label reads 全部 only when both types and deadlines are fully checked; otherwise it
        // shows the comma-joined deadline names, empty when none are checked.
        this.cicvProjectDeadline.setRightText(this.allTypesSelected && this.allDeadlinesSelected ? "全部"
                : this.selectedDeadlines);
        // Configs spanning 0.08-0.10 and 0.06-0.09 give 6 and 10, shown as 6%~10%; when the bounds
        // are equal only one value is shown.
        this.cicvProjectRate.setRightText(this.maxRate > this.minRate ? this.minRate + "%~" + this.maxRate + "%"
                : this.minRate + "%");
    }

    /**
     * Exact string match of the period against the selected configs; it decides which deadline
     * rows start checked.
     */
    private boolean containsPeriod(String period) {
        boolean found = false;
        for (int i = 0; i < this.selectedConfigList.size(); i++) {
            if (period.equals(this.selectedConfigList.get(i).period)) {
                found = true;
                break;
            }
        }
        return found;
    }

    /**
     * Rebuilds selectedConfigList in place in the order of the given ids; ids not offered are
     * skipped and a repeated id adds its config again. Null or empty ids select every offered
     * config. configIds is then refreshed to match.
     */
    private void filterConfigs(List<Long> ids) {
        if (this.selectedConfigList == null) {
            this.selectedConfigList = new ArrayList();
        } else {
            this.selectedConfigList.clear();
        }
        if ((ids != null) && (ids.size() > 0)) {
            for (int j = 0; j < ids.size(); j++) {
                if (this.sysConfigList.size() > 0) {
                    for (int i = 0; i < this.sysConfigList.size(); i++) {
                        if (ids.get(j).longValue() == this.sysConfigList.get(i).configId) {
                            this.selectedConfigList.add(this.sysConfigList.get(i));
                        }
                    }
                }
            }
        } else {
            this.selectedConfigList.addAll(this.sysConfigList);
        }
        updateConfigIds();
    }

    /**
     * Comma-joins the selected ids, so configs 3 and 7 give "3,7"; with none selected configIds
     * stays empty.
     */
    private void updateConfigIds() {
        StringBuilder ids = new StringBuilder();
        this.configIds = "";
        for (int i = 0; i < this.selectedConfigList.size(); i++) {
            ids.append(this.selectedConfigList.get(i).configId).append(",");
        }
        if (ids.length() >= 1) {
            ids.deleteCharAt(ids.length() - 1);
            this.configIds = ids.toString();
        }
    }

    /**
     * Reads the mode from the invest_type extra, falling back to the extras bundle with auto as
     * the default. It then sets the title, visible rows, button text, dialog title and tracking
     * page for that mode.
     */
    private void initInvestType() {

        investType = this.getIntent().getStringExtra(EXTRA_INVEST_TYPE);
        if (TextUtils.isEmpty(investType))
            investType = this.getIntent().getExtras().getString(EXTRA_INVEST_TYPE, VALUE_AUTO);

        if (VALUE_BATCH.equals(investType)) {// 批量
            mTitleView.setTitle("批量投资");
            autoOpenLayout.setVisibility(View.GONE);
            cicvSynchronizing.setVisibility(View.VISIBLE);
            mTvBatchTips.setVisibility(View.VISIBLE);
            signCheckedIcon.setVisibility(View.VISIBLE);
            btnAutoInvestConfirm.setText("确认投资");
            investDialogTitle = getString(R.string.invest_dialog_batch);
            pageNo = getString(R.string.pd_page_batch_invest);
        } else {
            mTitleView.setTitle("自动投资");
            autoOpenLayout.setVisibility(View.VISIBLE);
            // isOpen is still false here, so the auto settings and the confirm button start hidden
            // until applyConfig or the switch opens them.
            updateAutoSwitchViews();
            cicvSynchronizing.setVisibility(View.GONE);
            mTvBatchTips.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            signCheckedIcon.setVisibility(isOpen ? View.VISIBLE : View.GONE);
            btnAutoInvestConfirm.setText("确认设置");
            investDialogTitle = getString(R.string.invest_dialog_auto);
            pageNo = getString(R.string.pd_page_auto_invest);
        }

        // These placeholder labels stay until applyConfig fills them.
        cicvProjectType.setRightText("暂未选择");
        cicvProjectDeadline.setRightText("暂未选择");
    }

    private void bindListeners() {
        this.switchAutoInvest.setOnClickListener(this);
        this.mTvInvestRule.setOnClickListener(this);
        this.cicvProjectType.setOnClickListener(this);
        this.cicvProjectDeadline.setOnClickListener(this);
        this.cicvUserRedPackage.setOnClickListener(this);
        this.btnAutoInvestConfirm.setOnClickListener(this);
        this.cicvSynchronizing.setOnClickListener(this);
        this.cicvMaxInvestment.setOnTextChangeListener(this);
        this.cicvMinAccount.setOnTextChangeListener(this);
        this.signCheckedIcon.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Every clickable view shares this handler: the views bound in bindListeners and the title
        // button from initView are told apart by view id.
        switch (v.getId()) {
            case R.id.switch_auto_invest:
                if (isOpen) {
                    trackEvent(R.string.pd_click_aip_auto_invest_close);
                    // If the profile says auto investing is already on, turning the switch off
                    // asks for confirmation and calls closeAutoInvest; otherwise the switch only
                    // flips on screen.
                    if (myselfIndexBean.isOpenAutoInvest == 1) {
                        new BelvoriaCommonDialog.Builder(AutoInvestActivityV2.this)
                                .setContent(getString(R.string.open_auto_tips)).setCancelText(getString(R.string.cancelBtn))
                                .setConfirmText(getString(R.string.common_confirm)).setListener(new ConfirmClickListener() {

                            @Override
                            public void onConfirmBtnClick() {
                                super.onConfirmBtnClick();
                                // 关闭自动投资
                                investController.closeAutoInvest();
                                isOpen = !isOpen;
                                updateAutoSwitchViews();
                            }
                        }).create().show();
                    } else {
                        isOpen = !isOpen;
                        updateAutoSwitchViews();
                    }
                } else {
                    trackEvent(R.string.pd_click_aip_auto_invest_open);
                    isOpen = !isOpen;
                    updateAutoSwitchViews();
                }
                // This runs at once, before any confirmation dialog has been answered.
                updateConfirmButton();
                break;
            case R.id.cicv_choose_project_type:
                new MultiChooseDialog(AutoInvestActivityV2.this, "选择投资类型", typeChoices,
                        new MultiChooseDialog.SelectCallback() {

                            @Override
                            public void onSelected(List<MultiChooseBean> selected) {
                                // Checking types selects every config of those types:
                                // selectedConfigList becomes the selectedTypeProjects list itself,
                                // so each deadline row of those types is rebuilt as checked.
                                typeChoices = selected;
                                updateSelectedTypes();
                                selectedConfigList = selectedTypeProjects;
                                updateConfigIds();
                                buildDeadlineChoices();
                                refreshDeadlineAndRate();
                                updateConfirmButton();
                            }
                        });
                break;
            case R.id.cicv_choose_project_deadline:
                new MultiChooseDialog(AutoInvestActivityV2.this, "选择投资期限", deadlineChoices,
                        new MultiChooseDialog.SelectCallback() {

                            @Override
                            public void onSelected(List<MultiChooseBean> selected) {
                                if (investType.equals(VALUE_AUTO)) {
                                    trackEvent(R.string.pd_click_aip_time_confirm_choose);
                                } else {
                                    trackEvent(R.string.pd_click_bip_time_confirm_choose);
                                }
                                // The dialog's list replaces the rows, and the config ids of the
                                // checked rows decide selectedConfigList before the labels
                                // refresh.
                                deadlineChoices = selected;
                                applyDeadlineSelection();
                                refreshDeadlineAndRate();
                                updateConfirmButton();
                            }
                        });
                break;
            case R.id.cicv_use_red_package:
                if (investType.equals(VALUE_AUTO)) {
                    trackEvent(R.string.pd_click_aip_auto_uset_red_packet);
                } else {
                    trackEvent(R.string.pd_click_bip_auto_use_red_packet);
                }
                // The edit text is parsed first so that the red-packet screen gets the typed limit
                // rather than the loaded one.
                maxInvestAmount = parseAmount(cicvMaxInvestment.getRightEditText());
                Intent packageIntent = new Intent(this, AutoUsePackageActivity.class);
                packageIntent.putExtra("is_auto_package", this.autoUsePrize);
                packageIntent.putExtra("is_must_package", this.mustUsePrize);
                packageIntent.putExtra("max_amount", this.maxInvestAmount);
                packageIntent.putExtra("amount", this.minAmount);
                startActivityForResult(packageIntent, REQUEST_AUTO_PACKAGE);
                break;
            case R.id.cicv_synchronizing:
                trackEvent(R.string.pd_click_bip_batch_synchro_auto_invest);
                Intent syncIntent = new Intent(this, SyncSettingActivity.class);
                syncIntent.putExtra("is_sync", this.syncToAutoInvest);
                startActivityForResult(syncIntent, REQUEST_SYNC);
                break;
            case R.id.tv_invest_rule:
                new RuleShowDialog(AutoInvestActivityV2.this, investType);
                break;
            case R.id.btn_auto_invest_confirm:
                if (investType.equals(VALUE_AUTO)) {
                    trackEvent(R.string.pd_click_aip_auto_invest_confirm);
                } else {
                    trackEvent(R.string.pd_click_bip_confirm_invest);
                }
                confirmInvest();
                break;
            case R.id.iv_sign_checked:
                if (!contractChecked) {
                    if (investType.equals(VALUE_AUTO)) {
                        trackEvent(R.string.pd_click_aip_auto_sign_contract);
                    } else {
                        trackEvent(R.string.pd_click_bip_auto_sign_contract);
                    }
                }
                contractChecked = !contractChecked;
                signCheckedIcon.setImageResource(contractChecked ? R.drawable.icon_contract_checked : R.drawable.icon_contract_uncheck);
                updateConfirmButton();
                break;
            case R.id.right_btn:
                Intent intent = new Intent(this, AuthRecordActivity.class);
                intent.putExtra(EXTRA_INVEST_TYPE, investType);
                startActivity(intent);
                break;
        }
    }

    /**
     * Checks run before any network call. The limit must be from 100 to 100000 inclusive. In batch
     * mode the balance must be positive and leave at least 1 above the kept minimum: balance 500
     * with 499.5 kept leaves 0.5 and is refused. The contract tick is checked last.
     */
    private void confirmInvest() {
        this.maxInvestAmount = parseAmount(this.cicvMaxInvestment
                .getRightEditText());
        this.minKeepBalance = parseAmount(this.cicvMinAccount
                .getRightEditText());
        if ((this.maxInvestAmount < 100.0D) || (this.maxInvestAmount > 100000)) {
            showToast("单笔投资上限金额必须大于等于100元，小于等于100,000元");
            return;
        } else if (investType.equals(VALUE_BATCH)) {
            if (myselfIndexBean.balanceAmount <= 0.0) {
                showToast("账户余额不足，请充值后再试");
                return;
            } else if (myselfIndexBean.balanceAmount - minKeepBalance < 1.0) {
                showToast("您设置的最低保留金额不符合投资条件，请重新设置");
                return;
            }
        }
        if (!contractChecked) {
            showToast("请授权本平台进行自动签约");
        } else {
            new AutoInvestTipsDialog(this, investDialogTitle, new AutoInvestTipsDialog.AutoInvestCommitCallback() {
                @Override
                public void commit() {
                    // With no cached precondition it is requested and this commit ends; onHandBack
                    // only stores the reply, so the user has to commit again.
                    if (preconditionBean == null) {
                        showProgress("");
                        investController.getPrecondition();
                        return;
                    }
                    checkPrecondition(preconditionBean);
                }
            });
        }

    }

    /**
     * Each row's projectId is a comma-terminated id list such as "12,15,", so joining the checked
     * rows gives "12,15,20,". With nothing checked the empty string yields no ids, and
     * filterConfigs then selects every config.
     */
    private void applyDeadlineSelection() {
        StringBuilder projectIds = new StringBuilder();
        for (int i = 0; i < this.deadlineChoices.size(); i++) {
            projectIds
                    .append(this.deadlineChoices.get(i).isChoose ? this.deadlineChoices.get(i).projectId : "");
        }
        filterConfigs(parseLongList(projectIds.toString()));
    }

    /**
     * Empty text counts as 0; text that is not a number makes Double.parseDouble throw
     * NumberFormatException.
     */
    private double parseAmount(String text) {
        return TextUtils.isEmpty(text) ? 0 : Double.parseDouble(text);
    }

    /**
     * Splits on commas and drops empty pieces, so "12,15," gives 12 and 15 and an empty string
     * gives an empty list; a non-numeric piece throws NumberFormatException.
     */
    private List<Long> parseLongList(String text) {
        ArrayList<Long> values = new ArrayList<Long>();
        String[] parts = text.split(",");
        for (int i = 0; i < parts.length; i++) {
            if (!TextUtils.isEmpty(parts[i])) {
                values.add(new Long(parts[i]));
            }
        }
        return values;
    }

    /**
     * Groups selectedTypeProjects by period: one row per distinct period, in first-seen order,
     * whose projectId collects the config ids of that period.
     */
    private void buildDeadlineChoices() {
        if (this.deadlineChoices == null) {
            this.deadlineChoices = new ArrayList();
        } else {
            this.deadlineChoices.clear();
        }
        for (int i = 0; i < this.selectedTypeProjects.size(); i++) {
            InvestProjectBean project = this.selectedTypeProjects.get(i);
            if (this.deadlineChoices.size() == 0) {
                MultiChooseBean choice = new MultiChooseBean(project.period, "", false);
                choice.projectId = (project.configId + ",");
                this.deadlineChoices.add(choice);
            } else {
                boolean periodListed = false;
                for (int j = 0; j < this.deadlineChoices.size(); j++) {
                    if (this.deadlineChoices.get(j).content.equals(project.period)) {
                        // The surrounding commas stop partial matches: id 2 is not taken as
                        // already present in "12,".
                        if (!("," + this.deadlineChoices.get(j).projectId).contains("," + project.configId + ",")) {
                            this.deadlineChoices.get(j).projectId += project.configId + ",";
                        }
                        periodListed = true;
                    }
                }
                if (!periodListed) {
                    MultiChooseBean choice = new MultiChooseBean(project.period, "", false);
                    choice.projectId = (project.configId + ",");
                    this.deadlineChoices.add(choice);
                }
            }
        }
        // Each row's range is the smallest rateBegin and the largest rateEnd among its period's
        // configs, in whole percents, with 0 standing for unset as in refreshDeadlineAndRate.
        for (int j = 0; j < this.deadlineChoices.size(); j++) {
            for (int i = 0; i < this.selectedTypeProjects.size(); i++) {
                if (this.deadlineChoices.get(j).content.equals(this.selectedTypeProjects.get(i).period)) {
                    int beginPercent = (int) (this.selectedTypeProjects.get(i).rateBegin * 100.0D + 1e-6);
                    int endPercent = (int) (this.selectedTypeProjects.get(i).rateEnd * 100.0D + 1e-6);
                    if (this.deadlineChoices.get(j).minRate == 0.0D) {
                        this.deadlineChoices.get(j).minRate = beginPercent;
                    } else if (this.deadlineChoices.get(j).minRate > beginPercent) {
                        this.deadlineChoices.get(j).minRate = beginPercent;
                    }
                    if (this.deadlineChoices.get(j).maxRate == 0.0D) {
                        this.deadlineChoices.get(j).maxRate = endPercent;
                    } else if (this.deadlineChoices.get(j).maxRate < endPercent) {
                        this.deadlineChoices.get(j).maxRate = endPercent;
                    }
                }
            }
        }
        // The detail shows a single rate when both bounds match and a range otherwise. A row is
        // checked only when some selected config has its period.
        for (int i = 0; i < this.deadlineChoices.size(); i++) {
            if (this.deadlineChoices.get(i).minRate == this.deadlineChoices.get(i).maxRate) {
                this.deadlineChoices.get(i).detail = ("(" + this.deadlineChoices.get(i).minRate + "%)");
            } else {
                this.deadlineChoices.get(i).detail = ("(" + this.deadlineChoices.get(i).minRate + "%~"
                        + this.deadlineChoices.get(i).maxRate + "%)");
            }
            if (containsPeriod(this.deadlineChoices.get(i).content)) {
                this.deadlineChoices.get(i).isChoose = true;
            }
        }
    }

    /**
     * Shows or hides the settings, the confirm button, the consent text and the tick together with
     * isOpen.
     */
    private void updateAutoSwitchViews() {
        this.switchAutoInvest
                .setBackgroundResource(isOpen ? R.drawable.my_handle_click : R.drawable.my_handle_normal);
        this.content_1.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        this.content_2.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        this.btnAutoInvestConfirm.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        mTvBatchTips.setVisibility(isOpen ? View.VISIBLE : View.GONE);
        signCheckedIcon.setVisibility(isOpen ? View.VISIBLE : View.GONE);
    }

    /**
     * Results are applied only on RESULT_OK, so cancelling keeps the old values. Each applied
     * result refreshes its label and checks the confirm button against the snapshot again.
     */
    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_AUTO_PACKAGE:
                if (resultCode == RESULT_OK) {
                    this.autoUsePrize = data.getExtras().getInt("is_auto_package");
                    this.mustUsePrize = data.getExtras().getInt("is_must_package");
                    this.minAmount = data.getExtras().getDouble("amount");
                    updateRedPackageView();
                    updateConfirmButton();
                }
                break;
            case REQUEST_SYNC:
                if (resultCode == RESULT_OK) {
                    this.syncToAutoInvest = data.getExtras().getInt("is_sync");
                    updateSyncView();
                    updateConfirmButton();
                }
                break;
            default:
                break;

        }

    }

    /**
     * 提交配置
     */
    private void submitConfig() {
        // configIds is parsed back into numbers and the amounts are truncated, so 999.9 is sent as
        // 999; only the batch bean carries the sync flag.
        final List<Long> ids = parseLongList(configIds);
        if (investType.equals(VALUE_AUTO)) {
            showProgress("");
            AutoUserConfigBean autoBean = new AutoUserConfigBean(
                    autoUsePrize,
                    (int) minKeepBalance,
                    mustUsePrize,
                    (int) maxInvestAmount,
                    (int) minAmount,
                    ids);
            // 开启自动投资
            investController.saveAutoInvest(autoBean);
        } else {
            showProgress("正在为您投资，请稍后在“消息”中查看结果");

            // 开启批量
            BatchUserConfigBean bean = new BatchUserConfigBean(
                    autoUsePrize,
                    (int) minKeepBalance,
                    mustUsePrize,
                    (int) maxInvestAmount,
                    (int) minAmount,
                    syncToAutoInvest,
                    ids);
            investController.saveBatchInvest(bean);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before the request, so each return from the safety center triggers
        // one refetch.
        if (preconditionStale) {
            preconditionStale = false;
            investController.getPrecondition();
        }
    }

    @Override
    public void onValueChanged() {
        // Edits to the two amount fields check the button against the snapshot again.
        updateConfirmButton();
    }


    @Override
    protected String getPointingPageNo() {
        // Set by initInvestType for the current mode.
        return pageNo;
    }

    /**
     * Sends the action string under one fixed category, tagged with the current mode's page id.
     */
    private void trackEvent(int action) {
        OnLineApplication.getPointingControl().trackEvent(
                getString(R.string.pd_category_4_5_4_new),
                "", getString(action),
                pageNo, 0);
    }

    /**
     * 设置字体颜色不要下划线
     */
    public class NoUnderLineSpan extends UnderlineSpan {
        /**
         * Paints the span's text in the link colour with the underline turned off; as an inner
         * class it can reach the activity's resources.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(AutoInvestActivityV2.this.getResources().getColor(R.color.color_1FBA66));
            ds.setUnderlineText(false);
        }

    }
}
