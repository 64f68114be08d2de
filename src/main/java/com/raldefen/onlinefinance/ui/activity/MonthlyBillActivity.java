/*
 * Shows one month's fund summary as two pie charts of income and expenses, a four-month income
 * trend line, and a list of the month's non-zero cash movements. The base month comes from the
 * MONTH extra or the current year-month, and currentIndex picks which of the four months ending at
 * it is shown, with 3 meaning the base month itself. Each summary request goes out through
 * AccountRequest, and the reply reaches onSummaryLoaded. That method refills the shared lists in
 * place, and refreshCharts then redraws the header and list from those lists. Picking a month in
 * the drop-down menu changes currentIndex and requests that month again.
 */
package com.raldefen.onlinefinance.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.request.AccountRequest;
import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.bean.MonthFundSummaryResponse;
import com.raldefen.onlinefinance.bean.ResultInfo;
import com.raldefen.onlinefinance.bean.monthly_bill.BankRoll;
import com.raldefen.onlinefinance.im.ui.adapter.CommonListAdapter;
import com.raldefen.onlinefinance.im.ui.adapter.ViewHolder;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.FormatUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.chart.ChartItem;
import com.raldefen.onlinefinance.view.chart.LineChartView;
import com.raldefen.onlinefinance.view.chart.PieChartView;
import com.belvoria.frame.util.intef.ELayout;
import com.belvoria.frame.util.intef.EWidget;

import java.util.ArrayList;
import java.util.List;

@ELayout(Layout = R.layout.activity_monthly_bill)
public class MonthlyBillActivity extends BelvoRiaBaseActivity implements View.OnClickListener {
    public static final String MONTH = "month";
    @EWidget(id = R.id.right_img_1)
    ImageView rightImage;
    @EWidget(id = R.id.rl_pop_bg)
    RelativeLayout popBackground;
    @EWidget(id = R.id.ll_month_list)
    LinearLayout monthListLayout;
    @EWidget(id = R.id.tv_1)
    TextView monthTab1;
    @EWidget(id = R.id.tv_2)
    TextView monthTab2;
    @EWidget(id = R.id.tv_3)
    TextView monthTab3;
    @EWidget(id = R.id.tv_4)
    TextView monthTab4;
    @EWidget(id = R.id.lv_monthly_bill)
    ListView billListView;

    View headerView;
    View footerView;

    /**
     * Created in onCreate before super.onCreate runs, so a request can be made as soon as onStart
     * fires.
     */
    AccountRequest myController;
    String month;

    /**
     * Rows for the bill list; the adapter reads them, and onSummaryLoaded clears and refills the
     * list in place for each reply.
     */
    List<BankRoll> bankRolls = new ArrayList<>();
    List<ChartItem> trendItems = new ArrayList<>();
    List<ChartItem> incomeItems = new ArrayList<>();
    List<ChartItem> expenseItems = new ArrayList<>();

