package com.raldefen.onlinefinance.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.ui.activity.MyLoanDetailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;
import com.raldefen.onlinefinance.view.JsWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

/** I18: the loan page's e-sign request opens the dialog whose items used to crash; authorising opens the signature. */
@RunWith(RobolectricTestRunner.class)
public class ESignDialogScreensTest {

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

    @Test
    public void eSignDialogOffersTheAuthorisationThatOpensTheSignature() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138091");
        ApiState.Loan loan = servers.api.state().addLoan(user, "消费借款", 3000, 3, servers.api.state().now() + 60 * 60 * 1000);
        MyLoanDetailHtml5Activity detail = StartTestSupport.start(MyLoanDetailHtml5Activity.class,
                new Intent().putExtra("projectId", loan.projectId));
        while (StartTestSupport.nextStarted() != null) {
            // screens the page opened on its own are not the dialog's
        }
        // the page asks for the e-signature authorisation, through the JS bridge
        ((JsWebView.JavascriptBridge) shadowOf(detail.getWebView()).getJavascriptInterface("WebViewJavascriptBridge"))
                .callHandler("showPopop", "{\"name\":\"fadadaAuth\",\"params\":{}}", "onPopup");
        StartTestSupport.settle(300);

        View dialog = PersonTaps.screen(ShadowDialog.getLatestDialog());
        assertTrue(StartTestSupport.visibleTexts(dialog).toString(), StartTestSupport.visibleTexts(dialog).contains("取消"));
        PersonTaps.tap(dialog, "授权示例平台自动签约");
        Intent sign = StartTestSupport.nextStarted();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getBooleanExtra("keyboolean", false));
        assertEquals(String.valueOf(loan.projectId), sign.getStringExtra("projectid"));
    }
}
