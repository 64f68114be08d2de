package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.creditloan.BidCreditConfirmAlterBorrowerInfoActivity;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;
import com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Credit loan: confirming the loan in audit with its e-signature, and its cost by repayment type. */
@RunWith(RobolectricTestRunner.class)
public class CreditLoanJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138091");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The borrower's loan of 8000 over 6 months at 12%, in audit after the investigator's survey. */
    private ApiState.Loan loanInAudit(int repaymentType) {
        ApiState.Loan loan = state.addLoan(user, "经营周转", 8000, 6, state.now() + 30L * 24 * 60 * 60 * 1000, 12, repaymentType, 0.3);
        state.bid(loan.projectId).status = 1;
        return loan;
    }

    /** As the type-5 QR code of the investigator opens it. */
    private Activity confirm(ApiState.Loan loan) {
        Activity confirm = StartTestSupport.start(BidCreditConfirmAlterBorrowerInfoActivity.class,
                new Intent().putExtra("ProjectId", String.valueOf(loan.projectId)).putExtra("SurveyUserId", "100009"));
        StartTestSupport.settle(500);
        return confirm;
    }

    /** Agreeing signs the loan automatically (no pay password) and the confirmed loan opens for investing. */
    @Test
    public void agreeingSignsAndConfirmsTheLoan() {
        ApiState.Loan loan = loanInAudit(2);
        Activity confirm = confirm(loan);
        StartTestSupport.click(StartTestSupport.findById(confirm, "checkBoxView").findViewById(
                confirm.getResources().getIdentifier("checkBox", "id", confirm.getPackageName())));
        StartTestSupport.click(StartTestSupport.findById(confirm, "btnAgreeAlter"));
        Dialog sign = ShadowDialog.getLatestDialog();
        assertNotNull("agreeing asks for the e-signature", sign);
        StartTestSupport.click(StartTestSupport.findByText(sign.getWindow().getDecorView(), "授权示例平台自动签约"));

        Intent signature = StartTestSupport.nextStarted();
        assertEquals(SignatureActivity.class.getName(), signature.getComponent().getClassName());
        assertNull("a loan's signature asks no pay password", signature.getStringExtra("payPwd"));
        SignatureActivity signing = (SignatureActivity) StartTestSupport.start(signature);
        StartTestSupport.click(StartTestSupport.findById(signing, "btnTwo"));
        assertTrue(StartTestSupport.shownToastTexts().toString(), signing.isFinishing());
        String transaction = state.signatures.get(user.userId + ":" + loan.projectId + ":1");
        assertEquals(transaction, Shadows.shadowOf(signing).getResultIntent().getStringExtra("COMMON_KEY"));

        Shadows.shadowOf(confirm).receiveResult(signature, Activity.RESULT_OK, Shadows.shadowOf(signing).getResultIntent());
        StartTestSupport.waitFor(confirm::isFinishing);
        assertEquals("published for investing", 2, state.bid(loan.projectId).status);
    }

    /** Without the ticked agreement nothing is signed. */
    @Test
    public void agreeingWithoutTheAgreementIsHeldBack() {
        ApiState.Loan loan = loanInAudit(2);
        Activity confirm = confirm(loan);
        StartTestSupport.click(StartTestSupport.findById(confirm, "btnAgreeAlter"));
        assertNull(StartTestSupport.nextStarted());
        assertFalse(confirm.isFinishing());
        assertEquals(1, state.bid(loan.projectId).status);
    }

    /** A one-payment loan's cost shows the payment at the end, with the fees taken at once. */
    @Test
    public void costOfAOnePaymentLoanShowsThePaymentAtTheEnd() {
        ApiState.Loan loan = loanInAudit(1);
        Activity confirm = confirm(loan);
        StartTestSupport.click(StartTestSupport.findById(confirm, "lay_details"));
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertEquals(BorrowingCreditCostActivity.class.getName(), next.getComponent().getClassName());

        Activity cost = StartTestSupport.start(next);
        // 8000 grossed up by 3% service, 2% guarantee commission and 1% investigation: 8511
        assertEquals("8511.0元", ((TextView) StartTestSupport.findById(cost, "tv_contract_amount")).getText().toString());
        assertEquals("到期还款", ((TextView) StartTestSupport.findById(cost, "tv_title")).getText().toString());
        // 8511 with six months' 1% interest and 0.3% platform fee, once
        assertEquals("9174.84元", ((TextView) StartTestSupport.findById(cost, "tv_avg_repayment_money")).getText().toString());
        assertEquals("425.89", ((TextView) StartTestSupport.findById(cost, "zonghe_service_money")).getText().toString());
    }
}
