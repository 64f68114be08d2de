package com.raldefen.onlinefinance.im.controller.cache;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import EnumDefinition.E_SNS_NTF_TYPE;

import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.CircleRedAlert;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 你我圈消息缓存：IM 推送的评论/点赞提醒和新动态红点，按当前登录账号存入本地数据库
 */
public class CircleMsgCache implements ICircleMsgCache {

    private static final String DB_NAME = "circle_msg.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE_COMMENT = "circle_comment_msg";
    private static final String TABLE_RED_ALERT = "circle_red_alert";

    private static CircleMsgCache instance;

    private DbHelper dbHelper;
    // 最近一次红点提醒，读过数据库后缓存在内存中
    private CircleRedAlert latestRedAlert;
    private boolean redAlertLoaded = false;

    private CircleMsgCache() {
    }

    public static synchronized CircleMsgCache getInstance() {
        if (instance == null) {
            instance = new CircleMsgCache();
        }
        return instance;
    }

    private static class DbHelper extends SQLiteOpenHelper {

        DbHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_COMMENT + " ("
                    + "_id INTEGER PRIMARY KEY AUTOINCREMENT, owner_id INTEGER, talk_id INTEGER, parent_msg_id INTEGER,"
                    + " talk_type INTEGER, talk_txt TEXT, user_id INTEGER, user_avatar TEXT, user_nick TEXT,"
                    + " comment_id INTEGER, comment_txt TEXT, comment_type INTEGER,"
                    + " comment_user_id INTEGER, comment_user_avatar TEXT, comment_user_nick TEXT,"
                    + " be_comment_user_id INTEGER, be_comment_user_avatar TEXT, be_comment_user_nick TEXT,"
                    + " time INTEGER, state INTEGER)");
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RED_ALERT + " ("
                    + "owner_id INTEGER PRIMARY KEY, talk_id INTEGER, user_id INTEGER, user_avatar TEXT,"
                    + " user_nick TEXT, time INTEGER, state INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    private synchronized SQLiteDatabase getDb(Context context) {
        if (dbHelper == null) {
            dbHelper = new DbHelper(context.getApplicationContext());
        }
        return dbHelper.getWritableDatabase();
    }

    private static String ownerId() {
        IMUser user = AccountUtil.getInstance().getUser();
        return String.valueOf(user == null ? 0 : user.getAccountId());
    }

    // ---------------------------------------------------------------- 评论提醒

    public synchronized void insertCommentMsg(Context context, CircleCommentMsg msg) {
        if (msg == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("owner_id", Integer.parseInt(ownerId()));
            values.put("talk_id", msg.talkId);
            values.put("parent_msg_id", msg.parentMsgId);
            values.put("talk_type", msg.talkType == null ? 0 : msg.talkType.getNumber());
            values.put("talk_txt", msg.talkTxt);
            values.put("user_id", msg.userId);
            values.put("user_avatar", msg.userAvatar);
            values.put("user_nick", msg.userNick);
            values.put("comment_id", msg.commentId);
            values.put("comment_txt", msg.commentTxt);
            values.put("comment_type", msg.commentType == null ? 0 : msg.commentType.getValue());
            values.put("comment_user_id", msg.commentUserId);
            values.put("comment_user_avatar", msg.commentUserAvatar);
            values.put("comment_user_nick", msg.commentUserNick);
            values.put("be_comment_user_id", msg.beCommentUserId);
            values.put("be_comment_user_avatar", msg.beCommentUserAvatar);
            values.put("be_comment_user_nick", msg.beCommentUserNick);
            values.put("time", msg.time);
            values.put("state", msg.state);
            msg.id = getDb(context).insert(TABLE_COMMENT, null, values);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 按时间倒序分页读取评论提醒
     */
    public synchronized List<CircleCommentMsg> readCommentList(Context context, int offset, int count) {
        List<CircleCommentMsg> list = new ArrayList<CircleCommentMsg>();
        Cursor cursor = null;
        try {
            cursor = getDb(context).query(TABLE_COMMENT, null, "owner_id = ?", new String[]{ownerId()},
                    null, null, "time DESC, _id DESC", offset + "," + count);
            while (cursor.moveToNext()) {
                list.add(readComment(cursor));
            }
        } catch (Exception e) {
            Logs.logE(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    private CircleCommentMsg readComment(Cursor c) {
        CircleCommentMsg msg = new CircleCommentMsg();
        msg.id = c.getLong(c.getColumnIndex("_id"));
        msg.talkId = c.getLong(c.getColumnIndex("talk_id"));
        msg.parentMsgId = c.getLong(c.getColumnIndex("parent_msg_id"));
        msg.talkType = CircleCommentMsg.TALK_MSG_TYPE.numberToType(c.getInt(c.getColumnIndex("talk_type")));
        msg.talkTxt = c.getString(c.getColumnIndex("talk_txt"));
        msg.userId = c.getInt(c.getColumnIndex("user_id"));
        msg.userAvatar = c.getString(c.getColumnIndex("user_avatar"));
        msg.userNick = c.getString(c.getColumnIndex("user_nick"));
        msg.commentId = c.getLong(c.getColumnIndex("comment_id"));
        msg.commentTxt = c.getString(c.getColumnIndex("comment_txt"));
        msg.commentType = snsType(c.getInt(c.getColumnIndex("comment_type")));
        msg.commentUserId = c.getInt(c.getColumnIndex("comment_user_id"));
        msg.commentUserAvatar = c.getString(c.getColumnIndex("comment_user_avatar"));
        msg.commentUserNick = c.getString(c.getColumnIndex("comment_user_nick"));
        msg.beCommentUserId = c.getInt(c.getColumnIndex("be_comment_user_id"));
        msg.beCommentUserAvatar = c.getString(c.getColumnIndex("be_comment_user_avatar"));
        msg.beCommentUserNick = c.getString(c.getColumnIndex("be_comment_user_nick"));
        msg.time = c.getLong(c.getColumnIndex("time"));
        msg.state = c.getInt(c.getColumnIndex("state"));
        return msg;
    }

    private static E_SNS_NTF_TYPE snsType(int value) {
        for (E_SNS_NTF_TYPE type : E_SNS_NTF_TYPE.values()) {
            if (type.getValue() == value) {
                return type;
            }
        }
        return null;
    }

    /**
     * @return 当前账号的评论提醒总数
     */
    public synchronized int readCommentMsg(Context context) {
        return count(context, "owner_id = ?", new String[]{ownerId()});
    }

    public synchronized int getUnreadCommentMsgCount(Context context) {
        return count(context, "owner_id = ? AND state = ?",
                new String[]{ownerId(), String.valueOf(MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue())});
    }

    private int count(Context context, String where, String[] args) {
        Cursor cursor = null;
        try {
            cursor = getDb(context).rawQuery("SELECT COUNT(*) FROM " + TABLE_COMMENT + " WHERE " + where, args);
            if (cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } catch (Exception e) {
            Logs.logE(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return 0;
    }

    /**
     * 把全部未读的评论提醒标为已读
     */
    public synchronized void reserAllUnreadCommentMsg(Context context) {
        try {
            ContentValues values = new ContentValues();
            values.put("state", MessageContainer.MESSAGE_SEND_STATE.MSG_READED.getValue());
            getDb(context).update(TABLE_COMMENT, values, "owner_id = ? AND state = ?",
                    new String[]{ownerId(), String.valueOf(MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue())});
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    @Override
    public synchronized void deleteCommentMsg(long talkId, Context context) {
        try {
            getDb(context).delete(TABLE_COMMENT, "owner_id = ? AND talk_id = ?",
                    new String[]{ownerId(), String.valueOf(talkId)});
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    public synchronized void clearAllCommentMsg(Context context) {
        try {
            getDb(context).delete(TABLE_COMMENT, "owner_id = ?", new String[]{ownerId()});
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    // ---------------------------------------------------------------- 红点提醒

    /**
     * 只保留最近的一条红点提醒
     */
    public synchronized void updateLatestCircleRedAlert(Context context, CircleRedAlert alert) {
        if (alert == null) {
            return;
        }
        try {
            ContentValues values = new ContentValues();
            values.put("owner_id", Integer.parseInt(ownerId()));
            values.put("talk_id", alert.talkId);
            values.put("user_id", alert.userId);
            values.put("user_avatar", alert.userAvatar);
            values.put("user_nick", alert.userNick);
            values.put("time", alert.time);
            values.put("state", alert.state);
            getDb(context).replace(TABLE_RED_ALERT, null, values);
        } catch (Exception e) {
            Logs.logE(e);
        }
        latestRedAlert = alert;
        redAlertLoaded = true;
    }

    /**
     * @return 最近的红点提醒，没有时返回 null
     */
    public synchronized CircleRedAlert getLatestCircleRedAlert(Context context) {
        if (redAlertLoaded) {
            return latestRedAlert;
        }
        Cursor cursor = null;
        try {
            cursor = getDb(context).query(TABLE_RED_ALERT, null, "owner_id = ?", new String[]{ownerId()},
                    null, null, null);
            if (cursor.moveToFirst()) {
                CircleRedAlert alert = new CircleRedAlert();
                alert.talkId = cursor.getLong(cursor.getColumnIndex("talk_id"));
                alert.userId = cursor.getInt(cursor.getColumnIndex("user_id"));
                alert.userAvatar = cursor.getString(cursor.getColumnIndex("user_avatar"));
                alert.userNick = cursor.getString(cursor.getColumnIndex("user_nick"));
                alert.time = cursor.getLong(cursor.getColumnIndex("time"));
                alert.state = cursor.getInt(cursor.getColumnIndex("state"));
                latestRedAlert = alert;
            } else {
                latestRedAlert = null;
            }
            redAlertLoaded = true;
        } catch (Exception e) {
            Logs.logE(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return latestRedAlert;
    }

    public synchronized void clearAllCircleRedAlert(Context context) {
        try {
            getDb(context).delete(TABLE_RED_ALERT, "owner_id = ?", new String[]{ownerId()});
        } catch (Exception e) {
            Logs.logE(e);
        }
        latestRedAlert = null;
        redAlertLoaded = true;
    }

    /**
     * 切换账号时清掉内存中的缓存，数据库按账号区分，不删除
     */
    public synchronized void clearAllCache() {
        latestRedAlert = null;
        redAlertLoaded = false;
    }
}
