// Stand-in for Sobot customer service (com.sobot.chat.SobotApi): settings are kept in a pref; a chat needs the vendor's server, so starting one only tells the user the service is unavailable.
package com.sobot.chat;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.sobot.chat.api.model.Information;

public class SobotApi {
    private static final String PREFS = "sobot_standin";

    public static void initSobotChannel(Context context) {
        prefs(context).edit().putBoolean("channel_inited", true).apply();
    }

    public static void setEvaluationCompletedExit(Context context, boolean exit) {
        prefs(context).edit().putBoolean("evaluation_completed_exit", exit).apply();
    }

    public static void setNotificationFlag(Context context, boolean flag, int smallIcon, int largeIcon) {
        prefs(context).edit().putBoolean("notification_flag", flag)
                .putInt("notification_small_icon", smallIcon)
                .putInt("notification_large_icon", largeIcon).apply();
    }

    public static void startSobotChat(final Context context, Information info) {
        if (context == null || info == null) {
            return;
        }
        prefs(context).edit().putString("uid", info.getUid()).apply();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context.getApplicationContext(), "在线客服暂不可用", Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void exitSobotChat(Context context) {
        prefs(context).edit().remove("uid").apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
