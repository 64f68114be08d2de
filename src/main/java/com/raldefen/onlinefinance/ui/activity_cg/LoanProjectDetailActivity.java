/*
 * Shows the detail screen for one loan project whose ID arrives in the launching Intent. initView
 * wires listeners and styles the progress view, then loadData asks LoanController for the detail.
 * The reply comes back through onHandBack, which stores the BidDetailBean and has
 * refreshDetailViews fill the screen from it, while onException switches to the reload tip. The
 * stored bean is shared state: onClick does nothing until it is set, and the share dialog exists
 * only after a successful load under a business login. onReload repeats the load, and activity
 * results are passed on to the share dialog.
 */
package com.raldefen.onlinefinance.ui.activity_cg;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bid.BidDetailBean;
import com.raldefen.onlinefinance.controller_cg.LoanController;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.util.ViewUtil2;
import com.raldefen.onlinefinance.ui.activity.index.bean.LoanStatusHelper;
import com.raldefen.onlinefinance.ui.activity.voucher.CostVoucherUploadActivity;
import com.raldefen.onlinefinance.util.PictureLoader;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.dialog.ProjectShareDialogUtil;
import com.raldefen.onlinefinance.view.CircleImageView;
import com.raldefen.onlinefinance.view.CommonIconContentView;
import com.raldefen.onlinefinance.view.ItemView;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.view.StyleTextView;
import com.raldefen.onlinefinance.view.TitleView;
import com.raldefen.onlinefinance.view.WaveProgressView.CustomProgressView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.math.BigDecimal;

@ELayout(Layout = R.layout.activity_loan_project_detail)
public class LoanProjectDetailActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener {

    //标的ID
    private long mProjectId;
    //标的详情
    private BidDetailBean bidDetail;
    //分享标的
    private ProjectShareDialogUtil shareDialog;
    //标的控制器
    private LoanController detailController;
    //标题
    @EWidget(id = R.id.titleView)
    private TitleView mTitleView;
    //头像
    @EWidget(id = R.id.civ_avatar)
    private CircleImageView avatarView;
    //网络错误重新加载
    @EWidget(id = R.id.reloadview)
    private ReloadTipsView reloadView;
    //标的状态显示-自定义控件
    @EWidget(id = R.id.cpv_progress_view)
    private CustomProgressView progressView;
    //多标
    @EWidget(id = R.id.iv_loan_more)
    private ImageView moreIcon;
    //页面滚动
    @EWidget(id = R.id.sv_content)
    private ScrollView scrollView;
    //年利率
    @EWidget(id = R.id.stv_rate)
    private StyleTextView rateText;
    //期限
    @EWidget(id = R.id.stv_dateline)
    private StyleTextView datelineText;
    //总金额
    @EWidget(id = R.id.stv_total_money)
    private StyleTextView totalMoneyText;
    //昵称
    @EWidget(id = R.id.tv_nickname)
    private TextView nicknameText;
    //分数
    @EWidget(id = R.id.tv_score)
    private TextView scoreText;
    //发标时间
    @EWidget(id = R.id.h_publish_date)
    private TextView publishDateText;
    //借款详情-借款额度
    @EWidget(id = R.id.tv_loan_money)
    private TextView loanMoneyText;
    //借款详情-成功次数
    @EWidget(id = R.id.tv_loan_success)
    private TextView successCountText;
    //借款详情-已清算
    @EWidget(id = R.id.tv_loan_cleared)
    private TextView clearedCountText;
    //借款详情-逾期
    @EWidget(id = R.id.tv_loan_overdue)
    private TextView overdueCountText;
    //项目ID
    @EWidget(id = R.id.tv_loan_id)
    private TextView loanIdText;
    //借款用途/描述
    @EWidget(id = R.id.tv_loan_desc)
    private TextView loanDescText;
    //还款方式
    @EWidget(id = R.id.tv_pay_way)
    private TextView repayWayText;
    //借款地址
    @EWidget(id = R.id.tv_location)
    private TextView locationText;
    //凭证
    @EWidget(id = R.id.view_cost_voucher)
    private ItemView costVoucherView;
    //借款信息
    @EWidget(id = R.id.cicv_loaner_info)
    private CommonIconContentView loanerInfoView;
    //投标计划
    @EWidget(id = R.id.cicv_invest_record)
    private CommonIconContentView investRecordView;
    //审核报告
    @EWidget(id = R.id.cicv_audit_report)
    private ItemView auditReportView;
    //图片加载
    private PictureLoader headImageLoader;

