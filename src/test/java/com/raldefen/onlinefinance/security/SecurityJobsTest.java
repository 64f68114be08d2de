package com.raldefen.onlinefinance.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyForgetPayPswActivity;
import com.raldefen.onlinefinance.ui.activity.MyGesturePasswordCheck;
import com.raldefen.onlinefinance.ui.activity.MyPayPswActivity;
import com.raldefen.onlinefinance.ui.activity.MyPayPswChooseCheckTypeActivity;
import com.raldefen.onlinefinance.ui.activity.MyGesturePasswordSettingActivity;
import com.raldefen.onlinefinance.ui.activity.MyGesturePasswordDrawActivity;
import com.raldefen.onlinefinance.ui.activity.MyGesturePasswordRecActivity;
import com.raldefen.onlinefinance.ui.activity.MySafeCenterActivity;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

/** Jobs D (gesture password, pay password, security questions) through the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SecurityJobsTest {

    private static final String PHONE = "13900139000";
    private static final int[] PATTERN = {0, 1, 2, 5, 8};

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, PHONE);
        // what the login stores (BaseLoginActivity / LoginActivity 16004)
        AdvancedSP.getInstance().saveStringPref("lastuserid", user.userId);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Draw a gesture twice, then unlock with it into the main screen. */
    @Test
    public void gestureIsSetThenUnlocksToMain() {
        MyGesturePasswordDrawActivity draw = StartTestSupport.start(MyGesturePasswordDrawActivity.class, null);
        View pad = StartTestSupport.findById(draw, "lpwGesturePassword");
        drawPattern(pad, PATTERN);
        assertEquals("确认手势密码", ((TextView) StartTestSupport.findById(draw, "tvGesturePasswordTitle")).getText().toString());
        drawPattern(pad, PATTERN);

        assertTrue(draw.isFinishing());
        assertTrue(StartTestSupport.shownToastTexts().contains("手势密码绘制成功"));
        assertEquals("01258", AdvancedSP.getInstance().loadStringPref("GESTURE_PSW" + user.userId, ""));
        assertTrue(AdvancedSP.getInstance().loadBooleanPref("IS_GESUTRE_ON" + user.userId, false));

        MyGesturePasswordRecActivity unlock = StartTestSupport.start(MyGesturePasswordRecActivity.class,
                new Intent().putExtra("USAGE", "JUMP_TO_MAIN"));
        drawPattern(StartTestSupport.findById(unlock, "lpwGesturePassword"), PATTERN);
        assertTrue(unlock.isFinishing());
        assertEquals(MainActivity.class.getName(), lastStarted().getComponent().getClassName());
        assertTrue(OnLineApplication.isBusinessLogin());
    }

    /** Three wrong gestures end the session and send the user to the main screen. */
    @Test
    public void threeWrongGesturesLogOut() {
        AdvancedSP.getInstance().saveStringPref("GESTURE_PSW" + user.userId, "01258");
        MyGesturePasswordRecActivity unlock = StartTestSupport.start(MyGesturePasswordRecActivity.class,
                new Intent().putExtra("USAGE", "JUMP_TO_MAIN"));
        View pad = StartTestSupport.findById(unlock, "lpwGesturePassword");
        drawPattern(pad, new int[]{0, 3, 6, 7});
        assertEquals("密码错误，还可以再输入2次",
                ((TextView) StartTestSupport.findById(unlock, "tvGesturePasswordHeader")).getText().toString());
        drawPattern(pad, new int[]{0, 3, 6, 7});
        drawPattern(pad, new int[]{0, 3, 6, 7});

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        View root = dialog.getWindow().getDecorView();
        assertTrue(StartTestSupport.visibleTexts(root).contains("手势密码错误过多，请使用账号登录"));
        StartTestSupport.click(StartTestSupport.findByText(root, "确定"));

        assertFalse(OnLineApplication.isBusinessLogin());
        Intent main = lastStarted();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(1, main.getIntExtra("flag", 0));
    }

    /** Turning the gesture lock off (after the password check) forgets the gesture. */
    @Test
    public void gestureLockIsSwitchedOff() {
        AdvancedSP.getInstance().saveStringPref("GESTURE_PSW" + user.userId, "01258");
        AdvancedSP.getInstance().saveBooleanPref("IS_GESUTRE_ON" + user.userId, true);
        MyGesturePasswordSettingActivity settings = StartTestSupport.start(MyGesturePasswordSettingActivity.class, null);
        assertNotNull(StartTestSupport.findByText(PersonTaps.screen(settings), "修改手势密码"));

        PersonTaps.tap(PersonTaps.screen(settings), "开启手势密码");
        Intent check = StartTestSupport.nextStarted();
        assertEquals(MyGesturePasswordCheck.class.getName(), check.getComponent().getClassName());
        shadowOf(settings).receiveResult(check, android.app.Activity.RESULT_OK, null);
        StartTestSupport.settle(100);

        assertFalse(AdvancedSP.getInstance().loadBooleanPref("IS_GESUTRE_ON" + user.userId, true));
        assertEquals("", AdvancedSP.getInstance().loadStringPref("GESTURE_PSW" + user.userId, "x"));
        assertNull(StartTestSupport.findByText(PersonTaps.screen(settings), "修改手势密码"));
    }

    /** Turning the gesture lock on (password check, gesture drawn twice) shows its edit and track rows. */
    @Test
    public void gestureLockIsSwitchedOn() {
        MyGesturePasswordSettingActivity settings = StartTestSupport.start(MyGesturePasswordSettingActivity.class, null);
        assertNull(StartTestSupport.findByText(PersonTaps.screen(settings), "显示手势轨迹"));

        PersonTaps.tap(PersonTaps.screen(settings), "开启手势密码");
        Intent checkIntent = StartTestSupport.nextStarted();
        MyGesturePasswordCheck check = (MyGesturePasswordCheck) StartTestSupport.start(checkIntent);
        PersonTaps.field(PersonTaps.screen(check), "请输入登录密码").setText(StartTestSupport.PASSWORD);
        PersonTaps.tap(PersonTaps.screen(check), "确定");
        shadowOf(settings).receiveResult(checkIntent, shadowOf(check).getResultCode(), shadowOf(check).getResultIntent());
        Intent drawIntent = StartTestSupport.nextStarted();
        MyGesturePasswordDrawActivity draw = (MyGesturePasswordDrawActivity) StartTestSupport.start(drawIntent);
        View pad = StartTestSupport.findById(draw, "lpwGesturePassword");
        drawPattern(pad, PATTERN);
        drawPattern(pad, PATTERN);
        shadowOf(settings).receiveResult(drawIntent, shadowOf(draw).getResultCode(), shadowOf(draw).getResultIntent());
        StartTestSupport.settle(100);

        assertTrue(AdvancedSP.getInstance().loadBooleanPref("IS_GESUTRE_ON" + user.userId, false));
        assertNotNull(StartTestSupport.findByText(PersonTaps.screen(settings), "修改手势密码"));
        assertNotNull("the track row is shown", StartTestSupport.findByText(PersonTaps.screen(settings), "显示手势轨迹"));
    }

    /** Before a gesture change the login password is checked against what the login kept. */
    @Test
    public void loginPasswordIsCheckedBeforeAGestureChange() {
        OnLineApplication.getContext().clearAllUserData();
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        PersonTaps.typeInto(PersonTaps.screen(login), "请输入手机号", PHONE);
        PersonTaps.typeInto(PersonTaps.screen(login), "请输入登录密码", "abc12345");
        PersonTaps.tap(PersonTaps.screen(login), "登录");
        waitFor(() -> OnLineApplication.getContext().getUserBasicInfo() != null);

        MyGesturePasswordCheck check = StartTestSupport.start(MyGesturePasswordCheck.class, null);
        EditText password = PersonTaps.field(PersonTaps.screen(check), "请输入登录密码");
        password.setText("abc99999");
        PersonTaps.tap(PersonTaps.screen(check), "确定");
        assertTrue(StartTestSupport.shownToastTexts().contains("登录密码验证错误，请重新输入"));
        assertFalse(check.isFinishing());

        password.setText("abc12345");
        PersonTaps.tap(PersonTaps.screen(check), "确定");
        assertTrue(check.isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(check).getResultCode());
    }

    /** The security center shows what is set and opens the bank's trade-password page. */
    @Test
    public void securityCenterOpensTheBankTradePasswordPage() {
        assertTrue(servers.api.openDepositAccount(user.userId, "张三", "110101199003071234",
                "6222020200112233445", PHONE));
        MySafeCenterActivity center = StartTestSupport.start(MySafeCenterActivity.class, null);
        waitFor(() -> "已设置".equals(text(center, "tvPayTips")));
        assertEquals("已设置", text(center, "tvLoginPwdTips"));
        assertEquals("未设置", text(center, "tvGestureTips"));

        PersonTaps.tap(PersonTaps.screen(center), "交易密码");
        waitFor(() -> {
            Intent next = StartTestSupport.nextStarted();
            if (next == null) {
                return false;
            }
            assertEquals(FormWebViewActivity.class.getName(), next.getComponent().getClassName());
            assertEquals("key_modify_password", next.getStringExtra("key_type"));
            assertTrue(next.getStringExtra("key_url").endsWith("/civet/bank/modifyTradePassword"));
            assertTrue(next.getStringExtra("key_params").contains("userId=" + user.userId));
            return true;
        });
    }

    /** Without a deposit account the pay row shows unset and opens no bank page. */
    @Test
    public void tradePasswordNeedsADepositAccount() {
        MySafeCenterActivity center = StartTestSupport.start(MySafeCenterActivity.class, null);
        waitFor(() -> "已设置".equals(text(center, "tvLoginPwdTips")));
        assertEquals("未设置", text(center, "tvPayTips"));
        PersonTaps.tap(PersonTaps.screen(center), "交易密码");
        StartTestSupport.settle(500);
        for (Intent next = StartTestSupport.nextStarted(); next != null; next = StartTestSupport.nextStarted()) {
            assertFalse(FormWebViewActivity.class.getName().equals(next.getComponent().getClassName()));
        }
    }

    /** The pay password is changed with the current one. */
    @Test
    public void payPasswordIsChanged() {
        servers.api.state().setPayPassword(user, "135790");
        MyPayPswActivity pay = StartTestSupport.start(MyPayPswActivity.class,
                new Intent().putExtra("operateType", MyPayPswActivity.operateTypeUpdate));
        fillPay(pay, "135790", "246802", "246802");
        PersonTaps.tap(PersonTaps.screen(pay), "确定");
        waitFor(pay::isFinishing);
        assertTrue(StartTestSupport.shownToastTexts().contains("修改成功"));
        assertTrue(servers.api.state().checkPayPassword(user, "246802"));
    }

    /** A wrong current pay password is refused with the server's reason. */
    @Test
    public void wrongPayPasswordIsRefused() {
        servers.api.state().setPayPassword(user, "135790");
        MyPayPswActivity pay = StartTestSupport.start(MyPayPswActivity.class,
                new Intent().putExtra("operateType", MyPayPswActivity.operateTypeUpdate));
        fillPay(pay, "000000", "246802", "246802");
        PersonTaps.tap(PersonTaps.screen(pay), "确定");
        waitFor(() -> "原交易密码错误".equals(StartTestSupport.toastText()));
        assertFalse(pay.isFinishing());
        assertTrue(servers.api.state().checkPayPassword(user, "135790"));
    }

    private static void fillPay(android.app.Activity activity, String old, String fresh, String again) {
        PersonTaps.typeInto(PersonTaps.screen(activity), "请输入原交易密码", old);
        PersonTaps.typeInto(PersonTaps.screen(activity), "请输入新的6位数字交易密码", fresh);
        PersonTaps.typeInto(PersonTaps.screen(activity), "请再次输入新的交易密码", again);
    }

    /** With identity data on the server, the ID-card way to reset the pay password is offered. */
    @Test
    public void payPasswordResetOffersTheIdCardWay() {
        assertTrue(servers.api.openDepositAccount(user.userId, "张三", "110101199003071234",
                "6222020200112233445", PHONE));
        MyPayPswChooseCheckTypeActivity choose = StartTestSupport.start(MyPayPswChooseCheckTypeActivity.class, null);
        waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(choose), "通过身份证验证") != null);
        assertNull(StartTestSupport.findByText(PersonTaps.screen(choose), "通过安全问题验证"));

        PersonTaps.tap(PersonTaps.screen(choose), "通过身份证验证");
        Intent next = lastStarted();
        assertEquals(MyForgetPayPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2, next.getIntExtra("NEXT_STEP", 0));
    }

    /** With no way to verify, the chooser goes straight to the SMS step and closes. */
    @Test
    public void payPasswordResetWithoutIdentityGoesToSms() {
        MyPayPswChooseCheckTypeActivity choose = StartTestSupport.start(MyPayPswChooseCheckTypeActivity.class, null);
        waitFor(choose::isFinishing);
        Intent next = lastStarted();
        assertEquals(MyForgetPayPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("NEXT_STEP", 0));
    }

    private static String text(android.app.Activity activity, String idName) {
        return ((TextView) StartTestSupport.findById(activity, idName)).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }

    private static Intent lastStarted() {
        Intent last = null;
        for (Intent next = StartTestSupport.nextStarted(); next != null; next = StartTestSupport.nextStarted()) {
            last = next;
        }
        return last;
    }

    /** Touches the 3x3 pad through the given cells (row-major 0..8), as a finger would. */
    private static void drawPattern(View pad, int[] cells) {
        float size = Math.min(pad.getWidth(), pad.getHeight());
        assertTrue("the pad is laid out", size > 0);
        float step = size / 3;
        float offsetX = (pad.getWidth() - size) / 2;
        float offsetY = (pad.getHeight() - size) / 2;
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            float x = offsetX + step * (cells[i] % 3) + step / 2;
            float y = offsetY + step * (cells[i] / 3) + step / 2;
            int action = i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
            pad.dispatchTouchEvent(event);
            event.recycle();
        }
        float x = offsetX + step * (cells[cells.length - 1] % 3) + step / 2;
        float y = offsetY + step * (cells[cells.length - 1] / 3) + step / 2;
        MotionEvent up = MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0);
        pad.dispatchTouchEvent(up);
        up.recycle();
        StartTestSupport.settle(50);
    }
}
