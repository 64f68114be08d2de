package com.raldefen.onlinefinance.im.controller.cache;

import android.content.Context;
import android.text.TextUtils;

import EnumDefinition.E_GROUP_TYPE;

import com.raldefen.onlinefinance.new_im.db.GroupDbHelper;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 群缓存：群列表来自 IM 的群查询和群通知，内存中按群 id 保存，同时写入群数据库；
 * 内存中没有的群再到数据库中查。
 */
public class GroupCache {

    private static GroupCache instance;

    private final Map<Integer, group_info> groupMap = new LinkedHashMap<Integer, group_info>();

    private GroupCache() {
    }

    public static synchronized GroupCache getInstance() {
        if (instance == null) {
            instance = new GroupCache();
        }
        return instance;
    }

    private static int intOf(Integer value) {
        return value == null ? 0 : value.intValue();
    }

    /**
     * 保存一个群，同一群 id 的旧信息被替换
     */
    public synchronized void insertGroupInfo(Context context, group_info group) {
        if (group == null || group.group_id == null) {
            return;
        }
        groupMap.put(group.group_id, group);
        try {
            GroupDbHelper.getInstance(context).insertGroup(group);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 用查询到的完整群列表替换缓存：不在列表中的群被删除
     */
    public synchronized void insertGroupList(Context context, List<group_info> groups) {
        if (groups == null) {
            return;
        }
        List<Integer> stale = new ArrayList<Integer>(groupMap.keySet());
        for (group_info group : groups) {
            if (group != null && group.group_id != null) {
                stale.remove(group.group_id);
            }
        }
        for (Integer groupId : stale) {
            deleteGroup(context, groupId);
        }
        for (group_info group : groups) {
            insertGroupInfo(context, group);
        }
    }

    /**
     * 更新群的基本信息；updateShield 为 false 时保留本地的屏蔽设置（群通知里不带个人的屏蔽状态）
     */
    public synchronized void updateBaseGroupInfo(Context context, group_info group, boolean updateShield) {
        if (group == null || group.group_id == null) {
            return;
        }
        group_info old = findGroupById(context, group.group_id);
        if (old != null && !updateShield) {
            group_info.Builder builder = new group_info.Builder(group);
            builder.isShield = old.isShield;
            group = builder.build();
        }
        insertGroupInfo(context, group);
    }

    /**
     * 更新群成员数
     */
    public synchronized void updateGroupUserCount(Context context, int count, int groupId) {
        group_info old = findGroupById(context, groupId);
        if (old == null) {
            return;
        }
        group_info.Builder builder = new group_info.Builder(old);
        builder.group_member_num = count;
        insertGroupInfo(context, builder.build());
    }

    public synchronized void deleteGroup(Context context, int groupId) {
        groupMap.remove(groupId);
        try {
            GroupDbHelper.getInstance(context).deleteGroup(groupId);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * 先查内存，再查数据库；找不到返回 null
     */
    public synchronized group_info findGroupById(Context context, int groupId) {
        group_info group = groupMap.get(groupId);
        if (group == null && context != null) {
            try {
                group = GroupDbHelper.getInstance(context).findGroupById(groupId);
            } catch (Exception e) {
                Logs.logE(e);
            }
            if (group != null) {
                groupMap.put(groupId, group);
            }
        }
        return group;
    }

    /**
     * 按项目 id 查找项目群，找不到返回 null
     */
    public synchronized group_info findGroupByProjectId(String projectId) {
        if (TextUtils.isEmpty(projectId)) {
            return null;
        }
        for (group_info group : groupMap.values()) {
            if (group.project_id != null && projectId.equals(group.project_id.utf8())) {
                return group;
            }
        }
        return null;
    }

    public synchronized List<group_info> findAllGroupList(Context context) {
        return new ArrayList<group_info>(groupMap.values());
    }

    /**
     * 普通群：项目群以外的群
     */
    public synchronized List<group_info> findAllCommonGroupList(Context context) {
        List<group_info> list = new ArrayList<group_info>();
        for (group_info group : groupMap.values()) {
            if (intOf(group.group_type) != E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * 项目群
     */
    public synchronized List<group_info> findAllProjGroupList(Context context) {
        List<group_info> list = new ArrayList<group_info>();
        for (group_info group : groupMap.values()) {
            if (intOf(group.group_type) == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                list.add(group);
            }
        }
        return list;
    }

    /**
     * 退出登录时清空内存缓存
     */
    public synchronized void clearCache() {
        groupMap.clear();
    }
}
