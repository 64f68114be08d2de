package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyLoanDetailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.MyLoanIndexActivity;
import com.raldefen.onlinefinance.ui.activity_cg.LoanProjectDetailActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentPlanActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentSuccessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Repayment: prepaying, the Kaola card deduction, moving money to the loan account, plans, the project. */
@RunWith(RobolectricTestRunner.class)
public class RepaymentJobsTest {

    private static final long HOUR = 60L * 60 * 1000;

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        ApiState.User created = state.createUser("13800138081", StartTestSupport.PASSWORD);
        servers.api.openDepositAccount(created.userId, "张三", "110101199003071234", "6222021234567890", "13800138081");
        user = StartTestSupport.signedInAs(servers, "13800138081");
        // 10000 at 12% a year in 6 equal instalments with 0.3% platform fee a month; the first due within the hour
        loan = state.addLoan(user, "装修借款", 10000, 6, state.now() + HOUR, 12, 2, 0.3);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** Taps the plan's button and returns the dialog it opens, which reads the same title. */
    private Dialog tap(Activity index, String button) {
        PersonTaps.tap(PersonTaps.screen(index), button);
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && StartTestSupport.visibleTexts(PersonTaps.screen(ShadowDialog.getLatestDialog())).contains(button));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        PersonTaps.label(PersonTaps.screen(dialog), button);
        return dialog;
    }

    /** Prepaying settles the unpaid principal with the current period's interest and fee. */
    @Test
    public void prepaymentShowsTheComputedAmountsAndSettlesTheLoan() {
        user.loanBalanceAmount = 20000;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = tap(index, "提前还款");

        List<String> shown = StartTestSupport.visibleTexts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("提前还款总额：10,130.00元") && shown.contains("剩余本金：10,000.00元")
                && shown.contains("当期利息：100.00元") && shown.contains("剩余平台管理费：30.00元"));

        PersonTaps.tap(PersonTaps.screen(dialog), "确定提前还款");
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(RepaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loan.plans.stream().allMatch(plan -> plan.paid));
        // the principal with the current period's 100.00 interest and 30.00 fee
        assertEquals(9870, user.loanBalanceAmount, 0.001);
    }

    /** The amount the success screen that was started last reads after 还款, as "1,755.48". */
    private String repaidOnSuccessScreen() {
        Intent[] next = new Intent[1];
        StartTestSupport.waitFor(() -> (next[0] = StartTestSupport.nextStarted()) != null);
        assertEquals(RepaymentSuccessActivity.class.getName(), next[0].getComponent().getClassName());
        String shown = String.join("|", StartTestSupport.visibleTexts(PersonTaps.screen(StartTestSupport.start(next[0]))));
        Matcher repaid = Pattern.compile("还款 ([0-9,.]+)元").matcher(shown);
        assertTrue(shown, repaid.find());
        return repaid.group(1);
    }

    /** 我的借款's first loan, opened as its row is touched. */
    private static MyLoanDetailHtml5Activity loanPage(Activity index) {
        ListView loans = (ListView) StartTestSupport.findById(index, "lv_loan");
        loans.performItemClick(loans.getChildAt(0), 0, loans.getAdapter().getItemId(0));
        return (MyLoanDetailHtml5Activity) StartTestSupport.start(StartTestSupport.nextStarted());
    }

    /** The dialog once it shows this text. */
    private static View dialogReading(String text) {
        StartTestSupport.waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() && StartTestSupport.findByText(PersonTaps.screen(dialog), text) != null;
        });
        return PersonTaps.dialog();
    }

    /** A period repaid and the rest prepaid on the loan's page are both in the loan's 账单; each leads back to the loan. */
    @Test
    public void repaymentsAreListedInTheBillsAndLeadToTheLoan() {
        user.loanBalanceAmount = 20000;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        MyLoanDetailHtml5Activity page = loanPage(index);
        Browser.load(page.getWebView()).click("立即还款");
        PersonTaps.tap(dialogReading("马上还款"), "马上还款");
        String repaid = repaidOnSuccessScreen();
        Browser.load(page.getWebView()).click("提前还款");
        PersonTaps.tap(dialogReading("确定提前还款"), "确定提前还款");
        String prepaid = repaidOnSuccessScreen();

        PersonTaps.tap(PersonTaps.screen(index), "账单");
        Activity bills = StartTestSupport.start(StartTestSupport.nextStarted());
        StartTestSupport.waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(bills), "提前还款-装修借款") != null);
        List<String> shown = StartTestSupport.visibleTexts(PersonTaps.screen(bills));
        assertTrue(shown.toString(), shown.contains("还款-装修借款") && shown.contains("-" + repaid)
                && shown.contains("提前还款-装修借款") && shown.contains("-" + prepaid));

        for (String title : new String[]{"还款-装修借款", "提前还款-装修借款"}) {
            PersonTaps.tap(PersonTaps.screen(bills), title);
            Activity bill = StartTestSupport.start(StartTestSupport.nextStarted());
            StartTestSupport.waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(bill), title) != null);
            PersonTaps.tap(PersonTaps.screen(bill), title);
            Intent next = StartTestSupport.nextStarted();
            assertNotNull(title + "'s header opens its loan", next);
            assertEquals(MyLoanDetailHtml5Activity.class.getName(), next.getComponent().getClassName());
            MyLoanDetailHtml5Activity loanPage = (MyLoanDetailHtml5Activity) StartTestSupport.start(next);
            assertEquals(page.getIntent().getStringExtra("url"), org.robolectric.Shadows.shadowOf(loanPage.getWebView()).getLastLoadedUrl());
        }
    }

    /** Kaola card: repaying asks the bank to deduct the period from the card; a second tap is held back. */
    @Test
    public void kaolaRepaymentAsksTheBankToDeductThePeriod() {
        loan.channelCode = "kaolalicai";
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = tap(index, "立即还款");
        String amount = ((TextView) dialog.findViewById(id(index, "tv_repay_amount"))).getText().toString();
        assertEquals("本期应还总额：" + String.format("%.2f", loan.plans.get(0).amount) + "元", amount);

        StartTestSupport.click(dialog.findViewById(id(index, "btn_action")));
        StartTestSupport.settle(300);
        assertTrue("the deduction is pending at the bank", loan.plans.get(0).pending);
        assertFalse(loan.plans.get(0).paid);
        String tip = String.join("", StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()));
        assertTrue(tip, tip.contains("请保证尾号7890银行卡余额大于" + String.format("%.2f", loan.plans.get(0).amount)));

        Activity again = StartTestSupport.start(MyLoanIndexActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(again, "btn_repay"));
        assertTrue(StartTestSupport.shownToastTexts().toString(),
                StartTestSupport.shownToastTexts().contains("您好，您的还款银行正在处理，请勿重复提交"));
    }

    /** With too little in the loan account, the investing account's balance is moved over and the period paid. */
    @Test
    public void investingBalanceIsMovedToTheLoanAccountToRepay() {
        user.loanBalanceAmount = 200;
        user.balanceAmount = 5000;
        double due = loan.plans.get(0).amount;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = tap(index, "立即还款");
        TextView action = (TextView) dialog.findViewById(id(index, "btn_action"));
        assertEquals("马上充值还款", action.getText().toString());

        PersonTaps.tap(PersonTaps.screen(dialog), "划拨");
        Dialog allot = ShadowDialog.getLatestDialog();
        StartTestSupport.click(StartTestSupport.findByText(allot.getWindow().getDecorView(), "划拨"));
        StartTestSupport.waitFor(() -> "马上还款".equals(action.getText().toString()));
        assertEquals(due, user.loanBalanceAmount, 0.001);
        assertEquals(5000 - (due - 200), user.balanceAmount, 0.001);
        assertEquals("马上还款", action.getText().toString());

        StartTestSupport.click(action);
        assertTrue(loan.plans.get(0).paid);
        assertEquals(0, user.loanBalanceAmount, 0.001);
    }

    /** The loan page's 还款计划说明 plans the amount received: its principals add up to the loan. */
    @Test
    public void repaymentPlanOfTheLoanListsItsPeriods() {
        // received 9500 on the fast-loan terms (3% platform service and 2% guarantee taken at once)
        loan.handAmount = 9500;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        MyLoanDetailHtml5Activity detail = loanPage(index);
        Browser.load(detail.getWebView()).click("还款计划说明");
        Intent next = StartTestSupport.nextStarted();
        assertEquals(RepaymentPlanActivity.class.getName(), next.getComponent().getClassName());
        ListView list = (ListView) StartTestSupport.findById(StartTestSupport.start(next), "listview_repay_plan");
        assertEquals("header, six periods, footer", 8, list.getAdapter().getCount());
        // the periods as the user scrolls through them
        java.util.Set<String> periods = new java.util.LinkedHashSet<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            list.setSelection(i);
            StartTestSupport.settle(50);
            StartTestSupport.visibleTexts(list).stream().filter(text -> text.contains("含本金")).forEach(periods::add);
        }
        double principals = 0;
        for (String period : periods) {
            Matcher principal = Pattern.compile("含本金([0-9.]+)\\+").matcher(period);
            principals += principal.find() ? Double.parseDouble(principal.group(1)) : 0;
        }
        assertEquals(periods.toString(), 6, periods.size());
        assertEquals(periods.toString(), 10000, principals, 0.001);
    }

    /** The borrower's repaying loan opens its project from the loan detail's head. */
    @Test
    public void loanDetailHeadOpensTheLoansProject() {
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        MyLoanDetailHtml5Activity detail = loanPage(index);
        StartTestSupport.click(StartTestSupport.findById(detail, "rl_head"));
        Intent next = StartTestSupport.nextStarted();
        assertEquals(LoanProjectDetailActivity.class.getName(), next.getComponent().getClassName());

        Activity project = StartTestSupport.start(next);
        assertEquals("(ID: " + loan.projectId + ")", ((TextView) StartTestSupport.findById(project, "tv_loan_id")).getText().toString());
        assertEquals("装修借款", ((TextView) StartTestSupport.findById(project, "tv_loan_desc")).getText().toString());
        assertFalse(StartTestSupport.shownToastTexts().contains("借款标不存在"));
    }
}
