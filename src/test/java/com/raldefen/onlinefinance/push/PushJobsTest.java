package com.raldefen.onlinefinance.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.receiver.NewMessageBroadcastReceiver;
import com.raldefen.onlinefinance.receiver.PushMessageReceiver;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MessageSettingActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.service.PushService;
import replacement.api.ApiState;

/** Jobs B: message settings, JPush messages to notifications, in-app event broadcasts. */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void messageSettingsSwitchPushSoundAndTheSignReminder() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138201");
        user.signWarnStatus = 1;
        MessageSettingActivity screen = StartTestSupport.start(MessageSettingActivity.class, null);
        AdvancedSP sp = AdvancedSP.getInstance();

        PersonTaps.tap(PersonTaps.screen(screen), "系统通知");
        assertTrue(JPushInterface.isPushStopped(screen));
        assertFalse(sp.loadBooleanPref("notice_system" + user.userId, true));
        PersonTaps.tap(PersonTaps.screen(screen), "声音");
        assertFalse(sp.loadBooleanPref("notice_sound" + user.userId, true));

        PersonTaps.tap(PersonTaps.screen(screen), "签到提醒");
        StartTestSupport.waitFor(() -> !sp.loadBooleanPref("warn_sign" + user.userId, true));
        assertEquals(0, user.signWarnStatus);

        // the session is gone: the server refuses, the stored reminder setting stays as it was
        servers.api.state().expireTokensOf(user.userId);
        PersonTaps.tap(PersonTaps.screen(screen), "签到提醒");
        StartTestSupport.settle(800);
        assertTrue(((CheckBox) StartTestSupport.findByText(PersonTaps.screen(screen), "签到提醒")).isChecked());
        assertEquals(0, user.signWarnStatus);
        assertFalse(sp.loadBooleanPref("warn_sign" + user.userId, true));
    }

    @Test
    public void systemNoticesOffAndOnAgainStartThePushServiceAgain() {
        StartTestSupport.signedInAs(servers, "13800138204");
        MessageSettingActivity screen = StartTestSupport.start(MessageSettingActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(screen), "系统通知");
        assertTrue(JPushInterface.isPushStopped(screen));

        // on again; the start request is read before the host runs it
        PersonTaps.label(PersonTaps.screen(screen), "系统通知").performClick();
        Intent started = shadowOf(StartTestSupport.app()).peekNextStartedService();
        assertNotNull("no push service after 系统通知 on", started);
        assertEquals(PushService.class.getName(), started.getComponent().getClassName());
        PushService service = Robolectric.buildService(PushService.class, started).create().startCommand(0, 1).get();
        assertNotNull("the push service did not come up", service.onBind(started));
    }

    @Test
    public void pushMessageWithAPageBecomesANotificationThatOpensTheMainScreen() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138202");
        AdvancedSP.getInstance().saveBooleanPref("notice_sound" + user.userId, false);
        Context app = StartTestSupport.app();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        app.sendBroadcast(jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"other\":1}"));
        StartTestSupport.settle(0);
        assertEquals("no page, no notification", 0, shadowOf(manager).size());

        app.sendBroadcast(jpush(JPushInterface.ACTION_MESSAGE_RECEIVED, "{\"page\":\"myLoanPage\"}"));
        StartTestSupport.settle(0);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        assertEquals(1, posted.size());
        Notification notification = posted.get(0);
        assertEquals(0, notification.defaults & Notification.DEFAULT_SOUND);
        assertTrue((notification.defaults & Notification.DEFAULT_VIBRATE) != 0);
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(200, opens.getIntExtra("taskId", 0));
        assertEquals("myLoanPage", opens.getStringExtra(PushMessageReceiver.KEY_PUSH_MESSAGE_TYPE));

        app.sendBroadcast(jpush(JPushInterface.ACTION_NOTIFICATION_OPENED, "{}"));
        StartTestSupport.settle(0);
        Intent started = StartTestSupport.nextStarted();
        assertNotNull(started);
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void inAppServiceErrorBroadcastReachesTheMainScreen() {
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        // the main screen is the task's top activity, as Android reports it
        ActivityManager.RunningTaskInfo top = new ActivityManager.RunningTaskInfo();
        top.topActivity = main.getComponentName();
        shadowOf((ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(top));
        Intent error = new Intent(NewMessageBroadcastReceiver.ACTION_SERVICE_ERROR)
                .setPackage(main.getPackageName())
                .putExtra(NewMessageBroadcastReceiver.ACTION_SERVICE_MSG, "服务暂时不可用");
        StartTestSupport.app().sendBroadcast(error);
        StartTestSupport.settle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertTrue(dialog.isShowing());
        assertTrue(StartTestSupport.visibleTexts(dialog.getWindow().getDecorView()).toString()
                .contains("服务暂时不可用"));
    }

    @Test
    public void chatMessageNotifiesUnlessTheChatIsShielded() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138203");
        Context app = StartTestSupport.app();
        NotificationManager manager = Notifer2.getInstance().getNotificationManager(app);
        ChatMessage message = new ChatMessage();
        message.setSession("p2p_2001");
        message.setChatType(0);
        message.setChatId(2001);
        message.setSenderID(2001);
        message.setSenderName("小李");
        message.setMessageType(1);
        message.setText("明天见");

        AdvancedSP.getInstance().saveBooleanPref("chat_msg_shield_2001", true);
        Notifer2.getInstance().sendChatNotification(app, message);
        assertEquals("a shielded chat stays silent", 0, shadowOf(manager).size());

        AdvancedSP.getInstance().saveBooleanPref("chat_msg_shield_2001", false);
        Notifer2.getInstance().sendChatNotification(app, message);
        assertEquals(1, shadowOf(manager).size());
        Notification notification = shadowOf(manager).getNotification(100);
        assertEquals("聊天消息", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("明天见", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opens.getComponent().getClassName());
        assertEquals(2001, opens.getIntExtra("chatId", 0));
        assertEquals(user.userId, OnLineApplication.getUser_2().getUserId());
    }

    private static Intent jpush(String action, String extra) {
        return new Intent(action)
                .setPackage(StartTestSupport.app().getPackageName())
                .putExtra(JPushInterface.EXTRA_TITLE, "借款进度")
                .putExtra(JPushInterface.EXTRA_MESSAGE, "您的借款已放款")
                .putExtra(JPushInterface.EXTRA_EXTRA, extra);
    }
}
