package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyWithdrawListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

    /** G6 + G7: a withdrawal is confirmed, goes to the bank's password page and shows in the records. */
    @Test
    public void withdrawGoesToBankPasswordPage() {
        ApiState.User user = depositUser("13800138011", 1000);
        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.settle(800);
        assertEquals("可提现1000.00元", text(activity, "tv_account_loan_amount"));
        assertEquals("工商银行 尾号(7890)", text(activity, "tv_bank_card_detail"));

        ((EditText) StartTestSupport.findById(activity, "et_amount")).setText("200");
        assertEquals("0.20元", text(activity, "tv_fee"));
        StartTestSupport.click(StartTestSupport.findById(activity, "btn_next"));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("200.00元", ((TextView) dialog.findViewById(
                activity.getResources().getIdentifier("tv_receive_amount", "id", activity.getPackageName()))).getText().toString());
        StartTestSupport.click(dialog.findViewById(
                activity.getResources().getIdentifier("tv_ok", "id", activity.getPackageName())));
        StartTestSupport.settle(800);

        Intent form = StartTestSupport.nextStarted();
        assertEquals(FormWebViewActivity.class.getName(), form.getComponent().getClassName());
        assertEquals("key_bank_draw", form.getStringExtra("key_type"));
        List<ApiState.Withdrawal> orders = servers.api.state().withdrawals(user.userId);
        assertEquals(1, orders.size());
        assertEquals(200, orders.get(0).amount, 0.001);
        assertTrue(form.getStringExtra("key_params").contains("orderNo=" + orders.get(0).orderNo));

        MyWithdrawListActivity list = StartTestSupport.start(MyWithdrawListActivity.class, null);
        StartTestSupport.settle(800);
        List<String> texts = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("200.00元"));
        assertTrue(texts.toString(), texts.contains("密码未验证"));
    }

    /** G6 rule: more than the balance is refused on the screen, and nothing is submitted. */
    @Test
    public void withdrawMoreThanBalance() {
        ApiState.User user = depositUser("13800138012", 150);
        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.settle(800);
        ((EditText) StartTestSupport.findById(activity, "et_amount")).setText("200");
        assertEquals("提现余额不足", text(activity, "tv_info"));
        assertFalse(StartTestSupport.findById(activity, "btn_next").isEnabled());
        assertTrue(servers.api.state().withdrawals(user.userId).isEmpty());
    }
}
