package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.im.model.AttentionInfo;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.activity.MyAttentionActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.AddFriendsActivity;
import com.raldefen.onlinefinance.im.ui.activity.BlackListAct;
import com.raldefen.onlinefinance.im.ui.activity.ComplainActivity;
import com.raldefen.onlinefinance.im.ui.activity.FriendVerificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.GroupDetailActivity;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.friends.friend_request_ntf;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity;
import com.raldefen.onlinefinance.im.ui.activity.SearchResultListActivity;
import com.raldefen.onlinefinance.im.ui.activity.SingleChatDetailInfo;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * Chat settings (mute), the friend list (IM:QueryAllFriendsMessage), adding friends (im_search_user ->
 * SearchResultListActivity), a friend request (add_friend -> the other user's push), a profile
 * (follow), follows, the blacklist, a group's detail (quit) and reporting a user, with the app
 * user logged in to the IM replacement server.
 */
@RunWith(RobolectricTestRunner.class)
public class ImSocialJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000011", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        bob = state.createUser("13800000012", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void friendListShowsTheServersFriends() {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        ImTestLogin.appLogsIn(servers, alice);

        Activity friends = StartTestSupport.start(MyFriendActivity.class, null);
        StartTestSupport.settle(1500);
        // the rows the list binds (the list is taller than the test screen)
        ListView list = (ListView) StartTestSupport.findById(friends, "listView");
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(friends.getResources()
                    .getIdentifier("textView_my_friends", "id", friends.getPackageName()));
            if (name != null) {
                rows.add(name.getText().toString());
            }
        }
        assertTrue(rows.toString(), rows.contains("Bobby"));

        // the title's 添加 opens 添加朋友
        PersonTaps.tapWord(PersonTaps.screen(friends), "添加");
        assertEquals(AddFriendsActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());
    }

    @Test
    public void searchFindsAUserByMobileAndSaysSoWhenNoneMatches() {
        ImTestLogin.appLogsIn(servers, alice);
        AddFriendsActivity add = StartTestSupport.start(AddFriendsActivity.class, null);

        // no match: the app says so and opens no result list
        ((EditText) StartTestSupport.findById(add, "etSearchKeyword")).setText("13999999999");
        StartTestSupport.click(StartTestSupport.findById(add, "ivSearch"));
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null
                && StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("没有符合的好友、群组"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNull(StartTestSupport.nextStarted());
        dialog.dismiss();

        ((EditText) StartTestSupport.findById(add, "etSearchKeyword")).setText(bob.mobileNo);
        StartTestSupport.click(StartTestSupport.findById(add, "ivSearch"));
        StartTestSupport.settle(500);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("no result list opened", next);
        assertEquals(SearchResultListActivity.class.getName(), next.getComponent().getClassName());
        Activity results = StartTestSupport.start(next);
        assertTrue(StartTestSupport.visibleTexts(results.getWindow().getDecorView()).toString(),
                StartTestSupport.visibleTexts(results.getWindow().getDecorView()).contains("Bobby"));
    }

    /** The invite sheet's two WeChat targets load the WeChat SDK, which answers that WeChat is not installed. */
    @Test
    public void inviteByWeChatAnswersThatWeChatIsNotInstalled() {
        ImTestLogin.appLogsIn(servers, alice);
        AddFriendsActivity add = StartTestSupport.start(AddFriendsActivity.class, null);
        for (String target : new String[]{"微信好友", "朋友圈"}) {
            StartTestSupport.click(StartTestSupport.findById(add, "rlFriends"));
            Dialog sheet = ShadowDialog.getLatestDialog();
            android.widget.GridView grid = (android.widget.GridView) sheet.findViewById(
                    add.getResources().getIdentifier("ui_share_grid", "id", add.getPackageName()));
            int position = -1;
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                View item = grid.getAdapter().getView(i, null, grid);
                if (target.contentEquals(((TextView) item.findViewById(add.getResources().getIdentifier(
                        "ui_share_item_name", "id", add.getPackageName()))).getText())) {
                    position = i;
                }
            }
            assertTrue(target, position >= 0);
            grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
            StartTestSupport.settle(300);
            assertEquals("没有安装微信客户端", StartTestSupport.toastText());
        }
    }

    @Test
    public void friendRequestReachesTheOtherUserButNotTwiceForAFriend() throws Exception {
        ImTestLogin.appLogsIn(servers, alice);
        int bobId = Integer.parseInt(bob.userId);
        String bobToken = servers.api.state().login(bob, "dev-b").token;
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(bobId, bobToken));
            FriendVerificationActivity verify = StartTestSupport.start(FriendVerificationActivity.class,
                    new Intent().putExtra("duifangimid", bobId).putExtra("from", 1));
            ((EditText) StartTestSupport.findById(verify, "yanzheng_edit")).setText("我是Alice");
            StartTestSupport.click(StartTestSupport.findById(verify, "right_btn"));
            IMessage push = bobClient.await(2033, 5000);
            assertNotNull("Bob got no friend request", push);
            friend_request_ntf request = PlainImClient.inner(push, friend_request_ntf.class);
            assertEquals("我是Alice", request.request_msg.utf8());
            assertEquals(Integer.parseInt(alice.userId), (int) request.request_user.imid);
        }

        // once friends, another request is refused with the server's reason
        ImState im = servers.im.state();
        im.setBits(im.userOfGuid(alice.userId), bobId, ImState.REL_FRIENDS, true);
        im.setBits(im.userOfGuid(bob.userId), Integer.parseInt(alice.userId), ImState.REL_FRIENDS, true);
        FriendVerificationActivity again = StartTestSupport.start(FriendVerificationActivity.class,
                new Intent().putExtra("duifangimid", bobId).putExtra("from", 1));
        StartTestSupport.click(StartTestSupport.findById(again, "right_btn"));
        StartTestSupport.waitFor(() -> "对方已经是你的好友".equals(StartTestSupport.toastText()));
    }

    @Test
    public void blacklistShowsTheBlockedUserAndUnblocks() {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        im.setBits(a, b.imid, ImState.REL_BLACKLIST, true);
        ImTestLogin.appLogsIn(servers, alice);

        Activity blacklist = StartTestSupport.start(BlackListAct.class, null);
        StartTestSupport.settle(1000);
        ListView list = (ListView) StartTestSupport.findById(blacklist, "blackList");
        int position = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof UserInfo && "Bobby".equals(((UserInfo) item).getNickName())) {
                position = i;
            }
        }
        assertTrue("Bobby is not listed", position >= 0);

        // the row's remove button, then the confirmation
        View row = list.getAdapter().getView(position, null, list);
        row.findViewById(blacklist.getResources().getIdentifier("removeBtn", "id", blacklist.getPackageName())).performClick();
        StartTestSupport.settle(200);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        StartTestSupport.click(StartTestSupport.findByText(confirm.getWindow().getDecorView(), "确定"));
        long end = System.currentTimeMillis() + 5000;
        while ((a.relationTo(b.imid) & ImState.REL_BLACKLIST) != 0 && System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
        }
        assertEquals(0, a.relationTo(b.imid) & ImState.REL_BLACKLIST);
        StartTestSupport.waitFor(() -> !StartTestSupport.visibleTexts(PersonTaps.screen(blacklist)).contains("Bobby"));
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            assertTrue(!(item instanceof UserInfo) || !"Bobby".equals(((UserInfo) item).getNickName()));
        }
    }

    @Test
    public void groupMemberSeesTheGroupAndQuits() {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        ImState.Group group = groupOfBobWithAlice(im, a, b);
        ImTestLogin.appLogsIn(servers, alice);

        Activity detail = StartTestSupport.start(GroupDetailActivity.class, new Intent().putExtra("gid", group.groupId));
        StartTestSupport.idleFor(Duration.ofMillis(300)); // the screen queries its group 200 ms after opening
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(detail.getWindow().getDecorView()).contains("理财交流群"));
        List<String> texts = StartTestSupport.visibleTexts(detail.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("理财交流群"));

        // 我在本群的昵称: the editor's 保存 sets it in the group, confirmed with 设置成功
        PersonTaps.tap(PersonTaps.screen(detail), "我在本群的昵称");
        Intent edit = StartTestSupport.nextStarted();
        Activity editor = StartTestSupport.start(edit);
        PersonTaps.typeInto(PersonTaps.screen(editor), "请输入1~14个字符", "小艾");
        PersonTaps.tap(PersonTaps.screen(editor), "保存");
        shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartTestSupport.waitFor(() -> "小艾".equals(group.members.get(a.imid).groupNick));
        StartTestSupport.settle(300);
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("设置成功"));
        assertTrue(PersonTaps.row(PersonTaps.screen(detail), "我在本群的昵称").contains("小艾"));

        // the group's QR card: 更多 opens the bottom menu (保存到手机 over 取消), which saves it
        PersonTaps.tap(PersonTaps.screen(detail), "群二维码");
        Activity qr = StartTestSupport.start(StartTestSupport.nextStarted());
        PersonTaps.tapWord(PersonTaps.screen(qr), "更多");
        View menu = shadowOf(StartTestSupport.app()).getLatestPopupWindow().getContentView();
        PersonTaps.label(menu, "取消");
        PersonTaps.tap(menu, "保存到手机");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("已保存到手机"));

        StartTestSupport.click(StartTestSupport.findById(detail, "actionButton"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        StartTestSupport.click(StartTestSupport.findByText(confirm.getWindow().getDecorView(), "确定"));
        long end = System.currentTimeMillis() + 5000;
        while (group.members.containsKey(a.imid) && System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
        }
        assertTrue("Alice is still a member", !group.members.containsKey(a.imid));
        assertTrue(group.members.containsKey(b.imid));
    }

    /** Bob's group 理财交流群 with Alice as a member. */
    private static ImState.Group groupOfBobWithAlice(ImState im, ImState.User a, ImState.User b) {
        ImState.Group group = im.createGroup(b.imid);
        synchronized (im) {
            group.name = "理财交流群";
        }
        im.addMember(group, b.imid, ImState.ROLE_OWNER);
        im.addMember(group, a.imid, ImState.ROLE_MEMBER);
        return group;
    }

    /** A member's 添加 tile invites a friend (a group card in their chat), who joins from the card. */
    @Test
    public void groupMemberInvitesAFriendWhoJoins() {
        ApiState.User carol = servers.api.state().createUser("13800000013", StartTestSupport.PASSWORD);
        carol.nickName = "Carol";
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        ImState.User c = im.userOfGuid(carol.userId);
        for (ImState.User friend : new ImState.User[]{b, c}) {
            im.setBits(a, friend.imid, ImState.REL_FRIENDS, true);
            im.setBits(friend, a.imid, ImState.REL_FRIENDS, true);
        }
        ImState.Group group = groupOfBobWithAlice(im, a, b);
        ImTestLogin.appLogsIn(servers, alice);

        // the friend list's 我的群组 → the group's chat → the title's 详情
        Activity friends = StartTestSupport.start(MyFriendActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(friends), "我的群组");
        View groups = PersonTaps.screen(StartTestSupport.start(StartTestSupport.nextStarted()));
        PersonTaps.label(groups, "我的群组");
        PersonTaps.tap(groups, "理财交流群");
        Activity chat = StartTestSupport.start(StartTestSupport.nextStarted());
        PersonTaps.tapWord(PersonTaps.screen(chat), "详情");
        Activity detail = StartTestSupport.start(StartTestSupport.nextStarted());
        StartTestSupport.idleFor(Duration.ofMillis(300)); // the screen queries its group 200 ms after opening
        StartTestSupport.settle(1000);

        // 添加 opens the friend picker, the members shown as already in; Carol is picked and confirmed
        PersonTaps.tapWord(PersonTaps.screen(detail), "添加");
        Intent pick = StartTestSupport.nextStarted();
        assertEquals(MyFriendActivity.DISPLY_TYPE.INVITE_FRIENDS.getValue(), pick.getIntExtra("type", -1));
        assertEquals(2, ((ArrayList<?>) pick.getSerializableExtra("users")).size());
        Activity picker = StartTestSupport.start(pick);
        PersonTaps.tap(PersonTaps.screen(picker), "Carol");
        PersonTaps.tap(PersonTaps.screen(picker), "确定(1)");
        shadowOf(detail).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        StartTestSupport.waitFor(() -> !c.p2pInbox.isEmpty());

        // Carol signs in: 消息 → Alice's row → the group's card → 立即加入
        StartTestSupport.click(StartTestSupport.findById(StartTestSupport.start(MySettingActivity.class, null), "btn_logout"));
        ImTestLogin.appLogsIn(servers, carol);
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        PersonTaps.touch(StartTestSupport.findById(main, "main_tab_message")); // the 消息 tab (its page's title also reads 消息)
        while (StartTestSupport.nextStarted() != null) {
            // screens the main screen opened on its own
        }
        PersonTaps.tap(PersonTaps.screen(main), "Alice");
        PersonTaps.tap(PersonTaps.screen(StartTestSupport.start(StartTestSupport.nextStarted())), "理财交流群");
        Activity card = StartTestSupport.start(StartTestSupport.nextStarted());
        StartTestSupport.idleFor(Duration.ofMillis(300));
        StartTestSupport.settle(1000);
        PersonTaps.tap(PersonTaps.screen(card), "立即加入");
        StartTestSupport.waitFor(() -> group.members.containsKey(c.imid));
    }

    /** The owner removes a member who has the group's chat open: the chat tells her, and her app acknowledges the notice. */
    @Test
    public void memberRemovedByTheOwnerIsToldInTheGroupChat() throws Exception {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        ImState.Group group = groupOfBobWithAlice(im, a, b);
        String bobToken = servers.api.state().login(bob, "dev-b").token;
        ImTestLogin.appLogsIn(servers, alice);

        // the friend list's 我的群组 → the group's chat
        Activity friends = StartTestSupport.start(MyFriendActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(friends), "我的群组");
        View groups = PersonTaps.screen(StartTestSupport.start(StartTestSupport.nextStarted()));
        PersonTaps.tap(groups, "理财交流群");
        StartTestSupport.start(StartTestSupport.nextStarted());
        StartTestSupport.settle(500);

        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(b.imid, bobToken));
            bobClient.send(IMRequestBuilder.buildRemoveUserMessage(group.groupId, new int[]{a.imid}, null));
            assertNotNull("Bob's removal was not answered", bobClient.await(3006, 5000));
        }
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        List<String> told = StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(told.toString(), told.contains("您已被管理员移出了本群组"));
        // the server keeps a push until it is acknowledged
        StartTestSupport.waitFor(() -> {
            synchronized (im) {
                return a.notices.stream().noneMatch(notice -> notice.cmd == 3041);
            }
        });
    }

    @Test
    public void followsListShowsWhomTheUserFollows() {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        synchronized (im) {
            a.follows.add(b.imid);
        }
        ImTestLogin.appLogsIn(servers, alice);

        Activity follows = StartTestSupport.start(MyAttentionActivity.class, null);
        StartTestSupport.settle(1000);
        ListView list = ((PullToRefreshListView) StartTestSupport.findById(follows, "refresh_attention_list_view"))
                .getRefreshableView();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            if (item instanceof AttentionInfo) {
                names.add(((AttentionInfo) item).getNickName());
            }
        }
        assertEquals(java.util.Collections.singletonList("Bobby"), names);
    }

    @Test
    public void profileShowsTheUserAndFollowsHim() {
        ImTestLogin.appLogsIn(servers, alice);
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);

        Activity profile = StartTestSupport.start(UserInfoActivity.class, new Intent().putExtra("mid", b.imid));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(profile.getWindow().getDecorView()).contains("Bobby"));
        List<String> texts = StartTestSupport.visibleTexts(profile.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("Bobby"));

        StartTestSupport.click(StartTestSupport.findById(profile, "attention"));
        StartTestSupport.settle(500);
        assertTrue("Alice does not follow Bob", a.follows.contains(b.imid));
    }

    @Test
    public void complaintFromAChatNeedsAReasonAndReachesTheServer() {
        ImTestLogin.appLogsIn(servers, alice);
        int bobId = Integer.parseInt(bob.userId);
        Intent intent = new Intent()
                .putExtra("mid", bobId)
                .putExtra("nickName", "Bobby")
                .putExtra("complain_type", 1)
                .putExtra(ComplainActivity.EXTRA_IS_FROM_CHAT, true)
                .putExtra("jubao", "Bobby: 转账到这个账户")
                .putExtra("position", 0);
        Activity complain = StartTestSupport.start(ComplainActivity.class, intent);

        // no reason chosen: refused on the spot
        StartTestSupport.click(StartTestSupport.findById(complain, "right_btn"));
        assertEquals("请先选择举报原因", StartTestSupport.toastText());
        assertTrue(servers.im.state().complaints().isEmpty());

        ListView causes = (ListView) StartTestSupport.findById(complain, "lvCause");
        causes.performItemClick(causes.getAdapter().getView(0, null, causes), 0, 0);
        StartTestSupport.click(StartTestSupport.findById(complain, "right_btn"));
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertNotNull(confirm);
        StartTestSupport.click(StartTestSupport.findByText(confirm.getWindow().getDecorView(), "确定"));
        StartTestSupport.settle(500);
        List<ImState.Complaint> complaints = servers.im.state().complaints();
        assertEquals(1, complaints.size());
        assertEquals(Integer.parseInt(alice.userId), complaints.get(0).reporter);
        assertTrue(complaints.get(0).content, complaints.get(0).content.contains("\"be_reported_imid\":" + bobId));
    }

    @Test
    public void reportsMessagePickerOpensOnAShortHistory() throws Exception {
        ImTestLogin.appLogsIn(servers, alice);
        int bobId = Integer.parseInt(bob.userId);
        String session = MessageContainer.SESSION.sessionCreator(bobId, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(bobId, servers.api.state().login(bob, "dev-b").token));
            bobClient.send(IMRequestBuilder.buildTextMessage(Integer.parseInt(alice.userId), "转账到这个账户", false));
            StartTestSupport.waitFor(() -> MessageDb.getDb(StartTestSupport.app()).getLatestMsg(session) != null);
        }
        // as the chat screen opens its settings; 举报, then 聊天记录 opens the message picker
        Activity settings = StartTestSupport.start(SingleChatDetailInfo.class, new Intent().putExtra("mid", bobId)
                .putExtra("sessionID", session).putExtra("touxiang", ""));
        PersonTaps.tap(PersonTaps.screen(settings), "举报");
        Activity complain = StartTestSupport.start(StartTestSupport.nextStarted());
        PersonTaps.tap(PersonTaps.screen(complain), "聊天记录");
        // a picker that lays out forever fails here instead of hanging the run
        Handler main = new Handler(Looper.getMainLooper());
        Thread watchdog = new Thread(() -> {
            try {
                Thread.sleep(30000);
                main.post(() -> {
                    throw new AssertionError("the message picker never settles");
                });
            } catch (InterruptedException settled) {
            }
        });
        watchdog.start();
        Activity picker = StartTestSupport.start(StartTestSupport.nextStarted());
        StartTestSupport.settle(500);
        watchdog.interrupt();
        assertTrue(StartTestSupport.visibleTexts(PersonTaps.screen(picker)).contains("转账到这个账户"));
    }

    @Test
    public void chatSettingsMuteAFriend() {
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        im.setBits(a, b.imid, ImState.REL_FRIENDS, true);
        im.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        ImTestLogin.appLogsIn(servers, alice);

        // as the chat screen opens it
        Activity settings = StartTestSupport.start(SingleChatDetailInfo.class, new Intent().putExtra("mid", b.imid)
                .putExtra("sessionID", MessageContainer.SESSION.sessionCreator(b.imid, MessageContainer.CHAT_TYPE.SINGLE_CHAT))
                .putExtra("touxiang", ""));
        StartTestSupport.click(StartTestSupport.findById(settings, "switch_notice"));
        long end = System.currentTimeMillis() + 5000;
        while ((a.relationTo(b.imid) & ImState.REL_BLOCK_MSG) == 0 && System.currentTimeMillis() < end) {
            StartTestSupport.settle(100);
        }
        assertTrue("not muted on the server", (a.relationTo(b.imid) & ImState.REL_BLOCK_MSG) != 0);
        StartTestSupport.waitFor(() -> AdvancedSP.getInstance().loadBooleanPref("chat_msg_shield_" + b.imid, false));
    }

    /** A friend muted on the server shows muted after login; a friend only blocked from the circle does not. */
    @Test
    public void friendMutedOnTheServerShowsMutedAfterLogin() {
        ApiState.User carol = servers.api.state().createUser("13800000013", StartTestSupport.PASSWORD);
        carol.nickName = "Carol";
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        ImState.User c = im.userOfGuid(carol.userId);
        im.setBits(a, b.imid, ImState.REL_FRIENDS | ImState.REL_BLOCK_MSG, true);
        im.setBits(a, c.imid, ImState.REL_FRIENDS | ImState.REL_BLOCK_QQJ, true);
        ImTestLogin.appLogsIn(servers, alice);
        StartTestSupport.waitFor(() -> FriendCache.getInstance().findUserByMid(StartTestSupport.app(), b.imid) != null
                && FriendCache.getInstance().findUserByMid(StartTestSupport.app(), c.imid) != null);

        for (ImState.User friend : new ImState.User[]{b, c}) {
            Activity settings = StartTestSupport.start(SingleChatDetailInfo.class, new Intent().putExtra("mid", friend.imid)
                    .putExtra("sessionID", MessageContainer.SESSION.sessionCreator(friend.imid, MessageContainer.CHAT_TYPE.SINGLE_CHAT))
                    .putExtra("touxiang", ""));
            assertEquals("muted: " + friend.imid, friend == b,
                    ((CheckBox) StartTestSupport.findById(settings, "switch_notice")).isChecked());
        }
    }
}
