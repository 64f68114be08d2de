package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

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

/** Auth (JOBS L5): the liveness result, its retry and its daily limit. */
@RunWith(RobolectricTestRunner.class)
public class AuthMoreJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        StartTestSupport.signedInAs(servers, "13800138022");
    }

    @After
    public void tearDown() {
        servers.stop();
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
        Button retry = (Button) StartTestSupport.findById(result, "reButton");
        assertEquals("再试一次", retry.getText().toString());
        StartTestSupport.click(retry);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the configured Linkface capture starts again", next);
        assertEquals(TangLivenessActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void rejectedLivenessAtTheDailyLimitOnlyCloses() {
        Activity result = rejected(0);
        assertTrue(StartTestSupport.shownToastTexts().contains("抱歉，您当日认证次数已达上限，请明日再试!"));
        Button ok = (Button) StartTestSupport.findById(result, "reButton");
        assertEquals("确定", ok.getText().toString());
        StartTestSupport.click(ok);
        assertTrue(result.isFinishing());
        assertEquals(null, StartTestSupport.nextStarted());
    }
}
