/*
 * Shows the user's loan home screen: this month's repayment plans in a list, the amount due this
 * month, the total still to repay and the remaining fast-loan limit. Each onResume calls loadData,
 * and a response handed back with type 18004 is stored in loanIndex and drawn by updateLoanView.
 * Every response and exception is also passed to a lazily built RepayHelper, which runs the repay
 * and settle-early flows started from list rows. Plans on the "kaolalicai" channel use a Kaola
 * variant whose dialog callbacks mark the chosen plan and send a follow-up request. The title bar
 * fades in as the page scrolls and is padded to sit under a transparent status bar.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaFullAmountRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.KaolaImmediateRepaymentBean;
import com.raldefen.onlinefinance.bean_cg.loan.LoanIndexBean;
import com.raldefen.onlinefinance.controller_cg.LoanController2;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.ui.activity.creditloan_cg.CreditLoanInfoListActivity;
import com.raldefen.onlinefinance.ui.activity_cg.LoanRepayPlanActivity;
import com.raldefen.onlinefinance.ui.adapter.MyLoanIndexListAdapter;
import com.raldefen.onlinefinance.ui.dialog.KaolaRepaymentAdapter;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.RepayHelper;
import com.raldefen.onlinefinance.util.SystemBarTintManagerUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.view.ListViewMaxHeight;
import com.raldefen.onlinefinance.view.MyScrollView;
import com.raldefen.onlinefinance.view.TitleView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.List;

@ELayout(Layout = R.layout.activity_my_loan_index)
public class MyLoanIndexActivity extends BelvoRiaBaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, MyLoanIndexListAdapter.RefundListener, MyScrollView.ScrollListener {
    /**
     * Request code given to RepayHelper; onNiWooActivityResult reacts only to results that carry
     * this code together with RESULT_OK.
     */
    private static final int REQUEST_CODE_RECHARGE = 102;
    private LoanController2 loanController;
    /**
     * Data from the last type 18004 response that had data; null until then. The Kaola dialogs
     * also read the card tail number from it.
     */
    private LoanIndexBean loanIndex;
    private MyLoanIndexListAdapter loanListAdapter;
    @EWidget(id = R.id.lv_loan)
    ListViewMaxHeight loanListView;
    @EWidget(id = R.id.sv_loan)
    MyScrollView scrollView;
    @EWidget(id = R.id.tv_current_repay)
    TextView currentRepayText;
    @EWidget(id = R.id.tv_repay_amount)
    TextView repayAmountText;
    @EWidget(id = R.id.tv_fast_loan_limit)
    TextView fastLoanLimitText;
    @EWidget(id = R.id.tv_my_loan)
    TextView myLoanText;
    @EWidget(id = R.id.tv_repay_plan)
    TextView repayPlanText;
    @EWidget(id = R.id.tv_loan_bill)
    TextView loanBillText;
    @EWidget(id = R.id.titleView)
    TitleView mTitleView;
    @EWidget(id = R.id.ll_credit_loan_record)
    LinearLayout creditLoanRecordLayout;
    /**
     * Plan whose button was tapped last. The Kaola callbacks write canRefund on it, so onRepay or
     * onRepayAll must set it before the helper can call back.
     */
    private LoanIndexBean.CurrMonthRefundPlansBean selectedPlan;
    /**
     * A final int with a literal initializer is a constant variable, which is what lets it serve
     * as a case label in the handler below.
     */
    private final int statusBarMessageWhat = 12;
    private RepayHelper repayHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        loanController = new LoanController2(mediatorName);

        initView();
        setupSystemBar();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloading on every resume refreshes the amounts and plan states each time the screen
        // comes back to the front.
        loadData();
    }

    private void initView() {
        mTitleView.setBackgroundColor(getResources().getColor(R.color.color_1ECC6E));
        mTitleView.setTitleBackGround(R.drawable.transparent);
        // The background starts fully transparent; onScrollChanged raises its alpha as the page
        // scrolls.
        mTitleView.getBackground().setAlpha(0);

        loanListAdapter = new MyLoanIndexListAdapter(context);
        loanListView.setAdapter(loanListAdapter);

        scrollView.setOnScrollListener(this);
        loanListView.setOnItemClickListener(this);
        // The adapter calls back onRepay and onRepayAll for each row's buttons.
        loanListAdapter.setOnRefundListener(this);
        myLoanText.setOnClickListener(this);
        repayPlanText.setOnClickListener(this);
        loanBillText.setOnClickListener(this);
        creditLoanRecordLayout.setOnClickListener(this);
    }

    /**
     * 设置状态栏（透明）
     */
    private void setupSystemBar() {
        //先设置系统栏为透明
        SystemBarTintManagerUtil systemBarTint = new SystemBarTintManagerUtil(getWindow(), this);
        systemBarTint.initSystemBar(R.color.transparent);

        // Below KitKat no message is sent, so the title keeps its layout height and gets no top
        // padding.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            //再设置状态栏上移并可显示背景（4.4+）
            handler.sendEmptyMessageDelayed(statusBarMessageWhat, 4);
        }
    }

    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case statusBarMessageWhat:
                    int statusBarHeight = Tools.getStatusBarHeight(getWindow());
                    // A reported height below 1 pixel falls back to the dip25 dimension. For
                    // example, a reported 0 gives a top padding of dip25 and a total title height
                    // of dip25 plus dip48.
                    if (statusBarHeight < 1) {
                        statusBarHeight = getResources().getDimensionPixelSize(R.dimen.dip25);
                    }
                    mTitleView.setPadding(0, statusBarHeight, 0, 0);
                    int height = statusBarHeight + getResources().getDimensionPixelSize(R.dimen.dip48);
                    // The new params replace the old ones, giving the title a width that matches
                    // its parent and a height that includes the status bar.
                    ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
                    mTitleView.setLayoutParams(params);//重新设置标题栏高度，让出状态栏位置
                    break;
            }
        }
    };

    private void loadData() {
        // With no network, no request is sent and the screen keeps whatever it showed before.
        if (Tools.isNetWorkAvailable()) {
            showProgress(null);
            loanController.queryLoanIndex();
        } else {
            ToastUtil.showToast(R.string.common_network_is_not_avaliable);
        }
    }

    @Override
    public void onHandBack(Object result, int type) {
        super.onHandBack(result, type);
        // Progress is dismissed for every response type, including the types this class does not
        // handle itself.
        dismissProgress();
        ResponseInfo ri = (ResponseInfo) result;

        // Every response reaches the helper before this class's own switch, whatever its type.
        getRepayHelper().onHandBack(ri, type);

        switch (type) {
            case 18004:
                // A null response or null data leaves the previous loanIndex and views unchanged.
                if (ri != null && ri.getData() != null) {
                    this.loanIndex = (LoanIndexBean) ri.getData();
                    updateLoanView();
                }
                break;
        }

    }

    @Override
    public void onException(int type, int action, String eCode, String eDesc, String url) {
        super.onException(type, action, eCode, eDesc, url);

        switch (type) {
            case 18024:
				// For type 18024 with error code TRD21002, the user is told this period is already
				// paid and full repayment can be tried the next day. Other codes get no dialog
				// here.
				if (eCode != null && eCode.equals("TRD21002")) {
					DialogUtil.showDialogSimpleTips(this, "您已还本期，请次日再操作全额还款，谢谢。", "我知道了");
				}
                break;
        }

        // The helper receives every exception, after the dialog above.
        getRepayHelper().onException(type, eCode, eDesc, url);

    }

    private void updateLoanView() {
        // Called only after onHandBack has stored a non-null loanIndex, which this method uses
        // without checking.
        List<LoanIndexBean.CurrMonthRefundPlansBean> currMonthRefundPlans = this.loanIndex.currMonthRefundPlans;
        // A null or empty plan list hides the list instead of showing an empty one.
        if (currMonthRefundPlans != null && currMonthRefundPlans.size() > 0) {
            loanListView.setVisibility(View.VISIBLE);
            loanListAdapter.setHeadImg(this.loanIndex.headImage);
            loanListAdapter.refreshData(currMonthRefundPlans);
        } else {
            loanListView.setVisibility(View.GONE);
        }

        // Only the exact string "1" shows the credit-loan record entry; null or any other value
        // hides it.
        creditLoanRecordLayout.setVisibility(this.loanIndex.hadCredit == null || !this.loanIndex.hadCredit.equals("1") ? View.GONE : View.VISIBLE);

        currentRepayText.setText(FormatUtil.formatNumSplit2(this.loanIndex.toRepayCurrentMonth));
        repayAmountText.setText(FormatUtil.formatNumSplit2(this.loanIndex.toRepayAmountTotal));
        fastLoanLimitText.setText(FormatUtil.formatNumSplit2(this.loanIndex.fastLoanRemainAmount));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_my_loan:
            	trackClickEvent(R.string.pd_click_ullp_click_mine_loan);
                changeView(MyLoanListActivity.class);
                break;
            case R.id.tv_repay_plan:
            	trackClickEvent(R.string.pd_click_ullp_click_repayment_plan);
                changeView(LoanRepayPlanActivity.class);
                break;
            case R.id.tv_loan_bill:
            	trackClickEvent(R.string.pd_click_ullp_click_mine_loan_bill);
                UIHelper.uiMyBill(context, 1005);
                break;
            case R.id.ll_credit_loan_record:
                changeView(CreditLoanInfoListActivity.class);
                break;
        }
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        // Alpha rises linearly from 0 to 255 over the first 130dp of scroll and stays at 255 past
        // that. For example, if 130dp is 390 px and t is 195, alpha is (int)(195/390*255) = 127.
        float alphHeight = Tools.dip2px(130);
        if (t > alphHeight) {
            mTitleView.getBackground().setAlpha(255);
        } else {
            mTitleView.getBackground().setAlpha((int) (t / alphHeight * 255));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The clicked position indexes the adapter's plans, and that plan's webUrl and projectId
        // open its detail page.
        LoanIndexBean.CurrMonthRefundPlansBean bean = loanListAdapter.getRefundPlan(position);
        UIHelper.uiMyLoanDetailHtml(this, bean.webUrl, bean.projectId);
    }

    @Override
    public void onRepay(LoanIndexBean.CurrMonthRefundPlansBean refundPlan) {
    	trackClickEvent(R.string.pd_click_ullp_click_repay_now);
        // Any canRefund other than 1 is refused with a toast saying the bank is still processing.
        // The Kaola callbacks set it to 2 after submitting, so a second tap on that plan is
        // refused.
        if (refundPlan.canRefund != 1) {
            ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
            return;
        }
        //用于标识已选择过还款计划，对应的还款请求才需要回调后刷新本页的列表数据
        this.selectedPlan = refundPlan;
        
        // Calling equals on the literal means a null channelCode takes the generic branch instead
        // of throwing.
        if("kaolalicai".equals(refundPlan.channelCode)){
        	getRepayHelper().handleImmediateRepayForKaola(this, refundPlan.projectId, mRepaymentDialogCallBackForKaola);
        }else{
        	getRepayHelper().handleImmediateRepay(this, refundPlan.projectId);
        }       
    }

    @Override
    public void onRepayAll(LoanIndexBean.CurrMonthRefundPlansBean refundPlan) {
        trackClickEvent(R.string.pd_click_ullp_click_settle_before);
        
        if (refundPlan.canRefund != 1) {
            ToastUtil.showToast("您好，您的还款银行正在处理，请勿重复提交");
            return;
        }
        
        //用于标识已选择过还款计划，对应的还款请求才需要回调后刷新本页的列表数据
        this.selectedPlan = refundPlan;
        
        // Same channel split as onRepay, but this one calls the full-settlement helpers.
        if("kaolalicai".equals(refundPlan.channelCode)){
        	getRepayHelper().handleAllRepayForKaola(this, refundPlan.projectId, mRepaymentDialogCallBackForKaola);
        }else{
        	getRepayHelper().handleAllRepay(this, refundPlan.projectId);
        }
    }

    private RepayHelper getRepayHelper() {
        // Created on first use, which can be the first response in onHandBack rather than a repay
        // tap.
        if (repayHelper == null) {
            repayHelper = new RepayHelper(REQUEST_CODE_RECHARGE);
        }
        return repayHelper;
    }

    @Override
    protected void onNiWooActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE_RECHARGE && resultCode == RESULT_OK) {
            // The "data" extra from the returned intent is passed to the recharge-success screen.
            String from = data.getStringExtra("data");
            UIHelper.uiRechargeSuccess(context, from);
        }
    }

    @Override
    protected String getPointingPageNo() {
        return getString(R.string.pd_page_user_loan_layout);
    }
    
    private void trackClickEvent(int labelId) {
    	// Every click event uses the same category and page strings, an empty second argument and
    	// 0 as the last value; only the label changes.
    	OnLineApplication.getPointingControl().trackEvent(getString(R.string.pd_category_4_5_4_new), "", getString(labelId), getString(R.string.pd_page_user_loan_layout), 0);
    }
    
    private KaolaRepaymentAdapter mRepaymentDialogCallBackForKaola = new KaolaRepaymentAdapter() {
		
    	@Override
		public void onFullAmountRepayment(KaolaFullAmountRepaymentBean bean) {
			super.onFullAmountRepayment(bean);
			// Setting canRefund to 2 and refreshing makes the canRefund check in onRepay and
			// onRepayAll refuse further taps on this plan.
			selectedPlan.canRefund = 2;
			loanListAdapter.notifyDataSetChanged();
			DialogUtil.showDialogSimpleTips(MyLoanIndexActivity.this, "请保证尾号" + loanIndex.bankAccountLast + "银行卡余额大于" + bean.getRepaymentTotalAmount() + ",系统将在今天内自动扣款", "我知道了");
			
			// This request uses selectedPlan's projectId, while the immediate case below takes the
			// project id from the bean.
			loanController.appRepaymentForKaola(selectedPlan.projectId, 1);
		}
		
		@Override
		public void onImmediateRepayment(KaolaImmediateRepaymentBean bean) {
			super.onImmediateRepayment(bean);
			// With negative overdue days, only a dialog about the debit on the due date is shown.
			// No request is sent and the plan stays repayable.
			if(bean.getOverdueDays() < 0){
				DialogUtil.showDialogSimpleTips(MyLoanIndexActivity.this,
						"请保证尾号" + bean.getBankCard() + "银行卡余额大于" + bean.getAmount() + ",系统将在还款日自动扣款",
						"我知道了");
			}
			else{
				selectedPlan.canRefund = 2;
				loanListAdapter.notifyDataSetChanged();
				DialogUtil.showDialogSimpleTips(MyLoanIndexActivity.this, "请保证尾号" + loanIndex.bankAccountLast + "银行卡余额大于" + bean.getAmount() + ",系统将在今天内自动扣款", "我知道了");
				// The second argument is 0 when there are no overdue days and 2 for any positive
				// count; for example, 3 overdue days sends 2.
				loanController.appRepaymentForKaolaByProjectId(bean.getProjectId(), bean.getOverdueDays() == 0 ? 0 : 2);
			}			
		}
	};
	
}
