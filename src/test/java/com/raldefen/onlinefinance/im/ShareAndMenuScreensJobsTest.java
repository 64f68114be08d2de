package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleGalleryActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleInformationActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleMainActivity;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * Screens that used to crash on a view the code expects: a web page sent to a friend through
 * LinkShareDialog, the circle cover picker and the menu on a user's circle page.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndMenuScreensJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;
    private ImState im;
    private ImState.User a;
    private ImState.User b;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000081", StartTestSupport.PASSWORD);
        bob = state.createUser("13800000082", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
        im = servers.im.state();
        a = im.userOfGuid(alice.userId);
        b = im.userOfGuid(bob.userId);
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    /** The page's share goes to a friend picked among the recent chats, with the remark typed in the dialog. */
    @Test
    public void aWebPageIsSentToAFriendWithARemark() throws Exception {
        String bobToken = servers.api.state().login(bob, "dev-b").token;
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(b.imid, bobToken));
            bobClient.send(IMRequestBuilder.buildTextMessageWithRemind(a.imid, "在吗", false, null, -1));
            assertNotNull(bobClient.await(4002, 5000));
            ImTestLogin.appLogsIn(servers, alice);
            String session = MessageContainer.SESSION.sessionCreator(b.imid, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
            for (int i = 0; i < 50 && ChatSessionManager.getInstance().getSession(session) == null; i++) {
                StartTestSupport.settle(100);
            }

            // the home's sign-in page, shared to a friend in the app
            MainActivity main = StartTestSupport.start(MainActivity.class, null);
            StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
            Intent page = StartTestSupport.nextStarted();
            while (!NWWebViewActivity.class.getName().equals(page.getComponent().getClassName())) {
                page = StartTestSupport.nextStarted();
            }
            NWWebViewActivity web = (NWWebViewActivity) StartTestSupport.start(page);
            Browser.load(web.getWebView()).click("分享给好友");
            PersonTaps.tap(PersonTaps.screen(ShadowDialog.getLatestDialog()), "好友");
            Intent pick = StartTestSupport.nextStarted();
            assertEquals(RecentChatMsg.class.getName(), pick.getComponent().getClassName());

            Activity picker = StartTestSupport.start(pick);
            ListView list = (ListView) StartTestSupport.findById(picker, "list");
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                if (((ChatSession) list.getAdapter().getItem(i)).getChatId() == b.imid) {
                    shadowOf(list).performItemClick(i);
                }
            }
            StartTestSupport.settle(300);
            shadowOf(web).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
            StartTestSupport.settle(300);

            Dialog send = ShadowDialog.getLatestDialog();
            List<String> shown = StartTestSupport.visibleTexts(PersonTaps.screen(send));
            assertTrue(shown.toString(), shown.contains("签到有礼") && shown.contains("每日签到领积分，连续7天得红包"));
            PersonTaps.typeInto(PersonTaps.screen(send), "给好友留言（选填）", "一起来看看");
            PersonTaps.tap(PersonTaps.screen(send), "发送");

            IMessage link = bobClient.await(4003, 5000);
            assertNotNull("Bob got no shared link", link);
            msg_p2p_recv card = PlainImClient.inner(link, msg_p2p_recv.class);
            assertEquals(a.imid, (int) card.send_id);
            JSONObject shared = JSONObject.parseObject(card.msg.share.json_msgbody.utf8());
            assertEquals("签到有礼", shared.getString("title"));
            assertTrue(shared.getString("shareUrl"), shared.getString("shareUrl").endsWith("/h5/activity/sign.html"));
            IMessage remark = bobClient.await(4003, 5000);
            assertNotNull("Bob got no remark", remark);
            assertEquals("一起来看看", PlainImClient.inner(remark, msg_p2p_recv.class).msg.text.msg.utf8());
        }
    }

    /** Tapping the cover of one's circle offers the covers; the system covers open their gallery. */
    @Test
    public void theCircleCoverPickerOffersTheSystemCovers() {
        ImTestLogin.appLogsIn(servers, alice);
        CircleMainActivity feed = StartTestSupport.start(CircleMainActivity.class, null);
        PersonTaps.touch(StartTestSupport.findById(feed, "circle_headbg"));
        View picker = PersonTaps.screen(ShadowDialog.getLatestDialog());
        assertTrue(StartTestSupport.visibleTexts(picker).containsAll(java.util.Arrays.asList("相册", "拍照", "取消")));
        PersonTaps.tap(picker, "系统封面");
        assertEquals(CircleGalleryActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());
    }

    /** The menu on a friend's circle page offers to unfollow and to message; the message opens the chat. */
    @Test
    public void aUsersCirclePageMenuOffersFollowAndMessage() {
        ImTestLogin.appLogsIn(servers, alice);
        CircleHeaderInfo header = new CircleHeaderInfo();
        header.setUserId(b.imid);
        header.setNickname("Bobby");
        Bundle extras = new Bundle();
        extras.putSerializable("object", header);
        Activity page = StartTestSupport.start(CircleInformationActivity.class, new Intent().putExtras(extras));
        StartTestSupport.settle(1000);
        while (StartTestSupport.nextStarted() != null) {
            // screens the page opened on its own are not the menu's
        }
        PersonTaps.tapWord(PersonTaps.screen(page), "更多");
        View menu = PersonTaps.screen(ShadowDialog.getLatestDialog());
        assertTrue(StartTestSupport.visibleTexts(menu).toString(), StartTestSupport.visibleTexts(menu).contains("取消关注"));
        PersonTaps.tap(menu, "发消息");
        Intent chat = StartTestSupport.nextStarted();
        assertNotNull("发消息 opens no chat", chat);
        assertEquals(b.imid, chat.getIntExtra("chatId", 0));
    }
}
