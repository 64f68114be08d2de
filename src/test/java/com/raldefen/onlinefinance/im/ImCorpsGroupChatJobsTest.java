package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;
import replacement.im.ImState;

/** The team's group chat, started from the team activity page (createGroupChat -> 9794, IM 3001, 9795). */
@RunWith(RobolectricTestRunner.class)
public class ImCorpsGroupChatJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User captain;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        state = servers.api.state();
        captain = state.createUser("13800000231", StartTestSupport.PASSWORD);
        captain.nickName = "阿强";
        // the platform publishes the team activity on the home banners
        state.addBanner("团队出借", "banner_1.png", "/h5/activity/corps.html");
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    /** The home's 团队出借 banner opens the team page (with the user's token). */
    private NWWebViewActivity openCorpsPage() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        StartTestSupport.settle(1000);
        ViewPager pager = (ViewPager) StartTestSupport.findById(main, "bannerViewPager");
        View banner = null;
        for (int swipe = 0; swipe < 3 && banner == null; swipe++) {
            pager.setCurrentItem(pager.getCurrentItem() + 1, false);
            StartTestSupport.settle(100);
            for (int i = 0; i < pager.getChildCount(); i++) {
                View page = pager.getChildAt(i);
                if (page.getLeft() == pager.getScrollX() && "团队出借".equals(((ActiveBean) page.getTag()).title)) {
                    banner = page;
                }
            }
        }
        assertNotNull("the home shows the team banner", banner);
        while (StartTestSupport.nextStarted() != null) {
            // screens the main screen opened on its own
        }
        StartTestSupport.click(banner);
        Intent next = StartTestSupport.nextStarted();
        assertEquals(NWWebViewActivity.class.getName(), next.getComponent().getClassName());
        return (NWWebViewActivity) StartTestSupport.start(next);
    }

    /** The user logs out in the settings. */
    private static void logOut() {
        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(settings, "btn_logout"));
    }

    /** The group chat screen the app opened: its group id. */
    private int openedGroupChat() {
        Intent chat = StartTestSupport.nextStarted();
        while (chat != null && !ChattingAct.class.getName().equals(chat.getComponent().getClassName())) {
            chat = StartTestSupport.nextStarted();
        }
        assertNotNull("the app opens the group chat", chat);
        return chat.getIntExtra("chatId", 0);
    }

    /** The captain's 团队群聊 creates the team's group chat once and saves it with the team; the next tap finds it. */
    @Test
    public void captainCreatesTheTeamGroupChatOnceAndFindsItAgain() {
        ImTestLogin.appLogsIn(servers, captain);
        NWWebViewActivity web = openCorpsPage();
        Browser.load(web.getWebView()).click("团队群聊");
        StartTestSupport.settle(1000);

        int groupId = openedGroupChat();
        assertTrue(groupId > 0);
        String[] saved = state.corpsChats.get(captain.belvoriaCode);
        assertNotNull("9795 saved the team's group", saved);
        assertEquals(String.valueOf(groupId), saved[0]);
        ImState.Group group = servers.im.state().group(groupId);
        assertEquals("阿强的团队", group.name);
        assertTrue(StartTestSupport.shownToastTexts().contains("群创建成功"));

        int groups = servers.im.state().groups().size();
        Browser.Page again = Browser.load(web.getWebView());
        assertTrue(again.text(), again.text().contains("团队群聊已创建"));
        again.click("团队群聊");
        StartTestSupport.settle(1000);
        assertEquals(groupId, openedGroupChat());
        assertEquals(groups, servers.im.state().groups().size());
    }

    /**
     * A team member (who took the captain's invite code): before the captain created the chat the app asks the
     * captain to; afterwards the member's tap applies to join, which the captain reviews.
     */
    @Test
    public void memberIsAskedToWaitForTheCaptainThenAppliesToJoin() {
        ApiState.User member = state.createUser("13800000232", StartTestSupport.PASSWORD);
        member.inviterUserId = captain.userId;
        ImTestLogin.appLogsIn(servers, member);
        Browser.Page page = Browser.load(openCorpsPage().getWebView());
        assertTrue(page.text(), page.text().contains("队长：") && page.text().contains("团队群聊尚未创建"));
        page.click("团队群聊");
        StartTestSupport.waitFor(() -> ShadowDialog.getLatestDialog() != null && StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog()
                .getWindow().getDecorView()).contains("群聊未成功创建，请队长在示例理财App的本活动页面创建"));
        assertTrue(servers.im.state().groups().isEmpty());

        logOut();
        ImTestLogin.appLogsInFromMain(servers, captain);
        Browser.load(openCorpsPage().getWebView()).click("团队群聊");
        StartTestSupport.settle(1000);
        int groupId = openedGroupChat();

        logOut();
        ImTestLogin.appLogsInFromMain(servers, member);
        Browser.load(openCorpsPage().getWebView()).click("团队群聊");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("管理员审核中"));
        ImState.Group group = servers.im.state().group(groupId);
        assertEquals(1, group.pending.size());
        assertEquals(servers.im.state().userOfGuid(member.userId).imid, group.pending.values().iterator().next().fromImid);
    }
}
