/*
 * Shows the user's fund statistics screen. When the view is built it asks BillController for
 * fortune-center data, then fills the balance, income and expense rows once the result comes back.
 * The result arrives in onHandBack, is kept in fortuneCenterBean and is drawn by
 * showFundStatistics on the main thread. A failure goes to onException, which puts the
 * ReloadTipsView into its error state, and onReload asks the controller again. Clicks fold the
 * in-transit item group open or shut and show a single tip popup for the other-amount figure.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean_cg.userdata.FortuneCenterBean;
import com.raldefen.onlinefinance.controller_cg.BillController;
import com.raldefen.onlinefinance.new_im.util.TimeUtils;
import com.raldefen.onlinefinance.util.BasePopupWindow;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

/***
 *  资金统计
 */

@ELayout(Layout = R.layout.activity_fund_statistics)
public class FundStatisticsActivity extends BelvoRiaBaseActivity implements View.OnClickListener, ReloadTipsView.OnReloadListener{

    /**
     * Latest result from the controller, set in onHandBack before showFundStatistics reads it; it
     * stays null until the first result arrives.
     */
    private FortuneCenterBean fortuneCenterBean;
    /**
     * Created in initView from the base class's mediatorName; both the first load and onReload go
     * through it.
     */
    private BillController controller;
    /**
     * Holds the popup currently on screen so the next showTipPopup call can dismiss it first.
     */
    private BasePopupWindow tipsPopup;


    //在途金额
    @EWidget(id = R.id.rl_online_acount)
    private RelativeLayout onlineAccountLayout;
    /**
     * Expandable group under the in-transit row; its visibility decides whether
     * onlineAccountTipIcon shows the up or the down arrow.
     */
    @EWidget(id = R.id.ll_online_acount_item)
    private LinearLayout onlineAccountItemLayout;
    @EWidget(id = R.id.iv_online_acount_tip)
    private ImageView onlineAccountTipIcon;
    /**
     * The four rows inside the expandable group are each hidden on their own when their amount is
     * empty or exactly "0.00".
     */
    @EWidget(id = R.id.ll_online_acount_item_one)
    private RelativeLayout onlineItemOneLayout;
    @EWidget(id = R.id.ll_online_acount_item_two)
    private RelativeLayout onlineItemTwoLayout;
    @EWidget(id = R.id.ll_online_acount_item_three)
    private RelativeLayout onlineItemThreeLayout;
    @EWidget(id = R.id.ll_online_acount_item_four)
    private RelativeLayout onlineItemFourLayout;

    //提示气泡
    @EWidget(id = R.id.iv_other_str_tip)
    private ImageView otherTipIcon;

    //无数据情况
    @EWidget(id = R.id.ll_fund_statistics_no_data)
    private LinearLayout noDataLayout;
    @EWidget(id = R.id.main_fund_statistics_layout)
    LinearLayout mainLayout;

    //底线
    @EWidget(id = R.id.acount_line_1)
    private View line1;
    /**
     * Divider shown and hidden together with loanAccountLayout, as line1 is with
     * investAccountLayout.
     */
    @EWidget(id = R.id.acount_line_2)
    private View line2;

    //成员布局
    @EWidget(id = R.id.main_fund_statistics_scroll)
    private ScrollView scrollView;
    @EWidget(id = R.id.fl_tips)
    private FrameLayout tipsLayout;
    @EWidget(id = R.id.total_assets)
    private TextView totalAssets;
    @EWidget(id = R.id.join_data)
    private TextView joinData;
    @EWidget(id = R.id.join_time)
    private TextView joinTime;
    @EWidget(id = R.id.tv_invest_acount)
    private TextView investAccountText;
    @EWidget(id = R.id.rl_invest_acount)
    private RelativeLayout investAccountLayout;
    @EWidget(id = R.id.tv_loan_acount)
    private TextView loanAccountText;
    @EWidget(id = R.id.rl_loan_acount)
    private RelativeLayout loanAccountLayout;
    @EWidget(id = R.id.tv_online_acount)
    private TextView onlineAccountText;
    @EWidget(id = R.id.tv_daishou_benxi)
    private TextView dueInCorpusInterestText;
    @EWidget(id = R.id.tv_danbao_baozhengji)
    private TextView guaranteeDepositText;
    @EWidget(id = R.id.tv_dianfu_jine)
    private TextView advanceText;
    @EWidget(id = R.id.tv_other_jine)
    private TextView otherAmountText;

