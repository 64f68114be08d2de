package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.controller_cg.UserBasicController;
import com.raldefen.onlinefinance.ui.activity.AutoInvestActivityV2;
import com.raldefen.onlinefinance.ui.activity.InvestPlanActivity;
import com.raldefen.onlinefinance.ui.activity.MyBillDetailsActivity;
import com.raldefen.onlinefinance.ui.activity.MarkDetailActivityV2;
import com.raldefen.onlinefinance.ui.activity_cg.AuthRecordActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositDialogActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area H: bid detail, auto invest settings. */
@RunWith(RobolectricTestRunner.class)
public class InvestJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User user;
    private AutoInvestActivityV2 activity;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = servers.api.state().createUser("13800138031", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "王五", "420101199001011234",
                "6222021234567890", "13800138031"));
        user.balanceAmount = 20000;
        user.evaluationLevel = 1;
        user.noPasswordInvest = true;
        StartTestSupport.signedInAs(servers, "13800138031");
        // the My tab's index, which the invest screens read
        new UserBasicController("test").getMyselfIndex();
        StartTestSupport.waitFor(() -> OnLineApplication.getMyselfIndexBean() != null);
    }

    private void openAutoInvestScreen() {
        activity = StartTestSupport.start(AutoInvestActivityV2.class,
                new Intent().putExtra(AutoInvestActivityV2.EXTRA_INVEST_TYPE, AutoInvestActivityV2.VALUE_AUTO));
        StartTestSupport.settle(800);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private void fill(String maxInvest) {
        openAutoInvestScreen();
        StartTestSupport.click(StartTestSupport.findById(activity, "switch_auto_invest"));
        PersonTaps.type(PersonTaps.screen(activity), "单笔投资上限", maxInvest);
    }

    private void fillAndConfirm(String maxInvest) {
        fill(maxInvest);
        confirm();
    }

    private void confirm() {
        StartTestSupport.click(StartTestSupport.findById(activity, "iv_sign_checked"));
        View confirm = StartTestSupport.findById(activity, "btn_auto_invest_confirm");
        assertTrue(confirm.isEnabled());
        StartTestSupport.click(confirm);
    }

    /** Switching auto invest on with a limit and its red-packet setting, accepting the tips, saves the setting on the server. */
    @Test
    public void openAutoInvest() {
        fill("5000");
        PersonTaps.tap(PersonTaps.screen(activity), "自动使用红包");
        Intent redPacket = StartTestSupport.nextStarted();
        Activity setting = StartTestSupport.start(redPacket);
        PersonTaps.type(PersonTaps.screen(setting), "使用红包的最低投资金额", "1000");
        StartTestSupport.click(StartTestSupport.findById(setting, "iv_must_use"));
        PersonTaps.tap(PersonTaps.screen(setting), "保存");
        shadowOf(activity).receiveResult(redPacket, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        confirm();
        // the rows show the server's configuration and the typed limit beside their titles
        assertEquals(java.util.Arrays.asList("年化利率", "8%~12%"), PersonTaps.row(PersonTaps.screen(activity), "年化利率"));
        assertTrue(PersonTaps.row(PersonTaps.screen(activity), "单笔投资上限").contains("5000"));
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        StartTestSupport.click(tips.findViewById(
                activity.getResources().getIdentifier("tv_commit", "id", activity.getPackageName())));
        StartTestSupport.waitFor(() -> "自动投资设置成功".equals(StartTestSupport.toastText()));

        assertTrue(activity.isFinishing());
        ApiState.AutoInvestConfig saved = servers.api.state().autoInvestConfig(user.userId, false);
        assertEquals(5000, saved.singleMaxInvestAmount, 0.001);
        assertEquals(4, saved.configIdSet.size());
        assertEquals(1000, saved.useCouponMinInvestAmount, 0.001);
        assertEquals(1, saved.mustUsePrize);
        assertTrue(user.autoInvest);
    }

    /** A single-invest limit under 100 is refused before anything is sent. */
    @Test
    public void limitBelowMinimumIsRefused() {
        fillAndConfirm("50");
        assertEquals("单笔投资上限金额必须大于等于100元，小于等于100,000元", StartTestSupport.toastText());
        assertNull(servers.api.state().autoInvestConfig(user.userId, false));
    }

    /** A cleared limit is refused the same way, without a crash; a 29% product reads 29%, not 28%. */
    @Test
    public void clearedLimitIsRefusedAndRateReadsWhole() {
        servers.api.state().addInvestConfig(3, "24个月", 0.29, 0.29);
        fillAndConfirm("");
        assertEquals("单笔投资上限金额必须大于等于100元，小于等于100,000元", StartTestSupport.toastText());
        assertEquals(java.util.Arrays.asList("年化利率", "8%~29%"), PersonTaps.row(PersonTaps.screen(activity), "年化利率"));
        assertNull(servers.api.state().autoInvestConfig(user.userId, false));
    }

    /** A kept balance under one keeps its decimals as typed: 0.5 stays 0.5, not 0. */
    @Test
    public void keptBalanceUnderOneKeepsItsDecimals() {
        fill("5000");
        EditText kept = PersonTaps.type(PersonTaps.screen(activity), "账户保留金额", "0.5");
        assertEquals("0.5", kept.getText().toString());
    }

    /** A published loan's detail; investing without a deposit account leads to opening one. */
    @Test
    public void bidDetailAndInvestNeedsDeposit() {
        ApiState.User borrower = servers.api.state().createUser("13800138032", "abc12345");
        ApiState.Loan loan = servers.api.state().addLoan(borrower, "装修借款", 20000, 12, System.currentTimeMillis());
        servers.api.state().publishBid(loan, 0.12, "房屋装修");
        StartTestSupport.signedInAs(servers, "13800138033");

        MarkDetailActivityV2 detail = StartTestSupport.start(MarkDetailActivityV2.class,
                new Intent().putExtra("projectId", loan.projectId));
        StartTestSupport.waitFor(() -> "房屋装修".equals(((TextView) StartTestSupport.findById(detail, "h_title")).getText().toString()));
        assertEquals(java.util.Arrays.asList("12%", "年化利率"), PersonTaps.row(PersonTaps.screen(detail), "年化利率"));
        assertEquals(java.util.Arrays.asList("20000元", "借款金额"), PersonTaps.row(PersonTaps.screen(detail), "借款金额"));
        // the 安全保障 row's 保障说明 opens the safety popup; 知道了 closes it
        PersonTaps.tap(PersonTaps.screen(detail), "保障说明");
        android.widget.PopupWindow safety = org.robolectric.Shadows.shadowOf(StartTestSupport.app()).getLatestPopupWindow();
        assertTrue(safety != null && safety.isShowing());
        PersonTaps.tap(safety.getContentView(), "知道了");
        assertFalse(safety.isShowing());

        StartTestSupport.click(StartTestSupport.findById(detail, "submit"));
        StartTestSupport.settle(600);
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !DepositDialogActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertNotNull(next);
    }

    /** A bid's rate keeps its decimal: 12.8% reads 12.8, not 12. */
    @Test
    public void bidDetailShowsDecimalRate() {
        ApiState.User borrower = servers.api.state().createUser("13800138036", "abc12345");
        ApiState.Loan loan = servers.api.state().addLoan(borrower, "进修借款", 10000, 6, System.currentTimeMillis());
        servers.api.state().publishBid(loan, 0.128, "进修学费");
        MarkDetailActivityV2 detail = StartTestSupport.start(MarkDetailActivityV2.class,
                new Intent().putExtra("projectId", loan.projectId));
        StartTestSupport.waitFor(() -> "进修学费".equals(((TextView) StartTestSupport.findById(detail, "h_title")).getText().toString()));
        assertEquals(java.util.Arrays.asList("12.8%", "年化利率"), PersonTaps.row(PersonTaps.screen(detail), "年化利率"));
    }

    /** The auto-invest authorisation records list the signed authorisation; a record opens its contract. */
    @Test
    public void authorisationRecords() {
        ApiState.InvestAuth auth = servers.api.state().addInvestAuth(user.userId, 1);
        AuthRecordActivity records = StartTestSupport.start(AuthRecordActivity.class,
                new Intent().putExtra("invest_type", "auto"));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(records.getWindow().getDecorView()).contains(auth.contractNo));
        ListView list = ((PullToRefreshListView) StartTestSupport.findById(records, "refresh_view")).getRefreshableView();
        list.performItemClick(null, 1, 0);
        Intent contract = StartTestSupport.nextStarted();
        assertEquals(NWWebViewActivity.class.getName(), contract.getComponent().getClassName());
        assertTrue(contract.getStringExtra("url").endsWith("/civet/contract/" + auth.contractNo + ".html"));
    }

    /** A bid's invest records list each investor's amount. */
    @Test
    public void investRecordsOfBid() {
        ApiState.User borrower = servers.api.state().createUser("13800138034", "abc12345");
        ApiState.Loan loan = servers.api.state().addLoan(borrower, "周转借款", 10000, 3, System.currentTimeMillis());
        ApiState.Bid bid = servers.api.state().publishBid(loan, 0.1, "资金周转");
        user.nickName = "投资达人";
        user.belvoriaScore = 620;
        servers.api.state().invest(bid, user, 3000);
        assertEquals(17000, user.balanceAmount, 0.001);

        InvestPlanActivity plan = StartTestSupport.start(InvestPlanActivity.class,
                new Intent().putExtra("projectId", loan.projectId));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(plan.getWindow().getDecorView()).contains("共1人投资"));
        java.util.List<String> texts = StartTestSupport.visibleTexts(plan.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("投资记录") && texts.contains("共1人投资") && texts.contains("投资达人") && texts.contains("3000元"));
        assertEquals(java.util.Arrays.asList("信用分", "620分"), PersonTaps.row(PersonTaps.screen(plan), "信用分"));
    }

    /** The invest bill's detail opens my investment's detail, which shows its project; the head opens the bid. */
    @Test
    public void myInvestmentDetail() {
        ApiState.User borrower = servers.api.state().createUser("13800138035", "abc12345");
        ApiState.Loan loan = servers.api.state().addLoan(borrower, "购车借款", 8000, 6, System.currentTimeMillis());
        ApiState.Bid bid = servers.api.state().publishBid(loan, 0.11, "购车");
        ApiState.Investment investment = servers.api.state().invest(bid, user, 2000);
        ApiState.Bill bill = servers.api.state().bills(user.userId).get(0);

        Activity billDetail = StartTestSupport.start(MyBillDetailsActivity.class,
                new Intent().putExtra("BillId", String.valueOf(bill.billId)));
        StartTestSupport.settle(800);
        PersonTaps.tap(PersonTaps.screen(billDetail), bill.title);
        Intent detailIntent = StartTestSupport.nextStarted();
        assertEquals(investment.investOrderId, detailIntent.getLongExtra("investOrderId", 0));
        Activity detail = StartTestSupport.start(detailIntent);
        StartTestSupport.waitFor(() -> ("项目ID：" + loan.projectId).equals(((TextView) StartTestSupport.findById(detail, "tv_project_id")).getText().toString()));
        assertEquals("购车借款", ((TextView) StartTestSupport.findById(detail, "tv_project_title")).getText().toString());
        PersonTaps.tap(PersonTaps.screen(detail), "项目ID：" + loan.projectId);
        Intent bidIntent = StartTestSupport.nextStarted();
        assertEquals(MarkDetailActivityV2.class.getName(), bidIntent.getComponent().getClassName());
        assertEquals(loan.projectId, bidIntent.getLongExtra("projectId", 0));
    }
}
