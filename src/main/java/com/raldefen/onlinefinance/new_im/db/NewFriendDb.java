package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * "新的朋友"表：关注、好友请求、入群申请和邀请
 */
public class NewFriendDb {
    private static final String TABLE = DBManager.TABLE_NEW_FRIENDS;
    private static NewFriendDb instance;

    private final Context context;

    public static synchronized NewFriendDb getDb(Context context) {
        if (instance == null) {
            instance = new NewFriendDb(context.getApplicationContext());
        }
        return instance;
    }

    private NewFriendDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    public synchronized void insert(NewFriendsBean bean) {
        ContentValues v = new ContentValues();
        v.put("type", bean.getType());
        v.put("msg_id", bean.getMsgId());
        v.put("user_id", bean.getUserId());
        v.put("nick_name", bean.getNickName());
        v.put("user_avatar", bean.getUserAvatar());
        v.put("user_identity", bean.getUserIdentity());
        v.put("user_sex", bean.getUserSex());
        v.put("g_id", bean.getgId());
        v.put("g_name", bean.getgName());
        v.put("g_avatar", bean.getgAvatar());
        v.put("invite_user_id", bean.getInviteUserId());
        v.put("time", bean.getTime());
        v.put("msg", bean.getMsg());
        v.put("extens_str", bean.getExtensStr());
        v.put("invalid", bean.isInvalid() ? 1 : 0);
        db().insert(TABLE, null, v);
    }

    /**
     * 全部记录，新的在前
     */
    public synchronized List<NewFriendsBean> getAllNewFriends() {
        List<NewFriendsBean> list = new ArrayList<NewFriendsBean>();
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " ORDER BY time DESC, id DESC", null);
        try {
            while (c.moveToNext()) {
                NewFriendsBean b = new NewFriendsBean();
                b.setType(c.getInt(c.getColumnIndexOrThrow("type")));
                b.setMsgId(c.getLong(c.getColumnIndexOrThrow("msg_id")));
                b.setUserId(c.getInt(c.getColumnIndexOrThrow("user_id")));
                b.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                b.setUserAvatar(c.getString(c.getColumnIndexOrThrow("user_avatar")));
                b.setUserIdentity(c.getInt(c.getColumnIndexOrThrow("user_identity")));
                b.setUserSex(c.getInt(c.getColumnIndexOrThrow("user_sex")));
                b.setgId(c.getInt(c.getColumnIndexOrThrow("g_id")));
                b.setgName(c.getString(c.getColumnIndexOrThrow("g_name")));
                b.setgAvatar(c.getString(c.getColumnIndexOrThrow("g_avatar")));
                b.setInviteUserId(c.getInt(c.getColumnIndexOrThrow("invite_user_id")));
                b.setTime(c.getLong(c.getColumnIndexOrThrow("time")));
                b.setMsg(c.getString(c.getColumnIndexOrThrow("msg")));
                b.setExtensStr(c.getString(c.getColumnIndexOrThrow("extens_str")));
                b.setInvalid(c.getInt(c.getColumnIndexOrThrow("invalid")) == 1);
                list.add(b);
            }
        } finally {
            c.close();
        }
        return list;
    }

    public synchronized void deleteBean(long msgId) {
        db().delete(TABLE, "msg_id = ?", new String[]{String.valueOf(msgId)});
    }

    /**
     * 同一用户之前的关注记录
     */
    public synchronized void deleteAttentionRepeat(int userId) {
        db().delete(TABLE, "type = ? AND user_id = ?", new String[]{"101", String.valueOf(userId)});
    }

    /**
     * 同一用户之前的好友请求
     */
    public synchronized void deleteRequestRepeat(int userId) {
        db().delete(TABLE, "type = ? AND user_id = ?", new String[]{"505", String.valueOf(userId)});
    }

    /**
     * 同一用户对同一个群之前的申请/邀请
     */
    public synchronized void deleteApplyRepeat(int userId, int gId) {
        db().delete(TABLE, "type IN (?, ?) AND user_id = ? AND g_id = ?",
                new String[]{"202", "303", String.valueOf(userId), String.valueOf(gId)});
    }

    public synchronized void changeInValid(boolean invalid, long msgId) {
        ContentValues v = new ContentValues();
        v.put("invalid", invalid ? 1 : 0);
        db().update(TABLE, v, "msg_id = ?", new String[]{String.valueOf(msgId)});
    }

    public synchronized void changeInValid(boolean invalid, int gId, int userId) {
        ContentValues v = new ContentValues();
        v.put("invalid", invalid ? 1 : 0);
        db().update(TABLE, v, "g_id = ? AND user_id = ?", new String[]{String.valueOf(gId), String.valueOf(userId)});
    }
}
