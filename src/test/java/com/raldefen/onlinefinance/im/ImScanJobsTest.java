package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.qrcode.CaptureActivity;
import com.raldefen.onlinefinance.ui.activity.QRScanHandler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import replacement.api.ApiState;

/**
 * Scanning a QR code: QRScanHandler opens the scanner and routes what it decodes; the
 * camera's decode is the boundary, so the scanner's result is handed back as CaptureActivity does.
 */
@RunWith(RobolectricTestRunner.class)
public class ImScanJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        alice = servers.api.state().createUser("13800000041", StartTestSupport.PASSWORD);
        StartTestSupport.signedInAs(servers, alice.mobileNo);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    /** Opens the scan screen and answers its scanner request with the decoded text. */
    private QRScanHandler scan(String decoded) {
        QRScanHandler handler = StartTestSupport.start(QRScanHandler.class, null);
        ShadowActivity shadow = shadowOf(handler);
        ShadowActivity.IntentForResult request = shadow.getNextStartedActivityForResult();
        assertNotNull("the scanner was not opened", request);
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        StartTestSupport.nextStarted();
        shadow.receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", decoded));
        StartTestSupport.settle(300);
        return handler;
    }

    @Test
    public void aUsersCodeOpensTheirProfile() {
        // the code a user's "my QR code" screen shows
        QrCodeMd code = new QrCodeMd();
        code.type = QrCodeMd.TYPE_USERINFO;
        code.id = 100077;
        code.nickName = "Bobby";
        code.businessId = "100077";
        QRScanHandler handler = scan(code.createJSONData());

        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(UserInfoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("100077", next.getExtras().getString("userId"));
        assertTrue(handler.isFinishing());
    }

    @Test
    public void anUnknownCodeOffersToScanAgain() {
        QRScanHandler handler = scan("not a code of ours");
        assertTrue(StartTestSupport.nextStarted() == null);
        StartTestSupport.click(StartTestSupport.findByText(handler.getWindow().getDecorView(), "重新扫描"));
        ShadowActivity.IntentForResult again = shadowOf(handler).getNextStartedActivityForResult();
        assertNotNull("the retry did not reopen the scanner", again);
        assertEquals(CaptureActivity.class.getName(), again.intent.getComponent().getClassName());
    }
}
