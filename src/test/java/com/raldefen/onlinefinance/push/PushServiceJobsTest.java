package com.raldefen.onlinefinance.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.receiver.PushMessageReceiver;
import com.raldefen.onlinefinance.ui.activity.BelvoriaNoticeListActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;

/** The push service starts with the app, and each push notification opens its own page. */
@RunWith(RobolectricTestRunner.class)
public class PushServiceJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void thePushServiceStartsWithTheApp() {
        // OnLineApplication.onCreate has run (Robolectric creates the app from the manifest)
        Intent started;
        do {
            started = shadowOf(StartTestSupport.app()).getNextStartedService();
        } while (started != null && !PushService.class.getName().equals(started.getComponent().getClassName()));
        assertNotNull("the app started no push service", started);
        PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
        assertNotNull("the push service did not come up", service.onBind(started));
    }

    @Test
    public void eachPushNotificationOpensItsOwnPage() {
        StartTestSupport.pointApp(servers);
        Context app = StartTestSupport.app();
        app.sendBroadcast(jpush("平台公告", "{\"page\":\"noticeListPage\"}"));
        StartTestSupport.settle(50);
        app.sendBroadcast(jpush("借款进度", "{\"page\":\"myLoanPage\"}"));
        StartTestSupport.settle(50);
        List<Notification> posted = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        assertEquals(2, posted.size());
        Notification first = null;
        for (Notification notification : posted) {
            if ("平台公告".equals(String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)))) {
                first = notification;
            }
        }
        assertNotNull(first);

        // the user taps the first one: its own page opens
        Intent opens = shadowOf(first.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals("noticeListPage", opens.getStringExtra(PushMessageReceiver.KEY_PUSH_MESSAGE_TYPE));
        StartTestSupport.start(opens);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(BelvoriaNoticeListActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Intent jpush(String title, String extra) {
        return new Intent(JPushInterface.ACTION_MESSAGE_RECEIVED)
                .setPackage(StartTestSupport.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, title)
                .putExtra(JPushInterface.EXTRA_MESSAGE, title + "有更新")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }
}
