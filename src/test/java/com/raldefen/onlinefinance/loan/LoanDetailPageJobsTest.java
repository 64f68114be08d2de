package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.belvoria.dialog.CommonDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.MyLoanDetailHtml5Activity;
import com.raldefen.onlinefinance.ui.activity.MyLoanListActivity;
import com.raldefen.onlinefinance.ui.activity.guarantee_cpy.SignatureActivity;
import com.raldefen.onlinefinance.ui.activity_cg.LoanProjectDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The loan detail page's actions: cancelling a loan in audit, e-sign, the header's project detail. */
@RunWith(RobolectricTestRunner.class)
public class LoanDetailPageJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138131");
        // a loan in audit that no one invested in yet
        loan = state.addLoan(user, "周转借款", 5000, 3, state.now() + 30L * 24 * 60 * 60 * 1000);
        state.publishBid(loan, 0.12, "周转").status = 1;
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The loan's detail as My loans opens it. */
    private MyLoanDetailHtml5Activity openDetail() {
        Activity list = StartTestSupport.start(MyLoanListActivity.class, null);
        ListView loans = ((PullToRefreshListView) StartTestSupport.findById(list, "refresh_lv_loan")).getRefreshableView();
        int row = loans.getHeaderViewsCount();
        StartTestSupport.click(loans.getChildAt(row));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(MyLoanDetailHtml5Activity.class.getName(), next.getComponent().getClassName());
        return (MyLoanDetailHtml5Activity) StartTestSupport.start(next);
    }

    /** The header tells the loan in audit; the page's 取消借款, confirmed, cancels the loan (18001) and closes the detail. */
    @Test
    public void cancelLoanFromTheLoanDetailPage() {
        MyLoanDetailHtml5Activity detail = openDetail();
        List<String> head = StartTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(head.toString(), head.contains("审核中"));
        Browser.load(detail.getWebView()).click("取消借款");
        CommonDialog confirm = CommonDialog.getInstance();
        assertEquals("确定取消该笔借款？", confirm.getContent().toString());
        StartTestSupport.click(confirm.findViewById(com.belvoria.dialog.R.id.okBtn));
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("取消成功"));

        assertEquals(0, state.bid(loan.projectId).status);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, Shadows.shadowOf(detail).getResultCode());
    }

    /** Tapping the header (项目ID…) opens the project detail of this loan. */
    @Test
    public void projectDetailFromTheLoanDetailHeader() {
        MyLoanDetailHtml5Activity detail = openDetail();
        PersonTaps.tap(PersonTaps.screen(detail), "项目ID：" + loan.projectId);
        Intent project = StartTestSupport.nextStarted();
        assertEquals(LoanProjectDetailActivity.class.getName(), project.getComponent().getClassName());
        assertEquals(loan.projectId, project.getLongExtra(LoanProjectDetailActivity.EXTRA_PROJECT_ID, -1));
    }

    /** The page's 电子签章 opens the e-sign dialog (its items used to crash); authorising opens the signature for this loan. */
    @Test
    public void eSignFromTheLoanDetailPage() {
        MyLoanDetailHtml5Activity detail = openDetail();
        Browser.load(detail.getWebView()).click("电子签章");
        View dialog = PersonTaps.screen(ShadowDialog.getLatestDialog());
        assertTrue(StartTestSupport.visibleTexts(dialog).toString(), StartTestSupport.visibleTexts(dialog).contains("取消"));
        while (StartTestSupport.nextStarted() != null) {
            // screens the detail opened on its own are not the dialog's
        }
        PersonTaps.tap(dialog, "授权示例平台自动签约");
        Intent sign = StartTestSupport.nextStarted();
        assertEquals(SignatureActivity.class.getName(), sign.getComponent().getClassName());
        assertTrue(sign.getBooleanExtra("keyboolean", false));
        assertEquals(String.valueOf(loan.projectId), sign.getStringExtra("projectid"));
    }
}
