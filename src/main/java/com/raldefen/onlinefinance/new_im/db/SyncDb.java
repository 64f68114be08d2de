package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 离线消息同步信息表，每个会话一行
 */
public class SyncDb {
    private static final String TABLE = DBManager.TABLE_SYNC;
    private static SyncDb instance;

    private final Context context;

    public static synchronized SyncDb getDb(Context context) {
        if (instance == null) {
            instance = new SyncDb(context.getApplicationContext());
        }
        return instance;
    }

    private SyncDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    public synchronized List<SyncInfo> getSessionList() {
        List<SyncInfo> list = new ArrayList<SyncInfo>();
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE, null);
        try {
            while (c.moveToNext()) {
                SyncInfo info = new SyncInfo();
                info.setSession(c.getString(c.getColumnIndexOrThrow("session")));
                info.setChatId(c.getInt(c.getColumnIndexOrThrow("chat_id")));
                info.setShowNum(c.getInt(c.getColumnIndexOrThrow("show_num")));
                info.setSyncNum(c.getInt(c.getColumnIndexOrThrow("sync_num")));
                info.setLastMsgId(c.getLong(c.getColumnIndexOrThrow("last_msg_id")));
                list.add(info);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void insertOrUpdate(SyncInfo info) {
        ContentValues v = toValues(info);
        v.put("session", info.getSession());
        v.put("chat_id", info.getChatId());
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新已有会话的计数和最后消息id
     */
    public synchronized void updateBean(SyncInfo info) {
        db().update(TABLE, toValues(info), "session = ?", new String[]{info.getSession()});
    }

    public synchronized void deleteSyncInfo(String session) {
        db().delete(TABLE, "session = ?", new String[]{session});
    }

    private static ContentValues toValues(SyncInfo info) {
        ContentValues v = new ContentValues();
        v.put("show_num", info.getShowNum());
        v.put("sync_num", info.getSyncNum());
        v.put("last_msg_id", info.getLastMsgId());
        return v;
    }
}
