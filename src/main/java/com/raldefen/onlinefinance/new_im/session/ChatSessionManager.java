package com.raldefen.onlinefinance.new_im.session;

import android.os.Handler;
import android.os.Looper;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.listener.DataListener;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION_TYPE;
import com.raldefen.onlinefinance.new_im.db.ISessionDb;
import com.raldefen.onlinefinance.new_im.sync.cache.ChatSessionCache;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 最近会话管理，会话保存在 ISessionDb 中。
 * 列表A：普通会话(单聊、普通群、公众号)和固定会话；列表B：项目群会话(父会话 FIX_SESSION_PROJECT)；
 * 列表C：小额担保公司会话(父会话 FIX_SESSION_FEW_GUARANTEE)。
 * 列表变化后在主线程通知对应的 DataListener(COMMON / PROJECT / FEW_GUARANTEE)。
 */
public class ChatSessionManager extends ChatSessionCache {

    private static ChatSessionManager instance;

    private boolean loaded = false;
    private ChatSession currentSession;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ChatSessionManager getInstance() {
        if (instance == null) {
            instance = new ChatSessionManager();
        }
        return instance;
    }

    private ChatSessionManager() {
    }

    /**
     * 第一次使用时从数据库读入全部会话
     */
    private synchronized void ensureLoaded() {
        if (loaded) {
            return;
        }
        loaded = true;
        List<ChatSession> all = ISessionDb.getDb(OnLineApplication.getContext()).queryAll();
        for (ChatSession session : all) {
            listOf(session).add(session);
        }
    }

    private List<ChatSession> listOf(ChatSession session) {
        SESSION parent = session.getParentSession();
        if (parent == SESSION.FIX_SESSION_PROJECT && !SESSION.FIX_SESSION_PROJECT.getSession().equals(session.getSessionId())) {
            return sessionListB;
        }
        if (parent == SESSION.FIX_SESSION_FEW_GUARANTEE) {
            return sessionListC;
        }
        return sessionListA;
    }

    private static ChatSession find(List<ChatSession> list, String sessionId) {
        if (sessionId == null) {
            return null;
        }
        for (ChatSession session : list) {
            if (sessionId.equals(session.getSessionId())) {
                return session;
            }
        }
        return null;
    }

