package com.raldefen.onlinefinance.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawalsSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyWithdrawListActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import replacement.api.ApiState;

/** Areas F and G on the pages: the bank's pages (reserved mobile, withdrawal) and the recharge page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Engine.class)
public class BankPageJobsTest {

    private static final String TRADE_PASSWORD = "135790";

    private StartTestSupport.Servers servers;
    private ApiState state;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** A signed-in user whose deposit account the bank opened, with its trade password and balance. */
    private ApiState.User depositUser(String mobile, double balance) {
        ApiState.User user = state.createUser(mobile, StartTestSupport.PASSWORD);
        assertTrue(servers.api.openDepositAccount(user.userId, "李四", "420101199001011234", "6222021234567890", mobile));
        state.setPayPassword(user, TRADE_PASSWORD);
        user.balanceAmount = balance;
        StartTestSupport.signedInAs(servers, mobile);
        return user;
    }

    /** What Android does when a screen started for a result finishes: the caller receives the result. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        StartTestSupport.settle(300);
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertTrue(screen.getSimpleName() + " was not started", next != null);
        return next;
    }

    /** The reserved mobile is changed on the bank's page with the trade password. */
    @Test
    public void changeTheReservedMobile() {
        ApiState.User user = depositUser("13800138061", 0);
        DepositInfoActivity info = StartTestSupport.start(DepositInfoActivity.class, null);
        StartTestSupport.waitFor(() -> "138****8061".equals(((TextView) StartTestSupport.findById(info, "tv_mobile")).getText().toString()));
        StartTestSupport.click(StartTestSupport.findById(info, "rl_mobile"));
        StartTestSupport.settle(600);
        Intent bank = nextStarted(FormWebViewActivity.class);
        assertEquals("key_modify_deposit_mobile", bank.getStringExtra("key_type"));

        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(bank);
        Browser.Page shown = Browser.load(page);
        assertTrue(shown.text(), shown.text().contains("当前预留手机号：138****8061"));
        shown.submit("newMobile", "13900139062", "password", TRADE_PASSWORD);
        returnResult(info, bank, page);
        assertEquals("预留手机号修改成功", nextStarted(DepositSuccessActivity.class).getStringExtra("info"));
        assertEquals("13900139062", user.bankCardMobileNo);
    }

    private MyWithDrawActivityForXW confirmWithdrawal(String amount) {
        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.settle(800);
        ((EditText) StartTestSupport.findById(activity, "et_amount")).setText(amount);
        StartTestSupport.click(StartTestSupport.findById(activity, "btn_next"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        StartTestSupport.click(dialog.findViewById(
                activity.getResources().getIdentifier("tv_ok", "id", activity.getPackageName())));
        StartTestSupport.settle(800);
        return activity;
    }

    /** The withdrawal is confirmed with the trade password on the bank's page; the records show it done. */
    @Test
    public void withdrawOnTheBankPage() {
        ApiState.User user = depositUser("13800138062", 1000);
        MyWithDrawActivityForXW activity = confirmWithdrawal("200");
        Intent bank = nextStarted(FormWebViewActivity.class);
        assertEquals("key_bank_draw", bank.getStringExtra("key_type"));

        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(bank);
        Browser.Page shown = Browser.load(page);
        assertTrue(shown.text(), shown.text().contains("提现金额：200.00元 手续费：0.20元"));
        shown.submit("password", TRADE_PASSWORD);
        returnResult(activity, bank, page);
        Intent success = nextStarted(MyWithDrawalsSuccessActivity.class);
        assertEquals("200.00元", success.getStringExtra("amount"));
        assertEquals("工商银行 尾号(7890)", success.getStringExtra("card"));
        assertEquals(800, user.balanceAmount, 0.001);

        MyWithdrawListActivity list = StartTestSupport.start(MyWithdrawListActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(list.getWindow().getDecorView()).contains("提现成功"));
        List<String> texts = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("200.00元") && texts.contains("提现成功"));
        assertFalse(texts.toString(), texts.contains("密码未验证"));
    }

    /** A wrong trade password is refused on the bank's page; nothing is paid out and the page stays. */
    @Test
    public void withdrawWithAWrongTradePassword() {
        ApiState.User user = depositUser("13800138063", 1000);
        confirmWithdrawal("300");
        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(nextStarted(FormWebViewActivity.class));
        Browser.Page shown = Browser.load(page).submit("password", "000000");
        assertTrue(shown.text(), shown.text().contains("交易密码错误"));
        assertFalse(page.isFinishing());
        assertEquals(1000, user.balanceAmount, 0.001);
        assertEquals(3, state.withdrawals(user.userId).get(0).status);
    }

    /** Recharge from the My tab on the recharge page; the result (100) shows the success screen. */
    @Test
    public void rechargeOnTheRechargePage() {
        ApiState.User user = depositUser("13800138064", 0);
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        StartTestSupport.waitFor(() -> OnLineApplication.getMyselfIndexBean() != null);
        StartTestSupport.click(StartTestSupport.findById(main, "btn_recharge"));
        StartTestSupport.settle(600);
        Intent web = nextStarted(NWWebViewActivity.class);

        NWWebViewActivity page = (NWWebViewActivity) StartTestSupport.start(web);
        Browser.Page shown = Browser.load(page);
        assertEquals(200, shown.status);
        assertEquals("充值", shown.title());
        shown.submit("mobile", user.mobileNo, "amount", "100", "password", TRADE_PASSWORD);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        returnResult(main, web, page);
        Intent success = nextStarted(DepositSuccessActivity.class);
        assertEquals("充值成功", success.getStringExtra("type"));
        assertEquals("工商银行(尾号7890) 充值100.00元", success.getStringExtra("info"));
        assertEquals(100, user.balanceAmount, 0.001);
    }
}
