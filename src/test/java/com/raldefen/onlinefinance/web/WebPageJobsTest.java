package com.raldefen.onlinefinance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.belvoria.dialog.CommonDialog;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.MyRedPckListActivity;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.ui.activity.AboutActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.ui.activity.MyTopUpNoBankCardActivity;
import com.raldefen.onlinefinance.ui.activity.auth.RealNameAuthActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;
import com.raldefen.onlinefinance.webview.WebViewRepackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;

/** Jobs on the platform's pages: the content pages (A9, A11, A12, G2, O3) and the red-packet page (N6). */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertTrue(screen.getSimpleName() + " was not started", next != null);
        return next;
    }

    /** The title of the page the screen that was started shows. */
    private static String pageTitle(Class<? extends Activity> screen) {
        Browser.Page page = Browser.load(StartTestSupport.start(nextStarted(screen)));
        assertEquals(page.url + ": " + page.text(), 200, page.status);
        return page.title();
    }

    /** A9, A11, A12, G2, O3 and the home entries: each content page the app opens loads from the h5 host. */
    @Test
    public void contentPagesLoad() {
        StartTestSupport.signedInAs(servers, "13800138071");
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        List<String> titles = new ArrayList<>();
        StartTestSupport.click(StartTestSupport.findById(main, "rly_newshouketang"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "mRlyPartner"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_find"));
        StartTestSupport.click(StartTestSupport.findById(main, "layBelvoriaCommunity"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        StartTestSupport.click(StartTestSupport.findById(main, "rl_score"));
        titles.add(pageTitle(NWWebViewActivity.class));

        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(settings, "item_about"));
        titles.add(pageTitle(AboutActivity.class));

        MyTopUpNoBankCardActivity topUp = StartTestSupport.start(MyTopUpNoBankCardActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(topUp, "right_btn"));
        Browser.Page limits = Browser.load(StartTestSupport.start(nextStarted(NWWebViewActivity.class)));
        titles.add(limits.title());

        assertEquals("[新手课堂, 安全保障, 签到有礼, 青禾社区, 信用分, 关于我们, 银行限额说明]", titles.toString());
        // the banks the deposit account supports
        assertTrue(limits.text(), limits.text().contains("工商银行：单笔充值100元至500000元，支持代扣还款"));
    }

    /** Signed in on the login screen, then the main screen logs in to IM, which the red-packet page asks for. */
    private ApiState.User signedInWithIm(String mobile) {
        ApiState.User user = StartTestSupport.signedInAs(servers, mobile);
        StartTestSupport.bindableService(StartTestSupport.IM_SERVICE);
        StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.waitFor(() -> OnLineApplication.isLoginSuccess()
                && String.valueOf(AccountUtil.getInstance().getUser().getAccountId()).equals(user.userId));
        return user;
    }

    private WebViewRepackActivity claim(String code) {
        WebViewRepackActivity page = StartTestSupport.start(WebViewRepackActivity.class, null);
        ((EditText) StartTestSupport.findById(page, "input_share")).setText(code);
        StartTestSupport.click(StartTestSupport.findById(page, "btnGetRepackge"));
        StartTestSupport.settle(600);
        return page;
    }

    /** N6: on the red-packet page a user enters a friend's invite code and gets the invite red packet. */
    @Test
    public void claimARedPacketWithAnInviteCode() {
        ApiState.User inviter = state.createUser("13800138072", StartTestSupport.PASSWORD);
        ApiState.User user = state.createUser("13800138073", StartTestSupport.PASSWORD);
        assertTrue(servers.api.openDepositAccount(user.userId, "王五", "420101199001011234", "6222021234567890", user.mobileNo));
        signedInWithIm(user.mobileNo);

        WebViewRepackActivity page = StartTestSupport.start(WebViewRepackActivity.class, null);
        Browser.Page shown = Browser.load(page);
        assertEquals("如何赚取红包", shown.title());
        assertTrue(shown.text(), shown.text().contains("您的邀请码：" + user.belvoriaCode));

        page = claim(inviter.belvoriaCode);
        // the dialog shows the server's message in half-width characters (DialogUtil.ToDBC)
        CommonDialog dialog = CommonDialog.getInstance();
        assertTrue(dialog.isShowing());
        assertEquals("恭喜您获得10元邀请红包,已放入您的红包账户", dialog.getContent().toString());
        StartTestSupport.click(dialog.findViewById(com.belvoria.dialog.R.id.okBtn));
        nextStarted(MyRedPckListActivity.class);
        List<ApiState.Prize> prizes = state.usablePrizes(user.userId);
        assertEquals(1, prizes.size());
        assertEquals("邀请红包", prizes.get(0).prizeName);
        assertEquals(10, prizes.get(0).prizeValue, 0.001);
        assertEquals(inviter.userId, user.inviterUserId);

        // the page's own button closes it
        Browser.load(page).click("返回");
        assertTrue(page.isFinishing());
    }

    /** N6 rules: a user without a real name is sent to the real-name step; an own code is refused. */
    @Test
    public void aRedPacketNeedsARealNameAndAFriendsCode() {
        ApiState.User inviter = state.createUser("13800138074", StartTestSupport.PASSWORD);
        ApiState.User user = signedInWithIm("13800138075");

        claim(inviter.belvoriaCode);
        CommonDialog dialog = CommonDialog.getInstance();
        assertTrue(dialog.isShowing());
        assertEquals("请先完成实名认证,再领取红包", dialog.getContent().toString());
        StartTestSupport.click(dialog.findViewById(com.belvoria.dialog.R.id.okBtn));
        nextStarted(RealNameAuthActivity.class);

        user.realName = "赵六";
        claim(user.belvoriaCode);
        assertEquals("不能使用自己的邀请码", CommonDialog.getInstance().getContent().toString());
        assertTrue(state.usablePrizes(user.userId).isEmpty());
    }
}
