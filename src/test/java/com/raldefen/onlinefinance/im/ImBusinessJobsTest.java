package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.model.circle.CircleHeaderInfo;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.CreditFilesActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotifyDetailActivity;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.circle.CircleInformationActivity;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.PrepareRedPkgAct;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.ui.activity.AutoCheckContactActivity;
import com.raldefen.onlinefinance.ui.activity.UserCommentActivity;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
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
 * The chat area's business calls of the API server: a profile's loan count and score, an
 * investigator's comments, the follow state on a circle page, the red packet's trade
 * password, the letters' dates and the address-book upload's answer.
 */
@RunWith(RobolectricTestRunner.class)
public class ImBusinessJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        state = servers.api.state();
        alice = state.createUser("13800000071", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        bob = state.createUser("13800000072", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    /** Bob's profile shows his loan count and credit score from the API server. */
    @Test
    public void profileShowsLoanCountAndScore() {
        bob.belvoriaScore = 680;
        state.addLoan(bob, "周转", 5000, 3, state.now());
        state.addLoan(bob, "装修", 8000, 6, state.now());
        ImTestLogin.appLogsIn(servers, alice);

        Activity profile = StartTestSupport.start(UserInfoActivity.class, new Intent().putExtra("mid", Integer.parseInt(bob.userId)));
        StartTestSupport.waitFor(() -> "680".equals(text(profile, "tv_belvoria_fenshu")));
        assertEquals(View.VISIBLE, StartTestSupport.findById(profile, "iv_loan_more").getVisibility());
        assertFalse(StartTestSupport.shownToastTexts().toString(), String.join(" ", StartTestSupport.shownToastTexts()).contains("404"));
    }

    /** An investigator's credit file counts the comments on him, and its link lists them. */
    @Test
    public void investigatorCommentsAreCountedAndListed() {
        ApiState.User carol = state.createUser("13800000073", StartTestSupport.PASSWORD);
        carol.nickName = "Carol";
        bob.investigator = true;
        state.addComment(bob, alice, 5, "调查很仔细", "专业", "负责");
        state.addComment(bob, carol, 4, "回复及时", "专业");
        StartTestSupport.signedInAs(servers, alice.mobileNo);

        Activity files = StartTestSupport.start(CreditFilesActivity.class, new Intent().putExtra("userId", bob.userId));
        StartTestSupport.waitFor(() -> "调查员评论（2）".equals(text(files, "tv_investigate_comments")));
        StartTestSupport.click(StartTestSupport.findById(files, "tv_investigate_comments"));
        Intent next = StartTestSupport.nextStarted();
        assertEquals(UserCommentActivity.class.getName(), next.getComponent().getClassName());

        Activity comments = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> "共2条评论".equals(text(comments, "tv_comment_count")));
        ListView list = ((PullToRefreshListView) StartTestSupport.findById(comments, "pull_refresh_list")).getRefreshableView();
        StringBuilder rows = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            rows.append(String.join(" ", allTexts(row))).append('|');
        }
        assertTrue(rows.toString(), rows.toString().contains("回复及时") && rows.toString().contains("调查很仔细")
                && rows.toString().contains("Carol"));
        List<String> texts = StartTestSupport.visibleTexts(comments.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("专业") && texts.contains("负责"));
    }

    /** On the circle page of someone Alice follows, the menu offers to unfollow. */
    @Test
    public void circlePageOfAFollowedUserOffersUnfollow() {
        ImState im = servers.im.state();
        im.userOfGuid(alice.userId).follows.add(Integer.parseInt(bob.userId));
        ImTestLogin.appLogsIn(servers, alice);

        CircleHeaderInfo header = new CircleHeaderInfo();
        header.setUserId(Integer.parseInt(bob.userId));
        header.setNickname("Bobby");
        Bundle extras = new Bundle();
        extras.putSerializable("object", header);
        Activity page = StartTestSupport.start(CircleInformationActivity.class, new Intent().putExtras(extras));
        StartTestSupport.settle(1500);
        PersonTaps.tapWord(PersonTaps.screen(page), "更多");
        List<String> menu = StartTestSupport.visibleTexts(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        assertTrue(menu.toString(), menu.contains("取消关注"));
    }

    /** A red packet with a wrong trade password is refused; nothing is paid. */
    @Test
    public void redPacketWithAWrongTradePasswordIsRefused() {
        ImState im = servers.im.state();
        im.setBits(im.userOfGuid(alice.userId), Integer.parseInt(bob.userId), ImState.REL_FRIENDS, true);
        im.setBits(im.userOfGuid(bob.userId), Integer.parseInt(alice.userId), ImState.REL_FRIENDS, true);
        state.setPayPassword(alice, "135790");
        ImTestLogin.appLogsIn(servers, alice);
        alice.balanceAmount = 100;

        Intent intent = new Intent().putExtra("chatId", Integer.parseInt(bob.userId)).putExtra("nickName", "Bobby")
                .putExtra("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue())
                .putExtra("userType", EnumDefinition.E_USER_TYPE.TYPE_COMMON_USER.getValue());
        ChattingAct chat = StartTestSupport.start(ChattingAct.class, intent);
        // the chat's red-packet config request, whose reply opens the red-packet screen
        new RedPkgController(chat.getMediatorName()).getRedPkgCfg();
        StartTestSupport.settle(500);
        Intent next = StartTestSupport.nextStarted();
        assertEquals(PrepareRedPkgAct.class.getName(), next.getComponent().getClassName());
        PrepareRedPkgAct prepare = (PrepareRedPkgAct) StartTestSupport.start(next);

        ((EditText) StartTestSupport.findById(prepare, "et_pkg_money")).setText("8.88");
        StartTestSupport.click(StartTestSupport.findById(prepare, "submitBtn"));
        Dialog password = ShadowDialog.getLatestDialog();
        ((EditText) password.findViewById(id(prepare, "edtEnterPasswordPayment"))).setText("123456");
        StartTestSupport.click(password.findViewById(id(prepare, "btnOk")));
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("交易密码错误，请重新输入"));

        assertFalse(prepare.isFinishing());
        assertTrue(state.redPackets().isEmpty());
        assertEquals(100, alice.balanceAmount, 0.001);
    }

    /** A letter sent now is dated today, in the list and in its detail. */
    @Test
    public void lettersShowWhenTheyWereSent() {
        StartTestSupport.signedInAs(servers, alice.mobileNo);
        ApiState.Letter letter = state.addLetter(alice.userId, "还款提醒", "您的借款将于明日到期。");
        String sent = "今天 " + new SimpleDateFormat("HH:mm").format(new Date(letter.sendDate));

        Activity list = StartTestSupport.start(NotificationActivity.class, null);
        ListView listView = ((PullToRefreshListView) StartTestSupport.findById(list, "lvNotification")).getRefreshableView();
        StartTestSupport.waitFor(() -> listView.getAdapter().getCount() > 1);
        int position = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            if (listView.getAdapter().getItem(i) instanceof Notification) {
                position = i;
            }
        }
        View row = listView.getAdapter().getView(position, null, listView);
        assertEquals(sent, ((TextView) row.findViewById(id(list, "tvShowTime"))).getText().toString());

        listView.performItemClick(row, position, position);
        Intent next = StartTestSupport.nextStarted();
        assertEquals(NotifyDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = StartTestSupport.start(next);
        assertEquals(sent, text(detail, "tvDate"));
    }

    /** After the app's IM login the address book goes up to the server, and the self-check says so. */
    @Test
    public void addressBookIsSubmitted() {
        ImTestLogin.appLogsIn(servers, alice);
        String log = selfCheckLog();
        assertTrue(log, log.contains("读取到 3 个联系人") && log.contains("通讯录已提交"));
    }

    /** The self-check shows what the server answered when it refuses the upload. */
    @Test
    public void addressBookUploadReportsTheServersRefusal() {
        // signed in to the business API, but the IM login (whose cookie the upload needs) never happened
        StartTestSupport.signedInAs(servers, alice.mobileNo);
        String log = selfCheckLog();
        assertTrue(log, log.contains("读取到 3 个联系人") && log.contains("通讯录上传失败：登录已失效"));
        assertFalse(log, log.contains("通讯录已提交"));
    }

    /** Runs the self-check to its address-book upload and answers its log. */
    private static String selfCheckLog() {
        AutoCheckContactActivity check = StartTestSupport.start(AutoCheckContactActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(check), "开始检测");
        for (int i = 0; i < 30 && !text(check, "tv_auto_log").contains("通讯录"); i++) {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            StartTestSupport.settle(100);
        }
        StartTestSupport.waitFor(() -> text(check, "tv_auto_log").contains("通讯录上传") || text(check, "tv_auto_log").contains("通讯录已提交"));
        return text(check, "tv_auto_log");
    }

    private static String text(Activity activity, String idName) {
        View view = StartTestSupport.findById(activity, idName);
        assertNotNull(idName, view);
        return ((TextView) view).getText().toString();
    }

    private static List<String> allTexts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(allTexts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
