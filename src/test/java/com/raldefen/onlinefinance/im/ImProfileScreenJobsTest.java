package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.UserInfoActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * A user's profile: the blacklist notice shows only for a blacklisted user, and
 * blacklisting him from the profile's menu reaches the IM server and shows it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImProfileScreenJobsTest {

    private static final String BLACK_INFO = "已将对方加入黑名单，你将不再收到对方的消息";

    private StartTestSupport.Servers servers;

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void theBlacklistNoticeShowsOnlyOnceTheUserIsBlacklisted() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        ApiState.User alice = state.createUser("13800000061", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        ApiState.User bob = state.createUser("13800000062", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
        ImState im = servers.im.state();
        ImState.User a = im.userOfGuid(alice.userId);
        ImState.User b = im.userOfGuid(bob.userId);
        state.addLoan(bob, "经营借款", 10000, 3, state.now());
        state.addLoan(bob, "经营借款", 20000, 6, state.now());
        ImTestLogin.appLogsIn(servers, alice);

        Activity profile = StartTestSupport.start(UserInfoActivity.class, new Intent().putExtra("mid", b.imid));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(profile)).contains("Bobby"));
        List<String> texts = StartTestSupport.visibleTexts(root(profile));
        assertFalse(texts.toString(), texts.stream().anyMatch(text -> text.contains("黑名单")));
        // Bobby's two loans: the 复借 badge's tip reads them over 知道了
        PersonTaps.tap(root(profile), "复借2笔");
        PersonTaps.label(PersonTaps.dialog(), "复借2笔");
        PersonTaps.tap(PersonTaps.dialog(), "知道了");
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        PersonTaps.tapWord(root(profile), "更多");
        tap(StartTestSupport.findByText(root(profile), "加入黑名单"));
        StartTestSupport.click(shownDialogButton("确定"));
        StartTestSupport.waitFor(() -> (a.relationTo(b.imid) & ImState.REL_BLACKLIST) != 0);
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(profile)).contains(BLACK_INFO));

        // opened again, the profile reads the blacklist from the server
        profile.finish();
        Activity again = StartTestSupport.start(UserInfoActivity.class, new Intent().putExtra("mid", b.imid));
        StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root(again)).contains(BLACK_INFO));
    }

    /** A finger on the label: the touch reaches the clickable view that holds it. */
    private static void tap(View label) {
        View view = label;
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        StartTestSupport.click(view);
    }

    /** The button with that word in the dialog shown last that has one. */
    private static View shownDialogButton(String word) {
        java.util.List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            View button = StartTestSupport.findByText(dialogs.get(i).getWindow().getDecorView(), word);
            if (dialogs.get(i).isShowing() && button != null) {
                return button;
            }
        }
        throw new AssertionError("no dialog shows " + word);
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
