package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.liveness.FaceLivenessActivity;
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

/** Auth (JOBS L3, L7, L10): the authorisation centre, social security, liveness up to the licence refusal. */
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

        StartTestSupport.click(StartTestSupport.findById(centre, "cicv_auth_mobile"));
        assertTrue(StartTestSupport.shownToastTexts().contains("已授权运营商认证"));
        assertEquals(null, StartTestSupport.nextStarted());

        StartTestSupport.click(StartTestSupport.findById(centre, "cicv_auth_social"));
        Intent web = StartTestSupport.nextStarted();
        assertNotNull("social security opens its authorisation page", web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/civet/h5/auth/social?userId=" + user.userId));
    }

    @Test
    public void socialSecurityQueryFailureOpensTheErrorScreen() {
        user.authStatus.put("socialSecurityData", 3);
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(centre, "cicv_auth_social"));
        Intent error = StartTestSupport.nextStarted();
        assertNotNull(error);
        assertEquals(SocialSecurityErrorActivity.class.getName(), error.getComponent().getClassName());
        assertTrue(error.getBooleanExtra("isSearchFail", false));
    }

    @Test
    public void livenessFallsBackToLinkfaceWhenFacePlusPlusLicenceIsRefused() {
        Activity note = StartTestSupport.start(LivenessNoteActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(note, "start_button"));
        StartTestSupport.settle(1000);

        assertTrue(StartTestSupport.shownToastTexts().contains("Face++初始化失败，自动切换为商汤SDK"));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the Linkface capture screen is started", next);
        assertEquals(TangLivenessActivity.class.getName(), next.getComponent().getClassName());
        for (Intent more; (more = StartTestSupport.nextStarted()) != null; ) {
            assertTrue("no Face++ capture without a licence", !FaceLivenessActivity.class.getName().equals(more.getComponent().getClassName()));
        }
    }
}
