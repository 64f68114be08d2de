package com.raldefen.onlinefinance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.sigonplatform.ThirdPartyLoginManager;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.login.RegisterTakeCodeActivity;
import com.raldefen.onlinefinance.ui.activity.login.WeiboUserInfo;
import com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/**
 * The third-party bind (8691): a Weibo account whose authorisation the phone kept binds a
 * mobile number with the SMS code sent to it and signs in as that number's user.
 */
@RunWith(RobolectricTestRunner.class)
public class ThirdBindJobsTest {

    private static final String PHONE = "13700137001";
    private static final String WEIBO_UID = "5600112233";

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        // what the Weibo SDK's authorisation leaves on a phone with the Weibo client (the SDK stand-in has none)
        Oauth2AccessToken token = new Oauth2AccessToken();
        token.setUid(WEIBO_UID);
        token.setToken("weibo-access-token");
        ThirdPartyLoginManager.saveWeiboToken(StartTestSupport.start(LoginActivity.class, null), token);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The bind screen as the third-party login opens it: the number and password typed, the Weibo profile. */
    private RegisterTakeCodeActivity openBind() {
        WeiboUserInfo info = new WeiboUserInfo();
        info.setNickName("微博小王");
        info.setHeadImage("");
        return StartTestSupport.start(RegisterTakeCodeActivity.class, new Intent().putExtra("phone", PHONE)
                .putExtra("pwd", "xyz67890").putExtra("oper_type", 2).putExtra("thirdType", 3).putExtra("userinfo", info));
    }

    /** Resends the code once the minute is up, and types what the SMS brought. */
    private void enterSentCode(RegisterTakeCodeActivity page) {
        StartTestSupport.idleFor(Duration.ofSeconds(61));
        StartTestSupport.click(StartTestSupport.findById(page, "btnRegisterGetCode"));
        StartTestSupport.waitFor(() -> servers.api.lastSmsCode(PHONE) != null);
        ((LoginInputView) StartTestSupport.findById(page, "getRegisterCode")).getEditText()
                .setText(servers.api.lastSmsCode(PHONE));
        StartTestSupport.settle(50);
        StartTestSupport.click(StartTestSupport.findById(page, "btnRegisterNext"));
    }

    /** A new number gets its user, with the Weibo account bound, and the app is signed in as it. */
    @Test
    public void weiboAccountBindsANewNumberAndSignsIn() {
        RegisterTakeCodeActivity page = openBind();
        enterSentCode(page);
        StartTestSupport.waitFor(page::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        ApiState.User user = servers.api.state().userByMobile(PHONE);
        assertNotNull(user);
        assertEquals(WEIBO_UID, user.thirdBindings.get(3).openId);
        assertEquals("微博小王", user.nickName);
        assertTrue(servers.api.state().checkPassword(user, "xyz67890"));
        assertEquals(servers.api.state().latestToken(user.userId), OnLineApplication.getContext().getToken().getToken());
    }

    /** A Weibo account bound to another user is refused; no user is made for the number. */
    @Test
    public void weiboAccountOfAnotherUserIsRefused() {
        ApiState.User other = servers.api.state().createUser("13700137009", StartTestSupport.PASSWORD);
        ApiState.ThirdBinding binding = new ApiState.ThirdBinding();
        binding.platformId = 3;
        binding.openId = WEIBO_UID;
        other.thirdBindings.put(3, binding);

        RegisterTakeCodeActivity page = openBind();
        enterSentCode(page);
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("该第三方账号已绑定其他用户"));
        assertFalse(page.isFinishing());
        assertNull(servers.api.state().userByMobile(PHONE));
    }
}
