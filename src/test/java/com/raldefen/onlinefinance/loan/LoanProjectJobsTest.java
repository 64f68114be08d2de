package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.ui.activity_cg.LoanProjectDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Loan projects: the project detail and sharing it; confirming an adjusted loan. */
@RunWith(RobolectricTestRunner.class)
public class LoanProjectJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        ApiState.User borrower = state.createUser("13800138031", "abc12345");
        loan = state.addLoan(borrower, "装修借款", 5000, 6, state.now() + 30L * 24 * 60 * 60 * 1000);
        StartTestSupport.signedInAs(servers, "13800138032");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private Activity detail(long projectId) {
        return StartTestSupport.start(LoanProjectDetailActivity.class,
                new Intent().putExtra(LoanProjectDetailActivity.EXTRA_PROJECT_ID, projectId));
    }

    @Test
    public void projectDetailShowsTheLoanAndSharesItToFriends() {
        state.publishBid(loan, 0.12, "房屋装修");
        Activity detail = detail(loan.projectId);
        List<String> shown = StartTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("5000元"));
        assertEquals("(ID: " + loan.projectId + ")", ((TextView) StartTestSupport.findById(detail, "tv_loan_id")).getText().toString());
        assertEquals("房屋装修", ((TextView) StartTestSupport.findById(detail, "tv_loan_desc")).getText().toString());

        PersonTaps.tap(PersonTaps.screen(detail), "分享");
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertNotNull("share opens the share sheet", sheet);
        View friend = sheet.findViewById(detail.getResources().getIdentifier("layoutFriend", "id", detail.getPackageName()));
        StartTestSupport.click(friend);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(RecentChatMsg.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void projectInAuditCannotBeShared() {
        state.publishBid(loan, 0.12, "房屋装修").status = 1;
        Activity detail = detail(loan.projectId);
        assertTrue(StartTestSupport.visibleTexts(PersonTaps.screen(detail)).contains("5000.0元"));
        assertNull("no share offered while in audit", StartTestSupport.findByText(PersonTaps.screen(detail), "分享"));
    }

    @Test
    public void unknownProjectShowsTheServerError() {
        detail(loan.projectId + 100);
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("借款标不存在"));
    }

    private Activity confirmAlter(ApiState.Loan own) {
        return StartTestSupport.start(com.raldefen.onlinefinance.ui.activity.creditloan.BidCreditConfirmAlterBorrowerInfoActivity.class,
                new Intent().putExtra("ProjectId", String.valueOf(own.projectId)).putExtra("SurveyUserId", "100009"));
    }

    @Test
    public void borrowerSeesTheLoanInAuditAndCanWithdrawIt() {
        ApiState.User me = state.userByMobile("13800138032");
        ApiState.Loan own = state.addLoan(me, "经营周转", 8000, 6, state.now() + 30L * 24 * 60 * 60 * 1000);
        ApiState.Bid bid = state.publishBid(own, 0.12, "进货");
        bid.status = 1;
        Activity confirm = confirmAlter(own);
        StartTestSupport.waitFor(() -> ((TextView) StartTestSupport.findById(confirm, "tvProjectTitle")).getText().toString().endsWith("经营周转"));
        String title = ((TextView) StartTestSupport.findById(confirm, "tvProjectTitle")).getText().toString();
        assertTrue(title, title.endsWith("经营周转"));
        String amount = ((TextView) StartTestSupport.findById(confirm, "edtLoanMoney")).getText().toString();
        assertTrue(amount, amount.replace(",", "").startsWith("8000"));

        PersonTaps.tap(PersonTaps.screen(confirm), "不同意修改");
        StartTestSupport.waitFor(confirm::isFinishing);
        assertEquals("withdrawn", 0, bid.status);
    }

    @Test
    public void aLoanNoLongerInAuditCannotBeConfirmed() {
        ApiState.User me = state.userByMobile("13800138032");
        ApiState.Loan own = state.addLoan(me, "经营周转", 8000, 6, state.now() + 30L * 24 * 60 * 60 * 1000);
        state.publishBid(own, 0.12, "进货");
        confirmAlter(own);
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("借款不存在或已不在审核中"));
    }
}
