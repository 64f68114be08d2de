package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 待发送/发送失败的朋友圈说说，按本地id保存(内容为缓存格式的JSON)
 */
public class CircleMsgFailDb {
    private static final String TABLE = DBManager.TABLE_CIRCLE_FAIL;
    private static CircleMsgFailDb instance;
    private static int lastLocal;

    private final Context context;

    public static synchronized CircleMsgFailDb getInstance(Context context) {
        if (instance == null) {
            instance = new CircleMsgFailDb(context.getApplicationContext());
        }
        return instance;
    }

    private CircleMsgFailDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    /**
     * 保存或替换(同一本地id)
     */
    public synchronized void add(BlogMsgRequestMdl30 msg) {
        if (msg.getLocalMsgId() == null) {
            // 新说说：发布时还没有本地id，保存时分配
            msg.setLocalMsgId("local_" + System.currentTimeMillis() + "_" + (++lastLocal));
        }
        ContentValues v = new ContentValues();
        v.put("local_id", msg.getLocalMsgId());
        v.put("time", System.currentTimeMillis());
        v.put("data", msg.getJsonString(true));
        v.put("send_state", msg.getSendState());
        v.put("fail_times", msg.getFailTimes());
        // 替换时保留第一次保存的时间，列表顺序不变
        Cursor c = db().rawQuery("SELECT time FROM " + TABLE + " WHERE local_id = ?", new String[]{msg.getLocalMsgId()});
        try {
            if (c.moveToFirst()) {
                v.put("time", c.getLong(0));
            }
        } finally {
            c.close();
        }
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void delete(String localId) {
        db().delete(TABLE, "local_id = ?", new String[]{localId});
    }

    /**
     * 全部缓存，新的在前
     */
    public synchronized List<BlogMsgRequestMdl30> readAllCache() {
        return query("SELECT * FROM " + TABLE + " ORDER BY time DESC", null);
    }

    /**
     * 没有时返回null
     */
    public synchronized BlogMsgRequestMdl30 readMsgByLocalId(String localId) {
        List<BlogMsgRequestMdl30> list = query("SELECT * FROM " + TABLE + " WHERE local_id = ?", new String[]{localId});
        return list.isEmpty() ? null : list.get(0);
    }

    private List<BlogMsgRequestMdl30> query(String sql, String[] args) {
        List<BlogMsgRequestMdl30> list = new ArrayList<BlogMsgRequestMdl30>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                try {
                    BlogMsgRequestMdl30 msg = new BlogMsgRequestMdl30(new JSONObject(c.getString(c.getColumnIndexOrThrow("data"))));
                    msg.setLocalMsgId(c.getString(c.getColumnIndexOrThrow("local_id")));
                    msg.setSendState(c.getInt(c.getColumnIndexOrThrow("send_state")));
                    msg.setFailTimes(c.getInt(c.getColumnIndexOrThrow("fail_times")));
                    list.add(msg);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        } finally {
            c.close();
        }
        return list;
    }
}
