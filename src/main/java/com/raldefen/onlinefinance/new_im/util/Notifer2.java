/*
 * Posts Android status-bar notifications for incoming chat messages and new-friend events through
 * one lazily created shared instance. Chat messages pass through several filters: the per-user
 * notice preference, the currently open chat session, a one-second throttle, and group or
 * single-chat block settings. A message that passes becomes a one-line preview, gets a tap intent
 * that opens MainActivity with extras describing the chat, and is posted under id 100. New-friend
 * events are posted under id 300 with an intent that carries only that id. The open session, last
 * alert time, title, preview text and cached NotificationManager are kept in fields and shared
 * across calls.
 */
package com.raldefen.onlinefinance.new_im.util;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.util.log.Logs;
import com.squareup.wire.Message;

/**
 * 作用:消息类通知
 */
public class Notifer2 {
    /**
     * Created on the first getInstance call and reused by every caller afterwards.
     */
    private static Notifer2 mInstance = null;
    private NotificationManager notificationManager;
    /**
     * Maps a notification id to the time it was last posted, in milliseconds; only key 100, the
     * chat notification, is read or written.
     */
    private SparseArray<Long> alertTime = new SparseArray<Long>();
    /**
     * Messages whose session equals this value produce no notification; null or empty means no
     * chat is open.
     */
    private String chartSesssion;//正在聊天的对象
    private ChatMessage mChatMsg;
    private String title = "";
    private String message;
    /**
     * Prepended to every chat preview text; reset to empty when null or shorter than two
     * characters.
     */
    private String nickName;

    private Notifer2() {
    }


    public static Notifer2 getInstance() {
        if (mInstance == null) {
            mInstance = new Notifer2();
        }

        return mInstance;
    }

    /*** 正在聊天的id ***/
    public void setChattingId(String session) {
        // Compared against ChatMessage.getSession() in sendChatNotification to suppress alerts for
        // the chat on screen.
        chartSesssion = session;
    }


    /*** 通知id ****/
    public void clearNotifyByType(Context context, int taskId) {
        // taskId is the notification id, for example 100 for chat messages or 300 for new friends.
        getNotificationManager(context).cancel(taskId);
    }


    public void clearChattingId() {
        // After this, any message with a non-empty session passes the open-chat check.
        chartSesssion = "";
    }

