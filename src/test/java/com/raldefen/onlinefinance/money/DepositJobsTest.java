package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity_cg.DepositAccountActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositDialogActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.FormWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area F: opening the deposit account through the bank's page. */
@RunWith(RobolectricTestRunner.class)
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

    private static WebView webView(View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** F1 + F2 + F4 + F8: the open-account dialog leads to the form, the bank's page, and the success page. */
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
        ApiState.DepositOrder order = servers.api.state().lastDepositOrder(user.userId);
        assertTrue(bank.getStringExtra("key_params").contains("requestNo=" + order.requestNo));

        // the bank's page: the user finishes there, the bank tells the platform and the page's script
        FormWebViewActivity page = (FormWebViewActivity) StartTestSupport.start(bank);
        assertTrue(servers.api.openDepositAccount(order.userId, order.realName, order.idCardNo,
                order.bankCardNo, order.bankCardMobileNo));
        Object handler = shadowOf(webView(page.getWindow().getDecorView())).getJavascriptInterface("CallbackHandler");
        ((FormWebViewActivity.JsCallbackHandler) handler).postMessage("{\"respCode\":\"0000\",\"data\":\"{\\\"auditStatus\\\":\\\"PASS\\\",\\\"requestNo\\\":\\\""
                + order.requestNo + "\\\"}\"}");
        StartTestSupport.settle(300);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        shadowOf(form).receiveResult(bank, Activity.RESULT_OK, shadowOf(page).getResultIntent());
        StartTestSupport.settle(200);
        Intent success = StartTestSupport.nextStarted();
        assertEquals(DepositSuccessActivity.class.getName(), success.getComponent().getClassName());
        assertEquals("已成功开通新网银行借款存管账户", success.getStringExtra("info"));
        assertEquals(1, OnLineApplication.getContext().getUserBasicInfo().getDepositInfo());
        assertEquals("张三", user.realName);
    }

    /** F2 rule: an ID number that fails the check is refused on the screen and nothing goes to the bank. */
    @Test
    public void badIdNumberIsRefused() {
        fillForm("110105194912310021");
        assertEquals("您输入的身份证号格式有误，请重新输入", StartTestSupport.toastText());
        assertNull(servers.api.state().lastDepositOrder(user.userId));
    }
}
