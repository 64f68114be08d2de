package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.liveness.FaceLivenessActivity;
import com.megvii.idcardlib.FaceIDCardScanActivity;
import com.raldefen.onlinefinance.ui.activity.auth.AuthSesameActivity;
import com.raldefen.onlinefinance.ui.activity.creditloan.MobileOperatorActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoActivity;
import com.raldefen.onlinefinance.liveness.LivenessNoteActivity;
import com.raldefen.onlinefinance.liveness.TangLivenessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.SocialSecurityErrorActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Auth: the authorisation centre, social security, liveness up to the licence refusal. */
@RunWith(RobolectricTestRunner.class)
public class AuthJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, "13800138002");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void authCentreShowsStatesAndOpensSocialSecurityPage() {
        user.authStatus.put("telOperator", 1);
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);

        PersonTaps.tap(PersonTaps.screen(centre), "运营商认证");
        assertTrue(StartTestSupport.shownToastTexts().contains("已授权运营商认证"));
        assertEquals(null, StartTestSupport.nextStarted());

        PersonTaps.tap(PersonTaps.screen(centre), "社保认证");
        Intent web = StartTestSupport.nextStarted();
        assertNotNull("social security opens its authorisation page", web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/civet/h5/auth/social?userId=" + user.userId));
    }

    @Test
    public void socialSecurityQueryFailureOpensTheErrorScreenAndItsRetry() {
        user.authStatus.put("socialSecurityData", 3);
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(centre), "社保认证");
        Intent error = StartTestSupport.nextStarted();
        assertNotNull(error);
        assertEquals(SocialSecurityErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getBooleanExtra("isSearchFail", false));

        // Once the social-security source answers again, the retry opens the page
        Activity errorScreen = StartTestSupport.start(error);
        assertTrue(StartTestSupport.visibleTexts(errorScreen.getWindow().getDecorView()).contains("查询失败"));
        user.authStatus.put("socialSecurityData", 0);
        PersonTaps.tap(PersonTaps.screen(errorScreen), "重新认证");
        Intent web = StartTestSupport.nextStarted();
        assertNotNull(web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(errorScreen.isFinishing());
    }

    @Test
    public void livenessFallsBackToLinkfaceWhenFacePlusPlusLicenceIsRefused() {
        Activity note = StartTestSupport.start(LivenessNoteActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(note), "开始认证");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("Face++初始化失败，自动切换为商汤SDK"));

        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the Linkface capture screen is started", next);
        assertEquals(TangLivenessActivity.class.getName(), next.getComponent().getClassName());
        for (Intent more; (more = StartTestSupport.nextStarted()) != null; ) {
            assertTrue("no Face++ capture without a licence", !FaceLivenessActivity.class.getName().equals(more.getComponent().getClassName()));
        }
    }

    /** The capture asks for the actions the server's settings turn on: blink and nod. */
    @Test
    public void livenessAsksForTheActionsTheSettingsTurnOn() {
        Activity note = StartTestSupport.start(LivenessNoteActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(note), "开始认证");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("Face++初始化失败，自动切换为商汤SDK"));
        Intent next = StartTestSupport.nextStarted();
        assertEquals(TangLivenessActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("BLINK NOD ", next.getStringExtra(TangLivenessActivity.MOTION_SEQUENCE_KEY));
    }

    @Test
    public void sesameNotYetGrantedOpensTheZhimaAuthorisationPage() {
        Activity sesame = StartTestSupport.start(AuthSesameActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(sesame), "授权访问");
        Intent web = StartTestSupport.nextStarted();
        assertNotNull(web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/civet/h5/auth/zhima?userId=" + user.userId));
    }

    private Activity openIdentity() {
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        return StartTestSupport.start(IdentityInfoActivity.class, new Intent().putExtra("NeedAnimation", false));
    }

    @Test
    public void identityCardScanEndsAtTheFacePlusPlusLicenceRefusal() {
        Activity identity = openIdentity();
        PersonTaps.tap(PersonTaps.screen(identity), "身份证人像面");
        Intent scan = StartTestSupport.nextStarted();
        assertNotNull("the front side opens the Face++ scan", scan);
        assertEquals(FaceIDCardScanActivity.class.getName(), scan.getComponent().getClassName());

        Activity scanner = StartTestSupport.start(scan);
        assertTrue("no licence, no scan", scanner.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(scanner).getResultCode());
        assertTrue(StartTestSupport.shownToastTexts().contains("授权失败"));
    }

    @Test
    public void identityConfirmWithoutAScannedCardAsksForTheFront() {
        Activity identity = openIdentity();
        PersonTaps.tap(PersonTaps.screen(identity), "确认，下一步");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("请扫描身份证正面"));
        assertEquals(null, StartTestSupport.nextStarted());
    }

    @Test
    public void operatorAuthLoadsTheOperatorPageAndItsSuccessClosesTheScreen() {
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(centre), "运营商认证");
        Intent operatorIntent = StartTestSupport.nextStarted();
        assertNotNull(operatorIntent);
        assertEquals(MobileOperatorActivity.class.getName(), operatorIntent.getComponent().getClassName());

        MobileOperatorActivity operator = (MobileOperatorActivity) StartTestSupport.start(operatorIntent);
        String loaded = org.robolectric.Shadows.shadowOf(operator.getWebView()).getLastLoadedUrl();
        assertTrue(loaded, loaded.endsWith("/civet/h5/auth/operator?mobileNo=" + user.mobileNo));

        // the operator's page takes the service password; a malformed one is refused there
        Browser.Page page = Browser.load(operator.getWebView());
        String refused = page.submit("password", "12ab").text();
        assertTrue(refused, refused.contains("服务密码为6至8位数字"));
        assertTrue(!operator.isFinishing());
        // its success reports through the JS bridge
        page.submit("password", "135790");
        assertTrue(operator.isFinishing());
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(operator).getResultCode());

        Activity again = StartTestSupport.start(AuthInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(again, "cicv_auth_mobile"));
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("已授权运营商认证"));
    }
}
