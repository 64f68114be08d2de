package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyLoanIndexActivity;
import com.raldefen.onlinefinance.ui.activity_cg.RepaymentSuccessActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Loans (JOBS I11, I14, I15): the loan overview, repay now, the repayment success screen. */
@RunWith(RobolectricTestRunner.class)
public class LoanJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        ApiState.User created = state.createUser("13800138001", "abc12345");
        servers.api.openDepositAccount(created.userId, "张三", "110101199003071234", "6222021234567890", "13800138001");
        user = StartTestSupport.signedInAs(servers, "13800138001");
        // 3 periods of 1000, the first due within the hour
        loan = state.addLoan(user, "消费借款", 3000, 3, state.now() + 60 * 60 * 1000);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private Dialog repayNow(Activity index) {
        TextView repay = (TextView) StartTestSupport.findById(index, "btn_repay");
        assertNotNull("the month's plan shows a repay button", repay);
        StartTestSupport.click(repay);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("repay now opens the repayment dialog", dialog);
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void repayNowFromLoanOverviewPaysThePeriod() {
        user.loanBalanceAmount = 1500;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);

        assertEquals("1,000.00", ((TextView) StartTestSupport.findById(index, "tv_current_repay")).getText().toString());
        assertEquals("3,000.00", ((TextView) StartTestSupport.findById(index, "tv_repay_amount")).getText().toString());
        assertTrue(StartTestSupport.visibleTexts(index.getWindow().getDecorView()).contains("项目ID：" + loan.projectId));

        Dialog dialog = repayNow(index);
        TextView action = (TextView) dialog.findViewById(index.getResources().getIdentifier("btn_action", "id", index.getPackageName()));
        assertEquals("马上还款", action.getText().toString());
        StartTestSupport.click(action);

        Intent next = StartTestSupport.nextStarted();
        assertNotNull("a paid period opens the success screen", next);
        assertEquals(RepaymentSuccessActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loan.plans.get(0).paid);
        assertEquals(500, user.loanBalanceAmount, 0.001);

        Activity success = StartTestSupport.start(next);
        String shown = String.join("|", StartTestSupport.visibleTexts(success.getWindow().getDecorView()));
        assertTrue(shown, shown.contains("还款 1,000.00元"));
    }

    @Test
    public void repayNowWithTooLittleBalanceGoesToRecharge() {
        user.loanBalanceAmount = 200;
        Activity index = StartTestSupport.start(MyLoanIndexActivity.class, null);
        Dialog dialog = repayNow(index);
        TextView action = (TextView) dialog.findViewById(index.getResources().getIdentifier("btn_action", "id", index.getPackageName()));
        assertEquals("马上充值还款", action.getText().toString());
        StartTestSupport.click(action);

        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("amount=800.0"));
        assertFalse("nothing is paid before the recharge", loan.plans.get(0).paid);
    }
}
