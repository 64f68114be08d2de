package com.raldefen.onlinefinance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.LoginBindPhoneActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/** A (third-party) account binds a phone number with an SMS code. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneJobsTest {

    private static final String PHONE = "13700137000";
    private static final String NEW_PHONE = "13700137001";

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

    /** The code sent to the new number (704) binds it to the account (705). */
    @Test
    public void phoneIsBoundWithTheSentCode() {
        LoginBindPhoneActivity bind = StartTestSupport.start(LoginBindPhoneActivity.class, null);
        type(bind, "edtLoginBindPhone", NEW_PHONE);
        StartTestSupport.click(StartTestSupport.findById(bind, "btnLoginBindPhoneGetCode"));
        waitFor(() -> StartTestSupport.shownToastTexts().contains("发送成功，请留意查收短信"));
        assertFalse(StartTestSupport.findById(bind, "btnLoginBindPhoneGetCode").isEnabled());
        String code = servers.api.lastSmsCode(NEW_PHONE);
        assertNotNull(code);

        type(bind, "edtLoginBindPhoneCode", code);
        StartTestSupport.click(StartTestSupport.findById(bind, "btnBindPhoneNext"));
        waitFor(bind::isFinishing);
        assertTrue(StartTestSupport.shownToastTexts().contains("绑定手机号码成功"));
        assertEquals(NEW_PHONE, user.mobileNo);
        assertEquals(user, servers.api.state().userByMobile(NEW_PHONE));
    }

    /** A number that another account holds gets no code. */
    @Test
    public void numberOfAnotherAccountGetsNoCode() {
        servers.api.state().createUser(NEW_PHONE, "abc12345");
        LoginBindPhoneActivity bind = StartTestSupport.start(LoginBindPhoneActivity.class, null);
        type(bind, "edtLoginBindPhone", NEW_PHONE);
        StartTestSupport.click(StartTestSupport.findById(bind, "btnLoginBindPhoneGetCode"));
        waitFor(() -> StartTestSupport.shownToastTexts().contains("该手机号码已绑定其他用户"));
        assertNull(servers.api.lastSmsCode(NEW_PHONE));
        assertTrue(StartTestSupport.findById(bind, "btnLoginBindPhoneGetCode").isEnabled());
    }

    private static void type(Activity activity, String idName, String text) {
        ((EditText) StartTestSupport.findById(activity, idName)).setText(text);
        StartTestSupport.settle(50);
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }
}
