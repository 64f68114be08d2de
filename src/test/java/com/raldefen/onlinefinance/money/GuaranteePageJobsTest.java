package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.ui.activity.InfoPublicityActivity;
import com.raldefen.onlinefinance.ui.activity.MyguaranteeDitailHtml5Activity;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.raldefen.onlinefinance.webview.WebHtml5SecondActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The guarantee's detail page: advancing the overdue period, the borrower's publicity, the loan's sub-page. */
@RunWith(RobolectricTestRunner.class)
public class GuaranteePageJobsTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User borrower;
    private ApiState.User guarantor;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        borrower = state.createUser("13800138121", StartTestSupport.PASSWORD);
        borrower.nickName = "小周";
        servers.api.openDepositAccount(borrower.userId, "周七", "440301199001011234", "6222021234567893", "13800138121");
        // the first of 6 periods is three days overdue
        loan = state.addLoan(borrower, "经营借款", 30000, 6, state.now() - 3 * DAY, 12, 2, 0.3);
        guarantor = state.createUser("13800138122", StartTestSupport.PASSWORD);
        state.addGuarantee(loan, guarantor, 30000);
        StartTestSupport.signedInAs(servers, guarantor.mobileNo);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }

    /** The guarantee letter's button opens the guarantee's detail screen, which loads its page. */
    /** A guarantor with a deposit account, a trade password and the given balance taps the page's 立即垫付. */
    private MyguaranteeDitailHtml5Activity openAdvanceWithDepositAccount(double balance) {
        assertTrue(servers.api.openDepositAccount(guarantor.userId, "吴八", "420101199001011234", "6222021234567890", guarantor.mobileNo));
        state.setPayPassword(guarantor, "135790");
        guarantor.balanceAmount = balance;
        MyguaranteeDitailHtml5Activity detail = openDetail();
        Browser.load(detail.getWebView()).click("立即垫付");
        StartTestSupport.settle(300);
        return detail;
    }

    /** Types the trade password into the pay-password dialog and taps 确定. */
    private void payWith(Activity detail, String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(id(detail, "edtEnterPasswordPayment"))).setText(password);
        StartTestSupport.click(dialog.findViewById(id(detail, "btnOk")));
        StartTestSupport.settle(500);
    }

    private MyguaranteeDitailHtml5Activity openDetail() {
        Activity list = StartTestSupport.start(NotificationActivity.class, null);
        ListView letters = ((PullToRefreshListView) StartTestSupport.findById(list, "lvNotification")).getRefreshableView();
        int row = letters.getHeaderViewsCount();
        letters.performItemClick(letters.getChildAt(row), row, row);
        Activity letter = StartTestSupport.start(StartTestSupport.nextStarted());
        GridView buttons = (GridView) StartTestSupport.findById(letter, "button_grid_view");
        buttons.performItemClick(buttons.getChildAt(0), 0, 0);
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertEquals(MyguaranteeDitailHtml5Activity.class.getName(), next.getComponent().getClassName());
        return (MyguaranteeDitailHtml5Activity) StartTestSupport.start(next);
    }

    /** The page's 立即垫付 asks the advance (570); the guarantor pays it with the pay password (446). */
    @Test
    public void advanceFromTheGuaranteePagePaysTheOverduePeriod() {
        state.setPayPassword(guarantor, "135790");
        guarantor.balanceAmount = 10000;
        MyguaranteeDitailHtml5Activity detail = openDetail();
        Browser.Page page = Browser.load(detail.getWebView());
        assertTrue(page.text(), page.text().contains("借款人：小周") && page.text().contains("第1期") && page.text().contains("逾期"));

        page.click("立即垫付");
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("逾期信息"));
        Dialog advance = ShadowDialog.getLatestDialog();
        assertTrue("the advance dialog shows", advance.isShowing());
        double due = loan.plans.get(0).amount;
        double penalty = Math.round(due * 0.0005 * 3 * 100) / 100.0;
        assertEquals(Arrays.asList("逾期信息", "第1期已逾期3天"), PersonTaps.row(PersonTaps.screen(advance), "逾期信息"));
        assertEquals(Arrays.asList("罚息", String.format("%,.2f元", penalty)), PersonTaps.row(PersonTaps.screen(advance), "罚息"));
        assertEquals(Arrays.asList("账户余额", "10,000.00元"), PersonTaps.row(PersonTaps.screen(advance), "账户余额"));
        assertEquals(Arrays.asList("本次垫付", String.format("%,.2f元", due + penalty)), PersonTaps.row(PersonTaps.screen(advance), "本次垫付"));
        PersonTaps.tap(PersonTaps.screen(advance), "提前垫付");
        assertTrue(StartTestSupport.visibleTexts(PersonTaps.dialog()).contains("请输入交易密码"));
        payWith(detail, "135790");

        assertTrue(loan.plans.get(0).advanced);
        assertEquals(10000 - due - penalty, guarantor.balanceAmount, 0.001);
        assertTrue("the success dialog shows", ShadowDialog.getLatestDialog().isShowing());
        // the whole overdue period is advanced: no low-balance tip, no 去充值
        List<String> success = StartTestSupport.visibleTexts(PersonTaps.dialog());
        assertTrue(success.toString(), success.contains("垫付成功") && !success.contains("账户余额不足，请充值后完成垫付")
                && !success.contains("去充值"));
        // the screen reloads its page: the period is advanced and nothing is left to advance
        Browser.Page after = Browser.load(detail.getWebView());
        assertTrue(after.text(), after.text().contains("担保垫付"));
        assertFalse(after.text(), after.html.contains("立即垫付"));
    }

    /** An advance the server refuses (a wrong pay password) toasts the server's message. */
    @Test
    public void refusedAdvanceToastsTheServersMessage() {
        state.setPayPassword(guarantor, "135790");
        guarantor.balanceAmount = 10000;
        MyguaranteeDitailHtml5Activity detail = openDetail();
        Browser.load(detail.getWebView()).click("立即垫付");
        StartTestSupport.settle(300);
        PersonTaps.tap(PersonTaps.dialog(), "提前垫付");
        payWith(detail, "111111");

        StartTestSupport.waitFor(() -> "交易密码错误".equals(StartTestSupport.toastText()));
        assertFalse(loan.plans.get(0).advanced);
    }

    /** Short of the advance, the dialog's button asks the pay channel (900), whose answer opens the recharge page with the shortfall. */
    @Test
    public void shortOfTheAdvanceTheGuarantorRechargesTheShortfall() {
        MyguaranteeDitailHtml5Activity detail = openAdvanceWithDepositAccount(5);
        StartTestSupport.click(ShadowDialog.getLatestDialog().findViewById(id(detail, "btn_action")));
        StartTestSupport.settle(500);

        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        Browser.Page page = Browser.load(StartTestSupport.start(next));
        assertEquals("充值", page.title());
        // the amount is filled in: the guarantor gives the mobile number and the trade password
        page.submit("mobile", guarantor.mobileNo, "password", "135790");
        double due = loan.plans.get(0).amount;
        double penalty = Math.round(due * 0.0005 * 3 * 100) / 100.0;
        assertEquals(due + penalty, guarantor.balanceAmount, 0.001);
    }

    /** Short of the advance, 部分垫付 advances the whole balance (446); the success dialog's 去充值 opens the recharge page with the rest. */
    @Test
    public void partAdvanceLeavesTheRestToRecharge() {
        MyguaranteeDitailHtml5Activity detail = openAdvanceWithDepositAccount(2000);
        PersonTaps.tap(PersonTaps.dialog(), "部分垫付");
        payWith(detail, "135790");

        assertEquals(0, guarantor.balanceAmount, 0.001);
        assertFalse(loan.plans.get(0).paid);
        double due = loan.plans.get(0).amount;
        double rest = Math.round((due + Math.round(due * 0.0005 * 3 * 100) / 100.0 - 2000) * 100) / 100.0;
        List<String> success = StartTestSupport.visibleTexts(PersonTaps.dialog());
        assertTrue(success.toString(), success.contains("经营借款【第1期】 成功垫付 2,000.00元")
                && success.contains(String.format("还需垫付：%,.2f元", rest)) && success.contains("账户余额不足，请充值后完成垫付"));
        PersonTaps.tap(PersonTaps.dialog(), "去充值");
        StartTestSupport.settle(500);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getStringExtra("url"), next.getStringExtra("url").endsWith("&amount=" + rest));
        // the reloaded page still offers 立即垫付 for the rest
        assertTrue(Browser.load(detail.getWebView()).html.contains("立即垫付"));
    }

    /** The page's 信息公示 asks whether the collection may be shown (1012) and opens the borrower's publicity. */
    @Test
    public void publicityFromTheGuaranteePage() {
        MyguaranteeDitailHtml5Activity detail = openDetail();
        Browser.load(detail.getWebView()).click("信息公示");
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(InfoPublicityActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(borrower.userId, next.getStringExtra("BorrowerUserId"));
        Activity publicity = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(publicity.getWindow().getDecorView()).contains("周七"));
    }

    /** When the loan's sub-page fails to load, the reload view shows; a tap on it loads the page again. */
    @Test
    public void aFailedLoanSubPageOffersAReload() {
        Browser.load(openDetail().getWebView()).click("借款详情");
        Activity second = StartTestSupport.start(StartTestSupport.nextStarted());
        WebView webView = Browser.webView(second.getWindow().getDecorView());
        WebViewClient engine = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        // the load times out: the engine reports the error, then the page's end
        engine.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", url);
        engine.onPageFinished(webView, url);
        ReloadTipsView tips = (ReloadTipsView) StartTestSupport.findById(second, "reloadTipsView");
        assertTrue(tips.isErrorShown());

        StartTestSupport.click(tips);
        assertEquals(200, Browser.load(second).status);
        engine.onPageFinished(webView, url);
        assertFalse(tips.isErrorShown() || tips.isLoadingShown());
    }

    /** The page's 借款详情 opens the loan's sub-page in WebHtml5SecondActivity. */
    @Test
    public void loanSubPageFromTheGuaranteePage() {
        MyguaranteeDitailHtml5Activity detail = openDetail();
        Browser.load(detail.getWebView()).click("借款详情");
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(WebHtml5SecondActivity.class.getName(), next.getComponent().getClassName());
        Activity second = StartTestSupport.start(next);
        assertTrue(StartTestSupport.visibleTexts(second.getWindow().getDecorView()).contains("借款详情"));
        Browser.Page page = Browser.load(second);
        assertEquals(200, page.status);
        assertTrue(page.text(), page.text().contains("经营借款") && page.text().contains("借款人：小周")
                && page.text().contains("借款金额：30000.00元，年利率12.0%，期限6个月，等额本息"));
    }

    /** A link on the loan's sub-page to another site opens in the phone's browser; a link to the app's own page stays in the view. */
    @Test
    public void aLinkOnTheLoanSubPageToAnotherSiteOpensInTheBrowser() {
        Browser.load(openDetail().getWebView()).click("借款详情");
        Activity second = StartTestSupport.start(StartTestSupport.nextStarted());
        WebView webView = Browser.webView(second.getWindow().getDecorView());
        WebViewClient engine = shadowOf(webView).getWebViewClient();
        String loanPage = Browser.load(webView).url;

        assertTrue(engine.shouldOverrideUrlLoading(webView, "https://www.example.org/news.html"));
        Intent browser = StartTestSupport.nextStarted();
        assertNotNull("the link opens outside the app", browser);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/news.html", browser.getDataString());
        assertFalse(engine.shouldOverrideUrlLoading(webView, loanPage));
    }
}