    private static void replace(List<ChatSession> list, ChatSession session) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getSessionId().equals(session.getSessionId())) {
                list.set(i, session);
                return;
            }
        }
        list.add(session);
    }

    /**
     * 按会话的标志计算未读数(见 ChatSession)：收到新消息时加1(聊天界面进入和离开时自己清零)
     */
    private void applyUnread(ChatSession session) {
        if (session.isReplaceNum()) {
            session.setReplaceNum(false);
        } else if (!session.isUnreadNumInCrease()) {
            session.setUnreadNum(session.getUnreadNum() + 1);
        }
        // 处理过一次后恢复为"不增加"，下一次收到消息时由调用方重新设置
        session.setUnreadNumInCrease(true);
    }

    private void store(ChatSession session) {
        ISessionDb.getDb(OnLineApplication.getContext()).putSessionOrReplace(session);
        currentSession = session;
    }

    private void notifyChanged(final String... types) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (String type : types) {
                    DataListener listener = sessionListeners.get(type);
                    if (listener != null) {
                        try {
                            listener.dataChanged();
                        } catch (Exception e) {
                            Logs.logE(e);
                        }
                    }
                }
            }
        });
    }

    @Override
    public synchronized List<ChatSession> getSessionListA() {
        ensureLoaded();
        return sessionListA;
    }

    @Override
    public synchronized List<ChatSession> getSessionListB() {
        ensureLoaded();
        return sessionListB;
    }

    @Override
    public synchronized List<ChatSession> getSessionListC() {
        ensureLoaded();
        return sessionListC;
    }

    /**
     * 最近会话列表(消息首页)：固定会话、普通会话和担保公司会话
     */
    public synchronized List<ChatSession> getSessionList() {
        ensureLoaded();
        replace(sessionListA, getFixedSession(SESSION.FIX_SESSION_NEW_FRIENDS.getSession()));
        replace(sessionListA, getFixedSession(SESSION.FIX_SESSION_QX2.getSession()));
        replace(sessionListA, getFixedSession(SESSION.FIX_SESSION_NOTI.getSession()));
        List<ChatSession> list = new ArrayList<ChatSession>(sessionListA);
        list.addAll(sessionListC);
        return list;
    }

    /**
     * 项目群会话列表，已排序
     */
    public synchronized List<ChatSession> getProjectSessionList() {
        ensureLoaded();
        return sortList(sessionListB);
    }

    @Override
    public synchronized ChatSession getCurrentSession() {
        return currentSession;
    }

    /**
     * 普通会话(列表A)，没有时返回null
     */
    @Override
    public synchronized ChatSession getSession(String sessionId) {
        ensureLoaded();
        return find(sessionListA, sessionId);
    }

    /**
     * 项目群会话(列表B)，没有时返回null
     */
    @Override
    public synchronized ChatSession loadSession(String sessionId) {
        ensureLoaded();
        return find(sessionListB, sessionId);
    }

    /**
     * 担保公司会话(列表C)，没有时返回null
     */
    @Override
    public synchronized ChatSession findSession(String sessionId) {
        ensureLoaded();
        return find(sessionListC, sessionId);
    }

    /**
     * 固定会话
     */
    public synchronized ChatSession getFixSession(String sessionId) {
        return getFixedSession(sessionId);
    }

    @Override
    public String buildSessionKey(SESSION_TYPE type, int id) {
        if (type == SESSION_TYPE.SESSION_GROUP_CHAT) {
            return SESSION.sessionCreator(id, MessageContainer.CHAT_TYPE.GROUP_CHAT);
        } else if (type == SESSION_TYPE.SESSION_GUARANTEE_CHAT) {
            return SESSION.fewCpySessionCreator(id);
        } else if (type == SESSION_TYPE.SESSION_PUBLIC_ACCOUNT) {
            return SESSION.publicAccountSessionCreator(id);
        }
        return SESSION.sessionCreator(id, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
    }

    @Override
    public void setListener(DataListener listener) {
        addListener(DataListener.TYPE_COMMON, listener);
    }

    /**
     * 保存普通会话(列表A)
     */
    @Override
    public synchronized void saveSession(ChatSession session) {
        ensureLoaded();
        if (session.getParentSession() == null) {
            session.setParentSession(SESSION.COMMON_CHAT_SESSION);
        }
        applyUnread(session);
        replace(sessionListA, session);
        store(session);
        sortSessions();
        notifyChanged(DataListener.TYPE_COMMON);
    }

    /**
     * 保存项目群会话(列表B)，并更新首页的"项目群"汇总会话
     */
    public synchronized void updateProjectSession(ChatSession session) {
        ensureLoaded();
        session.setParentSession(SESSION.FIX_SESSION_PROJECT);
        applyUnread(session);
        replace(sessionListB, session);
        store(session);
        updateProjectSummary(session);
        notifyChanged(DataListener.TYPE_PROJECT, DataListener.TYPE_COMMON);
    }

    private void updateProjectSummary(ChatSession latest) {
        String id = SESSION.FIX_SESSION_PROJECT.getSession();
        ChatSession summary = find(sessionListA, id);
        if (summary == null) {
            summary = new ChatSession(id, SESSION.FIX_SESSION_PROJECT);
            summary.setSessionType(SESSION_TYPE.SESSION_FIX_PROJECT);
        }
        if (latest != null && latest.getLastTime() >= summary.getLastTime()) {
            summary.setLastTime(latest.getLastTime());
            summary.setLastMessage(latest.getLastMessage());
        }
        int unread = 0;
        for (ChatSession s : sessionListB) {
            unread += s.getUnreadNum();
        }
        summary.setUnreadNum(unread);
        replace(sessionListA, summary);
        store(summary);
    }

    /**
     * 按会话所属列表保存
     */
    @Override
    public synchronized void updateSession(ChatSession session) {
        ensureLoaded();
        List<ChatSession> list = listOf(session);
        if (list == sessionListB) {
            updateProjectSession(session);
        } else if (list == sessionListC) {
            removeSession(session);
        } else {
            saveSession(session);
        }
    }

    /**
     * 保存固定会话(新的朋友、客服、小助手、通知、项目群汇总、公司邀请等)
     */
    @Override
    public synchronized void putSession(ChatSession session) {
        ensureLoaded();
        applyUnread(session);
        replace(sessionListA, session);
        store(session);
        sortSessions();
        notifyChanged(DataListener.TYPE_COMMON);
    }

    /**
     * 担保公司会话(列表C)：移除旧的一项，把更新后的会话放到最前并保存
     */
    @Override
    public synchronized void removeSession(ChatSession session) {
        ensureLoaded();
        ChatSession old = find(sessionListC, session.getSessionId());
        if (old != null) {
            sessionListC.remove(old);
        }
        session.setParentSession(SESSION.FIX_SESSION_FEW_GUARANTEE);
        applyUnread(session);
        sessionListC.add(0, session);
        store(session);
        notifyChanged(DataListener.TYPE_FEW_GUARANTEE, DataListener.TYPE_COMMON);
    }

    /**
     * 删除会话(任一列表)
     */
    @Override
    public synchronized void removeSessionById(String sessionId) {
        ensureLoaded();
        ChatSession session = find(sessionListA, sessionId);
        if (session != null) {
            sessionListA.remove(session);
        }
        boolean project = false;
        session = find(sessionListB, sessionId);
        if (session != null) {
            sessionListB.remove(session);
            project = true;
        }
        session = find(sessionListC, sessionId);
        if (session != null) {
            sessionListC.remove(session);
        }
        ISessionDb.getDb(OnLineApplication.getContext()).deleteBySessionId(sessionId);
        if (project) {
            updateProjectSummary(null);
        }
        notifyChanged(DataListener.TYPE_COMMON, DataListener.TYPE_PROJECT, DataListener.TYPE_FEW_GUARANTEE);
    }

    /**
     * 删除项目群会话(项目群消息列表中删除)
     */
    @Override
    public void pinSession(String sessionId) {
        removeSessionById(sessionId);
    }

    /**
     * 删除担保公司会话(取消关注担保公司时)
     */
    @Override
    public void unpinSession(String sessionId) {
        removeSessionById(sessionId);
    }

    /**
     * 把数据库中的一个会话放回内存列表
     */
    @Override
    public synchronized void addSessionById(String sessionId) {
        ensureLoaded();
        ChatSession session = ISessionDb.getDb(OnLineApplication.getContext()).queryBySessionId(sessionId);
        if (session != null) {
            replace(listOf(session), session);
            notifyChanged(DataListener.TYPE_COMMON, DataListener.TYPE_PROJECT, DataListener.TYPE_FEW_GUARANTEE);
        }
    }

    /**
     * 设置/取消置顶
     */
    @Override
    public synchronized void setSessionUnread(String sessionId, boolean top) {
        ChatSession session = findAny(sessionId);
        if (session != null) {
            session.setIsSetTop(top);
            store(session);
            sortSessions();
            notifyChanged(DataListener.TYPE_COMMON, DataListener.TYPE_PROJECT);
        }
    }

    /**
     * 设置会话的未读数
     */
    @Override
    public synchronized void updateUnreadNum(String sessionId, int unreadNum) {
        ChatSession session = findAny(sessionId);
        if (session == null) {
            session = getFixedSession(sessionId);
        }
        if (session == null) {
            return;
        }
        session.setUnreadNum(unreadNum);
        store(session);
        if (find(sessionListB, sessionId) != null) {
            updateProjectSummary(null);
        }
        notifyChanged(DataListener.TYPE_COMMON, DataListener.TYPE_PROJECT, DataListener.TYPE_FEW_GUARANTEE);
    }

    private ChatSession findAny(String sessionId) {
        ensureLoaded();
        ChatSession session = find(sessionListA, sessionId);
        if (session == null) {
            session = find(sessionListB, sessionId);
        }
        if (session == null) {
            session = find(sessionListC, sessionId);
        }
        return session;
    }

    @Override
    public synchronized void sortSessions() {
        Collections.sort(sessionListA, new SessionOrderComparator());
    }

    @Override
    public List<ChatSession> sortList(List<ChatSession> sessions) {
        List<ChatSession> list = new ArrayList<ChatSession>(sessions);
        Collections.sort(list, new SessionOrderComparator());
        return list;
    }

    /**
     * 清空内存(切换/退出用户时)，下次使用时重新从数据库读入
     */
    @Override
    public synchronized void clearCache() {
        sessionListA.clear();
        sessionListB.clear();
        sessionListC.clear();
        newFriendsSession = null;
        customerServiceSession = null;
        jdHelperSession = null;
        notificationSession = null;
        currentSession = null;
        loaded = false;
    }
}
