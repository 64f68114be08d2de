package com.raldefen.onlinefinance.new_im.db.core;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.belvoria.util.log.Logs;

/**
 * IM本地数据库：每个IM用户一个库(new_im_<imid>.db)，消息、会话、同步信息、新朋友、好友、群、发送失败的朋友圈都在其中。
 * 各 *Db 类通过 getDatabase 取得当前用户的库；没有打开时自动打开。
 */
public class DBManager {
    private static final int DB_VERSION = 1;

    public static final String TABLE_MESSAGE = "chat_message";
    public static final String TABLE_SESSION = "chat_session";
    public static final String TABLE_SYNC = "sync_info";
    public static final String TABLE_NEW_FRIENDS = "new_friends";
    public static final String TABLE_FRIENDS = "friends";
    public static final String TABLE_GROUPS = "groups";
    public static final String TABLE_CIRCLE_FAIL = "circle_msg_fail";

    private static DBManager instance;

    private ImDbOpenHelper helper;
    private int openedImId = -1;

    public static synchronized DBManager getInstance() {
        if (instance == null) {
            instance = new DBManager();
        }
        return instance;
    }

    private DBManager() {
    }

    /**
     * 打开当前IM用户的数据库；已打开其他用户的库时先关闭
     */
    public synchronized void openAllDb(Context context) {
        int imId = AccountUtil.getInstance().getUser().getAccountId();
        if (helper != null && imId == openedImId) {
            return;
        }
        closeAllDb(context);
        helper = new ImDbOpenHelper(context.getApplicationContext(), "new_im_" + imId + ".db");
        openedImId = imId;
        helper.getWritableDatabase();
        Logs.v("--IM--", "打开IM数据库 imid=" + imId);
    }

    public synchronized void closeAllDb(Context context) {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        openedImId = -1;
    }

    /**
     * 当前IM用户的数据库
     */
    public synchronized SQLiteDatabase getDatabase(Context context) {
        openAllDb(context);
        return helper.getWritableDatabase();
    }

    private static class ImDbOpenHelper extends SQLiteOpenHelper {

        ImDbOpenHelper(Context context, String name) {
            super(context, name, null, DB_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE_MESSAGE + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, msg_id INTEGER, session TEXT, chat_id INTEGER, chat_type INTEGER, "
                    + "sender_id INTEGER, sender_name TEXT, sender_avatar TEXT, message_type INTEGER, send_state INTEGER, "
                    + "direction INTEGER, display_time INTEGER, send_time INTEGER, text TEXT, pic_url TEXT, pic_thumb_url TEXT, "
                    + "pic_width INTEGER, pic_height INTEGER, voice_url TEXT, voice_len INTEGER, card_uid INTEGER, card_name TEXT, "
                    + "card_avatar_url TEXT, map_pic_url TEXT, map_latitude REAL, map_longitude REAL, map_address TEXT, "
                    + "red_pkg_id INTEGER, red_pkg_msg TEXT, share_type INTEGER, share_json TEXT, zhengxin_type INTEGER, "
                    + "zhengxin_json TEXT, at_list TEXT)");
            db.execSQL("CREATE INDEX idx_message_session ON " + TABLE_MESSAGE + " (session, display_time)");
            db.execSQL("CREATE TABLE " + TABLE_SESSION + " ("
                    + "session_id TEXT PRIMARY KEY, parent_session TEXT, session_type INTEGER, chat_id INTEGER, "
                    + "last_time INTEGER, last_message TEXT, unread_num INTEGER, is_top INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_SYNC + " ("
                    + "session TEXT PRIMARY KEY, chat_id INTEGER, show_num INTEGER, sync_num INTEGER, last_msg_id INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_NEW_FRIENDS + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, msg_id INTEGER, user_id INTEGER, nick_name TEXT, "
                    + "user_avatar TEXT, user_identity INTEGER, user_sex INTEGER, g_id INTEGER, g_name TEXT, g_avatar TEXT, "
                    + "invite_user_id INTEGER, time INTEGER, msg TEXT, extens_str TEXT, invalid INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_FRIENDS + " ("
                    + "imid INTEGER PRIMARY KEY, nick_name TEXT, avatar TEXT, mark_name TEXT, business_id TEXT, gender INTEGER, "
                    + "state INTEGER, contact_friend INTEGER, block INTEGER, black INTEGER)");
            db.execSQL("CREATE TABLE " + TABLE_GROUPS + " (group_id INTEGER PRIMARY KEY, data BLOB)");
            db.execSQL("CREATE TABLE " + TABLE_CIRCLE_FAIL + " (local_id TEXT PRIMARY KEY, time INTEGER, data TEXT, send_state INTEGER, fail_times INTEGER)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
