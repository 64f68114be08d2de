package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.EditText;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.BillInfo;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.raldefen.onlinefinance.ui.activity.FundStatisticsActivity;
import com.raldefen.onlinefinance.ui.activity.MonthlyBillActivity;
import com.raldefen.onlinefinance.ui.activity.MyBillDetailsActivity;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.ui.activity.MyTopUpNoBankCardActivity;
import com.raldefen.onlinefinance.ui.activity.my.activity.MyBillActivity;
import com.raldefen.onlinefinance.util.UIHelper;
import com.raldefen.onlinefinance.util.MobileSecurePayer;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyWithdrawListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area G: withdraw, withdraw records. */
@RunWith(RobolectricTestRunner.class)
public class FundsJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private ApiState.User depositUser(String mobile, double balance) {
        ApiState.User user = servers.api.state().createUser(mobile, "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "李四", "420101199001011234",
                "6222021234567890", mobile));
        user.balanceAmount = balance;
        StartTestSupport.signedInAs(servers, mobile);
        return user;
    }

    private static String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }

    /** A withdrawal is confirmed, goes to the bank's password page and shows in the records. */
    @Test
    public void withdrawGoesToBankPasswordPage() {
        ApiState.User user = depositUser("13800138011", 1000);
        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.waitFor(() -> "可提现1000.00元".equals(text(activity, "tv_account_loan_amount")));
        assertEquals("工商银行 尾号(7890)", text(activity, "tv_bank_card_detail"));

        PersonTaps.type(PersonTaps.screen(activity), "提现金额", "200");
        assertEquals("0.20元", text(activity, "tv_fee"));
        PersonTaps.tap(PersonTaps.screen(activity), "下一步");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("200.00元", ((TextView) dialog.findViewById(
                activity.getResources().getIdentifier("tv_receive_amount", "id", activity.getPackageName()))).getText().toString());
        PersonTaps.tap(PersonTaps.dialog(), "确定");
        StartTestSupport.settle(800);

        Intent form = StartTestSupport.nextStarted();
        assertEquals(FormWebViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("key_bank_draw", form.getStringExtra("key_type"));
        List<ApiState.Withdrawal> orders = servers.api.state().withdrawals(user.userId);
        assertEquals(1, orders.size());
        assertEquals(200, orders.get(0).amount, 0.001);
        assertTrue(form.getStringExtra("key_params").contains("orderNo=" + orders.get(0).orderNo));

        MyWithdrawListActivity list = StartTestSupport.start(MyWithdrawListActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(list.getWindow().getDecorView()).contains("200.00元"));
        List<String> texts = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("200.00元"));
        assertTrue(texts.toString(), texts.contains("密码未验证"));
    }

    /** More than the balance is refused on the screen, and nothing is submitted. */
    @Test
    public void withdrawMoreThanBalance() {
        ApiState.User user = depositUser("13800138012", 150);
        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.settle(800);
        PersonTaps.type(PersonTaps.screen(activity), "提现金额", "200");
        assertEquals("提现余额不足", text(activity, "tv_info"));
        assertFalse(StartTestSupport.findById(activity, "btn_next").isEnabled());
        assertTrue(servers.api.state().withdrawals(user.userId).isEmpty());

        // an amount typed and cleared again turns the next button off; tapping it does nothing
        PersonTaps.type(PersonTaps.screen(activity), "提现金额", "100");
        assertTrue(StartTestSupport.findById(activity, "btn_next").isEnabled());
        PersonTaps.type(PersonTaps.screen(activity), "提现金额", "");
        assertFalse(StartTestSupport.findById(activity, "btn_next").isEnabled());
        PersonTaps.tap(PersonTaps.screen(activity), "下一步");
        assertTrue(servers.api.state().withdrawals(user.userId).isEmpty());
    }

    /** A top-up outside 100 to 500000 yuan is refused with the screen's hint. */
    @Test
    public void topUpAmountOutOfRange() {
        depositUser("13800138013", 0);
        MyTopUpNoBankCardActivity activity = StartTestSupport.start(MyTopUpNoBankCardActivity.class, null);
        ((EditText) StartTestSupport.findById(activity, "edtMenoy")).setText("50");
        StartTestSupport.click(StartTestSupport.findById(activity, "btnNext"));
        assertEquals(activity.getString(R.string.recharge_amount_hint), StartTestSupport.toastText());
    }

    /** A LianLian secure-pay recharge reaches the pay service, which answers unpaid. */
    @Test
    public void lianLianPayAnswersUnpaid() {
        depositUser("13800138014", 0);
        StartTestSupport.bindableService("com.yintong.secure.service.PayService");
        MyTopUpNoBankCardActivity activity = StartTestSupport.start(MyTopUpNoBankCardActivity.class, null);
        final List<Message> answers = new ArrayList<>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                answers.add(Message.obtain(msg));
            }
        };
        boolean started = new MobileSecurePayer().pay("{\"money_order\":\"200.00\",\"no_order\":\"R0001\"}",
                handler, 7, activity, false);
        assertTrue(started);
        for (int i = 0; i < 20 && answers.isEmpty(); i++) {
            StartTestSupport.settle(100);
        }
        assertEquals(1, answers.size());
        assertEquals(7, answers.get(0).what);
        assertTrue(String.valueOf(answers.get(0).obj), String.valueOf(answers.get(0).obj).contains("\"ret_code\":\"1006\""));
    }

    /** The bills list shows the user's fund flows by month; a bill opens its detail. */
    @Test
    public void billsAndBillDetail() {
        ApiState.User user = depositUser("13800138015", 0);
        long now = System.currentTimeMillis();
        servers.api.state().addBill(user, ApiState.BILL_RECHARGE, "账户充值", 500, 1, now - 60_000);
        servers.api.state().addBill(user, ApiState.BILL_WITHDRAW, "账户提现", 200, -1, now);
        assertEquals(300, user.balanceAmount, 0.001);

        Activity bills = StartTestSupport.start(UIHelper.getMyBill(StartTestSupport.app(), MyBillActivity.TYPE_DEFAULT, -112233));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(bills.getWindow().getDecorView()).contains("共2笔"));
        List<String> texts = StartTestSupport.visibleTexts(bills.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("账单") && texts.contains("共2笔") && texts.contains("账户提现") && texts.contains("-200.00"));

        ListView list = ((PullToRefreshListView) StartTestSupport.findById(bills, "pull_refresh_list")).getRefreshableView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BillInfo && "账户充值".equals(((BillInfo) item).getFundTitle())) {
                list.performItemClick(null, i, 0);
            }
        }
        Intent detail = StartTestSupport.nextStarted();
        assertEquals(MyBillDetailsActivity.class.getName(), detail.getComponent().getClassName());
        Activity details = StartTestSupport.start(detail);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(details.getWindow().getDecorView()).contains("充值成功"));
        texts = StartTestSupport.visibleTexts(details.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("账单详情") && texts.contains("账户充值") && texts.contains("+500.00") && texts.contains("充值成功"));
        PersonTaps.tap(PersonTaps.screen(details), "咨询");
        PersonTaps.label(PersonTaps.dialog(), "在线咨询");

        // the mode beside the title switches the list to the bills by project
        PersonTaps.tapWord(PersonTaps.screen(bills), "按日期");
        PersonTaps.tap(org.robolectric.Shadows.shadowOf(StartTestSupport.app()).getLatestPopupWindow().getContentView(), "按项目展示");
        PersonTaps.word(PersonTaps.screen(bills), "按项目");
    }

    private MainActivity myTab() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        for (int i = 0; i < 40 && OnLineApplication.getMyselfIndexBean() == null; i++) {
            StartTestSupport.settle(100);
        }
        return main;
    }

    private static String dialogContent(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null || !dialog.isShowing() ? null : ((TextView) dialog.findViewById(
                activity.getResources().getIdentifier("tv_content", "id", activity.getPackageName()))).getText().toString();
    }

    /** Recharge from the My tab passes the forbid check and opens the recharge page of the loan account. */
    @Test
    public void rechargeFromMyTab() {
        depositUser("13800138016", 0);
        MainActivity main = myTab();
        StartTestSupport.click(StartTestSupport.findById(main, "btn_recharge"));
        StartTestSupport.settle(600);
        Intent web = StartTestSupport.nextStarted();
        while (web != null && !NWWebViewActivity.class.getName().equals(web.getComponent().getClassName())) {
            web = StartTestSupport.nextStarted();
        }
        assertEquals("充值", web.getStringExtra("title"));
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("?accountRole=33"));
    }

    /** A user barred from recharging gets the server's refusal in a dialog. */
    @Test
    public void rechargeRefusedForBarredUser() {
        ApiState.User user = depositUser("13800138017", 0);
        user.forbiddenTypes.add("recharge");
        MainActivity main = myTab();
        StartTestSupport.click(StartTestSupport.findById(main, "btn_recharge"));
        StartTestSupport.waitFor(() -> "您的账户暂不能进行该操作，如有疑问请联系客服".equals(dialogContent(main)));
    }

    /** The withdraw pre-check stops a user with an overdue loan; "我要还款" is offered. */
    @Test
    public void withdrawPrecheckWithOverdueLoan() {
        ApiState.User user = depositUser("13800138018", 800);
        user.hasOverdueRepayment = true;
        MainActivity main = myTab();
        StartTestSupport.click(StartTestSupport.findById(main, "btn_withdraw_cash"));
        StartTestSupport.waitFor(() -> "您当前有逾期待还借款，是否还款完成后再发起提现？".equals(dialogContent(main)));
    }

    /** The My tab's available amount opens fund statistics: the balance and the recharge and withdraw totals of the user's bills, each beside its label. */
    @Test
    public void fundStatistics() {
        ApiState.User user = depositUser("13800138019", 0);
        servers.api.state().addBill(user, ApiState.BILL_RECHARGE, "账户充值", 1500, 1, System.currentTimeMillis() - 60_000);
        servers.api.state().addBill(user, ApiState.BILL_WITHDRAW, "账户提现", 300, -1, System.currentTimeMillis());
        MainActivity main = myTab();
        PersonTaps.tap(PersonTaps.screen(main), "1,200.00");
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !FundStatisticsActivity.class.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertNotNull("the available amount opened nothing", next);
        FundStatisticsActivity activity = (FundStatisticsActivity) StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(PersonTaps.screen(activity)).contains("1200.00"));
        List<String> shown = StartTestSupport.visibleTexts(PersonTaps.screen(activity));
        assertTrue(shown.toString(), shown.contains("资金统计"));
        assertEquals(shown.toString(), "1200.00", beside(shown, "总资产(元)"));
        assertEquals(shown.toString(), "1200.00", beside(shown, "投资账户可用余额"));
        // the person scrolls down to the totals
        android.view.View last = PersonTaps.label(PersonTaps.screen(activity), "提现金额");
        last.requestRectangleOnScreen(new android.graphics.Rect(0, 0, last.getWidth(), last.getHeight()), true);
        StartTestSupport.settle(50);
        shown = StartTestSupport.visibleTexts(PersonTaps.screen(activity));
        assertEquals(shown.toString(), "1500.00", beside(shown, "充值金额"));
        assertEquals(shown.toString(), "300.00", beside(shown, "提现金额"));
    }

    private static String beside(List<String> shown, String label) {
        int at = shown.indexOf(label);
        return at < 0 || at + 1 >= shown.size() ? null : shown.get(at + 1);
    }

    /** Swipes the list up until its last row shows. */
    private static void swipeToEnd(ListView list) {
        for (int i = 0; i < 10 && list.getLastVisiblePosition() < list.getCount() - 1; i++) {
            list.scrollListBy(list.getHeight() / 2);
            StartTestSupport.idleFor(java.time.Duration.ofMillis(100));
        }
    }

    /** The monthly bill lists the month's flows under its charts; another month is chosen from the month menu. */
    @Test
    public void monthlyBill() {
        ApiState.User user = depositUser("13800138020", 0);
        servers.api.state().addBill(user, ApiState.BILL_RECHARGE, "账户充值", 800, 1, System.currentTimeMillis() - 60_000);
        servers.api.state().addBill(user, ApiState.BILL_WITHDRAW, "账户提现", 250, -1, System.currentTimeMillis());
        MonthlyBillActivity activity = StartTestSupport.start(MonthlyBillActivity.class, null);
        StartTestSupport.settle(800);
        // the person scrolls down past the charts to the month's flows
        ListView list = (ListView) StartTestSupport.findById(activity, "lv_monthly_bill");
        swipeToEnd(list);
        List<String> shown = StartTestSupport.visibleTexts(PersonTaps.screen(activity));
        assertTrue(shown.toString(), shown.containsAll(java.util.Arrays.asList("资金流水", "充值", "800.00", "提现", "-250.00")));

        // the month before has no flows
        String before = DateUtil.getLastMonthYMChinese(DateUtil.getNowDateYM(), 1);
        PersonTaps.tap(PersonTaps.screen(activity), "切换月份");
        PersonTaps.tap(PersonTaps.screen(activity), before);
        StartTestSupport.settle(600);
        swipeToEnd(list);
        shown = StartTestSupport.visibleTexts(PersonTaps.screen(activity));
        assertTrue(shown.toString(), shown.contains("暂无数据") && !shown.contains("800.00"));
    }

    /** Leaving the monthly bill and coming back loads it again; this month's trend point reads its income, not twice it. */
    @Test
    public void monthlyBillTrendAfterComingBack() {
        ApiState.User user = depositUser("13800138022", 0);
        servers.api.state().addBill(user, ApiState.BILL_INTEREST, "回款利息", 30, 1, System.currentTimeMillis());
        ActivityController<MonthlyBillActivity> bill = Robolectric.buildActivity(MonthlyBillActivity.class).setup();
        StartTestSupport.settle(800);
        // the person leaves the app and comes back to the screen
        bill.pause().stop().restart().resume();
        StartTestSupport.settle(800);
        // the trend is drawn as four columns, each its month and its income, this month last
        Canvas canvas = new Canvas();
        StartTestSupport.findById(bill.get(), "lcv_monthly_bill").draw(canvas);
        ShadowCanvas drawn = shadowOf(canvas);
        assertEquals("30.00", drawn.getDrawnTextEvent(drawn.getTextHistoryCount() - 1).text);
    }
}
