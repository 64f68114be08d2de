package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * The 钱小二 chat: the Messages tab's 钱小二 row opens the chat, im_get_qx2info (8003)
 * assigns the platform's 钱小二 account, whose agent (a plain client logged in as that account)
 * reads and answers; the operator hands the conversation to another agent (cmd 10003). The helper
 * chat that a letter's 联系客服 opens is handed to a helper agent on the first message.
 */
@RunWith(RobolectricTestRunner.class)
public class ImServiceChatJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private int aliceId;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        alice = servers.api.state().createUser("13800000071", StartTestSupport.PASSWORD);
        aliceId = Integer.parseInt(alice.userId);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    /** Alice taps the 钱小二 row of the Messages tab; the chat it opens once 8003 has assigned an agent. */
    private ChattingAct openQx2Chat() {
        ImTestLogin.appLogsInFromMain(servers, alice);
        MainActivity main = MainActivity.instance;
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_message"));
        ListView list = (ListView) StartTestSupport.findById(main, "main_message_list");
        int row = 0;
        while (((ChatSession) list.getAdapter().getItem(row)).getSessionType() != MessageContainer.SESSION_TYPE.SESSION_FIX_QX2) {
            row++;
        }
        while (StartTestSupport.nextStarted() != null) {
            // the main screen's own starts
        }
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        Intent opened = StartTestSupport.nextStarted();
        assertNotNull("the 钱小二 row opened nothing", opened);
        ChattingAct chat = (ChattingAct) StartTestSupport.start(opened);
        StartTestSupport.waitFor(() -> StartTestSupport.findById(chat, "linearLayout").isShown());
        return chat;
    }

    private void send(ChattingAct chat, String text) {
        ((EditText) StartTestSupport.findById(chat, "editText")).setText(text);
        StartTestSupport.click(StartTestSupport.findById(chat, "sendBtn"));
    }

    private static msg_p2p_recv received(PlainImClient agent) throws Exception {
        IMessage got = agent.await(4003, 5000);
        assertNotNull("the agent got no message", got);
        return PlainImClient.inner(got, msg_p2p_recv.class);
    }

    /** Waits until a row of the chat's message list, drawn as the list draws it, shows the text. */
    private static void awaitShown(ChattingAct chat, String text) {
        ListView list = listIn(StartTestSupport.findById(chat, "pullUpView"));
        StartTestSupport.waitFor(() -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (holds(list.getAdapter().getView(i, null, list), text)) {
                    return true;
                }
            }
            return false;
        });
    }

    private static boolean holds(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (holds(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    private static ListView listIn(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = listIn(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void messageToQx2ReachesTheServiceAccountAndItsAnswerShows() throws Exception {
        ImState.User qx2 = servers.im.serviceAccounts(ImState.SERVICE_QX2).get(0);
        try (PlainImClient agent = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, agent.login(qx2.imid, qx2.token));
            ChattingAct chat = openQx2Chat();

            send(chat, "我想咨询借款");
            msg_p2p_recv asked = received(agent);
            assertEquals(aliceId, (int) asked.send_id);
            assertEquals("我想咨询借款", asked.msg.text.msg.utf8());

            agent.send(IMRequestBuilder.buildTextMessage(aliceId, "您好，请问借款金额是多少？", false));
            awaitShown(chat, "您好，请问借款金额是多少？");
        }
    }

    @Test
    public void handOverToAnotherAgentSwitchesTheChat() throws Exception {
        ImState.User qx2 = servers.im.serviceAccounts(ImState.SERVICE_QX2).get(0);
        ImState.User mei = servers.im.addServiceAccount(ImState.SERVICE_QX2, "客服小美");
        try (PlainImClient desk = new PlainImClient("127.0.0.1", servers.im.port());
             PlainImClient agent = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, desk.login(qx2.imid, qx2.token));
            assertEquals(0, agent.login(mei.imid, mei.token));
            ChattingAct chat = openQx2Chat();

            servers.im.handOver(aliceId, mei.imid);
            awaitShown(chat, "您好，客服小美为您服务");
            StartTestSupport.waitFor(() -> {
                synchronized (servers.im.state()) {
                    return servers.im.state().user(aliceId).notices.isEmpty();
                }
            });
            send(chat, "还在吗");
            msg_p2p_recv asked = received(agent);
            assertEquals("还在吗", asked.msg.text.msg.utf8());
        }
    }

    /**
     * A letter's 联系客服 opens the helper chat; the first message, before any operator acts,
     * reaches the helper, whose answer shows in the open chat; the Messages tab has one row for it.
     */
    @Test
    public void letterOpensTheHelperChatWhichTheHelperAnswers() throws Exception {
        ImState.User helper = servers.im.serviceAccounts(ImState.SERVICE_HELPER).get(0);
        try (PlainImClient agent = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, agent.login(helper.imid, helper.token));
            ImTestLogin.appLogsInFromMain(servers, alice);
            ApiState.Letter letter = servers.api.state().addLetter(alice.userId, "尽调通知", "您的借款进入尽职调查。");
            letter.buttonList = "[{\"title\":\"联系客服\",\"type\":19,\"params\":{}}]";
            Activity letters = StartTestSupport.start(NotificationActivity.class, null);
            StartTestSupport.waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(letters), "尽调通知") != null);
            PersonTaps.tap(PersonTaps.screen(letters), "尽调通知");
            Activity detail = StartTestSupport.start(StartTestSupport.nextStarted());
            PersonTaps.tap(PersonTaps.screen(detail), "联系客服");
            ChattingAct chat = (ChattingAct) StartTestSupport.start(StartTestSupport.nextStarted());

            send(chat, "尽调要准备什么？");
            assertEquals("尽调要准备什么？", received(agent).msg.text.msg.utf8());
            agent.send(IMRequestBuilder.buildTextMessage(aliceId, "请准备身份证和收入证明", false));
            awaitShown(chat, "请准备身份证和收入证明");

            MainActivity main = MainActivity.instance;
            StartTestSupport.click(StartTestSupport.findById(main, "main_tab_message"));
            ListView list = (ListView) StartTestSupport.findById(main, "main_message_list");
            int rows = 0;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                MessageContainer.SESSION_TYPE type = ((ChatSession) list.getAdapter().getItem(i)).getSessionType();
                rows += type == MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER || type == MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT ? 1 : 0;
            }
            assertEquals(1, rows);
            PersonTaps.tap(PersonTaps.screen(main), "调查助手");
            awaitShown((ChattingAct) StartTestSupport.start(StartTestSupport.nextStarted()), "请准备身份证和收入证明");
        }
    }
}
