package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanDetailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.MyLoanIndexActivity;
import com.raldefen.onlinefinance.bean.LoanLimitCheckingResult;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.ui.activity.BidRapidGuideActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanMainActivity;
import com.raldefen.onlinefinance.ui.activity_cg.LoanRepayPlanActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentSuccessActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Loans: the loan overview, repay now, the repayment success screen. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        ApiState.User created = state.createUser("13800138001", "abc12345");
        servers.api.openDepositAccount(created.userId, "张三", "110101199003071234", "6222021234567890", "13800138001");
        user = StartTestSupport.signedInAs(servers, "13800138001");
        // 3 periods of 1000, the first due within the hour
        loan = state.addLoan(user, "消费借款", 3000, 3, state.now() + 60 * 60 * 1000);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private Dialog repayNow(Activity index) {
        PersonTaps.tap(PersonTaps.screen(index), "立即还款");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("repay now opens the repayment dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void repayNowFromLoanOverviewPaysThePeriod() {
        user.loanBalanceAmount = 1500;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);

        assertEquals(java.util.Arrays.asList("本月应还(元)", "1,000.00"), PersonTaps.row(PersonTaps.screen(index), "本月应还(元)"));
        assertEquals(java.util.Arrays.asList("待还总额(元)", "3,000.00"), PersonTaps.row(PersonTaps.screen(index), "待还总额(元)"));
        assertTrue(StartTestSupport.visibleTexts(index.getWindow().getDecorView()).contains("项目ID：" + loan.projectId));

        Dialog dialog = repayNow(index);
        PersonTaps.label(PersonTaps.screen(dialog), "立即还款");
        PersonTaps.tap(PersonTaps.screen(dialog), "马上还款");

        Intent next = StartTestSupport.nextStarted();
        assertNotNull("a paid period opens the success screen", next);
        assertEquals(RepaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loan.plans.get(0).paid);
        assertEquals(500, user.loanBalanceAmount, 0.001);

        Activity success = StartTestSupport.start(next);
        String shown = String.join("|", StartTestSupport.visibleTexts(success.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("还款 1,000.00元"));
    }

    /** A period past its date opens the 逾期还款 dialog, which repays it. */
    @Test
    public void repayNowOfAnOverduePeriodPaysIt() {
        loan.plans.get(0).refundDate = state.now() - 3L * 24 * 60 * 60 * 1000;
        user.loanBalanceAmount = 1500;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = repayNow(index);
        PersonTaps.label(PersonTaps.screen(dialog), "逾期还款");
        PersonTaps.tap(PersonTaps.screen(dialog), "马上还款");
        assertTrue(loan.plans.get(0).paid);
        assertEquals(500, user.loanBalanceAmount, 0.001);
    }

    @Test
    public void repayNowWithTooLittleBalanceGoesToRecharge() {
        user.loanBalanceAmount = 200;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = repayNow(index);
        TextView action = (TextView) dialog.findViewById(index.getResources().getIdentifier("btn_action", "id", index.getPackageName()));
        assertEquals("马上充值还款", action.getText().toString());
        StartTestSupport.click(action);

        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("amount=800.0"));
        assertFalse("nothing is paid before the recharge", loan.plans.get(0).paid);
    }

    @Test
    public void repaymentPlanListsTheUnpaidPeriodsByMonth() {
        loan.plans.get(0).paid = true;
        Activity plan = StartTestSupport.start(LoanRepayPlanActivity.class, null);
        java.util.List<String> shown = StartTestSupport.visibleTexts(plan.getWindow().getDecorView());
        String second = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(loan.plans.get(1).refundDate));
        String first = new java.text.SimpleDateFormat("yyyy-MM").format(new java.util.Date(loan.plans.get(0).refundDate));
        String day = new java.text.SimpleDateFormat("d").format(new java.util.Date(loan.plans.get(1).refundDate)) + "日";
        assertTrue(shown.toString(), shown.contains(second));
        assertEquals(java.util.Arrays.asList(day, "1,000.00", "元"), PersonTaps.row(PersonTaps.screen(plan), day));
        assertFalse("a paid period is not planned", shown.contains(first));
    }

    @Test
    public void repaymentPlanOfASettledLoanShowsNoPlan() {
        for (ApiState.RefundPlan each : loan.plans) {
            each.paid = true;
        }
        Activity plan = StartTestSupport.start(LoanRepayPlanActivity.class, null);
        assertEquals(android.view.View.GONE, StartTestSupport.findById(plan, "rl_refresh").getVisibility());
        assertTrue(StartTestSupport.visibleTexts(plan.getWindow().getDecorView()).contains("暂无还款计划"));
    }

    /** The home's novice page: its "我要借款" sends the "speedLoanHome" page command through the bridge. */
    private void startFastLoanFromWeb() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "rly_newshouketang"));
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !NWWebViewActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertNotNull("the novice entry opens its page", next);
        NWWebViewActivity web = (NWWebViewActivity) StartTestSupport.start(next);
        Browser.load(web.getWebView()).click("我要借款");
        StartTestSupport.settle(600);
    }

    @Test
    public void fastLoanWithIncompleteCreditDataOpensTheFastLoanHome() {
        startFastLoanFromWeb();
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(FastLoanMainActivity.class.getName(), next.getComponent().getClassName());
        SpeedLoanCreditResultBean state = (SpeedLoanCreditResultBean) next.getSerializableExtra("infoAndState");
        assertEquals("the deposit card counts", 1, state.bankCardStatus);
        assertEquals(0, state.personalInfoStatus);
        assertEquals(0, state.creditStatus);
    }

    @Test
    public void fastLoanWithAnOverdueLoanOpensTheRefusalGuide() {
        loan.plans.get(0).refundDate = state.now() - 3L * 24 * 60 * 60 * 1000;
        startFastLoanFromWeb();
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(BidRapidGuideActivity.class.getName(), next.getComponent().getClassName());
        LoanLimitCheckingResult limit = (LoanLimitCheckingResult) next.getSerializableExtra("loan_limit_check_result");
        assertEquals(3, limit.getStatus());
        assertEquals("您有逾期未还的借款", limit.getAlertTitle());
    }

    /** Taps the ended tab of My loans and returns the texts shown; the pager scrolls as it is drawn. */
    private static java.util.List<String> endedTab(Activity list) {
        StartTestSupport.click(StartTestSupport.findById(list, "my_loan_list_tab_ended"));
        android.view.View decor = list.getWindow().getDecorView();
        android.graphics.Bitmap frame = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            StartTestSupport.idleFor(java.time.Duration.ofMillis(50));
            decor.draw(new android.graphics.Canvas(frame));
        }
        java.util.List<String> ended = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        return ended;
    }

    @Test
    public void myLoansListsTheRepayingLoanAndTheSettledOneUnderEnded() {
        loan.plans.get(0).paid = true;
        ApiState.Loan settled = state.addLoan(user, "装修借款", 2000, 1, state.now() - 40L * 24 * 60 * 60 * 1000);
        settled.plans.get(0).paid = true;
        Activity list = StartTestSupport.start(MyLoanListActivity.class, null);

        java.util.List<String> going = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(going.toString(), going.contains("消费借款") && going.contains("1/3期已还"));
        assertFalse(going.contains("装修借款"));
        // The row's ring draws the loan's state
        assertEquals("还款中", ((com.raldefen.onlinefinance.view.RoundProgressBar) StartTestSupport.findById(list, "round_progress_bar")).getText());

        java.util.List<String> ended = endedTab(list);
        assertTrue(ended.toString(), ended.contains("装修借款"));
    }

    /** Loans that come after the empty list show when the list is back; a 29% rate reads 29. */
    @Test
    public void myLoansFirstEmptyShowTheLoansOnReturnWithTheirRate() {
        ApiState.User other = state.createUser("13800138009", "abc12345");
        StartTestSupport.signedInAs(servers, other.mobileNo);
        org.robolectric.android.controller.ActivityController<MyLoanListActivity> controller =
                org.robolectric.Robolectric.buildActivity(MyLoanListActivity.class).setup();
        StartTestSupport.settle(200);
        Activity list = controller.get();
        assertTrue(StartTestSupport.visibleTexts(list.getWindow().getDecorView()).contains("你还没有借款项目"));

        ApiState.Loan funding = state.addLoan(other, "消费借款", 3000, 3, state.now() + 60 * 60 * 1000);
        funding.borrowRate = 0.29;
        state.bid(funding.projectId).status = 2;
        ApiState.Loan settled = state.addLoan(other, "装修借款", 2000, 1, state.now() - 40L * 24 * 60 * 60 * 1000);
        settled.plans.get(0).paid = true;
        settled.borrowRate = 0.29;
        controller.pause().stop().restart().start().resume();
        StartTestSupport.settle(200);

        java.util.List<String> going = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(going.toString(), going.contains("消费借款") && going.contains("29"));
        java.util.List<String> ended = endedTab(list);
        assertTrue(ended.toString(), ended.contains("装修借款") && ended.contains("29"));
    }

    @Test
    public void myLoansWithoutALoanShowsTheNoLoanTip() {
        ApiState.User other = state.createUser("13800138009", "abc12345");
        StartTestSupport.signedInAs(servers, other.mobileNo);
        Activity list = StartTestSupport.start(MyLoanListActivity.class, null);
        assertTrue(StartTestSupport.visibleTexts(list.getWindow().getDecorView()).contains("你还没有借款项目"));
    }

    @Test
    public void loanDetailFromTheOverviewShowsTheLoanAndItsPageAsksToRepay() {
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        android.widget.ListView plans = (android.widget.ListView) StartTestSupport.findById(index, "lv_loan");
        plans.performItemClick(plans.getChildAt(0), 0, plans.getAdapter().getItemId(0));
        Intent detailIntent = StartTestSupport.nextStarted();
        assertNotNull(detailIntent);
        assertEquals(MyLoanDetailHtml5Activity.class.getName(), detailIntent.getComponent().getClassName());

        MyLoanDetailHtml5Activity detail = (MyLoanDetailHtml5Activity) StartTestSupport.start(detailIntent);
        java.util.List<String> shown = StartTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("项目ID：" + loan.projectId) && shown.contains("消费借款") && shown.contains("还款中"));

        // the detail page's repay button
        Browser.load(detail.getWebView()).click("立即还款");
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("立即还款"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("repay now opens the repayment dialog", dialog);
        TextView amount = (TextView) dialog.findViewById(index.getResources().getIdentifier("tv_repay_amount", "id", index.getPackageName()));
        assertTrue(amount.getText().toString(), amount.getText().toString().contains("1000.0"));
    }
}
