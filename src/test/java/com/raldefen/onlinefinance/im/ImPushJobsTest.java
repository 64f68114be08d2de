package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.model.QrCodeMd;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.QRScanHandler;
import com.raldefen.onlinefinance.ui.activity_cg.TokenInvalidDialogActivity;
import com.raldefen.onlinefinance.im.ui.qrcode.CaptureActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * What the IM server pushes when something happens in the servers' state
 * (a guarantee company guarantees a loan, a letter, a company invitation, a renewed token, a
 * login elsewhere) or when the operator sends an official message, as the signed-in app shows it.
 */
@RunWith(RobolectricTestRunner.class)
public class ImPushJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User alice;
    private int aliceId;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        state = servers.api.state();
        alice = state.createUser("13800000061", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        aliceId = Integer.parseInt(alice.userId);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    private MainActivity main() {
        ImTestLogin.appLogsInFromMain(servers, alice);
        assertNotNull(MainActivity.instance);
        return MainActivity.instance;
    }

    /** The Messages tab after a tap on its tab: each row's title and preview. */
    private List<String> messagesTab(MainActivity main) {
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_message"));
        StartTestSupport.settle(300);
        ListView list = (ListView) StartTestSupport.findById(main, "main_message_list");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // each row as the list draws it (the screen shows only the first few)
            View row = list.getAdapter().getView(i, null, list);
            rows.add(((TextView) row.findViewById(com.raldefen.onlinefinance.R.id.tvMessageListitemTitle)).getText()
                    + ": " + ((TextView) row.findViewById(com.raldefen.onlinefinance.R.id.tvMessageListitemContent)).getText());
        }
        return rows;
    }

    private void awaitAcked(int imid) {
        ImState.User user = servers.im.state().user(imid);
        StartTestSupport.waitFor(() -> {
            synchronized (servers.im.state()) {
                return user.notices.isEmpty();
            }
        });
    }

    /** Alice follows a guarantee company by its QR code; its guarantees of a loan become the company's session. */
    @Test
    public void guaranteeCompanyPushBecomesTheCompanysSession() {
        ApiState.User cpyUser = state.createUser("13800000062", StartTestSupport.PASSWORD);
        int cpyId = Integer.parseInt(cpyUser.userId);
        ImState.Company company = new ImState.Company();
        company.name = "安信担保";
        servers.im.state().setCompany(cpyId, company);
        ApiState.User borrower = state.createUser("13800000063", StartTestSupport.PASSWORD);
        ApiState.Loan loan = state.addLoan(borrower, "经营借款", 30000, 6, System.currentTimeMillis());
        MainActivity main = main();

        // the company's QR code (QrShowAct shows type 4 with the creator's business id)
        QrCodeMd code = new QrCodeMd();
        code.type = QrCodeMd.TYPE_GUARANTEE;
        code.id = cpyId;
        code.businessId = cpyUser.userId;
        QRScanHandler scan = StartTestSupport.start(QRScanHandler.class, null);
        ShadowActivity.IntentForResult request = shadowOf(scan).getNextStartedActivityForResult();
        assertEquals(CaptureActivity.class.getName(), request.intent.getComponent().getClassName());
        shadowOf(scan).receiveResult(request.intent, Activity.RESULT_OK, new Intent().putExtra("RESULT", code.createJSONData()));
        StartTestSupport.waitFor(scan::isFinishing);
        assertTrue(servers.im.state().user(aliceId).follows.contains(cpyId));

        // guarantees in quick succession arrive in their order: the session shows the last
        for (int amount = 5000; amount <= 30000; amount += 5000) {
            state.addGuarantee(loan, cpyUser, amount);
        }
        String last = "安信担保为借款“经营借款”担保了30000.00元";
        String session = MessageContainer.SESSION.fewCpySessionCreator(cpyId);
        StartTestSupport.waitFor(() -> ChatSessionManager.getInstance().findSession(session) != null
                && last.equals(ChatSessionManager.getInstance().findSession(session).getLastMessage()));
        awaitAcked(aliceId);
        StartTestSupport.settle(300);
        assertEquals(last, ChatSessionManager.getInstance().findSession(session).getLastMessage());
        List<String> tab = messagesTab(main);
        assertTrue(tab.toString(), tab.contains("安信担保: " + last));
    }

    /** The operator's official message from a service account becomes its session in the Messages tab. */
    @Test
    public void officialMessageBecomesThePublicAccountsSession() {
        ApiState.User paper = state.createUser("13800000064", StartTestSupport.PASSWORD);
        int paperId = Integer.parseInt(paper.userId);
        ImState.ServiceNo profile = new ImState.ServiceNo();
        profile.name = "你我小报童";
        servers.im.state().setServiceNo(paperId, profile);
        MainActivity main = main();

        assertTrue(servers.im.sendOfficialMessage(paperId, "本周理财精选") >= 1);
        String session = MessageContainer.SESSION.publicAccountSessionCreator(paperId);
        StartTestSupport.waitFor(() -> ChatSessionManager.getInstance().getSession(session) != null);
        assertEquals("本周理财精选", ChatSessionManager.getInstance().getSession(session).getLastMessage());
        awaitAcked(aliceId);
        List<String> tab = messagesTab(main);
        assertTrue(tab.toString(), tab.contains("你我小报童: 本周理财精选"));
    }

    /** A letter to Alice notifies (the notification opens the main screen); a company's invitation is its session. */
    @Test
    public void businessPushesNotifyAndAnInvitationBecomesItsSession() {
        ApiState.User cpyUser = state.createUser("13800000065", StartTestSupport.PASSWORD);
        ImState.Company company = new ImState.Company();
        company.name = "安信担保";
        servers.im.state().setCompany(Integer.parseInt(cpyUser.userId), company);
        MainActivity main = main();
        NotificationManager manager = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);

        state.addLetter(alice.userId, "您的借款已放款", "借款30000元已到账。");
        StartTestSupport.waitFor(() -> shadowOf(manager).getNotification(200) != null);
        Notification notification = shadowOf(manager).getNotification(200);
        assertEquals("您的借款已放款", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(200, opens.getIntExtra("taskId", 0));

        long memberId = servers.im.inviteToCompany(Integer.parseInt(cpyUser.userId), aliceId);
        String session = MessageContainer.SESSION.FIX_SESSION_COMPANY_INVITED_TO_JOIN.getSession();
        StartTestSupport.waitFor(() -> ChatSessionManager.getInstance().getSession(session) != null);
        assertEquals(memberId, ChatSessionManager.getInstance().getSession(session).getChatId());
        awaitAcked(aliceId);
        List<String> tab = messagesTab(main);
        assertTrue(tab.toString(), tab.contains("公司邀请: 安信担保邀请您加入公司"));
    }

    /** A login elsewhere (a client that names no device) renews the token; the IM push hands the app the new one. */
    @Test
    public void tokenPushRenewsTheAppsToken() {
        main();
        ApiState.Session renewed = state.login(alice, null);
        StartTestSupport.waitFor(() -> renewed.token.equals(OnLineApplication.getContext().getToken().getToken()));
        assertEquals(renewed.token, OnLineApplication.getLoginUser().getToken());
        assertTrue(servers.im.isOnline(aliceId));
    }

    /** Alice signs in on another phone, whose IM login pushes this one out: the app says so. */
    @Test
    public void loginElsewhereShowsTheKickDialog() throws Exception {
        main();
        while (StartTestSupport.nextStarted() != null) {
            // the main screen's own starts
        }
        ApiState.Session other = state.login(alice, "another-phone");
        try (PlainImClient otherPhone = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, otherPhone.login(aliceId, other.token));
            StartTestSupport.waitFor(() -> {
                Intent next = StartTestSupport.nextStarted();
                return next != null && TokenInvalidDialogActivity.class.getName().equals(next.getComponent().getClassName());
            });
        }
        assertFalse("the app's IM user is cleared", AccountUtil.getInstance().getUser().isValid());
    }

    /** The Messages tab's fixed rows are titled 通知, 钱小二 and 新的朋友. */
    @Test
    public void messagesTabTitlesTheFixedRows() {
        List<String> tab = messagesTab(main());
        assertTrue(tab.toString(), tab.contains("通知: 暂无通知"));
        assertTrue(tab.toString(), tab.contains("钱小二: 我是客服，有问题找我哟~"));
        assertTrue(tab.toString(), tab.contains("新的朋友: 新的朋友"));
    }
}