    /**
     * The income and expense texts below are set only when the value is non-empty, so "0.00" is
     * shown as is. An empty value leaves whatever text the layout already holds.
     */
    @EWidget(id = R.id.leiji_shouru_num_text)
    private TextView totalIncomeText;
    @EWidget(id = R.id.tv_touzi_shouyi)
    private TextView investIncomeText;
    @EWidget(id = R.id.tv_jindiao_shouyi)
    private TextView researchIncomeText;
    @EWidget(id = R.id.tv_danbao_shouyi)
    private TextView guaranteeIncomeText;
    @EWidget(id = R.id.tv_pingtai_jiangli)
    private TextView platformGivenText;
    @EWidget(id = R.id.tv_pingtai_fafang)
    private TextView platformProvideText;
    @EWidget(id = R.id.tv_yonghu_hongbao)
    private TextView userRedPacketText;
    @EWidget(id = R.id.leiji_zhichu_num_text)
    private TextView totalPayText;

    @EWidget(id = R.id.tv_touzi_feiyong)
    private TextView investFeeText;
    @EWidget(id = R.id.tv_danbao_feiyong)
    private TextView guaranteeFeeText;
    @EWidget(id = R.id.tv_jiekuan_feiyong)
    private TextView borrowFeeText;
    @EWidget(id = R.id.tv_tixian_feiyong)
    private TextView withdrawFeeText;
    @EWidget(id = R.id.tv_chongzhi_jine)
    private TextView rechargeTotalText;
    @EWidget(id = R.id.tv_tixian_jine)
    private TextView withdrawTotalText;

    //加载错误
    @EWidget(id = R.id.reloadView)
    private ReloadTipsView reloadView;

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        // Must run before the load call below, since the controller field is still null until
        // here.
        controller = new BillController(mediatorName);

        // Both the no-data block and the content scroll stay hidden until a result decides which
        // one to show, so only the reload view is visible while loading.
        noDataLayout.setVisibility(View.GONE);
        scrollView.setVisibility(View.GONE);
        onlineAccountLayout.setOnClickListener(this);
        onlineAccountText.setOnClickListener(this);
        otherTipIcon.setOnClickListener(this);
        otherAmountText.setOnClickListener(this);

        reloadView.setOnReloadDataListener(this);
        // Matches the arrow to the group's starting visibility from the layout, so the first tap
        // in onClick flips both consistently.
        onlineAccountTipIcon.setBackgroundResource(onlineAccountItemLayout.getVisibility() == View.VISIBLE ? R.drawable.arrow_upper_gray : R.drawable.arrow_down_gray) ;

