package com.raldefen.onlinefinance.service;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanSubmittedActivity;
import com.raldefen.onlinefinance.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertTrue;

/** Data collection: behaviour records go to the collect server in batches of five. */
@RunWith(RobolectricTestRunner.class)
public class MoreServiceJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        StartTestSupport.signedInAs(servers, "13800138023");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private boolean uploaded(String eventId) {
        for (JSONObject batch : servers.im.state().pointingUploads) {
            if (batch.toJSONString().contains("\"" + eventId + "\"")) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void clicksAreUploadedToTheCollectServerOnceFiveAreRecorded() {
        Activity submitted = StartTestSupport.start(FastLoanSubmittedActivity.class, null);
        TitleView title = (TitleView) StartTestSupport.findById(submitted, "titleView");
        // five clicks fill a batch whatever records were waiting before
        for (int i = 0; i < 5; i++) {
            StartTestSupport.click(title.getBackBtn());
        }
        long end = System.currentTimeMillis() + 5000;
        while (!uploaded("pd_click_fls_back") && System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
        }
        assertTrue(servers.im.state().pointingUploads.toString(), uploaded("pd_click_fls_back"));
    }
}
