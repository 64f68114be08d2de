package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;
import replacement.im.ImState;

/** The share-target picker (RecentChatMsg: the recent chats, a friend picked and returned). */
@RunWith(RobolectricTestRunner.class)
public class ImShareTargetJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000071", StartTestSupport.PASSWORD);
        bob = state.createUser("13800000072", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void aRecentChatWithAFriendIsReturnedAsTheShareTarget() throws Exception {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        String bobToken = servers.api.state().login(bob, "dev-b").token;
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(b.imid, bobToken));
            bobClient.send(IMRequestBuilder.buildTextMessageWithRemind(a.imid, "在吗", false, null, -1));
            assertNotNull(bobClient.await(4002, 5000));
        }
        ImTestLogin.appLogsIn(servers, alice);
        String session = MessageContainer.SESSION.sessionCreator(b.imid, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        for (int i = 0; i < 50 && ChatSessionManager.getInstance().getSession(session) == null; i++) {
            StartTestSupport.settle(100);
        }
        StartTestSupport.settle(1000);

        // as the share dialog opens it
        Activity picker = StartTestSupport.start(RecentChatMsg.class, new Intent());
        ListView list = (ListView) StartTestSupport.findById(picker, "list");
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            ChatSession item = (ChatSession) list.getAdapter().getItem(i);
            if (item != null && item.getChatId() == b.imid) {
                row = i;
            }
        }
        assertTrue("no recent chat with Bob among " + list.getAdapter().getCount(), row >= 0);
        shadowOf(list).performItemClick(row);
        StartTestSupport.settle(300);

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        @SuppressWarnings("unchecked")
        List<UserInfo> chosen = (List<UserInfo>) shadowOf(picker).getResultIntent().getSerializableExtra("choose_friends");
        assertEquals(1, chosen.size());
        assertEquals(b.imid, chosen.get(0).getmId());
    }
}
