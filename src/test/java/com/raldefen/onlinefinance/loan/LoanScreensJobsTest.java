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

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The loan red-packet picker on the loan bill screen. */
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

    /** A packet that suits the costed amount is picked and spent when the loan is submitted. */
    @Test
    public void redPacketPickerChoosesAPacketForTheLoan() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138072");
        user.fastLoanLimit = 20000;
        // the platform gives the user a loan cash-back packet for loans of 1000 to 50000
        servers.api.state().addPrize(user.userId, 11, "新人借款红包", 50, 1000, 50000, 30L * 24 * 60 * 60 * 1000);

        FastLoanBillInputActivity bill = StartTestSupport.start(FastLoanBillInputActivity.class, null);
        View screen = PersonTaps.screen(bill);
        View picker = costAndOpenPicker(screen);
        List<String> shown = StartTestSupport.visibleTexts(picker);
        assertTrue(shown.toString(), shown.contains("不使用红包") && shown.contains("标的类型：不限，期限不限")
                && shown.contains("单笔借款金额1000-50000元"));
        PersonTaps.tap(picker, "借款返现红包");
        StartTestSupport.idleFor(java.time.Duration.ofMillis(400));
        assertTrue(StartTestSupport.visibleTexts(screen).toString(), StartTestSupport.visibleTexts(screen).contains("新人借款红包"));

        StartTestSupport.click(StartTestSupport.findById(bill, "contract_view_bill").findViewById(
                bill.getResources().getIdentifier("checkBox", "id", bill.getPackageName())));
        PersonTaps.tap(screen, "确认借款");
        assertEquals(1, servers.api.state().loansOf(user.userId).size());
        assertTrue("the packet is spent", servers.api.state().usablePrizes(user.userId).isEmpty());
    }

    /** A discount card for 信用借 and 极速借 (shown 不限) without a period limit (期限不限) can be picked for the loan. */
    @Test
    public void discountCardWithoutPeriodLimitCanBePicked() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138074");
        user.fastLoanLimit = 20000;
        servers.api.state().addPrize(user.userId, 12, "新人利率折扣卡", 0, 0, 0, 30L * 24 * 60 * 60 * 1000)
                .suitProjectType = "1,4";

        FastLoanBillInputActivity bill = StartTestSupport.start(FastLoanBillInputActivity.class, null);
        View screen = PersonTaps.screen(bill);
        View picker = costAndOpenPicker(screen);
        assertTrue(StartTestSupport.visibleTexts(picker).toString(),
                StartTestSupport.visibleTexts(picker).contains("标的类型：不限，期限不限"));
        PersonTaps.tap(picker, "借款利率折扣卡");
        StartTestSupport.idleFor(java.time.Duration.ofMillis(400));
        assertTrue(StartTestSupport.visibleTexts(screen).toString(), StartTestSupport.visibleTexts(screen).contains("新人利率折扣卡"));
    }

    /** Costs a loan of 10000 yuan over 6 months on the bill screen and opens 选择红包; returns the picker. */
    private static View costAndOpenPicker(View screen) {
        StartTestSupport.idleFor(java.time.Duration.ofSeconds(2));
        StartTestSupport.settle(300);
        PersonTaps.typeInto(screen, "借款金额（元）", "10000");
        PersonTaps.typeInto(screen, "借款期限（月）", "6");
        PersonTaps.typeInto(screen, "借款用途", "装修");
        PersonTaps.tap(screen, "计算费用");
        PersonTaps.tap(screen, "选择红包");
        return PersonTaps.dialog();
    }
}