    /**
     * Position in the four-month window, 0 to 3; the month shown is month minus (3 -
     * currentIndex), so 3 is the base month and 0 is three months earlier.
     */
    private int currentIndex = 3;

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The progress dialog is dismissed for every message, including unknown codes, before
            // dispatching on what.
            dismissProgress();
            switch (msg.what) {
                case 100:
                    ToastUtil.showToast(msg.obj.toString());
                    break;
                case 1100:
                    onSummaryLoaded(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        myController = new AccountRequest(mediatorName);
        // A null or empty extra falls back to the current year-month; month must be set before
        // initView runs, because the header, trend points and tab labels are all built from it.
        month = getIntent().getStringExtra(MONTH);
        if (TextUtils.isEmpty(month))
            month = DateUtil.getNowDateYM();
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        super.initView(view, savedInstanceState);
        rightImage.setImageResource(R.drawable.monthly_bill_right_btn);
        rightImage.setOnClickListener(this);
        // Runs after setOnClickListener, which makes the view clickable again; the menu button
        // stays disabled until onSummaryLoaded succeeds.
        rightImage.setClickable(false);

        headerView = LayoutInflater.from(this).inflate(R.layout.view_monthly_bill_list_header, null);
        setupHeader(headerView);
        // Header and footer are added before setAdapter, as older platform versions require;
        // passing false keeps them from being selectable rows.
        billListView.addHeaderView(headerView, null, false);

        footerView = LayoutInflater.from(this).inflate(R.layout.view_monthly_bill_list_bottom, null);
        billListView.addFooterView(footerView, null, false);

        billListView.setAdapter(new CommonListAdapter<BankRoll>(this, bankRolls, R.layout.view_monthly_bill_list_item) {
            @Override
            public void convert(ViewHolder holder, BankRoll bankRoll) {
                // Amounts above 1e-6 get one color, below -1e-6 another, and anything in between,
                // e.g. 0.0000005, the neutral color, using the same tolerance as isNonZero.
                holder.setText(R.id.tv_monthly_bill_title, bankRoll.getName())
                        .setTextWithColor(R.id.tv_monthly_bill_amount,
                                FormatUtil.formatNumSplit2(bankRoll.getValue()),
                                bankRoll.getValue() > 1e-6
                                        ? MonthlyBillActivity.this.getResources().getColor(R.color.color_1FBA66) :
                                        bankRoll.getValue() < -1e-6 ? MonthlyBillActivity.this.getResources().getColor(R.color.color_FF714B)
                                                : MonthlyBillActivity.this.getResources().getColor(R.color.color_404040));
            }
        });

        popBackground.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Returning true for every action consumes all touches on the dimmed background,
                // so nothing beneath it reacts while the menu is open; only the press itself
                // closes the menu.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    hideMonthMenu();
                }
                return true;
            }
        });

        // Tab labels use offsets 0 to 3 back from the base month, so they are fixed for the life
        // of the screen no matter which tab is selected.
        monthTab1.setText(DateUtil.getLastMonthYMChinese(month, 0));
        monthTab1.setOnClickListener(this);
        monthTab2.setText(DateUtil.getLastMonthYMChinese(month, 1));
        monthTab2.setOnClickListener(this);
        monthTab3.setText(DateUtil.getLastMonthYMChinese(month, 2));
        monthTab3.setOnClickListener(this);
        monthTab4.setText(DateUtil.getLastMonthYMChinese(month, 3));
        monthTab4.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every return to the foreground, for the month currently picked in the menu.
        showProgress(null);
        // With currentIndex 1 this asks for the month two months before the base month.
        myController.getMonthFundSummary(DateUtil.getLastMonthYM(month, 3 - currentIndex));
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.right_img_1:
                showMonthMenu();
                break;

            case R.id.tv_1:
            case R.id.tv_2:
            case R.id.tv_3:
            case R.id.tv_4:
                // The tag is read as a string holding an integer; picking the month already shown
                // skips the reload and only closes the menu.
                if (currentIndex != Integer.valueOf((String) view.getTag())) {
                    // substring(5) takes the month part after the year, and parseInt drops a
                    // leading zero, so "03" becomes 3 in the header label.
                    currentIndex = Integer.valueOf((String) view.getTag());
                    ((TextView) (headerView.findViewById(R.id.tv_current_month)))
                            .setText(Integer.parseInt(DateUtil.getLastMonthYM(month, 3 - currentIndex).substring(5))
                                    + "月收入情况");
                    ((LineChartView) headerView.findViewById(R.id.lcv_monthly_bill)).update(currentIndex);

                    // The chart moves to the new index at once, before the reply arrives; the pies
                    // and list keep the old month's data until onSummaryLoaded runs.
                    showProgress(null);
                    myController.getMonthFundSummary(DateUtil.getLastMonthYM(month, 3 - currentIndex));
                }
                hideMonthMenu();
                break;

            default:
                break;
        }
    }

    @Override
    public void onHandBack(Object obj, int requestId) {
        switch (requestId) {
            // Request id 1100 carries the reply object straight to onSummaryLoaded.
            case 1100:
                onSummaryLoaded(obj);
                break;
            default:
                break;
        }
    }

    private void setupHeader(View headerView) {
        // Both pie charts get the income and expense list objects that onSummaryLoaded later
        // clears and refills before calling update().
        PieChartView incomeChartView = (PieChartView) headerView.findViewById(R.id.pcv_monthly_bill_in);
        incomeChartView.setDataList(incomeItems);
        PieChartView expenseChartView = (PieChartView) headerView.findViewById(R.id.pcv_monthly_bill_out);
        expenseChartView.setDataList(expenseItems);

        ((TextView) (headerView.findViewById(R.id.tv_current_month)))
                .setText(Integer.parseInt(month.substring(5)) + "月收入情况");

        // Inserting at the front leaves the list oldest first: [month-3, month-2, month-1, month].
        // This matches currentIndex 3 meaning `month`. Incomes start at 0 and are set by
        // onSummaryLoaded.
        for (int i = 0; i < 4; i++) {
            trendItems.add(0, new ChartItem(DateUtil.getLastMonthYM(month, i), 0.0, 0));
        }
        LineChartView lineChartView = (LineChartView) headerView.findViewById(R.id.lcv_monthly_bill);
        lineChartView.setDataArray(trendItems);
        // Called before any data arrives, so the line first draws four points at 0 with the base
        // month selected.
        lineChartView.update(currentIndex);
    }

    private void onSummaryLoaded(Object obj) {
        ResultInfo rs = null;
        if (obj == null) {
            rs = null;
        } else {
            rs = (ResultInfo) obj;
        }
        // On failure, the previous chart values, list rows and menu button state are left as they
        // were; only the toast and the no-data footer change.
        if (rs == null || rs.getData() == null || !(rs.getData() instanceof MonthFundSummaryResponse)) {
            ToastUtil.showToast("请求失败");
            footerView.findViewById(R.id.tv_txt_no_data).setVisibility(View.VISIBLE);
            return;
        }
        // Hidden here so a successful reply clears a no-data notice left by an earlier failure; it
        // is shown again below if no rows survive the filter.
        footerView.findViewById(R.id.tv_txt_no_data).setVisibility(View.GONE);
        MonthFundSummaryResponse resp = (MonthFundSummaryResponse) rs.getData();
        // Exactly four income items in this order; refreshCharts reads them back by index 0 to 3,
        // so adding, removing or reordering entries must be matched there.
        incomeItems.clear();
        incomeItems.add(new ChartItem(getString(R.string.month_fund_interest_income),
                resp.getInterestIncome(), getResources().getColor(R.color.color_8BD953)));
        incomeItems.add(new ChartItem(getString(R.string.month_fund_guarantee_income),
                resp.getGuaranteeIncome(), getResources().getColor(R.color.color_4DC1F0)));
        incomeItems.add(new ChartItem(getString(R.string.month_fund_investigation_income),
                resp.getInvestigationIncome(), getResources().getColor(R.color.color_6FA3F9)));
        incomeItems.add(new ChartItem(getString(R.string.month_fund_platform_pay_income),
                resp.getPlatformPayIncome(), getResources().getColor(R.color.color_FFC236)));
        expenseItems.clear();
        // Fees are negated before charting, e.g. a fee of 12.5 is stored as -12.5; the four
        // entries are read back by index in refreshCharts just like the income items.
        expenseItems.add(new ChartItem(getString(R.string.month_fund_investment_fee),
                -resp.getInvestmentFee(), getResources().getColor(R.color.color_FF8A3A)));
        expenseItems.add(new ChartItem(getString(R.string.month_fund_guarantee_fee),
                -resp.getGuaranteeFee(), getResources().getColor(R.color.color_FFC236)));
        expenseItems.add(new ChartItem(getString(R.string.month_fund_borrow_fee),
                -resp.getBorrowFee(), getResources().getColor(R.color.color_E987EC)));
        expenseItems.add(new ChartItem(getString(R.string.month_fund_other_fee),
                -resp.getWithdrawFee(), getResources().getColor(R.color.color_74E0C9)));
        // Only amounts that isNonZero accepts become rows, in this fixed order, so a month with
        // all twelve values at zero leaves the list empty.
        bankRolls.clear();
        if (isNonZero(resp.getMonthInvestmentPayout())) {
            bankRolls.add(new BankRoll(getString(R.string.investment_pay_out), resp.getMonthInvestmentPayout()));
        }
        if (isNonZero(resp.getMonthInvestmentPayback())) {
            bankRolls.add(new BankRoll(getString(R.string.investment_pay_back), resp.getMonthInvestmentPayback()));
        }
        if (isNonZero(resp.getMonthGuaranteePayout())) {
            bankRolls.add(new BankRoll(getString(R.string.guarantee_pay_out), resp.getMonthGuaranteePayout()));
        }
        if (isNonZero(resp.getMonthGuaranteePayback())) {
            bankRolls.add(new BankRoll(getString(R.string.guarantee_pay_back), resp.getMonthGuaranteePayback()));
        }
        if (isNonZero(resp.getMonthGuaranteeAdvancePayout())) {
            bankRolls.add(new BankRoll(getString(R.string.guarantee_advance_pay_out), resp.getMonthGuaranteeAdvancePayout()));
        }
        if (isNonZero(resp.getMonthGuaranteeAdvancePayback())) {
            bankRolls.add(new BankRoll(getString(R.string.guarantee_advance_pay_back), resp.getMonthGuaranteeAdvancePayback()));
        }
        if (isNonZero(resp.getMonthGuaranteeIncome())) {
            bankRolls.add(new BankRoll(getString(R.string.guarantee_income), resp.getMonthGuaranteeIncome()));
        }
        if (isNonZero(resp.getPlatformPayIncome())) {
            bankRolls.add(new BankRoll(getString(R.string.platform_pay_income), resp.getPlatformPayIncome()));
        }
        if (isNonZero(resp.getMonthRecharge())) {
            bankRolls.add(new BankRoll(getString(R.string.recharge), resp.getMonthRecharge()));
        }
        if (isNonZero(resp.getMonthWithdraw())) {
            bankRolls.add(new BankRoll(getString(R.string.withdraw), resp.getMonthWithdraw()));
        }
        if (isNonZero(resp.getMonthBorrow())) {
            bankRolls.add(new BankRoll(getString(R.string.borrow), resp.getMonthBorrow()));
        }
        if (isNonZero(resp.getMonthRepayment())) {
            bankRolls.add(new BankRoll(getString(R.string.repayment), resp.getMonthRepayment()));
        }

        // Each summary month sets the income of the trend point with the same name
        // (case-insensitive), first match only. Months outside the four-month window are ignored,
        // and points the reply does not cover keep their last value.
        for (MonthFundSummaryResponse.IncomeSummary summary : resp.getIncomeSummaryList()) {
            for (ChartItem item : trendItems) {
                if (summary.getMonth().equalsIgnoreCase(item.getName())) {
                    // The value is reset to 0 before adding, so a reply overwrites the point
                    // instead of adding to what it held from an earlier reply.
                    item.setValue(0).addIncome(summary.getIncome());
                    break;
                }
            }
        }
        if (bankRolls.size() < 1) {
            footerView.findViewById(R.id.tv_txt_no_data).setVisibility(View.VISIBLE);
        }
        // Enabled only after a successful reply, so the month menu cannot be opened before the
        // first summary has loaded.
        rightImage.setClickable(true);
        refreshCharts(headerView, currentIndex);
    }

    /**
     * Only called after onSummaryLoaded has filled both lists with four items each, which the
     * get(0) to get(3) reads below depend on; the parameter hides the field of the same name.
     */
    private void refreshCharts(View headerView, int currentIndex) {
        // The "none" overlay appears only when the list has items and every value is within 1e-6
        // of zero; INVISIBLE rather than GONE keeps its space in the layout.
        if (incomeItems.size() > 0 && allZero(incomeItems)) {
            headerView.findViewById(R.id.ll_monthly_bill_in_none).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.ll_monthly_bill_in_none).setVisibility(View.INVISIBLE);
        }
        if (expenseItems.size() > 0 && allZero(expenseItems)) {
            headerView.findViewById(R.id.ll_monthly_bill_out_none).setVisibility(View.VISIBLE);
        } else {
            headerView.findViewById(R.id.ll_monthly_bill_out_none).setVisibility(View.INVISIBLE);
        }

        ((PieChartView) headerView.findViewById(R.id.pcv_monthly_bill_in)).update();
        ((PieChartView) headerView.findViewById(R.id.pcv_monthly_bill_out)).update();
        ((LineChartView) headerView.findViewById(R.id.lcv_monthly_bill)).update(currentIndex);

        ((TextView) headerView.findViewById(R.id.tv_month_fund_interest_income))
                .setText(FormatUtil.formatNumSplit2(incomeItems.get(0).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_guarantee_income))
                .setText(FormatUtil.formatNumSplit2(incomeItems.get(1).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_investigation_income))
                .setText(FormatUtil.formatNumSplit2(incomeItems.get(2).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_platform_pay_income))
                .setText(FormatUtil.formatNumSplit2(incomeItems.get(3).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_investment_fee))
                .setText(FormatUtil.formatNumSplit2(expenseItems.get(0).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_guarantee_fee))
                .setText(FormatUtil.formatNumSplit2(expenseItems.get(1).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_borrow_fee))
                .setText(FormatUtil.formatNumSplit2(expenseItems.get(2).getValue()));
        ((TextView) headerView.findViewById(R.id.tv_month_fund_other_fee))
                .setText(FormatUtil.formatNumSplit2(expenseItems.get(3).getValue()));
        // Redraws the visible rows from the refilled bankRolls list.
        billListView.invalidateViews();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Closes the month menu when the screen loses focus, so it is not left open on return.
        hideMonthMenu();
    }

    public void showMonthMenu() {
        // The visibility check stops a repeated tap from restarting the slide-in animation.
        if (popBackground.getVisibility() != View.VISIBLE) {
            popBackground.setVisibility(View.VISIBLE);
            monthListLayout.startAnimation(AnimationUtils.loadAnimation(this, R.anim.push_down_in));
        }
    }

    public void hideMonthMenu() {
        // The overlay is only set to GONE when the slide-out animation ends, so the menu stays on
        // screen while it animates away.
        if (popBackground.getVisibility() == View.VISIBLE) {
            Animation hideAnimation = AnimationUtils.loadAnimation(this, R.anim.push_up_out);
            hideAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    popBackground.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            monthListLayout.startAnimation(hideAnimation);
        }
    }

    /**
     * Treats values within 1e-6 of zero as zero, e.g. 1e-7 gives false and 0.01 gives true; NaN
     * also gives false, since both comparisons fail.
     */
    boolean isNonZero(double value){
        return value > 1e-6 || value < -1e-6;
    }

    /**
     * An empty list counts as all zero, which is why refreshCharts also checks that the size is
     * above 0.
     */
    private boolean allZero(List<ChartItem> list){
        for(ChartItem item: list){
            if(isNonZero(item.getValue())){
                return false;
            }
        }
        return true;
    }
}