    //项目ID传递
    public static final String EXTRA_PROJECT_ID = "project_id";

    @Override
    public void initView(View rootView, Bundle savedInstanceState) {
        // -1 marks a missing extra; loadData then shows the loading state but sends no request, so
        // the screen stays on the loader.
        mProjectId = getIntent().getLongExtra(EXTRA_PROJECT_ID, -1);
        //标的控制器
        detailController = new LoanController(mediatorName);
        //头像加载
        headImageLoader = new PictureLoader(R.drawable.avater);

        // All clickable views share this activity as listener, and onClick tells them apart by
        // view ID.
        auditReportView.setOnClickListener(this);
        loanerInfoView.setOnClickListener(this);
        investRecordView.setOnClickListener(this);
        avatarView.setOnClickListener(this);
        // The right title button is the share entry; it starts visible, and refreshDetailViews
        // hides it depending on login and project status.
        mTitleView.getRightBtn().setOnClickListener(this);
        mTitleView.getRightBtn().setText("分享");
        mTitleView.getRightBtn().setVisibility(View.VISIBLE);
        progressView.setWaterColor(R.color.color_EEFDE29E);
        progressView.setContentTextColor1(R.color.color_EBB100);
        progressView.setContentTextColor2(R.color.color_EBB100);
        progressView.setFrameType(0);
        reloadView.setOnReloadDataListener(this);
        costVoucherView.setOnClickListener(this);

        // Runs last so the reload view, controller and listeners it relies on are already set up.
        loadData();
    }

