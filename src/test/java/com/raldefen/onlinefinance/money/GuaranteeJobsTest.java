package com.raldefen.onlinefinance.money;

import android.content.Intent;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyguaranteeDitailHtml5Activity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;

/** Area J: the guarantor's view of a guaranteed loan. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.Loan loan;
    private ApiState.User guarantor;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        ApiState.User borrower = servers.api.state().createUser("13800138051", "abc12345");
        borrower.nickName = "小李";
        loan = servers.api.state().addLoan(borrower, "经营借款", 30000, 6, System.currentTimeMillis());
        servers.api.state().publishBid(loan, 0.1, "店铺进货");
        guarantor = servers.api.state().createUser("13800138052", "abc12345");
        servers.api.state().addGuarantee(loan, guarantor, 30000);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private MyguaranteeDitailHtml5Activity open() {
        MyguaranteeDitailHtml5Activity activity = StartTestSupport.start(MyguaranteeDitailHtml5Activity.class,
                new Intent().putExtra("projectId", String.valueOf(loan.projectId)));
        StartTestSupport.settle(800);
        return activity;
    }

    /** The guarantee detail's head shows the borrower and the publish date of the guaranteed loan. */
    @Test
    public void guaranteeDetailShowsBorrower() {
        StartTestSupport.signedInAs(servers, guarantor.mobileNo);
        MyguaranteeDitailHtml5Activity activity = open();
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
        assertEquals(Arrays.asList("小李", today + " 发布"), PersonTaps.row(PersonTaps.screen(activity), "小李"));
    }

    /** Someone who did not guarantee the loan is refused by the server. */
    @Test
    public void notTheGuarantor() {
        StartTestSupport.signedInAs(servers, "13800138053");
        open();
        StartTestSupport.waitFor(() -> "未找到您担保的该借款".equals(StartTestSupport.toastText()));
    }
}
