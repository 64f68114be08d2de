package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.CreditFilesActivity;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/** A user's credit file (CreditRequest.getUserLoanInfo -> url_query_user_loan_info). */
@RunWith(RobolectricTestRunner.class)
public class ImCreditFileJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        ApiState.User alice = state.createUser("13800000051", StartTestSupport.PASSWORD);
        bob = state.createUser("13800000052", StartTestSupport.PASSWORD);
        servers.api.openDepositAccount(bob.userId, "李四", "110101199003078888", "6222020200112233446", bob.mobileNo);
        StartTestSupport.signedInAs(servers, alice.mobileNo);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private Activity open(String userId) {
        // as the borrower panel of a bid opens it
        Intent intent = new Intent().putExtra("userId", userId);
        Activity files = StartTestSupport.start(CreditFilesActivity.class, intent);
        StartTestSupport.settle(1000);
        return files;
    }

    @Test
    public void theCreditFileShowsTheUsersLoans() {
        ApiState.Loan loan = servers.api.state().addLoan(bob, "周转", 9000, 3, servers.api.state().now());
        loan.plans.get(0).paid = true;

        Activity files = open(bob.userId);
        List<String> texts = StartTestSupport.visibleTexts(files.getWindow().getDecorView());
        // one loan, 9000 borrowed, still repaying it, 6000 to go
        assertTrue(texts.toString(), texts.contains("1次") && texts.contains("9000元") && texts.contains("6000元"));
    }

    @Test
    public void anUnknownUserGetsTheServersReason() {
        open("99999999");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("用户不存在"));
    }
}
