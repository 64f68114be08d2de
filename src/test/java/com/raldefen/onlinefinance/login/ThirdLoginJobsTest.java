package com.raldefen.onlinefinance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.sigonplatform.ThirdPartyLoginManager;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Third-party login with WeChat and Weibo (QQ is in LoginJobsTest): each ends where its SDK answers no. */
@RunWith(RobolectricTestRunner.class)
public class ThirdLoginJobsTest {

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

    /** Without WeChat installed its button is hidden, and a tap is answered with the app's dialog. */
    @Test
    public void weChatLoginWithoutWeChatIsRefused() {
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        View weChat = StartTestSupport.findById(login, "weichatLogin");
        assertEquals(View.GONE, weChat.getVisibility());
        StartTestSupport.click(weChat);
        View dialogRoot = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartTestSupport.visibleTexts(dialogRoot).contains("您还没有安装微信，请选择其他登录方式。"));
        assertFalse(OnLineApplication.isBusinessLogin());
    }

    /** The Weibo authorisation fails at the SDK stand-in; no token is kept and nobody logs in. */
    @Test
    public void weiboLoginEndsAtTheRefusingSdk() {
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(login, "weiboLogin"));
        StartTestSupport.settle(300);
        assertEquals("", ThirdPartyLoginManager.readAccessToken(login).getToken());
        assertNull(ThirdPartyLoginManager.getInstance().getWeiboToken());
        assertFalse(OnLineApplication.isBusinessLogin());
        assertFalse(login.isFinishing());
    }
}