    /**
     * 发送聊天消息
     */
    public void sendChatNotification(Context context, ChatMessage chatMessage) {
        if (chatMessage == null)
            return;
        // Key is "notice_system" plus the current user id with default true, so alerts stay on
        // until the user turns them off.
        if (AdvancedSP.getInstance().loadBooleanPref("notice_system" + OnLineApplication.getUser_2().getUserId(), true)) {
            if (chartSesssion == null || !chartSesssion.equals(chatMessage.getSession())) {
                // Recreated here so the lookup below never runs on a null map.
                if (alertTime == null)
                    alertTime = new SparseArray<Long>();
                Long alert = alertTime.get(100);
                long lastalertTime = alert == null ? 0 : alert.longValue();
                // Throttle: last alert at 10,000 ms and now 10,500 gives 500 < 1000, so the
                // message is dropped, not queued. The time is stored only after a post, so blocked
                // or unknown messages do not restart the window.
                if (System.currentTimeMillis() - lastalertTime >= 1 * 1000) {
                    title = "聊天消息";
                    //筛选屏蔽的群聊消息
                    if (chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                        int groupId = chatMessage.getChatId();
                        group_info tgroup_info = GroupCache.getInstance().findGroupById(context, groupId);
                        // A group missing from the cache is not filtered; only a cached group
                        // whose isShield equals the block type stops the alert.
                        if (tgroup_info != null && ByteStrUtil.intValue(tgroup_info.isShield) == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE.getValue()) {
                            return;
                        }
                    } else if (chatMessage.getChatType() == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
                        //筛选单聊屏蔽
                        boolean shieldState = AdvancedSP.getInstance().loadBooleanPref("chat_msg_shield_" + chatMessage.getChatId(), false);
                        if (shieldState) {
                            return;
                        }
                    }
                    message = "";
                    // The rest of the method and the intent builder read the message through this
                    // field.
                    mChatMsg = chatMessage;
                    try {
                        //构建通知内容
                        if (nickName == null || nickName.length() < 2)
                            nickName = "";
                        // The raw message type is mapped through E_CHAT_TYPE to its value. Types 1
                        // to 7 get a preview; any other value returns without posting or updating
                        // the throttle.
                        switch (Message.enumFromInt(E_CHAT_TYPE.class, mChatMsg.getMessageType()).getValue()) {
                            case 1:
                                message = nickName + mChatMsg.getText();
                                break;
                            case 2:
                                message = nickName + "[图片]";
                                break;
                            case 3:
                                message = nickName + "[语音]";
                                break;
                            case 4:
                                message = nickName + "[名片]" + "-" + mChatMsg.getCardName();
                                break;
                            case 5:
                                message = nickName + "[位置]";
                                break;
                            case 6:
                                message = nickName + "[红包]" + mChatMsg.getRedPkgMsg();
                                break;
                            case 7:
                                // Share subtypes 1 to 4 get their own label; any other subtype
                                // falls back to the generic share label.
                                switch (mChatMsg.getShareType()) {
                                    case 1:
                                        message = nickName + "[分享]";
                                        break;
                                    case 2:
                                        message = nickName + "[悄悄借分享]";
                                        break;
                                    case 3:
                                        message = nickName + "[微担保公司分享]";
                                        break;
                                    case 4:
                                        message = nickName + "[项目分享]";
                                        break;
                                    default:
                                        message = nickName + "[分享]";
                                        break;
                                }
                                break;
                            default:
                                return;
                        }

                        // Request code 100 matches the notification id, so each new chat alert
                        // replaces the previous pending intent's extras.
                        PendingIntent pendingIntent = instancePendingIntent(context, mChatMsg, 100);
                        sendNotification(context, title, 100, message, pendingIntent);
                        // Recorded only after sendNotification returns; an exception above skips
                        // this and leaves the throttle open.
                        alertTime.put(100, System.currentTimeMillis());
                    } catch (Exception e) {
                        Logs.logE(e);
                    }
                }
            }
        }
    }


    /*** 新朋友通知 */
    public void sendNewsFriends(Context context, NewFriendsBean mFriendsBean) {
        // Same per-user gate as chat messages, but with no throttle, session check or block
        // filter.
        if (AdvancedSP.getInstance().loadBooleanPref("notice_system" + OnLineApplication.getUser_2().getUserId(), true)) {
            String message = "";
            title = "新的朋友";
            try {
                // Types 101, 202 and 303 set the text; any other type leaves it empty and the
                // notification is still posted.
                switch (mFriendsBean.getType()) {
                    case 101:
                        message = mFriendsBean.getNickName() + "关注了你";
                        break;
                    case 202:
                        message = mFriendsBean.getNickName() + "申请加入群:" + mFriendsBean.getgName();
                        break;
                    case 303:
                        message = mFriendsBean.getExtensStr();
                        break;
                }
            } catch (Exception e) {
                Logs.logE(e);
                message = "";
            }
            // Request code and notification id are both 300, so a newer new-friend alert replaces
            // the older one.
            PendingIntent pendingIntent = initNewsFriendsIntent(context, 300);
            sendNotification(context, title, 300, message, pendingIntent);
        }
    }


