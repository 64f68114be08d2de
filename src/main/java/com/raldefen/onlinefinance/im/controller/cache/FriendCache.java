package com.raldefen.onlinefinance.im.controller.cache;

import android.content.Context;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.db.FriendDbHelper;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 好友/用户缓存：IM 的好友查询、好友通知和用户资料接口返回的用户按 IM id 保存在内存中，
 * 同时写入好友数据库；内存中没有的用户再到数据库中查。固定账号（钱小二、尽调小助手）只放在内存中。
 */
public class FriendCache {

    /** 好友 */
    public static final int STATE_FRIEND = 1;

    private static FriendCache instance;

    private final Map<Integer, UserInfo> userMap = new LinkedHashMap<Integer, UserInfo>();

    private FriendCache() {
    }

    public static synchronized FriendCache getInstance() {
        if (instance == null) {
            instance = new FriendCache();
        }
        return instance;
    }

    /**
     * 加入或替换一个用户，并写入数据库
     */
    public synchronized void addUser(Context context, UserInfo user) {
        if (user == null) {
            return;
        }
        userMap.put(user.getmId(), user);
        try {
            FriendDbHelper.getInstance(context).updateUser(user);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 先查内存，再查数据库；找不到返回 null
     */
    public synchronized UserInfo findUserByMid(Context context, int mId) {
        UserInfo user = userMap.get(mId);
        if (user == null && context != null) {
            try {
                user = FriendDbHelper.getInstance(context).getUserInfoById(mId);
            } catch (Exception e) {
                Logs.logE(e);
            }
            if (user != null) {
                userMap.put(mId, user);
            }
        }
        return user;
    }

    /**
     * 全部好友（state 为好友的用户）
     */
    public synchronized List<UserInfo> getFriendsList(Context context) {
        ArrayList<UserInfo> friends = new ArrayList<UserInfo>();
        for (UserInfo user : userMap.values()) {
            if (user.getState() == STATE_FRIEND) {
                friends.add(user);
            }
        }
        return friends;
    }

    /**
     * 修改备注名，user 中只需带 mId 和 markName
     */
    public synchronized void updateRemark(Context context, UserInfo user) {
        if (user == null) {
            return;
        }
        UserInfo cached = findUserByMid(context, user.getmId());
        if (cached == null) {
            return;
        }
        cached.setMarkName(user.getMarkName());
        addUser(context, cached);
    }

    /**
     * 替换同类（同 state）的固定账号，如钱小二、尽调小助手
     */
    public synchronized void updateFixUser(UserInfo user) {
        if (user == null) {
            return;
        }
        Iterator<Map.Entry<Integer, UserInfo>> it = userMap.entrySet().iterator();
        while (it.hasNext()) {
            UserInfo cached = it.next().getValue();
            if (cached.getState() == user.getState() && cached.getmId() != user.getmId()) {
                it.remove();
            }
        }
        userMap.put(user.getmId(), user);
    }

    public synchronized void addInBackList(int mId) {
        setBlack(mId, true);
    }

    public synchronized void removeBackList(int mId) {
        setBlack(mId, false);
    }

    private void setBlack(int mId, boolean black) {
        UserInfo user = findUserByMid(OnLineApplication.getContext(), mId);
        if (user != null) {
            user.setBlack(black);
            try {
                FriendDbHelper.getInstance(OnLineApplication.getContext()).updateUser(user);
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
    }

    /**
     * 退出登录时清空内存缓存
     */
    public synchronized void clearCache() {
        userMap.clear();
    }
}
