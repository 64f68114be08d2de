package com.raldefen.onlinefinance.loan;

import android.view.View;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertTrue;

/** The loan red-packet picker (JOBS I4) on the loan bill screen. */
@RunWith(RobolectricTestRunner.class)
public class LoanScreensJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        StartTestSupport.forgetCachedLocation();
    }

    @Test
    public void redPacketPickerChoosesAPacketForTheLoan() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138072");
        // the platform gives the user a loan cash-back packet
        servers.api.state().addPrize(user.userId, 11, "新人借款红包", 50, 0, 30L * 24 * 60 * 60 * 1000);

        FastLoanBillInputActivity bill = StartTestSupport.start(FastLoanBillInputActivity.class, null);
        StartTestSupport.settle(800);
        View screen = PersonTaps.screen(bill);
        PersonTaps.tap(screen, "选择红包");
        View picker = PersonTaps.dialog();
        assertTrue(StartTestSupport.visibleTexts(picker).contains("不使用红包"));
        PersonTaps.tap(picker, "借款返现红包");
        StartTestSupport.idleFor(java.time.Duration.ofMillis(400));
        assertTrue(StartTestSupport.visibleTexts(screen).toString(), StartTestSupport.visibleTexts(screen).contains("新人借款红包"));
    }
}
