package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import com.belvoria.dialog.CommonDialog;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.MyRedPckListActivity;
import com.raldefen.onlinefinance.share.MyShareDialog;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.auth.RealNameAuthActivity;
import com.raldefen.onlinefinance.view.ReloadTipsView;
import com.raldefen.onlinefinance.webview.WebViewRepackActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;

/** The invite red packet on the red-packet page (WebViewRepackActivity), which needs the IM login. */
@RunWith(RobolectricTestRunner.class)
public class ImInviteRedPacketJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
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

    /** Signed in on the login screen, then the main screen logs in to IM, which the red-packet page asks for. */
    private ApiState.User signedInWithIm(String mobile) {
        ApiState.User user = StartTestSupport.signedInAs(servers, mobile);
        StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.waitFor(() -> servers.im.isOnline(Integer.parseInt(user.userId)) && OnLineApplication.isLoginSuccess());
        return user;
    }

    private WebViewRepackActivity claim(String code) {
        WebViewRepackActivity page = StartTestSupport.start(WebViewRepackActivity.class, null);
        ((EditText) StartTestSupport.findById(page, "input_share")).setText(code);
        StartTestSupport.click(StartTestSupport.findById(page, "btnGetRepackge"));
        StartTestSupport.waitFor(() -> CommonDialog.getInstance() != null);
        return page;
    }

    /** On the red-packet page a user enters a friend's invite code and gets the invite red packet. */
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

    /** After a failed load the user reloads the red-packet page; its links then offer the share platforms again. */
    @Test
    public void aReloadedRedPacketPageSharesItsLinksAgain() {
        WebViewRepackActivity page = StartTestSupport.start(WebViewRepackActivity.class, null);
        WebView webView = Browser.webView(page.getWindow().getDecorView());
        WebViewClient engine = shadowOf(webView).getWebViewClient();
        String url = shadowOf(webView).getLastLoadedUrl();
        // the first load times out, so a link shows the reload view
        engine.onReceivedError(webView, WebViewClient.ERROR_TIMEOUT, "timeout", url);
        engine.shouldOverrideUrlLoading(webView, url);
        ReloadTipsView tips = (ReloadTipsView) StartTestSupport.findById(page, "loadTips");
        assertTrue(tips.isErrorShown());

        StartTestSupport.click(tips);
        assertEquals(200, Browser.load(webView).status);
        engine.onPageFinished(webView, url);
        engine.shouldOverrideUrlLoading(webView, url);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(String.valueOf(shown), shown instanceof MyShareDialog && shown.isShowing());
    }

    /** Sent from the red-packet page to the real-name screen, a user types name and ID number and is verified (601, then 506). */
    @Test
    public void aUserWithoutARealNameVerifiesItFromTheRedPacketPage() {
        ApiState.User inviter = state.createUser("13800138076", StartTestSupport.PASSWORD);
        ApiState.User user = signedInWithIm("13800138077");
        claim(inviter.belvoriaCode);
        StartTestSupport.click(CommonDialog.getInstance().findViewById(com.belvoria.dialog.R.id.okBtn));
        RealNameAuthActivity auth = (RealNameAuthActivity) StartTestSupport.start(nextStarted(RealNameAuthActivity.class));
        // the OCR state's answer (990) ends the progress
        StartTestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());

        View screen = PersonTaps.screen(auth);
        PersonTaps.type(screen, "姓名", "赵六");
        PersonTaps.type(screen, "身份证号", "11010119900307459X");
        PersonTaps.tap(screen, "提交认证");
        StartTestSupport.waitFor(auth::isFinishing);
        assertEquals("赵六", user.realName);
        assertEquals("11010119900307459X", user.idCardNo);
    }

    /** A user without a real name is sent to the real-name step; an own code is refused. */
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
