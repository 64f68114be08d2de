package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotifyDetailActivity;
import com.raldefen.onlinefinance.ui.activity.InfoPublicityActivity;
import com.raldefen.onlinefinance.ui.activity.MyBillDetailsActivity;
import com.raldefen.onlinefinance.ui.activity.MyguaranteeDitailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.RepayPlanActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.Arrays;
import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The guarantor: the letter's and the bill's way to the guarantee's detail, the borrower's publicity,
 * the guarantee's repayment plan.
 */
@RunWith(RobolectricTestRunner.class)
public class GuaranteeAdvanceJobsTest {

    private static final long DAY = 24L * 60 * 60 * 1000;

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User borrower;
    private ApiState.Loan loan;
    private ApiState.Guarantee guarantee;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        borrower = state.createUser("13800138111", StartTestSupport.PASSWORD);
        borrower.nickName = "小王";
        servers.api.openDepositAccount(borrower.userId, "王五", "440301199001011234", "6222021234567892", "13800138111");
        state.personalInfos.put(borrower.userId, JSON.parseObject("{\"livingProvince\":\"广东省\",\"livingCity\":\"深圳市\","
                + "\"livingArea\":\"福田区\",\"livingAddress\":\"深南大道1号\",\"linkManInfoList\":["
                + "{\"relation\":1,\"name\":\"赵六\",\"mobileNo\":\"13900000011\"}]}"));
        state.professionInfos.put(borrower.userId, JSON.parseObject("{\"companyName\":\"深圳某某贸易有限公司\",\"companyPhone\":\"075587654321\"}"));
        // a loan whose first period is three days overdue, guaranteed by a guarantee company
        loan = state.addLoan(borrower, "经营借款", 30000, 6, state.now() - 3 * DAY, 12, 2, 0.3);
        ApiState.User guarantor = state.createUser("13800138112", StartTestSupport.PASSWORD);
        guarantee = state.addGuarantee(loan, guarantor, 30000);
        StartTestSupport.signedInAs(servers, guarantor.mobileNo);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private String guaranteePage() {
        return "http://" + servers.api.hostAndPort() + ApiState.GUARANTEE_PAGE + "?ProjectId=" + loan.projectId;
    }

    /** The guarantee letter's button asks the project's status and opens the guarantee's detail. */
    @Test
    public void guaranteeLetterOpensTheGuaranteeDetail() {
        Activity list = StartTestSupport.start(NotificationActivity.class, null);
        ListView letters = ((PullToRefreshListView) StartTestSupport.findById(list, "lvNotification")).getRefreshableView();
        int row = letters.getHeaderViewsCount();
        letters.performItemClick(letters.getChildAt(row), row, row);
        Intent detailIntent = StartTestSupport.nextStarted();
        assertEquals(NotifyDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = StartTestSupport.start(detailIntent);
        assertEquals("担保成功", ((TextView) StartTestSupport.findById(detail, "tvTitle")).getText().toString());

        GridView buttons = (GridView) StartTestSupport.findById(detail, "button_grid_view");
        assertTrue(StartTestSupport.visibleTexts(buttons).contains("查看担保详情"));
        buttons.performItemClick(buttons.getChildAt(0), 0, 0);
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(MyguaranteeDitailHtml5Activity.class.getName(), next.getComponent().getClassName());
        assertEquals("overdue", 6, next.getIntExtra("statusId", 0));

        MyguaranteeDitailHtml5Activity guaranteeDetail = (MyguaranteeDitailHtml5Activity) StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> "小王".equals(((TextView) StartTestSupport.findById(guaranteeDetail, "txtProjectTitle")).getText().toString()));
        assertEquals(guaranteePage() + "&GuaranteeOrderId=" + guarantee.guaranteeOrderId,
                Shadows.shadowOf(guaranteeDetail.getWebView()).getLastLoadedUrl());
    }

    /** The guarantee fee's bill leads to the guarantee's detail. */
    @Test
    public void guaranteeBillLeadsToTheGuaranteeDetail() {
        ApiState.Bill fee = state.bills(state.userByMobile("13800138112").userId).get(0);
        assertEquals(ApiState.BILL_GUARANTEE, fee.billType);
        Activity bill = StartTestSupport.start(MyBillDetailsActivity.class,
                new Intent().putExtra("BillId", String.valueOf(fee.billId)));
        StartTestSupport.settle(300);
        PersonTaps.tap(PersonTaps.screen(bill), fee.title);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(MyguaranteeDitailHtml5Activity.class.getName(), next.getComponent().getClassName());

        MyguaranteeDitailHtml5Activity guaranteeDetail = (MyguaranteeDitailHtml5Activity) StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> "小王".equals(((TextView) StartTestSupport.findById(guaranteeDetail, "txtProjectTitle")).getText().toString()));
        assertEquals(guaranteePage() + "&GuaranteeOrderId=" + loan.projectId,
                Shadows.shadowOf(guaranteeDetail.getWebView()).getLastLoadedUrl());
    }

    /** The borrower's publicity shows its contact data and the overdue period being collected. */
    @Test
    public void publicityShowsTheBorrowerAndTheCollection() {
        Activity publicity = StartTestSupport.start(InfoPublicityActivity.class, new Intent()
                .putExtra("ProjectId", String.valueOf(loan.projectId)).putExtra("BorrowerUserId", borrower.userId)
                .putExtra("isFoucsed", false));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(publicity.getWindow().getDecorView()).contains("王五"));
        List<String> shown = StartTestSupport.visibleTexts(publicity.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("信息公示") && !shown.contains("选项") && !shown.contains("标题"));
        assertEquals(Arrays.asList("姓名", "王五"), PersonTaps.row(PersonTaps.screen(publicity), "姓名"));
        assertEquals(Arrays.asList("手机号", "13800138111"), PersonTaps.row(PersonTaps.screen(publicity), "手机号"));
        assertEquals(Arrays.asList("工作单位", "深圳某某贸易有限公司"), PersonTaps.row(PersonTaps.screen(publicity), "工作单位"));
        assertEquals(Arrays.asList("家庭住址", "广东省深圳市福田区深南大道1号"), PersonTaps.row(PersonTaps.screen(publicity), "家庭住址"));
        String overdue = "第1期已逾期3天，应还" + String.format("%.2f", loan.plans.get(0).amount) + "元";
        PersonTaps.label(PersonTaps.screen(publicity), "催收进度");
        List<String> collection = PersonTaps.row(PersonTaps.screen(publicity), overdue);
        assertTrue(collection.toString(), collection.contains("逾期"));
    }

    /** The guarantee's repayment plan lists the guaranteed loan's unpaid periods, a row each by day. */
    @Test
    public void repayPlanListsTheUnpaidPeriods() {
        Activity plan = StartTestSupport.start(RepayPlanActivity.class, null);
        ListView rows = ((PullToRefreshListView) StartTestSupport.findById(plan, "pull_refresh_list")).getRefreshableView();
        StartTestSupport.waitFor(() -> StartTestSupport.findById(plan, "pull_refresh_list").getVisibility() == View.VISIBLE);
        assertEquals(6, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
    }
}
