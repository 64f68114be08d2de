package com.raldefen.onlinefinance.im.controller.cache;

import android.util.SparseArray;

import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;

/**
 * 群成员缓存：按群 id 保存群成员查询和成员变化通知的结果，并限制同一个群成员查询的频率
 */
public class GroupUserCache {

    /** 同一个群两次成员查询的最小间隔 */
    private static final long REQUEST_INTERVAL = 5 * 60 * 1000L;

    private static GroupUserCache instance;

    private final SparseArray<SparseArray<GroupUserMaping>> groupUsers = new SparseArray<SparseArray<GroupUserMaping>>();
    private final SparseArray<Long> requestTimes = new SparseArray<Long>();

    private GroupUserCache() {
    }

    public static synchronized GroupUserCache getInstance() {
        if (instance == null) {
            instance = new GroupUserCache();
        }
        return instance;
    }

    /**
     * 加入或替换群中的一个成员
     */
    public synchronized void addUser(int groupId, GroupUserMaping user) {
        if (user == null) {
            return;
        }
        SparseArray<GroupUserMaping> users = groupUsers.get(groupId);
        if (users == null) {
            users = new SparseArray<GroupUserMaping>();
            groupUsers.put(groupId, users);
        }
        user.setGroupId(groupId);
        users.put(user.getUserId(), user);
    }

    public synchronized GroupUserMaping getBean(int groupId, int userId) {
        SparseArray<GroupUserMaping> users = groupUsers.get(groupId);
        return users == null ? null : users.get(userId);
    }

    /**
     * 群的全部成员（副本），没有缓存时为空
     */
    public synchronized SparseArray<GroupUserMaping> getAllUserByGroupId(int groupId) {
        SparseArray<GroupUserMaping> users = groupUsers.get(groupId);
        return users == null ? new SparseArray<GroupUserMaping>() : users.clone();
    }

    public synchronized void clearUserByGroupId(int groupId) {
        groupUsers.remove(groupId);
    }

    public synchronized void clearUserFromGroup(int groupId, int[] userIds) {
        SparseArray<GroupUserMaping> users = groupUsers.get(groupId);
        if (users == null || userIds == null) {
            return;
        }
        for (int userId : userIds) {
            users.remove(userId);
        }
    }

    /**
     * 距上次查询超过间隔时返回 true 并记下本次查询时间
     */
    public synchronized boolean canRequest(int groupId) {
        long now = System.currentTimeMillis();
        Long last = requestTimes.get(groupId);
        if (last == null || now - last > REQUEST_INTERVAL) {
            requestTimes.put(groupId, now);
            return true;
        }
        return false;
    }

    /**
     * 清除查询时间，下次可立即查询
     */
    public synchronized void resetRequestTime(int groupId) {
        requestTimes.remove(groupId);
    }

    public synchronized void clearAllCache() {
        groupUsers.clear();
        requestTimes.clear();
    }
}
