package com.raldefen.onlinefinance.new_im.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友表(IM好友查询的结果)
 */
public class FriendDbHelper {
    private static final String TABLE = DBManager.TABLE_FRIENDS;
    private static FriendDbHelper instance;

    private final Context context;

    public static synchronized FriendDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FriendDbHelper(context.getApplicationContext());
        }
        return instance;
    }

    private FriendDbHelper(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    /**
     * 保存或替换一个用户
     */
    public synchronized void updateUser(UserInfo user) {
        ContentValues v = new ContentValues();
        v.put("imid", user.getmId());
        v.put("nick_name", user.getNickName());
        v.put("avatar", user.getAvatar());
        v.put("mark_name", user.getMarkName());
        v.put("business_id", user.getBusinessId());
        v.put("gender", user.getGender());
        v.put("state", user.getState());
        v.put("contact_friend", user.isContactFriend() ? 1 : 0);
        v.put("block", user.isBlock() ? 1 : 0);
        v.put("black", user.isBlack() ? 1 : 0);
        db().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 没有该用户时返回null
     */
    public synchronized UserInfo getUserInfoById(int imid) {
        List<UserInfo> list = query("SELECT * FROM " + TABLE + " WHERE imid = ?", new String[]{String.valueOf(imid)});
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 通讯录好友(state为1且是通讯录好友)
     */
    public synchronized ArrayList<UserInfo> queryAllContactFriends() {
        return query("SELECT * FROM " + TABLE + " WHERE state = ? AND contact_friend = ?", new String[]{"1", "1"});
    }

    /**
     * 昵称或备注名包含关键字的好友
     */
    public synchronized List<UserInfo> searchUserByLike(String key) {
        String like = "%" + key + "%";
        return query("SELECT * FROM " + TABLE + " WHERE state = ? AND (nick_name LIKE ? OR mark_name LIKE ?)",
                new String[]{"1", like, like});
    }

    private ArrayList<UserInfo> query(String sql, String[] args) {
        ArrayList<UserInfo> list = new ArrayList<UserInfo>();
        Cursor c = db().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                UserInfo u = new UserInfo();
                u.setmId(c.getInt(c.getColumnIndexOrThrow("imid")));
                u.setNickName(c.getString(c.getColumnIndexOrThrow("nick_name")));
                u.setAvatar(c.getString(c.getColumnIndexOrThrow("avatar")));
                u.setMarkName(c.getString(c.getColumnIndexOrThrow("mark_name")));
                u.setBusinessId(c.getString(c.getColumnIndexOrThrow("business_id")));
                u.setGender(c.getInt(c.getColumnIndexOrThrow("gender")));
                u.setState(c.getInt(c.getColumnIndexOrThrow("state")));
                u.setIsContactFriend(c.getInt(c.getColumnIndexOrThrow("contact_friend")) == 1);
                u.setBlock(c.getInt(c.getColumnIndexOrThrow("block")) == 1);
                u.setBlack(c.getInt(c.getColumnIndexOrThrow("black")) == 1);
                list.add(u);
            }
        } finally {
            c.close();
        }
        return list;
    }
}