    /*** 消息通知启动 */
    private PendingIntent instancePendingIntent(Context context, ChatMessage message, int type) {
        Intent intent;
        PendingIntent pendingIntent;
        if (type == 100) {
            intent = new Intent(context, MainActivity.class);
            int senderID = message.getSenderID();
            int chatid = message.getChatId();
            Bundle bundle = new Bundle();
            bundle.putInt("taskId", 100);
            if (message.getChatType() == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()) {
                // In single chats the sender id, not the chat id, is passed as chatId.
                bundle.putInt("chatId", senderID);
                // The fixed sessions are checked in order; the new-friends session puts no
                // chatType, only a nickName.
                if (message.getSession().equals(MessageContainer.SESSION.FIX_SESSION_QX2.getSession())) {
                    bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                    bundle.putInt("userType", E_USER_TYPE.TYPE_QINAN_XIAOER.getValue());
                    bundle.putString("nickName", "钱小二");
                } else if (message.getSession().equals(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession())) {
                    bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                    bundle.putInt("userType", E_USER_TYPE.TYPE_LITTER_HELPER.getValue());
                    bundle.putString("nickName", "尽调小助手");
                    bundle.putBoolean("isHelper", true);
                } else if (message.getSession().equals(MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS.getSession())) {
                    bundle.putString("nickName", "微担保公司");
                } else {
                    bundle.putInt("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                    // A cached friend's mark name is shown when state is 1 and the mark name is
                    // non-empty; otherwise the nick name is used.
                    UserInfo userInfo = FriendCache.getInstance().findUserByMid(context, senderID);
                    if (userInfo != null)
                        if (userInfo.state == 1 && !TextUtils.isEmpty(userInfo.getMarkName())) {
                            bundle.putString("nickName", userInfo.getMarkName());
                        } else {
                            bundle.putString("nickName", userInfo.getNickName());
                        }
                    else {
                        // Without a cached friend, the sender name is used if present; if it is
                        // empty, no nickName extra is set.
                        try {
                            if (!TextUtils.isEmpty(message.getSenderName()))
                                bundle.putString("nickName", message.getSenderName());
                        } catch (Exception e) {
                            Logs.logE(e);
                        }
                    }
                }
            } else if (message.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue()) {
                bundle.putInt("chatId", chatid);
                bundle.putInt("chatType", MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                // If the group is not cached, no nickName extra is set; a null group name falls
                // back to a fixed label.
                group_info tgroup_info = GroupCache.getInstance().findGroupById(context, chatid);
                if (tgroup_info != null) {
                    if (tgroup_info.group_name != null)
                        bundle.putString("nickName", ByteStrUtil.avoidNull(tgroup_info.group_name));
                    else
                        bundle.putString("nickName", "群组聊天");
                }
            } else {
                // Chat types other than single or group return an intent with no extras at all.
                return PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            }
            bundle.putBoolean("boolean_key", false);
            bundle.putBoolean("boolean_key2", false);
            intent.putExtras(bundle);
        } else {
            intent = new Intent();
        }
        pendingIntent = PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    /**
     * 分发通知点击事件初始化
     */
    private PendingIntent initNewsFriendsIntent(Context context, int type) {
        // Only taskId is passed, so MainActivity can tell which notification was tapped.
        Intent intent = new Intent(context, MainActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("taskId", type);
        intent.putExtras(bundle);
        return PendingIntent.getActivity(context, type, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }


    /*** 消息通知启动 */
    public void sendNotification(Context context, String contentTitle, int notificationId, String contentText, PendingIntent contentIntent) {
        // Built with the legacy field-based Notification API and setLatestEventInfo, not a
        // builder.
        Notification notification = new Notification();
        notification.icon = R.drawable.icon_noti;
        // Lights are always on; sound and vibrate are OR'd into the defaults bitmask from per-user
        // preferences, each defaulting to on.
        notification.defaults = Notification.DEFAULT_LIGHTS;
        if (AdvancedSP.getInstance().loadBooleanPref("notice_sound" + OnLineApplication.getUser_2().getUserId(), true))
            notification.defaults |= Notification.DEFAULT_SOUND;
        if (AdvancedSP.getInstance().loadBooleanPref("notice_vibrate" + OnLineApplication.getUser_2().getUserId(), true))
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        // The notification is removed when the user taps it.
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        notification.when = System.currentTimeMillis();
        notification.tickerText = contentTitle;
        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
        // Cancelling first makes the new notification a fresh post instead of an in-place update
        // of the same id.
        getNotificationManager(context).cancel(notificationId);
        getNotificationManager(context).notify(notificationId, notification);
    }


    public NotificationManager getNotificationManager(Context context) {
        // Obtained once from the application context; contexts passed in later calls are ignored.
        if (notificationManager == null)
            notificationManager = (NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        return notificationManager;
    }

    /**
     * 清空所有通知
     */
    public void clearAllNtf(Context context) {
        // Cancels a fixed set of ids; 100 and 300 are the ones this class posts, and any other id
        // is left showing.
        getNotificationManager(context).cancel(100);
        getNotificationManager(context).cancel(200);
        getNotificationManager(context).cancel(300);
        getNotificationManager(context).cancel(500);
        getNotificationManager(context).cancel(1077);
    }
}
