/*
 * Shows one loan listing fetched by project id: the borrower's profile and loan record, the rate,
 * term, amount and repayment way, a progress circle, links to related pages, and an invest button.
 * onResume calls loadData on every return, and loadData asks LoanController for the detail. The
 * reply arrives in onHandBack with code 19003, and bindDetail stores it in bidDetail; the click
 * handlers and refreshInvestButton then read that field. Tapping invest asks InvestController for
 * the investment preconditions, and handlePrecondition checks that reply (code 13038) in a fixed
 * order. The hasLoaded flag, shared by loadData, onHandBack, onException and onReload, decides
 * whether a failure replaces the whole screen with the reload view or leaves the content already
 * shown in place.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bid.BidDetailBean;
import com.raldefen.onlinefinance.bean_cg.invest.PreconditionBean;
import com.raldefen.onlinefinance.constant.Dictionary;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.controller_cg.InvestController;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.util.ViewUtil2;
import com.raldefen.onlinefinance.ui.activity.index.bean.LoanStatusHelper;
import com.raldefen.onlinefinance.ui.activity.index.module.BelvoriaQuePop;
import com.raldefen.onlinefinance.ui.activity.voucher.CostVoucherUploadActivity;
import com.raldefen.onlinefinance.util.DepositUtil;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.dialog.ProjectShareDialogUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.ItemView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.StyleTextView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.WaveProgressView.CustomProgressView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.controller.bitmap.bmp.core.BitmapDisplayConfig;

import java.math.BigDecimal;

/**
 * 借款标详情
 */
public class MarkDetailActivityV2 extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener
{

    /**
     * Set in onCreate and cleared in onDestroy, so it holds the live screen between those two
     * calls and null otherwise.
     */
    public static MarkDetailActivityV2 instance = null;
    private View safeLayout;
    private View tipView;

    // 是否已加载过详情数据
    private boolean hasLoaded;
    /**
     * Read from the "projectId" intent extra; it stays 0 when the extra is absent, and that 0 is
     * still sent in the detail request.
     */
    private long mProjectId;

    private CircleImageView avatarView;
    private TextView nicknameView;
    private TextView scoreView;
    private TextView loanCountView;
    private TextView locationView;
    private TextView publishDateView;
    private TextView loanMoneyView;
    private TextView loanSuccessView;
    private TextView loanClearedView;
    private TextView loanOverdueView;
    private TextView loanTitleView;
    private StyleTextView rateView;
    private StyleTextView deadlineView;
    private StyleTextView totalMoneyView;
    private TextView payWayView;
    private CustomProgressView progressView;
    private View contentLayout;
    private ReloadTipsView reloadView;

    private ItemView loanInfoItem;
    private ItemView verifyItem;
    private ItemView investItem;
    private ItemView repayItem;
    private ItemView questionItem;
    private ItemView costVoucherItem;

    private LoanController detailController;
    private InvestController investController;

    private FinalBitmap bitmapLoader;
    private BitmapDisplayConfig displayConfig;

    /**
     * Null until the first successful detail reply; most click handlers test it and do nothing
     * before then, while applyInvestorLayout and openCostVoucher read it without a check.
     */
    private BidDetailBean bidDetail;

    private Button rightButton;
    private Button submitButton;

    /**
     * With a repetition count of 3, String.format turns this into "复借3笔".
     */
    private static final String repeatLoanFormat = "复借%d笔";

    /**
     * Built in bindDetail only when the user is logged in, so it stays null for a guest and both
     * onShareClick and onNiWooActivityResult skip it then.
     */
    private ProjectShareDialogUtil shareDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        instance = this;
        setContentView(R.layout.activity_mark_detail_v2);

        init();
        initView();

