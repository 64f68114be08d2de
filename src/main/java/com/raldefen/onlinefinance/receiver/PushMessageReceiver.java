/*
 * Handles JPush broadcasts. A custom message whose JSON extra names a page becomes a system
 * notification that opens MainActivity with that page. Opening an SDK notification simply starts
 * MainActivity. Registration and notification-received events are ignored. Notification sound and
 * vibration follow per-user preferences that default to on.
 */
package com.raldefen.onlinefinance.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.util.log.Logs;

public class PushMessageReceiver extends BroadcastReceiver {

    /**
     * fastjson fills the public page field from the "page" key of the message extra; onReceive
     * passes any non-empty value through without comparing it to these constants.
     */
    public static class PushExtra {
        public final static String SPEED_LOAN_HOME_PAGE = "speedLoanHomePage";
        public final static String NOTICE_LIST_PAGE = "noticeListPage";
        public final static String INVESTMENT_LIST_PAGE = "investmentListPage";
        public final static String MY_GIFT_PAGE = "myGiftPage";
        public final static String ACTIVITY_LIST_PAGE = "activityListPage";
        public final static String SIGN_GIFT_PAGE = "signGiftPage";
        public final static String MY_LOAN_PAGE = "myLoanPage";
        public final static String MY_INVEST_PAGE = "myInvestPage";
        public final static String FORTUNE_CENTER_PAGE = "fortuneCenterPage";
        public String page;
    }

    /**
     * Extra key under which the page name reaches MainActivity.
     */
    public static final String KEY_PUSH_MESSAGE_TYPE = "key_push_message_type";

    public static final String LOGIN_WITH_OTHER_DEVICE = "login_with_other_device";
    public static final String BID_NOTIFICATION = "bid_notification";
    public static final String FAST_LOAN = "fast_loan";
    public static final String REQUEST_RESULT_NOTIFICATION = "request_result_notification";
    public static final int NOTIFICATION_ID = 1077;

    private void showNotification(Context context, String title, String msg, Intent intent, int notificationId) {
        Logs.logPrint("--IM--", "showSystemNotification");
        NotificationManager mNM = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Built with the icon, the title as ticker text and the current time as the timestamp.
        Notification mNotification = new Notification(R.drawable.icon_noti,
                title,
                System.currentTimeMillis());
        // The notification is removed from the tray once the user taps it.
        mNotification.flags = Notification.FLAG_AUTO_CANCEL;
        // 根据配置设置使之可以声音和震动
        if (AdvancedSP.getInstance().loadBooleanPref("notice_sound" + OnLineApplication.getUser_2().getUserId(), true)) {
            // The preference keys are per user ("notice_sound" or "notice_vibrate" joined with the
            // user id), so a user who never saved a choice gets sound and vibration.
            mNotification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (AdvancedSP.getInstance().loadBooleanPref("notice_vibrate" + OnLineApplication.getUser_2().getUserId(), true)) {
            mNotification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // The notification id is the request code, so each notification keeps its own page.
        // FLAG_ONE_SHOT lets it fire only once.
        PendingIntent contentIntent = PendingIntent.getActivity(context, notificationId, intent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        mNotification.setLatestEventInfo(context, title, msg,
                contentIntent);
        // A notify call with an id already in the tray replaces that notification.
        mNM.notify(notificationId, mNotification);
    }

    private void showMessageActivity(Context context, String title, String content, String page) {
        Intent intentNotification = new Intent(context, MainActivity.class);
        // New-task is set because the activity is launched from the notification, outside any
        // existing activity task.
        intentNotification.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", 200);
        bundle.putString(KEY_PUSH_MESSAGE_TYPE, page);
        intentNotification.putExtras(bundle);
        // The current time truncated to an int serves as both the notification id and the
        // PendingIntent request code, so messages in different milliseconds keep separate
        // notifications and pages; two in the same millisecond share one and the second replaces
        // the first.
        showNotification(context, title, content, intentNotification, (int) System.currentTimeMillis());
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts without extras or without an action are ignored.
        Bundle bundle = intent.getExtras();
        String action = intent.getAction();
        String title, message, extra;
        if (bundle != null && !TextUtils.isEmpty(action)) {
            Logs.v("JPUSH", "PushMessageReceiver onReceive:" + action);
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(action) || JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(action)) {
                // registration and notification-received events are ignored
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                // Title and message become the notification text; the extra holds the JSON with
                // the target page.
                title = bundle.getString(JPushInterface.EXTRA_TITLE);
                message = bundle.getString(JPushInterface.EXTRA_MESSAGE);
                extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
                PushExtra pushExtra = JSON.parseObject(extra, PushExtra.class);
                // A message whose extra gives no page produces no notification.
                if (pushExtra != null && !TextUtils.isEmpty(pushExtra.page)) {
                    showMessageActivity(context, title, message, pushExtra.page);
                }
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(action)) {
                // Starts MainActivity with no page extras, so it opens at its default screen.
                Intent i = new Intent(context, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(i);
            } else {
                // Any other action is only logged.
                Logs.v("JPUSH", "Unhandled intent - " + action);
            }
        }
    }

}