    private void loadData() {
        // Each load hides the content and shows the tip view, so a retry after an error never
        // shows stale details.
        reloadView.setVisibility(View.VISIBLE);
        scrollView.setVisibility(View.GONE);

        // Offline, the error tip and a toast are shown and no request is made; the user retries
        // through onReload.
        if (Tools.isNetWorkAvailable()) {
            reloadView.showLoading();
            if (mProjectId != -1) {
                detailController.loadProjectInfoDetail(mProjectId);
            }
        } else {
            reloadView.showError();
            showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object result, int requestId) {
        super.onHandBack(result, requestId);
        // Only the detail request is handled; its ResponseInfo data is cast to BidDetailBean, and
        // a null bean makes refreshDetailViews show the error tip.
        dismissProgress();

        switch (requestId) {
            case LoanController.projectInfoDetailCode:
                //详情
                ResponseInfo bidDetailsMainObject = (ResponseInfo) result;
                bidDetail = (BidDetailBean) bidDetailsMainObject.getData();
                refreshDetailViews();
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int requestId, int code, String message) {
        super.onException(requestId, code, message);
        dismissProgress();
        // Any failed request leaves the content hidden, as loadData left it, and shows the error
        // tip; a null message falls back to a generic failure text.
        reloadView.showError();
        if (message == null) {
            message = "请求失败";
        }
        ToastUtil.showToast(message);
    }

    /**
     * 刷新视图
     */
    private void refreshDetailViews() {
        if (bidDetail == null) {
            reloadView.showError();
        } else {
            // Hides the tip view and reveals the scroll content before filling it.
            reloadView.hideContent();
            scrollView.setVisibility(View.VISIBLE);
            //头像
            if (!TextUtils.isEmpty(bidDetail.headImage)) {
                // The avatar is loaded only for a non-empty image URL.
                headImageLoader.displayThumbnailImage(bidDetail.headImage, avatarView);
            }

            // The fields below are filled straight from the bean, for example a yearInterestRate
            // of 0.085 becomes "8.5" after movePointRight(2) and stripTrailingZeros, and
            // deadlineUnit 1 shows months while any other value shows days.
            nicknameText.setText(TextUtils.isEmpty(bidDetail.nickName) ? "" : (bidDetail.nickName));

            //性别
            nicknameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, bidDetail.gender == 1 ? R.drawable.icon_sex_male_2 : R.drawable.icon_sex_female_2, 0);
            //分数
            scoreText.setText(bidDetail.belvoriaScore + "分");
            // The extra icon shows only for borrowers with more than one successful loan, so
            // successCount 2 shows it and 1 hides it.
            moreIcon.setVisibility(bidDetail.successCount > 1 ? View.VISIBLE : View.GONE);
            //地址
            locationText.setText(loanAddressText());
            //发标日期
            publishDateText.setText(bidDetail.publishTime);
            //累计借款
            loanMoneyText.setText(getString(R.string.format_loan_money_v2, Tools.formatNumber(bidDetail.successAmount, 0)));
            //成功次数
            successCountText.setText(getString(R.string.format_loan_success_count_v2, bidDetail.successCount));
            //已结清
            clearedCountText.setText(getString(R.string.format_loan_cleared_v2, bidDetail.finishCount));
            //逾期次数
            overdueCountText.setText(getString(R.string.format_loan_overdue_v2, bidDetail.overdueCount));
            //ID
            loanIdText.setText("(ID: " + bidDetail.projectId + ")");
            //借款用途/描述
            loanDescText.setText(TextUtils.isEmpty(bidDetail.loanUsage) ? "" : (bidDetail.loanUsage));
            //年利率
            rateText.setSimple1Text(BigDecimal.valueOf(bidDetail.yearInterestRate).movePointRight(2).stripTrailingZeros().toPlainString());
            //总计金额
            totalMoneyText.setSimple1Text(String.valueOf(bidDetail.contractAmount));
            //期限
            datelineText.setSimple1Text(String.valueOf(bidDetail.deadline));
            //期限单位
            datelineText.setSimple2Text(bidDetail.deadlineUnit == 1 ? "月" : "天");
            //付款方式
            repayWayText.setText(repayWayText());

            // With a business login, the button is hidden for status 1 or 5 but the dialog is
            // still built; without one, the button is hidden and shareDialog stays null.
            if (OnLineApplication.isBusinessLogin()) {
                if (bidDetail.status == 1 || bidDetail.status == 5) {
                    mTitleView.getRightBtn().setVisibility(View.GONE);
                }
                shareDialog = new ProjectShareDialogUtil(this, bidDetail);
            } else {
                mTitleView.getRightBtn().setVisibility(View.GONE);
            }

            //投资计划-借款状态&分享
            String status = LoanStatusHelper.getStatusText(bidDetail.status, bidDetail.subStatus);
            // Only status 2 draws a live progress ring; 3, 5 and 1 get their own icon and colour,
            // and every other status falls to the last branch.
            if (bidDetail.status == 2) {
                // 可以投资
                progressView.setContentText2("可投");
                progressView.stopAnim();
                // Both amounts are truncated to int before ViewUtil2.percent computes the ring's
                // fill.
                progressView.setProgress(ViewUtil2.percent((int) bidDetail.remainingAmount, (int) bidDetail.contractAmount));

                // Builds text such as "3000元" and styles it in two parts: for that string of
                // length 5, characters 0–4 get style0 and the final unit character gets style1.
                String investmentSchedule =  ((int) bidDetail.remainingAmount) + "元";
                SpannableString spanString = new SpannableString(investmentSchedule);
                spanString.setSpan(new TextAppearanceSpan(context, R.style.style0), 0, investmentSchedule.length() - 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                spanString.setSpan(new TextAppearanceSpan(context, R.style.style1), investmentSchedule.length() - 1, investmentSchedule.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                progressView.getmTextView1().setText(spanString, TextView.BufferType.SPANNABLE);
            } else if (bidDetail.status == 3) {
                // 还款中
                progressView.showStatus(R.drawable.circle_status_huankuan, status, R.color.color_F2E0D6, null, 0);
            } else if (bidDetail.status == 5) {
                //已流标
                progressView.showStatus(R.drawable.circle_status_liubiao, status, R.color.color_CFAAC3, null, 0);
            } else if (bidDetail.status == 1) {
                // 审核中 (审核中不能分享)
                progressView.showStatus(R.drawable.circle_status_shenhe, status, R.color.color_D6ECF2, null, 0);
            } else {
                //已完成
                progressView.showStatus(R.drawable.circle_status_yiwancheng, status, R.color.color_B8BDD2, null, 0);
            }
            //审核报告
            auditReportView.setVisibility(bidDetail.isReportShow() ? View.VISIBLE : View.GONE);
            //投标计划
            investRecordView.setVisibility(bidDetail.isReportShow() ? View.VISIBLE : View.GONE);
            //凭证
            if (bidDetail.isShowLoanVoucher) {
                // The voucher row and the audit report's divider line are toggled together, so the
                // divider appears only when a row follows it.
                costVoucherView.setVisibility(View.VISIBLE);
                auditReportView.setLineVisibility(true);
            } else {
                costVoucherView.setVisibility(View.GONE);
                auditReportView.setLineVisibility(false);
            }
        }

    }

    @Override
    public void onClick(View v) {
        // Taps before a detail has loaded are ignored, since every branch reads bidDetail.
        if (bidDetail != null) {
            switch (v.getId()) {
                //用户空间
                case R.id.civ_avatar:
                    Intent it = new Intent(context, UserInfoActivity.class);
                    it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // The user ID is passed as a string.
                    it.putExtra("userId", "" + bidDetail.userId);
                    startActivity(it);
                    break;
                //借款信息
                case R.id.cicv_loaner_info:
                    // Project types 2 and 3 open the other-loan info screen with their type; every
                    // other type opens the personal one.
                    if (bidDetail.projectType == 2 || bidDetail.projectType == 3) {
                        UIHelper.uiLoanInfoOfOther(context, mProjectId, bidDetail.projectType, bidDetail.userId);
                    } else {
                        UIHelper.uiLoanInfoOfPersonal(context, mProjectId, bidDetail.userId);
                    }

                    break;
                //审核报告
                case R.id.cicv_audit_report:
                    // Only types 1 and 2 open the report; for other types the tap does nothing,
                    // even when isReportShow made the row visible.
                    if (bidDetail.projectType == 2 || bidDetail.projectType == 1) {
                        UIHelper.uiMarkReport(context, bidDetail.projectId, bidDetail.userId);
                    }
                    break;
                //凭证
                case R.id.view_cost_voucher:
                    // Not logged in leads to login; logged in without a user ID shows a busy
                    // toast. The borrower ID sent is the logged-in user's, not bidDetail.userId.
                    if (isBusinessLogin()) {
                        if (OnLineApplication.getUser_2() != null && OnLineApplication.getUser_2().getUserId() != null) {
                            Intent intent = new Intent(this, CostVoucherUploadActivity.class);
                            intent.putExtra("BorrowerUserId", OnLineApplication.getUser_2().getUserId());
                            intent.putExtra("projectId", "" + mProjectId);
                            startActivity(intent);
                        } else {
                            ToastUtil.showToast("服务器繁忙！");
                        }
                    } else {
                        gotoLogin();
                    }
                    break;
                //投资计划
                case R.id.cicv_invest_record:
                    UIHelper.uiInvestPlan(LoanProjectDetailActivity.this, mProjectId);
                    break;
                case R.id.right_btn:
                    //审核状态不能分享
                    if (bidDetail != null && bidDetail.status == 1) {
                        ToastUtil.showToast("审核状态中的借款标不允许分享");
                        return;
                    }
                    if (shareDialog != null) {
                        shareDialog.shareProject();
                    }
                    break;

            }
        }
    }

    /**
     * 还款方式
     *
     * @return
     */
    private String repayWayText() {
        // repaymentWay 1 means principal and interest at maturity, 2 equal instalments, and any
        // other value, 0 included, monthly interest with principal at maturity.
        String text =
                bidDetail.repaymentWay == 1 ? "到期还本息" : (bidDetail.repaymentWay == 2 ? "等额本息" : "按月还息，到期还本");
        return text;
    }

    /**
     * 获取借款地址
     *
     * @return
     */
    private String loanAddressText() {
        // Parts are joined with single spaces and only the outer spaces are trimmed, so province
        // "A", empty city and area "C" give "A  C", and all empty give "".
        String text = "";
        text += (TextUtils.isEmpty(bidDetail.loanProvince) ? "" : bidDetail.loanProvince) + " ";
        text += (TextUtils.isEmpty(bidDetail.loanCity) ? "" : bidDetail.loanCity) + " ";
        text += TextUtils.isEmpty(bidDetail.loanArea) ? "" : bidDetail.loanArea;
        return text.trim();
    }

    @Override
    public void onReload() {
        loadData();
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        // Results arriving before a successful load are dropped, because the dialog is built only
        // in refreshDetailViews.
        if (shareDialog != null) {
            shareDialog.onActivityResult(requestCode, resultCode, data);
        }
    }
}
