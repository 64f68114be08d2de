package com.raldefen.onlinefinance.security;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.ui.activity.InputPwdForInvestNoPwdActivity;
import com.raldefen.onlinefinance.ui.activity.MyForgetPayPswActivity;
import com.raldefen.onlinefinance.ui.activity.MyPayPswResetCheckSQActivity;
import com.raldefen.onlinefinance.ui.activity.MySetPayPswActivity;
import com.raldefen.onlinefinance.ui.activity.MyUpatePayPswActivity;
import com.raldefen.onlinefinance.ui.activity.PaymentPasswordCheckHalfAlphaActivity;
import com.raldefen.onlinefinance.ui.activity.PaymentPasswordCheckingActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

/** The pay password changed, reset by SMS, checked, and opening password-free invest, on the app's screens. */
@RunWith(RobolectricTestRunner.class)
public class PayPasswordJobsTest {

    private static final String PHONE = "13900139001";

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, PHONE);
        servers.api.state().setPayPassword(user, "135790");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The old pay password is checked (545), then the confirmed new one is saved (516). */
    @Test
    public void payPasswordIsChangedStepByStep() {
        MyUpatePayPswActivity verify = StartTestSupport.start(MyUpatePayPswActivity.class, null);
        PersonTaps.typeInto(PersonTaps.screen(verify), "请输入支付密码", "135790");
        PersonTaps.tap(PersonTaps.screen(verify), "下一步");
        Intent next = waitForStarted();
        assertEquals(MyUpatePayPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("135790", next.getStringExtra("oldPayPsw"));
        assertEquals(2, next.getIntExtra("step", 0));

        MyUpatePayPswActivity confirm = StartTestSupport.start(MyUpatePayPswActivity.class, new Intent()
                .putExtra("oldPayPsw", "135790").putExtra("newPayPsw", "246802").putExtra("step", 3));
        PersonTaps.typeInto(PersonTaps.screen(confirm), "请输入支付密码", "246802");
        PersonTaps.tap(PersonTaps.screen(confirm), "提交");
        waitFor(confirm::isFinishing);
        assertTrue(StartTestSupport.shownToastTexts().contains("修改成功"));
        assertTrue(servers.api.state().checkPayPassword(user, "246802"));
    }

    /** A wrong old pay password is refused and the change goes no further. */
    @Test
    public void wrongOldPayPasswordStops() {
        MyUpatePayPswActivity verify = StartTestSupport.start(MyUpatePayPswActivity.class, null);
        PersonTaps.typeInto(PersonTaps.screen(verify), "请输入支付密码", "000000");
        PersonTaps.tap(PersonTaps.screen(verify), "下一步");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("交易密码错误，请重新输入"));
        assertNull(StartTestSupport.nextStarted());
        assertFalse(verify.isFinishing());
    }

    /** An SMS code is sent and checked, then the new pay password is set with it. */
    @Test
    public void forgottenPayPasswordIsResetBySms() {
        MyForgetPayPswActivity forget = StartTestSupport.start(MyForgetPayPswActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(forget), "获取验证码");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("验证码已发送到您的手机，请注意查收"));
        String code = servers.api.lastSmsCode(PHONE);
        assertNotNull(code);
        PersonTaps.typeInto(PersonTaps.screen(forget), "请输入短信验证码", code);
        PersonTaps.tap(PersonTaps.screen(forget), "下一步");
        Intent next = waitForStarted();
        assertEquals(MySetPayPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(code, next.getStringExtra("MSG_CODE"));

        MySetPayPswActivity set = StartTestSupport.start(MySetPayPswActivity.class, new Intent()
                .putExtra("MSG_CODE", code).putExtra("payPsw", "802468").putExtra("step", 2));
        PersonTaps.typeInto(PersonTaps.screen(set), "请输入支付密码", "802468");
        PersonTaps.tap(PersonTaps.screen(set), "提交");
        waitFor(set::isFinishing);
        assertTrue(StartTestSupport.shownToastTexts().contains("提交成功"));
        assertTrue(servers.api.state().checkPayPassword(user, "802468"));
    }

    /** A wrong SMS code is refused and the reset goes no further. */
    @Test
    public void wrongSmsCodeStopsTheReset() {
        MyForgetPayPswActivity forget = StartTestSupport.start(MyForgetPayPswActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(forget), "获取验证码");
        waitFor(() -> servers.api.lastSmsCode(PHONE) != null);
        String wrong = servers.api.lastSmsCode(PHONE).equals("111111") ? "222222" : "111111";
        PersonTaps.typeInto(PersonTaps.screen(forget), "请输入短信验证码", wrong);
        PersonTaps.tap(PersonTaps.screen(forget), "下一步");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("验证码错误，请重新输入"));
        assertNull(StartTestSupport.nextStarted());
    }

    /** Reset by ID card: an ID number other than the verified one stops the reset even with the right code. */
    @Test
    public void wrongIdCardStopsTheReset() {
        user.realName = "张三";
        user.idCardNo = "110101199003071233";
        MyForgetPayPswActivity forget = StartTestSupport.start(MyForgetPayPswActivity.class,
                new Intent().putExtra(MyForgetPayPswActivity.EXTRA_NEXT_STEP, MyForgetPayPswActivity.STEP_ID_CARD));
        PersonTaps.tap(PersonTaps.screen(forget), "获取验证码");
        waitFor(() -> servers.api.lastSmsCode(PHONE) != null);
        PersonTaps.typeInto(PersonTaps.screen(forget), "请输入短信验证码", servers.api.lastSmsCode(PHONE));
        PersonTaps.typeInto(PersonTaps.screen(forget), "请输入身份证号", "110101199003071217");
        PersonTaps.tap(PersonTaps.screen(forget), "下一步");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("身份证号码与实名信息不一致"));
        assertNull(StartTestSupport.nextStarted());

        PersonTaps.typeInto(PersonTaps.screen(forget), "请输入身份证号", "110101199003071233");
        PersonTaps.tap(PersonTaps.screen(forget), "下一步");
        assertEquals(MySetPayPswActivity.class.getName(), waitForStarted().getComponent().getClassName());
    }

    /** The user's security questions are shown; right answers lead on to setting the new password. */
    @Test
    public void securityAnswersOpenTheReset() {
        setSecurityAnswers();
        MyPayPswResetCheckSQActivity check = StartTestSupport.start(MyPayPswResetCheckSQActivity.class,
                new Intent().putExtra("MSG_CODE", "123456"));
        waitFor(() -> "您母亲的姓名？".equals(text(check, "tvQuestionDes1")));
        assertEquals("您的出生地？", text(check, "tvQuestionDes3"));
        answer(check, "李梅", "王强", "杭州");
        Intent next = waitForStarted();
        assertEquals(MySetPayPswActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("123456", next.getStringExtra("MSG_CODE"));
    }

    /** A wrong answer is marked under its question and the reset goes no further. */
    @Test
    public void wrongSecurityAnswerIsMarked() {
        setSecurityAnswers();
        MyPayPswResetCheckSQActivity check = StartTestSupport.start(MyPayPswResetCheckSQActivity.class, null);
        waitFor(() -> "您母亲的姓名？".equals(text(check, "tvQuestionDes1")));
        answer(check, "李梅", "张伟", "杭州");
        waitFor(() -> StartTestSupport.findById(check, "tvAnswerErrorTips2").getVisibility() == android.view.View.VISIBLE);
        assertEquals(android.view.View.GONE, StartTestSupport.findById(check, "tvAnswerErrorTips1").getVisibility());
        assertNull(StartTestSupport.nextStarted());
        assertEquals(1, user.securityFaults);
    }

    private void setSecurityAnswers() {
        user.securityAnswers.put("您母亲的姓名？", "李梅");
        user.securityAnswers.put("您父亲的姓名？", "王强");
        user.securityAnswers.put("您的出生地？", "杭州");
    }

    private static void answer(Activity activity, String... answers) {
        // three answer fields, each under its question, in order
        java.util.List<EditText> fields = PersonTaps.fields(PersonTaps.screen(activity), "请输入答案");
        for (int i = 0; i < answers.length; i++) {
            fields.get(i).setText(answers[i]);
        }
        PersonTaps.tap(PersonTaps.screen(activity), "下一步");
    }

    private static String text(Activity activity, String idName) {
        return ((android.widget.TextView) StartTestSupport.findById(activity, idName)).getText().toString();
    }

    /** Six digits on the pay-password prompt are checked (545) and handed back. */
    @Test
    public void payPasswordPromptReturnsTheCheckedPassword() {
        PaymentPasswordCheckingActivity prompt = StartTestSupport.start(PaymentPasswordCheckingActivity.class, null);
        PersonTaps.typeInto(PersonTaps.screen(prompt), "请输入支付密码", "135790");
        waitFor(prompt::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(prompt).getResultCode());
        assertEquals("135790", shadowOf(prompt).getResultIntent()
                .getStringExtra(PaymentPasswordCheckingActivity.EXTRA_PAYMENT_PASSWORD));
    }

    /** A wrong password on the half-alpha keypad is cleared and the refusal offered in a dialog. */
    @Test
    public void wrongPasswordOnTheKeypadIsRefused() {
        PaymentPasswordCheckHalfAlphaActivity prompt = StartTestSupport.start(PaymentPasswordCheckHalfAlphaActivity.class, null);
        android.view.View keyboard = StartTestSupport.findById(prompt, "keyword_view");
        for (char digit : "000000".toCharArray()) {
            StartTestSupport.click(StartTestSupport.findByText(keyboard, String.valueOf(digit)));
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        java.util.List<String> texts = StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("交易密码错误，请重新输入"));
        assertTrue(texts.contains("重新输入"));
        assertEquals("", ((EditText) StartTestSupport.findById(prompt, "edtPayPsw")).getText().toString());
        assertFalse(prompt.isFinishing());
    }

    /** The pay password opens password-free investing (459, ProjectBusiness). */
    @Test
    public void payPasswordOpensPasswordFreeInvest() {
        InputPwdForInvestNoPwdActivity input = StartTestSupport.start(InputPwdForInvestNoPwdActivity.class, null);
        type(input, "edtEnterPasswordPayment", "135790");
        waitFor(input::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        assertTrue(StartTestSupport.shownToastTexts().contains("已开启免密投资"));
        assertTrue(user.noPasswordInvest);
    }

    /** A wrong pay password leaves password-free investing off and says why. */
    @Test
    public void wrongPasswordKeepsPasswordFreeInvestOff() {
        InputPwdForInvestNoPwdActivity input = StartTestSupport.start(InputPwdForInvestNoPwdActivity.class, null);
        type(input, "edtEnterPasswordPayment", "000000");
        waitFor(() -> StartTestSupport.shownToastTexts().contains("交易密码错误，请重新输入"));
        assertFalse(input.isFinishing());
        assertFalse(user.noPasswordInvest);
        assertEquals("", ((EditText) StartTestSupport.findById(input, "edtEnterPasswordPayment")).getText().toString());
    }

    private static void type(Activity activity, String idName, String text) {
        ((EditText) StartTestSupport.findById(activity, idName)).setText(text);
        StartTestSupport.settle(50);
    }

    private static Intent waitForStarted() {
        Intent[] found = new Intent[1];
        waitFor(() -> (found[0] = StartTestSupport.nextStarted()) != null);
        return found[0];
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }
}
