package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION_TYPE;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 最近会话表
 */
public class ISessionDb {
    private static final String TABLE = DBManager.TABLE_SESSION;
    private static ISessionDb instance;

    private final Context context;

    public static synchronized ISessionDb getDb(Context context) {
        if (instance == null) {
            instance = new ISessionDb(context.getApplicationContext());
        }
        return instance;
    }

    private ISessionDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    /**
     * 没有该会话时返回null
     */
    public synchronized ChatSession queryBySessionId(String sessionId) {
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " WHERE session_id = ?", new String[]{sessionId});
        try {
            return c.moveToFirst() ? fromCursor(c) : null;
        } finally {
            c.close();
        }
    }

    public synchronized List<ChatSession> queryAll() {
        List<ChatSession> list = new ArrayList<ChatSession>();
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " ORDER BY last_time DESC", null);
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void putSessionOrReplace(ChatSession session) {
        ContentValues v = new ContentValues();
        v.put("session_id", session.getSessionId());
        v.put("parent_session", session.getParentSession() == null ? null : session.getParentSession().getSession());
        v.put("session_type", session.getSessionType() == null ? 0 : session.getSessionType().getValue());
        v.put("chat_id", session.getChatId());
        v.put("last_time", session.getLastTime());
        v.put("last_message", session.getLastMessage());
        v.put("unread_num", session.getUnreadNum());
        v.put("is_top", session.getIsSetTop() ? 1 : 0);
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteBySessionId(String sessionId) {
        db().delete(TABLE, "session_id = ?", new String[]{sessionId});
    }

    private static ChatSession fromCursor(Cursor c) {
        String parent = c.getString(c.getColumnIndexOrThrow("parent_session"));
        ChatSession s = new ChatSession(c.getString(c.getColumnIndexOrThrow("session_id")),
                parent == null ? SESSION.COMMON_CHAT_SESSION : SESSION.valueOfSession(parent));
        s.setSessionType(SESSION_TYPE.valueOf(c.getInt(c.getColumnIndexOrThrow("session_type"))));
        s.setChatId(c.getInt(c.getColumnIndexOrThrow("chat_id")));
        s.setLastTime(c.getLong(c.getColumnIndexOrThrow("last_time")));
        s.setLastMessage(c.getString(c.getColumnIndexOrThrow("last_message")));
        s.setUnreadNum(c.getInt(c.getColumnIndexOrThrow("unread_num")));
        s.setIsSetTop(c.getInt(c.getColumnIndexOrThrow("is_top")) == 1);
        return s;
    }
}
