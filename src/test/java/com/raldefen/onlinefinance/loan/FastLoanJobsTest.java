package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.loan.fastloan.ui.FastLoanBillInputActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanSubmittedActivity;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Fast loan: a city not open, costing and submitting a loan, its contracts, the submitted loan in my loans. */
@RunWith(RobolectricTestRunner.class)
public class FastLoanJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138071");
        // the credit the platform granted after the credit data
        user.fastLoanLimit = 20000;
    }

    @After
    public void tearDown() {
        servers.stop();
        StartTestSupport.forgetCachedLocation();
    }

    /** The bill screen as FastLoanStarter opens it for a credited user, located and filled in. */
    private FastLoanBillInputActivity fillIn(String amount, String months) {
        FastLoanBillInputActivity bill = StartTestSupport.start(FastLoanBillInputActivity.class, null);
        StartTestSupport.idleFor(Duration.ofSeconds(2));
        StartTestSupport.settle(300);
        ((EditText) StartTestSupport.findById(bill, "edt_bill_amount")).setText(amount);
        ((EditText) StartTestSupport.findById(bill, "edt_bill_term")).setText(months);
        ((EditText) StartTestSupport.findById(bill, "edt_bill_title")).setText("装修");
        StartTestSupport.click(StartTestSupport.findById(bill, "btn_bill_calculate"));
        StartTestSupport.settle(300);
        return bill;
    }

    private String fee(Activity bill) {
        return ((TextView) StartTestSupport.findById(bill, "tv_bill_fee")).getText().toString();
    }

    private void agreeAndSubmit(Activity bill) {
        StartTestSupport.click(StartTestSupport.findById(bill, "contract_view_bill").findViewById(
                bill.getResources().getIdentifier("checkBox", "id", bill.getPackageName())));
        StartTestSupport.click(StartTestSupport.findById(bill, "btn_bill_submit"));
        StartTestSupport.settle(600);
    }

    /** The cost of receiving 10000 over 6 months, the loan submitted and listed in audit. */
    @Test
    public void loanIsCostedSubmittedAndListedInAudit() {
        FastLoanBillInputActivity bill = fillIn("10000", "6");
        // 3% platform service and 2% guarantee are taken at once: 10000 / 0.95, rounded up
        String fee = fee(bill);
        assertTrue(fee, fee.contains("到手金额：10000.00元") && fee.contains("合同金额：10527.00元")
                && fee.contains("平台服务费：316.46元") && fee.contains("担保服务费：210.54元"));

        agreeAndSubmit(bill);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(FastLoanSubmittedActivity.class.getName(), next.getComponent().getClassName());
        List<ApiState.Loan> loans = state.loansOf(user.userId);
        assertEquals(1, loans.size());
        ApiState.Loan loan = loans.get(0);
        assertEquals(10527, loan.amount, 0.001);
        assertEquals(6, loan.plans.size());
        assertEquals("in audit", 1, state.bid(loan.projectId).status);

        Activity submitted = StartTestSupport.start(next);
        StartTestSupport.click(StartTestSupport.findById(submitted, "btnMyLoan"));
        Activity myLoans = StartTestSupport.start(StartTestSupport.nextStarted());
        List<String> shown = StartTestSupport.visibleTexts(myLoans.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("装修") && shown.stream().anyMatch(text -> text.endsWith(" 申请")));
    }

    /** A second application while one is in audit is refused at the check before submitting. */
    @Test
    public void secondApplicationWhileOneIsInAuditIsRefused() {
        agreeAndSubmit(fillIn("5000", "3"));
        assertEquals(1, state.loansOf(user.userId).size());
        StartTestSupport.nextStarted();

        agreeAndSubmit(fillIn("3000", "3"));
        assertTrue(StartTestSupport.shownToastTexts().toString(),
                StartTestSupport.shownToastTexts().contains("您有一笔借款正在审核中，请勿重复申请"));
        assertEquals(1, state.loansOf(user.userId).size());
    }

    /** The contract amount may not pass the credit left. */
    @Test
    public void amountOverTheCreditIsRefused() {
        Activity bill = fillIn("19500", "6");
        agreeAndSubmit(bill);
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("借款金额超过可用额度20000元"));
        assertTrue(state.loansOf(user.userId).isEmpty());
        assertFalse(bill.isFinishing());
    }

    /** A loan the platform returned for more data is shown again and applied for with new figures. */
    @Test
    public void returnedLoanIsAppliedForAgain() {
        ApiState.Loan returned = state.addLoan(user, "装修", 6316, 6, state.now() + 30L * 24 * 60 * 60 * 1000, 12, 2, 0.3);
        returned.handAmount = 6000;
        returned.returnReason = "请补充工作证明";
        state.bid(returned.projectId).status = 1;

        // FastLoanStarter passes on the returned loan's projectId from the check
        FastLoanBillInputActivity bill = StartTestSupport.start(FastLoanBillInputActivity.class,
                new Intent().putExtra("projectId", String.valueOf(returned.projectId)));
        StartTestSupport.idleFor(Duration.ofSeconds(2));
        StartTestSupport.settle(300);
        EditText amount = (EditText) StartTestSupport.findById(bill, "edt_bill_amount");
        assertEquals("6000", amount.getText().toString());
        assertEquals("6", ((EditText) StartTestSupport.findById(bill, "edt_bill_term")).getText().toString());

        amount.setText("8000");
        StartTestSupport.click(StartTestSupport.findById(bill, "btn_bill_calculate"));
        StartTestSupport.settle(300);
        agreeAndSubmit(bill);
        assertEquals(FastLoanSubmittedActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());
        assertEquals("the same loan, not a second one", 1, state.loansOf(user.userId).size());
        assertEquals(8422, returned.amount, 0.001);
        assertEquals(null, returned.returnReason);
    }

    /** The agreement under the tick box opens with the configured rate (12102), which its page receives as loanRate. */
    @Test
    public void agreementUnderTheTickBoxReadsTheConfiguredRate() {
        Activity bill = fillIn("10000", "6");
        TextView agreement = (TextView) StartTestSupport.findById(bill, "contract_view_bill").findViewById(
                bill.getResources().getIdentifier("tvAgreement", "id", bill.getPackageName()));
        Spanned text = (Spanned) agreement.getText();
        for (ClickableSpan link : text.getSpans(0, text.length(), ClickableSpan.class)) {
            if ("《网络借贷居间服务协议》".equals(text.subSequence(text.getSpanStart(link), text.getSpanEnd(link)).toString())) {
                link.onClick(agreement);
            }
        }
        Intent web = StartTestSupport.nextStarted();
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").contains("&loanRate=12&"));
        Browser.Page page = Browser.load(StartTestSupport.start(web));
        assertTrue(page.text(), page.text().contains("，年利率12%，"));
    }

    /** The loan's contracts are listed; the chosen one opens on the API host and gets the bill's figures. */
    @Test
    public void contractsAreListedAndTheChosenOneOpens() {
        Activity bill = fillIn("10000", "6");
        StartTestSupport.click(StartTestSupport.findById(bill, "tv_bill_contracts"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        ListView list = (ListView) dialog.findViewById(bill.getResources().getIdentifier("d_listview", "id", bill.getPackageName()));
        List<String> shown = StartTestSupport.visibleTexts(list);
        assertTrue(shown.toString(), shown.contains("《居间借款合同》") && shown.contains("《仲裁补充协议》"));

        View row = list.getChildAt(shown.indexOf("《居间借款合同》"));
        list.performItemClick(row, shown.indexOf("《居间借款合同》"), 0);
        Intent web = StartTestSupport.nextStarted();
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://" + servers.api.hostAndPort() + "/civet/loan/contract2?userId=" + user.userId,
                web.getStringExtra("url"));
        assertFalse(dialog.isShowing());

        // the page asks the app for the costed bill: its figures go to the page's callback
        NWWebViewActivity page = (NWWebViewActivity) StartTestSupport.start(web);
        Browser.load(page.getWebView());
        String answer = shadowOf(page.getWebView()).getLastLoadedUrl();
        assertTrue(answer, answer.startsWith("javascript:showLoan('") && answer.contains("\"money\":10000")
                && answer.contains("\"amount\":10527") && answer.contains("\"platformServiceFee\":316.46"));
    }

    /** Where the platform lists open cities and the user's is not one, 我要借款 shows why and opens the list. */
    @Test
    public void borrowingWhereFastLoansAreNotOpenShowsTheOpenCities() {
        state.fastLoanCities.put("广东省", Arrays.asList("深圳市", "广州市"));
        // the app locates the phone as it starts (People's Square; AMap names no city here, so none that is open)
        StartTestSupport.startLauncher();
        StartTestSupport.waitFor(() -> {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            return SharedPreference.getInstance().getLatitude() != 0;
        });
        Activity main = StartTestSupport.start(MainActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(main), "我要借款");
        Activity guide = StartTestSupport.start(StartTestSupport.nextStarted());
        PersonTaps.label(PersonTaps.screen(guide), "所在城市暂未开通");
        PersonTaps.tap(PersonTaps.screen(guide), "查看已开通城市列表");
        Activity cities = StartTestSupport.start(StartTestSupport.nextStarted());
        List<String> shown = StartTestSupport.visibleTexts(PersonTaps.screen(cities));
        assertTrue(shown.toString(), shown.contains("开通城市") && shown.contains("深圳市") && shown.contains("广州市"));
    }
}
