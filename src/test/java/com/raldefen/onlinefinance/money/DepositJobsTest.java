package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.bankcard.HostBankResponse;
import com.raldefen.onlinefinance.ui.activity_cg.DepositAccountActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositDialogActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.ui.activity_cg.SupportBankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area F: opening the deposit account through the bank's page. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Browser.Engine.class)
public class DepositJobsTest {

    private static final String ID_CARD = "11010519491231002X";

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, "13800138041");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private DepositAccountActivity fillForm(String idCard) {
        DepositAccountActivity form = StartTestSupport.start(DepositAccountActivity.class, null);
        StartTestSupport.settle(600);
        View screen = PersonTaps.screen(form);
        PersonTaps.type(screen, "姓名", "张三");
        PersonTaps.type(screen, "身份证号", idCard);
        PersonTaps.type(screen, "银行卡号", "6222021234567890");
        PersonTaps.type(screen, "银行预留手机号", "13800138041");
        PersonTaps.tap(screen, "下一步");
        StartTestSupport.settle(600);
        return form;
    }

    /** What Android does when a screen started for a result finishes: the caller receives the result. */
    private static void returnResult(Activity caller, Intent started, Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(caller).receiveResult(started, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        StartTestSupport.settle(200);
    }

    /** The open-account dialog leads to the form, the bank's page (where the user sets the trade password), and the success page. */
    @Test
    public void openDepositAccount() {
        DepositDialogActivity dialog = StartTestSupport.start(DepositDialogActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(dialog), "立即开通");
        StartTestSupport.settle(600);
        assertEquals(DepositAccountActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());

        DepositAccountActivity form = fillForm(ID_CARD);
        Intent bank = StartTestSupport.nextStarted();
        assertEquals(FormWebViewActivity.class.getName(), bank.getComponent().getClassName());
        assertEquals("key_bank", bank.getStringExtra("key_type"));
        String requestNo = servers.api.state().lastDepositOrder(user.userId).requestNo;

        // the bank's page shows what the platform posted; the user sets the trade password there
        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(bank);
        Browser.Page shown = Browser.load(page);
        assertTrue(shown.text(), shown.text().contains("姓名：张* 身份证号：1101**********002X 银行卡：尾号7890"));
        assertEquals(0, user.depositInfo);
        shown.submit("password", "135790", "confirmPassword", "135790");
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        HostBankResponse answer = (HostBankResponse) shadowOf(page).getResultIntent().getSerializableExtra("key_response");
        assertEquals("PASS", answer.auditStatus);
        assertEquals(requestNo, answer.requestNo);

        returnResult(form, bank, page);
        Intent success = StartTestSupport.nextStarted();
        assertEquals(DepositSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("已成功开通新网银行借款存管账户", success.getStringExtra("info"));
        assertEquals(1, OnLineApplication.getContext().getUserBasicInfo().getDepositInfo());
        assertEquals(1, user.depositInfo);
        assertEquals("张三", user.realName);
        assertTrue(servers.api.state().checkPayPassword(user, "135790"));
    }

    /** A card number typed over the one on file stays after a look at the supported banks, and is the card sent to the bank. */
    @Test
    public void typedCardStaysAfterLookingAtSupportedBanks() {
        user.bankCardNo = "6222021234567890";
        user.bankCardMobileNo = "13800138041";
        ActivityController<DepositAccountActivity> form = Robolectric.buildActivity(DepositAccountActivity.class).setup();
        StartTestSupport.settle(600);
        View screen = PersonTaps.screen(form.get());
        PersonTaps.type(screen, "姓名", "张三");
        PersonTaps.type(screen, "身份证号", ID_CARD);
        PersonTaps.type(screen, "银行卡号", "6217001234567890");
        PersonTaps.tap(screen, "支持银行");
        assertEquals(SupportBankActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());
        // the person comes back from the list of banks
        form.pause().stop().restart().resume();
        StartTestSupport.settle(600);
        PersonTaps.tap(screen, "下一步");
        StartTestSupport.settle(600);
        assertEquals("6217001234567890", servers.api.state().lastDepositOrder(user.userId).bankCardNo);
    }

    /** An account the bank already holds is activated on the bank's page (22004). */
    @Test
    public void activateTheAccountTheBankHolds() {
        user.depositInfo = 2;
        user.realName = "李四";
        user.bankCardNo = "6222021234567890";
        DepositDialogActivity dialog = StartTestSupport.start(DepositDialogActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(dialog), "立即开通");
        StartTestSupport.settle(600);
        Intent bank = StartTestSupport.nextStarted();
        assertEquals(FormWebViewActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("key_url"), bank.getStringExtra("key_url").endsWith("/civet/bank/activateAccount"));

        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(bank);
        Browser.Page shown = Browser.load(page);
        // two different passwords: the bank refuses and asks again
        shown = shown.submit("password", "135790", "confirmPassword", "135791");
        assertTrue(shown.text(), shown.text().contains("两次输入的交易密码不一致"));
        assertFalse(page.isFinishing());
        assertEquals(2, user.depositInfo);

        shown.submit("password", "135790", "confirmPassword", "135790");
        returnResult(dialog, bank, page);
        Intent success = StartTestSupport.nextStarted();
        assertEquals(DepositSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals(1, user.depositInfo);
        assertTrue(servers.api.state().checkPayPassword(user, "135790"));
    }

    /** An ID number that fails the check is refused on the screen and nothing goes to the bank. */
    @Test
    public void badIdNumberIsRefused() {
        fillForm("110105194912310021");
        assertEquals("您输入的身份证号格式有误，请重新输入", StartTestSupport.toastText());
        assertNull(servers.api.state().lastDepositOrder(user.userId));
    }
}