        // Both controllers share this screen's mediatorName; they are created here, and onResume
        // runs after onCreate, so detailController already exists when loadData first uses it.
        this.detailController = new LoanController(this.mediatorName);
        this.investController = new InvestController(this.mediatorName);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Reloading on every resume refreshes the data after the user returns from any page opened
        // here.
        loadData();
    }

    private void init()
    {
        this.mProjectId = getIntent().getLongExtra("projectId", 0L);

        // Avatars get a 6 px corner and use the default avatar drawable both while loading and
        // when loading fails.
        this.bitmapLoader = FinalBitmap.create(this.context);
        this.displayConfig = this.bitmapLoader.loadDefautConfig();
        this.displayConfig.setCornerPx(6);
        this.displayConfig.setLoadfailBitmapRes(R.drawable.avater);
        this.displayConfig.setLoadingBitmapRes(R.drawable.avater);
    }

    private void initView()
    {
        this.reloadView = (ReloadTipsView) findViewById(R.id.reloadview);
        this.contentLayout = findViewById(R.id.layout_content);
        this.reloadView.setOnReloadDataListener(this);
        this.mTitleView = (TitleView) findViewById(R.id.titleView);
        this.rightButton = (Button) findViewById(R.id.right_btn);
        this.rightButton.setText("分享");

        this.avatarView = (CircleImageView) findViewById(R.id.h_avatar);
        this.nicknameView = (TextView) findViewById(R.id.h_nickname);
        this.scoreView = (TextView) findViewById(R.id.h_score);
        this.loanCountView = (TextView) findViewById(R.id.h_loan_count);
        this.locationView = (TextView) findViewById(R.id.h_location);
        this.publishDateView = (TextView) findViewById(R.id.h_publish_date);

        this.loanMoneyView = (TextView) findViewById(R.id.h_loan_money);
        this.loanSuccessView = (TextView) findViewById(R.id.h_loan_success);
        this.loanClearedView = (TextView) findViewById(R.id.h_loan_cleared);
        this.loanOverdueView = (TextView) findViewById(R.id.h_loan_overdue);
        this.loanTitleView = (TextView) findViewById(R.id.h_title);

        this.rateView = (StyleTextView) findViewById(R.id.h_rate);
        this.deadlineView = (StyleTextView) findViewById(R.id.h_dateline);
        this.totalMoneyView = (StyleTextView) findViewById(R.id.h_total_money);
        this.progressView = (CustomProgressView) findViewById(R.id.h_progress_view);
        this.payWayView = (TextView) findViewById(R.id.h_pay_way);
        this.safeLayout = findViewById(R.id.h_safe_layout);
        ImageView safeIcon = (ImageView) findViewById(R.id.h_safe_icon);
        tipView = findViewById(R.id.h_tip_view);

        this.progressView.setWaterColor(R.color.color_EEFDE29E);
        this.progressView.setContentTextColor1(R.color.color_EBB100);
        this.progressView.setContentTextColor2(R.color.color_EBB100);
        this.progressView.setFrameType(0);

        this.loanInfoItem = (ItemView) findViewById(R.id.view_loan_info);
        this.verifyItem = (ItemView) findViewById(R.id.view_verify);
        this.investItem = (ItemView) findViewById(R.id.view_invest);
        this.repayItem = (ItemView) findViewById(R.id.view_repay);
        this.questionItem = (ItemView) findViewById(R.id.view_question);
        this.costVoucherItem = (ItemView) findViewById(R.id.view_cost_voucher);
        this.submitButton = (Button) findViewById(R.id.submit);

        this.rightButton.setOnClickListener(this);
        this.avatarView.setOnClickListener(this);
        this.nicknameView.setOnClickListener(this);
        this.safeLayout.setOnClickListener(this);
        safeIcon.setOnClickListener(this);
        this.tipView.setOnClickListener(this);
        this.loanInfoItem.setOnClickListener(this);
        this.verifyItem.setOnClickListener(this);
        this.investItem.setOnClickListener(this);
        this.repayItem.setOnClickListener(this);
        this.costVoucherItem.setOnClickListener(this);
        this.questionItem.setOnClickListener(this);
        this.submitButton.setOnClickListener(this);

        // The title bar's back arrow is routed to onBackPressed, and returning true reports the
        // press as handled.
        this.mTitleView.setOnBackCall(new TitleView.BackInterceptor()
        {

            @Override
            public boolean interceptBack()
            {
                MarkDetailActivityV2.this.onBackPressed();
                return true;
            }
        });
    }

    private void loadData()
    {
        // The network check decides whether any request is sent at all.
        if (Tools.isNetWorkAvailable())
        {
            // 有数据时，应该隐藏loading
            if (this.hasLoaded)
            {
                this.reloadView.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.VISIBLE);
                // A screen that already has data keeps its content visible and covers the refresh
                // with a progress dialog; a first load shows the reload view's loading state in
                // its place.
                showProgress(null);
            }
            else
            {
                this.reloadView.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.GONE);
                this.reloadView.showLoading();
            }
            this.detailController.loadProjectInfoDetail(this.mProjectId);
        }
        else
        {
            // With no network no request is made: a loaded screen keeps its old data, a first load
            // shows the error state, whose reload action leads to onReload, and a toast appears in
            // both cases.
            dismissProgress();
            if (this.hasLoaded)
            {
                this.reloadView.setVisibility(View.GONE);
                this.contentLayout.setVisibility(View.VISIBLE);
            }
            else
            {
                this.reloadView.setVisibility(View.VISIBLE);
                this.contentLayout.setVisibility(View.GONE);
                this.reloadView.showError();
            }
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object resultObject, int what)
    {
        // The progress is dismissed first for every reply code, which covers both the detail
        // refresh and the precondition request.
        dismissProgress();
        switch (what)
        {
            case 19003: // 获取借款标詳情
                ResponseInfo info = resultObject == null ? null : (ResponseInfo) resultObject;
                // Success needs a ResponseInfo whose data is a BidDetailBean; anything else,
                // including a null result, goes to the failure branch.
                if (info != null && info.getData() != null && info.getData() instanceof BidDetailBean)
                {
                    BidDetailBean bidDetail = (BidDetailBean) info.getData();
                    this.contentLayout.setVisibility(View.VISIBLE);
                    this.reloadView.hideContent();
                    // Set before binding, so any later failure keeps this content on screen
                    // instead of switching to the error view.
                    this.hasLoaded = true;

                    bindDetail(bidDetail);
                    // The button text depends on the bidDetail that bindDetail has just stored, so
                    // this call must come after it.
                    refreshInvestButton();
                }
                else
                {
                    ToastUtil.showToast("请求失败");
                    dismissProgress();
                    // After a successful load, a failed refresh only shows the toast and leaves
                    // the previous content visible.
                    if (!this.hasLoaded)
                    {
                        this.contentLayout.setVisibility(View.GONE);
                        this.reloadView.showError();
                    }
                }
                break;
            case 13038:
                // The submit button disabled in onInvestClick is enabled again on every
                // precondition reply, good or bad; onException does the same for this code.
                setSubmitEnabled(true);
                ResponseInfo infoPrecondition = resultObject == null ? null : (ResponseInfo) resultObject;
                if (infoPrecondition != null && infoPrecondition.getData() != null
                    && infoPrecondition.getData() instanceof PreconditionBean)
                {
                    PreconditionBean precondition = (PreconditionBean) infoPrecondition.getData();
                    // 投资前置条件：1.开通存管账号，2.风险测评
                    handlePrecondition(precondition);
                }
                else
                {
                    ToastUtil.showToast("请求失败");
                }
        }
    }

    @Override
    public void onException(int what, int actionType, String errCode, String errCodeInfo, String msgId)
    {
        dismissProgress();
        switch (what)
        {
            case 19003: // 获取借款标详情信息
                // Like the failure branch in onHandBack, only a screen that never loaded falls
                // back to the error view; the base class then handles the error as usual.
                if (!this.hasLoaded)
                {
                    this.contentLayout.setVisibility(View.GONE);
                    this.reloadView.showError();
                }
                super.onException(what, actionType, errCode, errCodeInfo, msgId);
                break;
            case 13038:
                setSubmitEnabled(true);
                // Error code TRD30002 with non-empty text shows that text in a dialog instead of
                // the base handling; any other code, or empty text, goes to the base class.
                if ("TRD30002".equals(errCode) && !TextUtils.isEmpty(errCodeInfo))
                {
                    // 投资前置条件：投资风险提示
                    DialogUtil.showTipsDialog(this, null, errCodeInfo, getString(R.string.known_it), null);
                }
                else
                {
                    super.onException(what, actionType, errCode, errCodeInfo, msgId);
                }
                break;
        }
    }

    private void bindDetail(BidDetailBean model)
    {
        // Stored first, because applyInvestorLayout, refreshInvestButton and the click handlers
        // read this field rather than the parameter.
        this.bidDetail = model;
        this.bitmapLoader.displayThumbnail(this.avatarView, model.headImage, this.displayConfig);
        this.nicknameView.setText(model.nickName);
        // Gender 1 picks the boy icon and 2 the girl icon; any other value gives 0, which puts no
        // drawable at the nickname's right end.
        int resGender = model.gender == 1 ? R.drawable.icon_boy : model.gender == 2 ? R.drawable.icon_girl : 0;
        this.nicknameView.setCompoundDrawablesWithIntrinsicBounds(0, 0, resGender, 0);
        this.scoreView.setText(model.belvoriaScore + "分");
        // A count of 0 or less hides the repeat-loan label; 2 shows "复借2笔".
        if (model.repetitionCount > 0)
        {
            this.loanCountView.setVisibility(View.VISIBLE);
            this.loanCountView.setText(String.format(repeatLoanFormat, model.repetitionCount));
        }
        else
        {
            this.loanCountView.setVisibility(View.GONE);
        }
        // The label is hidden only when both city and area are empty, and INVISIBLE keeps its
        // space in the layout; if only one is set, the other is still joined after the space.
        if (StringUtil.isEmpty(model.loanCity) && StringUtil.isEmpty(model.loanArea))
        {
            this.locationView.setVisibility(View.INVISIBLE);
        }
        else
        {
            this.locationView.setVisibility(View.VISIBLE);
            this.locationView.setTextColor(this.getResources().getColor(R.color.color_ABABAB));
            this.locationView.setText(model.loanCity + " " + model.loanArea);
        }
        this.publishDateView.setText(model.publishTime);

        // Success amount, success count, cleared count and overdue count each fill a resource
        // format string.
        this.loanMoneyView.setText(getString(R.string.format_loan_money_v2,
            Tools.formatNumber(model.successAmount, 0)));
        this.loanSuccessView.setText(getString(R.string.format_loan_success_count_v2, model.successCount));
        this.loanClearedView.setText(getString(R.string.format_loan_cleared_v2, model.finishCount));
        this.loanOverdueView.setText(getString(R.string.format_loan_overdue_v2, model.overdueCount));
        this.loanTitleView.setText(model.loanUsage);

        // The rate is a fraction and is shown in percent, so 0.128 shows as "12.8".
        this.rateView.setSimple1Text(
            BigDecimal.valueOf(model.yearInterestRate).movePointRight(2).stripTrailingZeros().toPlainString());
        this.deadlineView.setSimple1Text(String.valueOf(model.deadline));
        // Unit 1 shows months; every other unit shows days, so a deadline of 30 with unit 2 reads
        // "30" and "天".
        this.deadlineView.setSimple2Text(model.deadlineUnit == 1 ? "月" : "天");
        // The int cast drops the fraction, so a contract amount of 5000.75 shows as "5000".
        this.totalMoneyView.setSimple1Text(String.valueOf((int) model.contractAmount));
        this.payWayView.setText(Dictionary.RepaymentType.getDesc(model.repaymentWay));

        this.investItem.setRightText(model.investmentRecord + "");
        // A current period of 0 or less writes an empty string, so a value from an earlier bind
        // does not stay on screen after a refresh.
        if (model.currentPeriod > 0)
        {
            this.repayItem.setRightText(model.currentPeriod + "期");
        }
        else
        {
            this.repayItem.setRightText("");
        }

        // Only a logged-in user can see the share button, and only a logged-in user gets a share
        // helper.
        if (OnLineApplication.isBusinessLogin())
        {
            // Listings in status 1 or 5 never show the share button.
            if (this.bidDetail.status == 1 || this.bidDetail.status == 5)
            {
                // 审核中，流标的标不予分享
                this.rightButton.setVisibility(View.GONE);
            }
            else
            {
                // Listings from one particular channel code also hide the share button; all others
                // show it.
                if ("kaolalicai".equals(this.bidDetail.channelCode))
                {
                    this.rightButton.setVisibility(View.GONE);
                }
                else
                {
                    // 其余默认展示分享按钮
                    this.rightButton.setVisibility(View.VISIBLE);
                }
            }

            // Rebuilt on every bind, so sharing always uses the latest detail.
            this.shareDialogUtil = new ProjectShareDialogUtil(this, this.bidDetail);
        }
        else
        {
            this.rightButton.setVisibility(View.GONE);
        }

        // This text is used by every branch except the open-for-investment one, which sets its own
        // text.
        String progressStatus = LoanStatusHelper.getStatusText(this.bidDetail.status, this.bidDetail.subStatus);
        // Only status 2 with subStatus 200 counts as open for investment; every other status shows
        // a fixed status image, text and colour.
        if (this.bidDetail.status == 2 && this.bidDetail.subStatus == 200)
        {
            if (this.bidDetail.remainingAmount > 0)
            {
                this.progressView.setContentText2("可投");
                this.progressView.stopAnim();
                // Remaining and contract amounts are both cut to int before ViewUtil2.percent
                // turns them into the circle's progress.
                this.progressView.setProgress(ViewUtil2.percent((int) this.bidDetail.remainingAmount,
                    (int) this.bidDetail.contractAmount));
                // For "500元", of length 4, style3 covers indexes 0 to 3 (the digits "500") and
                // style1 covers index 3 to 4 (the "元" sign).
                String remainingAmount = (int) this.bidDetail.remainingAmount + "元";
                SpannableString spStr = new SpannableString(remainingAmount);
                spStr.setSpan(new TextAppearanceSpan(this.context, R.style.style3), 0, remainingAmount.length() - 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spStr.setSpan(new TextAppearanceSpan(this.context, R.style.style1), remainingAmount.length() - 1,
                    remainingAmount.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                this.progressView.getmTextView1().setText(spStr, TextView.BufferType.SPANNABLE);
            }
            else
            {
                // Open but with nothing left shows the completed image with the fixed text "已抢光"
                // instead of the helper's text.
                progressView.showStatus(R.drawable.circle_status_yiwancheng, "已抢光", R.color.color_B8BDD2, null, 0);
            }
        }
        else if (this.bidDetail.status == 3)
        {
            progressView.showStatus(R.drawable.circle_status_huankuan, progressStatus, R.color.color_F2E0D6, null, 0);
        }
        else if (this.bidDetail.status == 5)
        {
            progressView.showStatus(R.drawable.circle_status_liubiao, progressStatus, R.color.color_CFAAC3, null, 0);
        }
        else if (this.bidDetail.status == 1)
        {
            progressView.showStatus(R.drawable.circle_status_shenhe, progressStatus, R.color.color_D6ECF2, null, 0);
        }
        else
        {
            // Any other status, for example 4, uses the same completed image and colour as a
            // sold-out listing, with the helper's status text.
            progressView.showStatus(R.drawable.circle_status_yiwancheng, progressStatus, R.color.color_B8BDD2, null, 0);
        }

        // The viewer's role decides which sections appear; each layout method sets those sections'
        // visibility on every bind.
        if (model.isBorrower())
        {
            applyBorrowerLayout(model);
        }
        else
        {
            applyInvestorLayout(model);
        }

        // The cost-voucher item and the divider line under the verify item are shown or hidden
        // together.
        if (model.isShowLoanVoucher)
        {
            costVoucherItem.setVisibility(View.VISIBLE);
            verifyItem.setLineVisibility(true);
        }
        else
        {
            costVoucherItem.setVisibility(View.GONE);
            verifyItem.setLineVisibility(false);
        }
    }

    /**
     * 借款人布局：隐藏安全保障、风险提示、投资按钮、还款计划和常见问题
     */
    public void applyBorrowerLayout(BidDetailBean bidDetail)
    {
        this.safeLayout.setVisibility(View.GONE);
        this.tipView.setVisibility(View.GONE);
        findViewById(R.id.layoutButtons).setVisibility(View.GONE);
        this.repayItem.setVisibility(View.GONE);
        this.questionItem.setVisibility(View.GONE);

        // Both the verify item and the investment-record item follow isReportShow; the second line
        // is written with a negation but gives the same result.
        this.verifyItem.setVisibility(bidDetail.isReportShow() ? View.VISIBLE : View.GONE);
        this.investItem.setVisibility(!bidDetail.isReportShow() ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the safety section and the investment record for a viewer who is not the borrower;
     * bindDetail stores the bean in bidDetail before calling this, so this.bidDetail and the
     * parameter are the same object.
     */
    public void applyInvestorLayout(BidDetailBean bidDetail)
    {
        this.safeLayout.setVisibility(View.VISIBLE);
        investItem.setVisibility(View.VISIBLE);

        // The verify item's visibility is set only for project types 1 and 2; for other types it
        // keeps whatever visibility it already had.
        if (this.bidDetail.projectType == 1 || this.bidDetail.projectType == 2)
        {
            if (this.bidDetail.status == 5 || this.bidDetail.status == 1)
            {
                this.verifyItem.setVisibility(View.GONE);
            }
            else
            {
                this.verifyItem.setVisibility(View.VISIBLE);
            }
        }

        // Status 5 hides the whole button area; every other status shows it.
        if (bidDetail.status == 5)
        {
            findViewById(R.id.layoutButtons).setVisibility(View.GONE);
        }
        else
        {
            findViewById(R.id.layoutButtons).setVisibility(View.VISIBLE);
        }

        // bindDetail runs on every successful load and onResume reloads, so while this flag is set
        // the dialog shows again each time the screen resumes; it is filled with investingCount
        // and expireTime.
        if (this.bidDetail.popUpWindows)
        {
            DialogUtil.showTipsDialog(this, null,
                getString(R.string.format_invest_no_repay, this.bidDetail.investingCount, this.bidDetail.expireTime),
                getString(R.string.known_it), null);
        }

        // The report flag shows or hides the repayment plan, the common-problem item and the risk
        // tip together.
        if (bidDetail.isReportShow())
        {
            this.repayItem.setVisibility(View.VISIBLE);
            this.questionItem.setVisibility(View.VISIBLE);
            this.tipView.setVisibility(View.VISIBLE);
        }
        else
        {
            this.repayItem.setVisibility(View.GONE);
            this.questionItem.setVisibility(View.GONE);
            this.tipView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onBackPressed()
    {
        // Once a detail is loaded, back finishes the screen directly; before that, the default
        // back handling runs.
        if (this.bidDetail != null)
        {
            finish();
        }
        else
        {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v)
    {

        // Taps are dispatched by view id; most branches record a tracking event before opening
        // their page, and the avatar and the nickname share the same event and target.
        switch (v.getId())
        {
            case R.id.btnBack:
                setResult(RESULT_CANCELED, getIntent());
                finish();
                break;
            case R.id.submit:
                onInvestClick();
                break;
            case R.id.view_cost_voucher:
                openCostVoucher();
                break;
            case R.id.h_avatar:
                trackClick(R.string.pd_click_idi_loan_photo_nick);
                openUserInfo();
                break;
            case R.id.h_nickname:
                trackClick(R.string.pd_click_idi_loan_photo_nick);
                openUserInfo();
                break;
            case R.id.h_safe_layout:
                openSafeGuarantee();
                break;
            case R.id.h_safe_icon:
                trackClick(R.string.pd_click_idi_safe_and_protect);
                showQuePop();
                break;
            case R.id.view_loan_info:
                trackClick(R.string.pd_click_idi_loaner_info);
                openLoanInfo();
                break;
            case R.id.view_verify:
                trackClick(R.string.pd_click_idi_loan_verify_report);
                openVerifyReport();
                break;
            case R.id.view_invest:
                trackClick(R.string.pd_click_idi_invest_record);
                openInvestPlan();
                break;
            case R.id.view_repay:
                trackClick(R.string.pd_click_idi_repayment_plane);
                openRepayPlan();
                break;
            case R.id.view_question:
                trackClick(R.string.pd_click_idi_detail_invest_question);
                openCommonProblem();
                break;
            case R.id.h_tip_view:
                openRiskWarning();
                break;
            case R.id.right_btn:
                trackClick(R.string.pd_click_idi_detail_share);
                onShareClick();
            default:
                break;
        }
    }

    @Override
    public void onReload()
    {
        // Clearing the flag makes loadData show the full-screen loading state instead of the
        // progress dialog.
        this.hasLoaded = false;
        this.loadData();
    }

    public void refreshInvestButton()
    {
        // A guest always sees the login label, whatever the detail says; a logged-in user with no
        // detail yet keeps the current text.
        if (!isBusinessLogin())
        {
            this.submitButton.setText("登录");
        }
        else if (this.bidDetail != null)
        {
            // Checked first, so a status-5 listing with 0 remaining reads as sold out rather than
            // failed; && binds tighter than ||, so subStatus 201 counts only together with status
            // 2.
            if (bidDetail.remainingAmount <= 0 || this.bidDetail.status == 3
                || this.bidDetail.status == 4
                || this.bidDetail.status == 2 && this.bidDetail.subStatus == 201)
            {
                this.submitButton.setText("已抢光，投资其他标");
            }
            else if (this.bidDetail.status == 5)
            {
                this.submitButton.setText("已流标，投资其他标");
            }
            else if (this.bidDetail.isAdditionalInvestment())
            {
                this.submitButton.setText("追加投资");
            }
            else
            {
                this.submitButton.setText("立即投资");
            }
        }
    }

    private void openCostVoucher()
    {
        // Login is required; both ids are passed as strings through + "", and bidDetail must
        // already be bound.
        if (isBusinessLogin())
        {
            Intent costVoucherUpload = new Intent(MarkDetailActivityV2.this, CostVoucherUploadActivity.class);
            costVoucherUpload.putExtra("projectId", this.bidDetail.projectId + "");
            costVoucherUpload.putExtra("BorrowerUserId", this.bidDetail.userId + "");
            startActivity(costVoucherUpload);
        }
        else
        {
            gotoLogin();
        }
    }

    private void onInvestClick()
    {
        // A guest is sent to login; a logged-in user requests preconditions only when a detail is
        // loaded and its status is not 3, 4 or 5.
        if (!isBusinessLogin())
        {
            trackClick(R.string.pd_click_idi_detail_login);
            gotoLogin();
        }
        else if (bidDetail != null && bidDetail.status != 5
            && bidDetail.status != 3 && bidDetail.status != 4)
        {
            if (bidDetail.isAdditionalInvestment())
            {
                trackClick(R.string.pd_click_idi_loan_append_invest);
            }
            else
            {
                trackClick(R.string.pd_click_idi_invest_now);
            }
            // The progress dialog and the disabled button block repeated taps while the
            // precondition request is pending; the reply paths for code 13038 undo both.
            showProgress(null);
            setSubmitEnabled(false);
            this.investController.getPrecondition();
        }
    }

    private void handlePrecondition(PreconditionBean precondition)
    {
        // The checks stop at the first problem, in this order: deposit account, risk evaluation,
        // prompt text, forbid list; only the first forbid entry's description is shown.
        if (!precondition.isAccountStatusOk())
        {
            // 存管账户未开通，提示开通
            DepositUtil.showDepositOpenAccount(this);
        }
        else if (!precondition.isHadEvaluate())
        {
            // 风险测评
            showRiskEvaluationDialog();
        }
        else if (precondition.isPrompt() && !TextUtils.isEmpty(precondition.prompt))
        {
            // 投资前置条件：投资风险提示
            DialogUtil.showTipsDialog(this, null, precondition.prompt, getString(R.string.known_it), null);
        }
        else if (precondition.userForbidList != null && precondition.userForbidList.size() > 0)
        {
            // 投资前置条件：禁止用户投资
            showToast(precondition.userForbidList.get(0).desc);
        }
        else
        {
            overridePendingTransition(R.anim.push_bottom_in, 0);
        }
    }

    private void showRiskEvaluationDialog()
    {
        // Two-button dialog with the risk-evaluation title and description, a cancel label and an
        // evaluate-now label.
        DialogUtil.showTwoButtonDialog(this, getString(R.string.risk_evaluation),
            getString(R.string.risk_evaluation_desc), getString(R.string.cancelBtn),
            getString(R.string.risk_evaluation_atonce), new DialogUtil.OnNewConfirmListener()
            {

                @Override
                public void confirm(String contents)
                {

                }

                @Override
                public void cancel()
                {

                }

                @Override
                public void dismissed()
                {

                }
            });
    }

    private void setSubmitEnabled(boolean enable)
    {
        this.submitButton.setEnabled(enable);
    }

    private void onShareClick()
    {
        // Status 1 is refused with a toast before the share helper is consulted; with no detail
        // and no helper, nothing happens.
        if (this.bidDetail != null && this.bidDetail.status == 1)
        {
            ToastUtil.showToast("审核状态中的借款标不允许分享");
        }
        else if (this.shareDialogUtil != null)
        {
            this.shareDialogUtil.shareProject();
        }
    }

    private void openUserInfo()
    {
        // Opens the profile of the listing's owner, using the userId from the loaded detail.
        if (this.bidDetail != null)
        {
            Intent userInfo = new Intent(context, UserInfoActivity.class);
            userInfo.putExtra("userId", this.bidDetail.userId);
            startActivity(userInfo);
        }

    }

    private void openSafeGuarantee()
    {
        // Opens a fixed safety-guarantee web page, which needs no loaded detail.
        Intent web = new Intent(context, NWWebViewActivity.class);
        web.putExtra("title", "安全保障");
        web.putExtra("url", OnlineConstant.H5Urls.URL_INSURANCE);
        startActivity(web);
    }

    private void showQuePop()
    {
        // The question popup is anchored to the rate view.
        BelvoriaQuePop pop = new BelvoriaQuePop(this);
        pop.showAt(this.rateView);
    }

    private void openLoanInfo()
    {
        if (this.bidDetail != null)
        {
            // Project types 2 and 3 open the other-info page with the type passed along; every
            // other type, including 1, opens the personal page.
            if (this.bidDetail.projectType == 2
                || this.bidDetail.projectType == 3)
            {
                UIHelper.uiLoanInfoOfOther(context, this.mProjectId, this.bidDetail.projectType, this.bidDetail.userId);
            }
            else
            {
                UIHelper.uiLoanInfoOfPersonal(context, this.mProjectId, this.bidDetail.userId);
            }
        }
    }

    private void openInvestPlan()
    {
        // Needs only the project id from the intent, so it works before the detail has loaded.
        UIHelper.uiInvestPlan(context, this.mProjectId);
    }

    private void openRepayPlan()
    {
    }

    private void openVerifyReport()
    {
        if (this.bidDetail != null)
        {
            // Uses the same type 1 or 2 rule that decides the verify item's visibility in
            // applyInvestorLayout; other types open nothing.
            if (this.bidDetail.projectType == 2 || this.bidDetail.projectType == 1)
            {
                UIHelper.uiMarkReport(context, this.bidDetail.projectId, this.bidDetail.userId);
            }
        }
    }

    private void openRiskWarning()
    {
        // The page URL comes from the detail, and an empty one opens nothing; openCommonProblem
        // below follows the same rule.
        if (this.bidDetail != null && !TextUtils.isEmpty(this.bidDetail.riskWarning))
        {
            UIHelper.uiWeb(context, this.bidDetail.riskWarning, "风险提示书");
        }

    }

    private void openCommonProblem()
    {
        if (this.bidDetail != null && !TextUtils.isEmpty(this.bidDetail.commonProblem))
        {
            UIHelper.uiWeb(context, this.bidDetail.commonProblem, "常见问题");
        }
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Activity results are passed on so the share flow receives them; they are ignored when no
        // share helper exists.
        if (this.shareDialogUtil != null)
        {
            this.shareDialogUtil.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Clears the static reference set in onCreate.
        instance = null;
    }

    @Override
    protected String getPointingPageNo()
    {
        // The same page id is passed to every event recorded by trackClick.
        return getString(R.string.pd_page_invest_detail_info);
    }

    /**
     * 点击埋点
     *
     */
    private void trackClick(int viewId)
    {
        // Records an event under the fast-loan category with an empty second argument, the label
        // resolved from the given string resource, this page's id and 0.
        OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_fast_loan), "",
            getString(viewId), getString(R.string.pd_page_invest_detail_info), 0);
    }
}
