package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.Notification;
import com.raldefen.onlinefinance.im.ui.activity.NotificationActivity;
import com.raldefen.onlinefinance.im.ui.activity.NotifyDetailActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import replacement.api.ApiState;

/**
 * The letters list (url_get_letter_list) and a letter's detail (url_read_letter marks it read),
 * served by the API replacement server's ImBizRoutes.
 */
@RunWith(RobolectricTestRunner.class)
public class ImLetterJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        servers.api.setQuiet(true);
        servers.im.setQuiet(true);
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void lettersAreListedAndReadOnOpening() {
        ApiState state = servers.api.state();
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800000021");
        ApiState.Letter older = state.addLetter(user.userId, "还款提醒", "您的借款将于明日到期，请按时还款。");
        state.addLetter(user.userId, "投资成功", "您已成功投资 1000 元。");
        state.addLetter("999999", "别人的通知", "不应显示");

        Activity list = StartTestSupport.start(NotificationActivity.class, null);
        List<String> texts = StartTestSupport.visibleTexts(list.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("还款提醒") && texts.contains("投资成功"));
        assertTrue(!texts.contains("别人的通知"));

        // tapping the older letter opens its detail, which the server records as read
        ListView listView = ((PullToRefreshListView) StartTestSupport.findById(list, "lvNotification")).getRefreshableView();
        int position = -1;
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            Object item = listView.getAdapter().getItem(i);
            if (item instanceof Notification && "还款提醒".equals(((Notification) item).getTitle())) {
                position = i;
            }
        }
        assertTrue("no row for the letter", position >= 0);
        listView.performItemClick(listView.getChildAt(0), position, position);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(NotifyDetailActivity.class.getName(), next.getComponent().getClassName());
        Activity detail = StartTestSupport.start(next);
        assertEquals("还款提醒", ((TextView) StartTestSupport.findById(detail, "tvTitle")).getText().toString());
        assertEquals(1, older.isRead);
    }
}
