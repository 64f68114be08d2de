package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.PortraitAuthConfigInfo;
import com.raldefen.onlinefinance.liveness.LivenessResultActivity;
import com.raldefen.onlinefinance.liveness.TangLivenessActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Auth: the liveness result, its retry and its daily limit; the push device report. */
@RunWith(RobolectricTestRunner.class)
public class AuthMoreJobsTest {

    private StartTestSupport.Servers servers;
    private replacement.api.ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, "13800138022");
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        StartTestSupport.forgetCachedLocation();
    }

    private Activity rejected(int chancesLeft) {
        PortraitAuthConfigInfo config = new PortraitAuthConfigInfo();
        config.setPortraitChannel(2);
        config.setBioassayAction("1,2");
        config.setBioassayDifficulty(1);
        Intent intent = new Intent()
                .putExtra(LivenessResultActivity.STATUS, LivenessResultActivity.STATUS_REJECTED)
                .putExtra(LivenessResultActivity.RE_NUMBER_KEY, chancesLeft)
                .putExtra("PortraitWay", 2)
                .putExtra("portraitConfigInfo", config);
        return StartTestSupport.start(LivenessResultActivity.class, intent);
    }

    @Test
    public void rejectedLivenessWithChancesLeftRetriesTheCapture() {
        Activity result = rejected(2);
        assertEquals("抱歉，您的肖像认证未通过", ((TextView) StartTestSupport.findById(result, "tvTips")).getText().toString());
        assertTrue(StartTestSupport.shownToastTexts().toString(),
                StartTestSupport.shownToastTexts().contains("肖像认证未通过，您还有2次机会，请再试一次"));
        PersonTaps.tap(PersonTaps.screen(result), "再试一次");
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the configured Linkface capture starts again", next);
        assertEquals(TangLivenessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectedLivenessAtTheDailyLimitOnlyCloses() {
        Activity result = rejected(0);
        assertTrue(StartTestSupport.shownToastTexts().contains("抱歉，您当日认证次数已达上限，请明日再试!"));
        PersonTaps.tap(PersonTaps.screen(result), "确定");
        assertTrue(result.isFinishing());
        assertEquals(null, StartTestSupport.nextStarted());
    }

    @Test
    public void jpushLogoutReportsTheDeviceOffline() {
        com.raldefen.onlinefinance.ui.activity.MainActivity main =
                StartTestSupport.start(com.raldefen.onlinefinance.ui.activity.MainActivity.class, null);
        main.sendBroadcast(new Intent("user_logout_jpush").setPackage(main.getPackageName()).putExtra("userId", user.userId));
        StartTestSupport.settle(500);
        replacement.api.ApiState.PushDevice device = servers.api.state().pushDevices.get(user.userId);
        assertNotNull("the device is reported for the user", device);
        assertEquals(cn.jpush.android.api.JPushInterface.getRegistrationID(main), device.registrationId);
        assertEquals("Android", device.deviceType);
        assertTrue(!device.online);
    }
}
