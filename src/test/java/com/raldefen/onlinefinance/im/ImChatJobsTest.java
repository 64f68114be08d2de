package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.raldefen.onlinefinance.StartTestSupport;
import android.content.Intent;
import android.widget.EditText;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.api.ApiState;

/**
 * The IM keeper service, client, login and chat: the app user logs in to the IM
 * replacement server through the app's own IM code (MainActivity -> IMConfigController ->
 * ImStarter -> NewIMServer -> IMService) and chats from ChattingAct; a second user is a plain
 * socket client.
 */
@RunWith(RobolectricTestRunner.class)
public class ImChatJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;
    private String bobToken;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000001", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        bob = state.createUser("13800000002", StartTestSupport.PASSWORD);
        bob.nickName = "Bob";
        bobToken = state.login(bob, "dev-b").token;
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void appUserAndPlainClientChat() throws Exception {
        int aliceId = Integer.parseInt(alice.userId);
        int bobId = Integer.parseInt(bob.userId);
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(bobId, bobToken));
            appLogsIn(aliceId);

            // Alice opens the chat with Bob (as toSingleChat does), types and sends
            String session = MessageContainer.SESSION.sessionCreator(bobId, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
            Intent intent = new Intent();
            intent.putExtra("chatId", bobId);
            intent.putExtra("nickName", "Bob");
            intent.putExtra("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
            intent.putExtra("userType", EnumDefinition.E_USER_TYPE.TYPE_COMMON_USER.getValue());
            ChattingAct chat = StartTestSupport.start(ChattingAct.class, intent);
            ((EditText) StartTestSupport.findById(chat, "editText")).setText("hello bob");
            StartTestSupport.click(StartTestSupport.findById(chat, "sendBtn"));
            IMessage got = bobClient.await(4003, 5000);
            assertNotNull("Bob got no message", got);
            msg_p2p_recv recv = PlainImClient.inner(got, msg_p2p_recv.class);
            assertEquals(aliceId, (int) recv.send_id);
            assertEquals("hello bob", recv.msg.text.msg.utf8());
            StartTestSupport.settle(500);
            assertEquals("the send ack marks it sent", MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue(),
                    MessageDb.getDb(StartTestSupport.app()).getLatestMsg(session).getSendState());

            // Bob -> Alice: stored by the app in the session of Bob
            bobClient.send(IMRequestBuilder.buildTextMessage(aliceId, "hi alice", false));
            ChatMessage stored = awaitLatest(session, "hi alice");
            assertEquals(bobId, stored.getSenderID());

            // a long text (2000 Chinese characters, over 4096 bytes in one frame) reaches Bob whole
            String longText = "长".repeat(2000);
            ((EditText) StartTestSupport.findById(chat, "editText")).setText(longText);
            StartTestSupport.click(StartTestSupport.findById(chat, "sendBtn"));
            got = bobClient.await(4003, 5000);
            assertNotNull("Bob got no long message", got);
            assertEquals(longText, PlainImClient.inner(got, msg_p2p_recv.class).msg.text.msg.utf8());
        }
    }

    @Test
    public void offlineMessageArrivesAtLogin() throws Exception {
        int aliceId = Integer.parseInt(alice.userId);
        int bobId = Integer.parseInt(bob.userId);
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(bobId, bobToken));
            bobClient.send(IMRequestBuilder.buildTextMessageWithRemind(aliceId, "while you were away", false, null, -1));
            assertNotNull(bobClient.await(4002, 5000));
        }
        appLogsIn(aliceId);
        String session = MessageContainer.SESSION.sessionCreator(bobId, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        awaitLatest(session, "while you were away");
        assertEquals(1, ChatSessionManager.getInstance().getSession(session).getUnreadNum());
    }

    @Test
    public void loginWithStaleTokenIsRefused() throws Exception {
        // a later business login replaces Bob's token: the IM server refuses the old one
        servers.api.state().login(bob, "dev-c");
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(10001, bobClient.login(Integer.parseInt(bob.userId), bobToken));
            assertTrue(!servers.im.isOnline(Integer.parseInt(bob.userId)));
        }
    }

    private void appLogsIn(int imid) {
        ImTestLogin.appLogsInFromMain(servers, alice);
    }

    private ChatMessage awaitLatest(String session, String text) {
        long end = System.currentTimeMillis() + 8000;
        while (System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
            List<ChatMessage> list = MessageDb.getDb(StartTestSupport.app()).getChatListBySession(session, 0, 20);
            for (ChatMessage message : list) {
                if (text.equals(message.getText())) {
                    return message;
                }
            }
        }
        throw new AssertionError("no message '" + text + "' in " + session);
    }
}
