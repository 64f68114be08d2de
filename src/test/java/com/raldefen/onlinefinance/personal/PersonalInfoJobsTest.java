package com.raldefen.onlinefinance.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.ModifyNickNameActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/** Jobs E (personal info) through the app's own screens and controllers. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

    private static final String PHONE = "13700137000";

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

    /** E2: the nickname is saved on the server; the next visit shows the 180-day wait. */
    @Test
    public void nicknameIsChangedOncePerPeriod() {
        ModifyNickNameActivity modify = open("");
        ((EditText) StartTestSupport.findById(modify, "et_nickname")).setText("小明同学");
        StartTestSupport.click(StartTestSupport.findById(modify, "btn_save"));
        waitFor(modify::isFinishing);
        assertEquals("小明同学", user.nickName);

        ModifyNickNameActivity again = open("小明同学");
        waitFor(() -> !StartTestSupport.findById(again, "btn_save").isEnabled());
        assertTrue(warning(again).startsWith("请在 "));
        assertFalse(StartTestSupport.findById(again, "et_nickname").isEnabled());
    }

    /** E2 rule: a nickname with a reserved word is refused with the app's own warning. */
    @Test
    public void reservedWordInNicknameIsRefused() {
        ModifyNickNameActivity modify = open("");
        waitFor(() -> StartTestSupport.findById(modify, "btn_save").isEnabled());
        ((EditText) StartTestSupport.findById(modify, "et_nickname")).setText("官方小明");
        StartTestSupport.click(StartTestSupport.findById(modify, "btn_save"));
        waitFor(() -> warning(modify).contains("请重新输入"));

        assertEquals("昵称不能包含 “官方”，请重新输入", warning(modify));
        assertFalse(modify.isFinishing());
        assertEquals("", user.nickName);
    }

    private ModifyNickNameActivity open(String current) {
        return StartTestSupport.start(ModifyNickNameActivity.class, new Intent().putExtra("default", current));
    }

    private static String warning(ModifyNickNameActivity activity) {
        return ((TextView) StartTestSupport.findById(activity, "tv_warning")).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }
}
