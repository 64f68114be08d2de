package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyBankCardActivity;
import com.raldefen.onlinefinance.ui.activity_cg.SupportBankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area F: deposit account info, my bank card, supported banks. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        servers.api.setQuiet(true);
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }

    /** F3 + F5: the deposit info page shows the masked account; its card row opens my bank card. */
    @Test
    public void depositInfoLeadsToMyBankCard() {
        ApiState.User user = servers.api.state().createUser("13800138001", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "张三丰", "420101199001011234",
                "6222021234567890", "13800138001"));
        StartTestSupport.signedInAs(servers, "13800138001");

        DepositInfoActivity info = StartTestSupport.start(DepositInfoActivity.class, null);
        StartTestSupport.settle(800);
        assertEquals("张**", text(info, "tv_name"));
        assertEquals("6222********7890", text(info, "tv_bank_card"));
        assertEquals("138****8001", text(info, "tv_mobile"));

        StartTestSupport.click(StartTestSupport.findById(info, "rl_bank_card"));
        Intent next = StartTestSupport.nextStarted();
        assertEquals(MyBankCardActivity.class.getName(), next.getComponent().getClassName());
        Activity card = StartTestSupport.start(next);
        StartTestSupport.settle(800);
        assertEquals("6222", text(card, "tv_card_num_front"));
        assertEquals("7890", text(card, "tv_card_num_end"));
        assertEquals("工商银行", text(card, "tv_bank_name"));
    }

    /** F5 without a deposit account: the server refuses and the screen shows its message. */
    @Test
    public void myBankCardWithoutDepositAccount() {
        StartTestSupport.signedInAs(servers, "13800138002");
        StartTestSupport.start(MyBankCardActivity.class, null);
        StartTestSupport.settle(800);
        assertEquals("您尚未开通存管账户", StartTestSupport.toastText());
    }

    /** F6: choosing a bank from the supported list returns it to the caller. */
    @Test
    public void chooseSupportedBank() {
        StartTestSupport.signedInAs(servers, "13800138003");
        Intent intent = new Intent().putExtra(SupportBankActivity.KEY_TYPE, SupportBankActivity.TYPE_CHOOSE);
        SupportBankActivity activity = StartTestSupport.start(SupportBankActivity.class, intent);
        StartTestSupport.settle(800);
        ListView list = (ListView) StartTestSupport.findById(activity, "lv_support_bank");
        assertEquals(6, list.getAdapter().getCount());
        shadowOf(list).performItemClick(2);
        StartTestSupport.settle(100);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        BankTypeBean bank = (BankTypeBean) result.getSerializableExtra(SupportBankActivity.KEY_BANK_CODE);
        assertNotNull(bank);
        assertEquals("中国银行", bank.bankName);
    }

    /** F3: changing the reserved mobile opens the bank's page; its success shows the result page. */
    @Test
    public void changeReservedMobile() {
        ApiState.User user = servers.api.state().createUser("13800138004", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "赵六", "420101199001011234",
                "6222021234567890", "13800138004"));
        StartTestSupport.signedInAs(servers, "13800138004");
        DepositInfoActivity info = StartTestSupport.start(DepositInfoActivity.class, null);
        StartTestSupport.settle(600);
        StartTestSupport.click(StartTestSupport.findById(info, "rl_mobile"));
        StartTestSupport.settle(600);
        Intent bank = StartTestSupport.nextStarted();
        assertEquals("key_modify_deposit_mobile", bank.getStringExtra("key_type"));
        assertTrue(bank.getStringExtra("key_params").contains("mobile=13800138004"));

        shadowOf(info).receiveResult(bank, Activity.RESULT_OK, new Intent());
        Intent done = StartTestSupport.nextStarted();
        assertEquals("预留手机号修改成功", done.getStringExtra("info"));
    }
}