        reloadView.showLoading();
        controller.loadFortuneCenterInfo();

    }

    @Override
    public void onHandBack(Object obj, int requestCode) {
        dismissProgress();
        super.onHandBack(obj, requestCode);
        // Only request code 11001 is handled; any other code gets nothing beyond the base class
        // call.
        switch (requestCode) {
            case 11001:
                // A null result changes nothing, so the loading state set in initView stays on
                // screen.
                if (null != obj) {
                    fortuneCenterBean = (FortuneCenterBean) obj;
                    // The view updates are posted with runOnUiThread because Android views may
                    // only be changed on the main thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showFundStatistics();
                        }
                    });
                }
                break;
        }
    }

    @Override
    public void onException(int requestCode, int retCode, String serviceName, String msgCode, String errMessage) {
        super.onException(requestCode, retCode, serviceName, msgCode, errMessage);
        // The toast shows msgCode, not errMessage.
        showToast(msgCode);
        dismissProgress();
        // Switches the reload view to its error state; its reload action comes back through
        // onReload, registered in initView.
        reloadView.showError();
    }

    /**
     * Applies fortuneCenterBean to the screen and expects it to be non-null. The first branch
     * picks between content and the no-data block. All fields are then written whichever branch
     * ran, so hidden views still receive text.
     */
    public void showFundStatistics(){

        //是否有数据
        if (fortuneCenterBean.isExistMoneyData()){
            // Hiding reloadView here removes the loading or error overlay shown before the data
            // came.
            scrollView.setVisibility(View.VISIBLE);
            reloadView.setVisibility(View.GONE);

            totalAssets.setText(fortuneCenterBean.getAmountTotal());
        }else{
            // With no money data only the no-data block remains visible; the scroll and reload
            // view are both hidden.
            noDataLayout.setVisibility(View.VISIBLE);
            scrollView.setVisibility(View.GONE);
            reloadView.setVisibility(View.GONE);
        }

        //投资账户
        if (StringUtil.notEmpty(fortuneCenterBean.getInvestorAvailableBalance()) && !"0.00".equals(fortuneCenterBean.getInvestorAvailableBalance())){
            // The zero test compares text, so only the exact string "0.00" hides the row. For
            // example, "0.00" hides the investment row and line1, while "12.50" shows both; the
            // same rule is used for the borrower, in-transit and four item rows below.
            investAccountText.setText(fortuneCenterBean.getInvestorAvailableBalance());
            investAccountLayout.setVisibility(View.VISIBLE);
            line1.setVisibility(View.VISIBLE);
        }else{
            investAccountLayout.setVisibility(View.GONE);
            line1.setVisibility(View.GONE);
        }

        //借款账户
        if (StringUtil.notEmpty(fortuneCenterBean.getBorrowerAvailableBalance()) && !"0.00".equals(fortuneCenterBean.getBorrowerAvailableBalance())){
            loanAccountText.setText(fortuneCenterBean.getBorrowerAvailableBalance());
            loanAccountLayout.setVisibility(View.VISIBLE);
            line2.setVisibility(View.VISIBLE);
        }else{
            loanAccountLayout.setVisibility(View.GONE);
            line2.setVisibility(View.GONE);
        }

        //在途金额
        if (StringUtil.notEmpty(fortuneCenterBean.getOnWayAmount()) && !"0.00".equals(fortuneCenterBean.getOnWayAmount())){
            // Hiding onlineAccountLayout does not touch onlineAccountItemLayout, whose open or
            // shut state is kept only by onClick.
            onlineAccountText.setText(fortuneCenterBean.getOnWayAmount());
            onlineAccountLayout.setVisibility(View.VISIBLE);
        }else{
            onlineAccountLayout.setVisibility(View.GONE);
        }

        //待收本息
        if (StringUtil.notEmpty(fortuneCenterBean.getDueInCorpusInterest()) && !"0.00".equals(fortuneCenterBean.getDueInCorpusInterest())){
            dueInCorpusInterestText.setText(fortuneCenterBean.getDueInCorpusInterest());
            onlineItemOneLayout.setVisibility(View.VISIBLE);
        }else{
            onlineItemOneLayout.setVisibility(View.GONE);
        }

        //担保保证金
        if (StringUtil.notEmpty(fortuneCenterBean.getGuaranteeCashDeposit()) && !"0.00".equals(fortuneCenterBean.getGuaranteeCashDeposit())){
            guaranteeDepositText.setText(fortuneCenterBean.getGuaranteeCashDeposit());
            onlineItemTwoLayout.setVisibility(View.VISIBLE);
        }else{
            onlineItemTwoLayout.setVisibility(View.GONE);
        }

        //垫付金额
        if (StringUtil.notEmpty(fortuneCenterBean.getAdvance()) && !"0.00".equals(fortuneCenterBean.getAdvance())){
            advanceText.setText(fortuneCenterBean.getAdvance());
            onlineItemThreeLayout.setVisibility(View.VISIBLE);
        }else{
            onlineItemThreeLayout.setVisibility(View.GONE);
        }

        //其他金额
        if (StringUtil.notEmpty(fortuneCenterBean.getOtherAmount()) && !"0.00".equals(fortuneCenterBean.getOtherAmount())){
            otherAmountText.setText(fortuneCenterBean.getOtherAmount());
            onlineItemFourLayout.setVisibility(View.VISIBLE);
        }else{
            onlineItemFourLayout.setVisibility(View.GONE);
        }

        //累计收入
        if (StringUtil.notEmpty(fortuneCenterBean.getIncomeTotal())){
            // Unlike the balance rows above, these amounts have no "0.00" check, so a zero income
            // still appears.
            totalIncomeText.setText(fortuneCenterBean.getIncomeTotal());
        }

        //投资收益
        if (StringUtil.notEmpty(fortuneCenterBean.getInvestIncome())){
            investIncomeText.setText(fortuneCenterBean.getInvestIncome());
        }

        //尽调费收益
        if (StringUtil.notEmpty(fortuneCenterBean.getResearchIncome())){
            researchIncomeText.setText(fortuneCenterBean.getResearchIncome());
        }

        //担保收益
        if (StringUtil.notEmpty(fortuneCenterBean.getGuaranteeIncome())){
            guaranteeIncomeText.setText(fortuneCenterBean.getGuaranteeIncome());
        }

        //平台奖励
        if (StringUtil.notEmpty(fortuneCenterBean.getPlatformGiven())){
            platformGivenText.setText(fortuneCenterBean.getPlatformGiven());
        }

        //平台发放
        if (StringUtil.notEmpty(fortuneCenterBean.getPlatformProvide())){
            platformProvideText.setText(fortuneCenterBean.getPlatformProvide());
        }

        //用户红包
        if (StringUtil.notEmpty(fortuneCenterBean.getUserRedPacket())){
            userRedPacketText.setText(fortuneCenterBean.getUserRedPacket());
        }

        //累计支出
        if (StringUtil.notEmpty(fortuneCenterBean.getPayTotal())){
            totalPayText.setText(fortuneCenterBean.getPayTotal());
        }

        //投标费
        if (StringUtil.notEmpty(fortuneCenterBean.getInvestFee())){
            investFeeText.setText(fortuneCenterBean.getInvestFee());
        }

        //担保费
        if (StringUtil.notEmpty(fortuneCenterBean.getGuaranteeIncomeFee())){
            guaranteeFeeText.setText(fortuneCenterBean.getGuaranteeIncomeFee());
        }

        //借款费
        if (StringUtil.notEmpty(fortuneCenterBean.getBorrowFee())){
            borrowFeeText.setText(fortuneCenterBean.getBorrowFee());
        }

        //提现费用
        if (StringUtil.notEmpty(fortuneCenterBean.getWithdrawFee())){
            withdrawFeeText.setText(fortuneCenterBean.getWithdrawFee());
        }

        //充值金额
        if (StringUtil.notEmpty(fortuneCenterBean.getRechargeTotal())){
            rechargeTotalText.setText(fortuneCenterBean.getRechargeTotal());
        }

        //提现金额
        if (StringUtil.notEmpty(fortuneCenterBean.getWithdrawTotal())){
            withdrawTotalText.setText(fortuneCenterBean.getWithdrawTotal());
        }

        //加入天数
        if (StringUtil.notEmpty(fortuneCenterBean.getRegisterDay())){
            // Shown as the text the bean returns, with no formatting.
            joinData.setText(fortuneCenterBean.getRegisterDay());
        }

        //加入时间
        if (StringUtil.notEmpty(fortuneCenterBean.getRegisterDate())){
            // The registration date must be a numeric string, since Long.valueOf throws
            // NumberFormatException otherwise. That number is then formatted by TimeUtils with the
            // given pattern.
            joinTime.setText(TimeUtils.getTimeFormat("YYYY.MM.DD",Long.valueOf(fortuneCenterBean.getRegisterDate())));
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_online_acount:
            case R.id.tv_online_acount:
                // Toggles the group between VISIBLE and GONE; the next line reads the new state,
                // so the arrow points up when the group is open and down when it is shut.
                onlineAccountItemLayout.setVisibility(onlineAccountItemLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                onlineAccountTipIcon.setBackgroundResource(onlineAccountItemLayout.getVisibility() == View.VISIBLE ? R.drawable.arrow_upper_gray : R.drawable.arrow_down_gray) ;
                break;
            case R.id.iv_other_str_tip:
            case R.id.tv_other_jine:
                // Both the tip icon and the amount text open the same tip, which is always
                // anchored to otherTipIcon.
                showTipPopup(otherTipIcon,"其他金额：包含投资中未成标金额，以及提现审核中的金额。");
                break;
        }
    }

    /**
     * Builds a new popup from popup_novice_tips with the given text and places it above and to the
     * right of v. Any popup from an earlier call is dismissed first, so at most one stays open.
     */
    private void showTipPopup(View v, String tipStr) {
        if (tipsPopup != null) {
            tipsPopup.dismiss();
        }
        View tipsView = View.inflate(this, R.layout.popup_novice_tips, null);
        // Measuring with 0, 0 uses an unspecified spec, so the view reports its natural size
        // before it is shown; that size drives the position below.
        tipsView.measure(0, 0);
        int width = tipsView.getMeasuredWidth();
        int height = tipsView.getMeasuredHeight();
        TextView tipsTitle = (TextView) tipsView.findViewById(R.id.tips_title);
        tipsTitle.setText(tipStr);
        int[] location = new int[2];
        // Screen coordinates are used because showAtLocation with NO_GRAVITY places the popup by
        // absolute screen position.
        v.getLocationOnScreen(location);
        tipsPopup = new BasePopupWindow(this);
        tipsPopup.setContentView(tipsView);
        if (!tipsPopup.isShowing()) {
            // x is the anchor's left edge plus its width, minus a third of the popup width, plus
            // 4. y is the anchor's top minus the popup height. For an anchor at (500, 800), 40
            // wide, and a 300 by 90 popup, this gives x = 500 + 40 - 100 + 4 = 444 and y = 800 -
            // 90 = 710.
            tipsPopup.showAtLocation(v, Gravity.NO_GRAVITY, location[0]
                    + v.getWidth() - width / 3 + 4, location[1] - height);
        } else {
            tipsPopup.dismiss();
        }
    }

    @Override
    public void onReload() {
        // Shows a progress dialog instead of the reload view's loading state; onHandBack and
        // onException both dismiss it.
        showProgress("正在加载数据，请稍后...");
        controller.loadFortuneCenterInfo();
    }
}
