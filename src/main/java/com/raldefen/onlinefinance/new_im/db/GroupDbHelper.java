package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.belvoria.util.log.Logs;
import com.squareup.wire.Wire;

/**
 * 群表：group_info 按协议格式序列化保存
 */
public class GroupDbHelper {
    private static final String TABLE = DBManager.TABLE_GROUPS;
    private static GroupDbHelper instance;

    private final Context context;
    private final Wire wire = new Wire();

    public static synchronized GroupDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new GroupDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private GroupDbHelper(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    public synchronized void insertGroup(group_info group) {
        ContentValues v = new ContentValues();
        v.put("group_id", group.group_id);
        v.put("data", group.toByteArray());
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public synchronized void deleteGroup(int groupId) {
        db().delete(TABLE, "group_id = ?", new String[]{String.valueOf(groupId)});
    }

    /**
     * 没有该群时返回null
     */
    public synchronized group_info findGroupById(int groupId) {
        Cursor c = db().rawQuery("SELECT data FROM " + TABLE + " WHERE group_id = ?", new String[]{String.valueOf(groupId)});
        try {
            if (c.moveToFirst()) {
                return wire.parseFrom(c.getBlob(0), group_info.class);
            }
        } catch (Exception e) {
            Logs.logE(e);
        } finally {
            c.close();
        }
        return null;
    }
}
