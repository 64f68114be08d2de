package com.raldefen.onlinefinance.money;

import android.view.View;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyWithDrawActivityForXW;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Withdraw as a person does it on the screen: arrival speed and the withdraw red packet. */
@RunWith(RobolectricTestRunner.class)
public class MoneyScreensJobsTest {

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

    @Test
    public void withdrawWithFastArrivalAndNoRedPacket() {
        ApiState.User user = servers.api.state().createUser("13800138071", StartTestSupport.PASSWORD);
        assertTrue(servers.api.openDepositAccount(user.userId, "李四", "420101199001011234",
                "6222021234567890", user.mobileNo));
        user.balanceAmount = 1000;
        servers.api.state().addPrize(user.userId, 5, "5元提现红包", 5, 0, 100000, 30L * 24 * 60 * 60 * 1000);
        StartTestSupport.signedInAs(servers, user.mobileNo);

        MyWithDrawActivityForXW activity = StartTestSupport.start(MyWithDrawActivityForXW.class, null);
        StartTestSupport.settle(800);
        View screen = PersonTaps.screen(activity);
        PersonTaps.tap(screen, "快速到账（2小时内到账）");
        PersonTaps.type(screen, "提现金额", "300");
        // the person opens the packet list and declines the packets
        PersonTaps.tap(screen, "提现红包");
        PersonTaps.tap(PersonTaps.dialog(), "暂不使用");
        assertTrue(StartTestSupport.visibleTexts(screen).contains("暂不使用"));

        PersonTaps.tap(screen, "下一步");
        PersonTaps.tap(PersonTaps.dialog(), "确定");
        StartTestSupport.settle(600);
        List<ApiState.Withdrawal> orders = servers.api.state().withdrawals(user.userId);
        assertEquals(1, orders.size());
        assertEquals(2, orders.get(0).arriveType);
        assertEquals("no packet", 0, orders.get(0).prizeId);
    }
}
