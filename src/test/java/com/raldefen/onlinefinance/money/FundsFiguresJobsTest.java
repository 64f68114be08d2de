package com.raldefen.onlinefinance.money;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.bean.monthly_bill.BankRoll;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.ui.activity.AutoInvestActivityV2;
import com.raldefen.onlinefinance.ui.activity.FundStatisticsActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MonthlyBillActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import replacement.api.ApiState;

/** The money figures the server computes: fund statistics, the monthly bill, and the way to auto invest. */
@RunWith(RobolectricTestRunner.class)
public class FundsFiguresJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = state.createUser("13800138061", StartTestSupport.PASSWORD);
        assertTrue(servers.api.openDepositAccount(user.userId, "李四", "420101199001011234", "6222021234567890", user.mobileNo));
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** A loan published for investors, borrowed by another user. */
    private ApiState.Bid bid(double amount) {
        ApiState.User borrower = state.userByMobile("13800138069");
        if (borrower == null) {
            borrower = state.createUser("13800138069", StartTestSupport.PASSWORD);
        }
        return state.publishBid(state.addLoan(borrower, "经营周转", amount, 3, state.now()), 0.1, "经营");
    }

    /** Money on the way, income and fees come from the user's bills; the tip's words are measured as drawn. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void fundStatisticsAreSummedFromTheBills() {
        long time = state.now();
        state.addBill(user, ApiState.BILL_RECHARGE, "账户充值", 5000, 1, time);
        state.invest(bid(10000), user, 2000);                    // the bid is still open: 其他金额
        ApiState.Bid full = bid(1000);
        state.invest(full, user, 1000);                          // full: 待收本息 until it comes back
        state.addBill(user, ApiState.BILL_INVEST_BACK, "回款本金", 400, 1, time).orderId = full.projectId;
        state.addBill(user, ApiState.BILL_INTEREST, "回款利息", 30, 1, time);
        state.addBill(user, ApiState.BILL_GUARANTEE, "担保保证金", 500, -1, time);
        state.addBill(user, ApiState.BILL_FEE, "投标费", 5, -1, time).feeOf = ApiState.BILL_INVEST;
        state.addBill(user, ApiState.BILL_RED_PACKET, "收到红包", 8.88, 1, time);
        state.addBill(user, ApiState.BILL_REWARD, "平台奖励", 20, 1, time);
        StartTestSupport.signedInAs(servers, user.mobileNo);

        FundStatisticsActivity activity = StartTestSupport.start(FundStatisticsActivity.class, null);
        StartTestSupport.waitFor(() -> StartTestSupport.findById(activity, "main_fund_statistics_scroll").getVisibility() == View.VISIBLE);
        // balance 5000 - 2000 - 1000 + 400 + 30 - 500 - 5 + 8.88 + 20, plus 3100 on the way
        assertEquals("5053.88", text(activity, "total_assets"));
        assertEquals("1953.88", text(activity, "tv_invest_acount"));
        assertEquals("3100.00", text(activity, "tv_online_acount"));
        assertEquals("600.00", text(activity, "tv_daishou_benxi"));
        assertEquals("500.00", text(activity, "tv_danbao_baozhengji"));
        assertEquals("2000.00", text(activity, "tv_other_jine"));
        assertEquals("58.88", text(activity, "leiji_shouru_num_text"));
        assertEquals("30.00", text(activity, "tv_touzi_shouyi"));
        assertEquals("20.00", text(activity, "tv_pingtai_jiangli"));
        assertEquals("8.88", text(activity, "tv_yonghu_hongbao"));
        assertEquals("5.00", text(activity, "tv_touzi_feiyong"));
        assertEquals("5.00", text(activity, "leiji_zhichu_num_text"));

        // the tip of 其他金额 reads in a bubble narrower than the screen
        PersonTaps.touch(StartTestSupport.findById(activity, "iv_other_str_tip"));
        View tip = org.robolectric.Shadows.shadowOf(StartTestSupport.app()).getLatestPopupWindow().getContentView();
        PersonTaps.label(tip, "其他金额：包含投资中未成标金额，以及提现审核中的金额。");
        assertTrue(tip.getWidth() + " px", tip.getWidth() < activity.getResources().getDisplayMetrics().widthPixels);
    }

    /** Money that left the account is listed negative, in the expense colour; fees fill the expense chart. */
    @Test
    public void monthlyBillShowsOutgoingMoneyAsExpense() {
        long time = state.now();
        state.addBill(user, ApiState.BILL_RECHARGE, "账户充值", 800, 1, time);
        state.invest(bid(10000), user, 300);
        state.addBill(user, ApiState.BILL_LOAN, "借款到账", 1000, 1, time);
        state.addBill(user, ApiState.BILL_REPAY, "还款", 100, -1, time);
        state.addBill(user, ApiState.BILL_WITHDRAW, "账户提现", 250, -1, time);
        state.addBill(user, ApiState.BILL_FEE, "借款服务费", 12, -1, time).feeOf = ApiState.BILL_LOAN;
        StartTestSupport.signedInAs(servers, user.mobileNo);

        MonthlyBillActivity activity = StartTestSupport.start(MonthlyBillActivity.class, null);
        ListView list = (ListView) StartTestSupport.findById(activity, "lv_monthly_bill");
        StartTestSupport.waitFor(() -> list.getAdapter().getCount() > 2);
        List<String> rows = new ArrayList<>();
        int expense = activity.getResources().getColor(R.color.color_FF714B);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof BankRoll) {
                BankRoll roll = (BankRoll) item;
                rows.add(roll.getName() + " " + roll.getValue());
                TextView amount = list.getAdapter().getView(i, null, list).findViewById(R.id.tv_monthly_bill_amount);
                assertEquals(roll.getName(), roll.getValue() < 0, amount.getCurrentTextColor() == expense);
            }
        }
        assertEquals("[投资支出 -300.0, 充值 800.0, 提现 -250.0, 借款 1000.0, 还款 -100.0]", rows.toString());
        assertEquals("-12.00", text(activity, "tv_month_fund_borrow_fee"));
    }

    /**
     * An investor with an opened deposit account, a risk evaluation and password-free investing
     * follows a letter's 闪投 button to the auto-invest screen.
     */
    @Test
    public void letterButtonLeadsAnInvestorToAutoInvest() {
        user.evaluationLevel = 1;
        user.noPasswordInvest = true;
        ApiState.Letter letter = state.addLetter(user.userId, "闪投上线", "开启自动投资，资金不站岗。");
        letter.buttonList = "[{\"title\":\"去开启\",\"type\":35,\"params\":{}}]";
        StartTestSupport.signedInAs(servers, user.mobileNo);
        // the My tab loads the index the auto-invest check reads
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        StartTestSupport.waitFor(() -> OnLineApplication.getMyselfIndexBean() != null);
        while (StartTestSupport.nextStarted() != null) {
            // screens the main screen opened
        }

        Activity letters = StartTestSupport.start(NotificationActivity.class, null);
        ListView listView = ((PullToRefreshListView) StartTestSupport.findById(letters, "lvNotification")).getRefreshableView();
        StartTestSupport.waitFor(() -> listView.getAdapter().getCount() > 1);
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) instanceof Notification) {
                listView.performItemClick(listView.getAdapter().getView(i, null, listView), i, i);
            }
        }
        Activity detail = StartTestSupport.start(StartTestSupport.nextStarted());
        GridView buttons = (GridView) StartTestSupport.findById(detail, "button_grid_view");
        assertNotNull(buttons);
        buttons.performItemClick(buttons.getAdapter().getView(0, null, buttons), 0, 0);
        StartTestSupport.settle(300);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("nothing opened", next);
        assertEquals(AutoInvestActivityV2.class.getName(), next.getComponent().getClassName());
        assertEquals("auto", next.getStringExtra(AutoInvestActivityV2.EXTRA_INVEST_TYPE));
    }

    private static String text(Activity activity, String id) {
        View view = StartTestSupport.findById(activity, id);
        assertNotNull(id, view);
        return ((TextView) view).getText().toString();
    }
}
