package com.raldefen.onlinefinance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.login.RegisterTakeCodeActivity;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

/** A third-party account binds a mobile number with the SMS code sent to it (8695). */
@RunWith(RobolectricTestRunner.class)
public class ThirdBindMobileJobsTest {

    private static final String PHONE = "13600136000";
    private static final String NEW_PHONE = "13600136001";

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, PHONE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private RegisterTakeCodeActivity openForCode() {
        return StartTestSupport.start(RegisterTakeCodeActivity.class, new Intent()
                .putExtra("phone", NEW_PHONE).putExtra("pwd", "xyz67890").putExtra("oper_type", 3));
    }

    /** The code sent to the number binds it, with the password, to the account. */
    @Test
    public void mobileIsBoundWithTheSentCode() {
        String code = servers.api.state().issueSmsCode(NEW_PHONE, 1).code;
        RegisterTakeCodeActivity page = openForCode();
        enterCode(page, code);
        waitFor(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertTrue(StartTestSupport.shownToastTexts().contains("绑定手机号码成功"));
        assertEquals(NEW_PHONE, user.mobileNo);
        assertTrue(servers.api.state().checkPassword(user, "xyz67890"));
        assertEquals(NEW_PHONE, StartTestSupport.app().getSharedPreferences("user_headImage", Context.MODE_PRIVATE)
                .getString("latest_account", null));
    }

    /** A wrong code is refused and the number stays unbound. */
    @Test
    public void wrongCodeIsRefused() {
        String code = servers.api.state().issueSmsCode(NEW_PHONE, 1).code;
        RegisterTakeCodeActivity page = openForCode();
        enterCode(page, code.equals("111111") ? "222222" : "111111");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("验证码错误，请重新输入"));
        assertFalse(page.isFinishing());
        assertEquals(PHONE, user.mobileNo);
    }

    /** Once the minute is up a new code is sent, and the wait for it ends with the reply. */
    @Test
    public void resentCodeEndsTheWait() {
        RegisterTakeCodeActivity page = openForCode();
        StartTestSupport.idleFor(Duration.ofSeconds(61));
        StartTestSupport.click(StartTestSupport.findById(page, "btnRegisterGetCode"));
        StartTestSupport.waitFor(() -> servers.api.lastSmsCode(NEW_PHONE) != null);
        Dialog progress = ShadowDialog.getLatestDialog();
        StartTestSupport.waitFor(() -> !progress.isShowing());
    }

    private static void enterCode(RegisterTakeCodeActivity page, String code) {
        ((LoginInputView) StartTestSupport.findById(page, "getRegisterCode")).getEditText().setText(code);
        StartTestSupport.settle(50);
        StartTestSupport.click(StartTestSupport.findById(page, "btnRegisterNext"));
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }
}
