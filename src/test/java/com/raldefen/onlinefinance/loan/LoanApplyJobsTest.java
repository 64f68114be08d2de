package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.LoanLimitCheckingResult;
import com.raldefen.onlinefinance.ui.activity.BidRapidGuideActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanSubmittedActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** Loan application: a refused loan's partner channels, the submitted screen. */
@RunWith(RobolectricTestRunner.class)
public class LoanApplyJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138021");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private Activity refusal(int status) {
        LoanLimitCheckingResult limit = new LoanLimitCheckingResult();
        limit.setTitle("借款");
        limit.setStatus(status);
        limit.setAlertTitle("暂不支持您所在的城市");
        limit.setAlertDesc("如有疑问请咨询钱小二");
        return StartTestSupport.start(BidRapidGuideActivity.class,
                new Intent().putExtra(BidRapidGuideActivity.LOAN_LIMIT_RESULT_KEY, limit));
    }

    @Test
    public void refusedLoanListsPartnerChannelsAndAChoiceOpensThePartnerPage() {
        ApiState.PartnerChannel channel = new ApiState.PartnerChannel();
        channel.channelId = "ch7";
        channel.channelName = "友商贷";
        channel.adWord = "最快当天放款";
        channel.insterestRate = "0.05";
        channel.linkUrl = "http://" + servers.api.hostAndPort() + "/civet/h5/partner/ch7";
        state.partnerChannels.add(channel);

        Activity guide = refusal(3);
        List<String> shown = StartTestSupport.visibleTexts(guide.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("其他借款渠道") && shown.contains("友商贷") && shown.contains("参考日费率0.05%")
                && shown.contains("查看我的借款"));

        ListView list = (ListView) StartTestSupport.findById(guide, "listView");
        list.performItemClick(list.getChildAt(0), 0, list.getAdapter().getItemId(0));
        StartTestSupport.settle(500);
        Intent web = StartTestSupport.nextStarted();
        assertNotNull(web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(channel.linkUrl, web.getStringExtra("url"));
        assertEquals("the server records the user sent to the partner", 1, state.drainageUsers.size());
        ApiState.DrainageUser sent = state.drainageUsers.get(0);
        assertEquals("ch7", sent.channelId);
        assertEquals(user.userId, sent.userId);
        assertEquals("an overdue refusal is reason 1", "1", sent.rejectReason);
    }

    @Test
    public void refusedLoanWithoutPartnersHidesTheSection() {
        Activity guide = refusal(3);
        assertEquals(View.GONE, StartTestSupport.findById(guide, "layPpd").getVisibility());
    }

    @Test
    public void submittedLoanOpensMyLoans() {
        Activity submitted = StartTestSupport.start(FastLoanSubmittedActivity.class, null);
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(submitted).getResultCode());
        PersonTaps.tap(PersonTaps.screen(submitted), "查看我的借款");
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(MyLoanListActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(submitted.isFinishing());
    }

    @Test
    public void qianXiaoErInTheRefusalOpensSobotForTheUser() {
        Activity guide = refusal(3);
        android.widget.TextView tips = (android.widget.TextView) StartTestSupport.findById(guide, "tvLimitTips");
        android.text.Spanned text = (android.text.Spanned) tips.getText();
        android.text.style.ClickableSpan[] links = text.getSpans(0, text.length(), android.text.style.ClickableSpan.class);
        assertEquals("钱小二", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(tips);
        StartTestSupport.settle(200);
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("在线客服暂不可用"));
        assertEquals(user.mobileNo, guide.getSharedPreferences("sobot_standin", 0).getString("uid", null));
    }

    private Activity costConfirm(double amount) {
        com.raldefen.onlinefinance.bean.Project project = new com.raldefen.onlinefinance.bean.Project();
        project.setTitle("装修借款");
        project.setBusinessDesc("房屋装修");
        project.setTotalAmount(amount);
        project.setInvestRate(12);
        project.setRepaymentTypeId(2);
        project.setDeadline(6);
        com.raldefen.onlinefinance.bean.BorrowConfirmCostBean cost = new com.raldefen.onlinefinance.bean.BorrowConfirmCostBean();
        cost.setFinalAmount(String.valueOf((int) amount));
        cost.setContractAmount(amount);
        cost.setBorrowerRate("12");
        cost.setDeadline("6");
        cost.setRepaymentTypeId(2);
        cost.setPlatformServiceFee(0);
        cost.setCommissionGuaranteFee(0);
        cost.setGuaranteeServiceFee(0);
        cost.setInvestigateServiceFee(0);
        Intent intent = new Intent()
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_PROJECT, project)
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_COST_BEAN, cost)
                .putExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_REPAYMENT, 2);
        return StartTestSupport.start(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.class, intent);
    }

    @Test
    public void confirmingTheBorrowCostPublishesTheLoanForAudit() {
        Activity cost = costConfirm(5000);
        assertEquals("5000元", ((android.widget.TextView) StartTestSupport.findById(cost, "tv_borrow_apply_money")).getText().toString());
        PersonTaps.tap(PersonTaps.screen(cost), "确定借款");
        StartTestSupport.waitFor(cost::isFinishing);
        org.robolectric.shadows.ShadowActivity shadow = org.robolectric.Shadows.shadowOf(cost);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        com.raldefen.onlinefinance.bean.Project published = (com.raldefen.onlinefinance.bean.Project)
                shadow.getResultIntent().getSerializableExtra(com.raldefen.onlinefinance.ui.fragment.loan.BorrowingCreditCostActivity.BORROW_PROJECT);
        List<ApiState.Loan> loans = state.loansOf(user.userId);
        assertEquals(1, loans.size());
        assertEquals(String.valueOf(loans.get(0).projectId), published.getProjectId());
        assertEquals(5000, loans.get(0).amount, 0.001);
        assertEquals(6, loans.get(0).plans.size());
        assertEquals("in audit", 1, state.bid(loans.get(0).projectId).status);
    }

    @Test
    public void borrowCostWithoutAnAmountIsRefused() {
        Activity cost = costConfirm(0);
        PersonTaps.tap(PersonTaps.screen(cost), "确定借款");
        StartTestSupport.settle(300);
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("请填写借款金额"));
        assertTrue(!cost.isFinishing());
        assertTrue(state.loansOf(user.userId).isEmpty());
    }
}
