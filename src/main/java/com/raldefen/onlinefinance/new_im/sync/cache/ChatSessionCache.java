/*
 * Holds the session lists and per-session listeners shared by session cache implementations, and
 * supplies four fixed system sessions. getFixedSession returns the session for one of the four
 * fixed ids, loading it from the session database on first use. If the session is absent there, it
 * creates one with default values and writes it back, and later calls return the cached object.
 * SessionOrderComparator defines list order: pinned first, then sessions with a last message, then
 * newest first. Listing, lookup, pinning, unread counts and sorting are left to subclasses.
 */
package com.raldefen.onlinefinance.new_im.sync.cache;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.controller.listener.DataListener;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION_TYPE;
import com.raldefen.onlinefinance.new_im.db.ISessionDb;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

abstract public class ChatSessionCache {
    /**
     * Three backing lists that subclasses expose through getSessionListA, getSessionListB and
     * getSessionListC.
     */
    protected List<ChatSession> sessionListA = new ArrayList<ChatSession>();
    protected List<ChatSession> sessionListB =  new ArrayList<ChatSession>();
    protected List<ChatSession> sessionListC =  new ArrayList<ChatSession>();

    /**
     * Holds one listener per session key, and addListener with an existing key replaces the
     * earlier listener.
     */
    public Map<String, DataListener> sessionListeners = new HashMap<String, DataListener>();


    public void addListener(String session, DataListener listener) {
        this.sessionListeners.put(session, listener);
    }

    public void removeListener(String session) {
        this.sessionListeners.remove(session);
    }

    public abstract List<ChatSession> getSessionListA();

    public abstract List<ChatSession> getSessionListB();

    public abstract List<ChatSession> getSessionListC();

    public abstract ChatSession getCurrentSession();

    public abstract ChatSession getSession(String sessionId);

    public abstract String buildSessionKey(SESSION_TYPE type, int id);

    public abstract void setListener(DataListener listener);

    public abstract void removeSessionById(String sessionId);

    public abstract void addSessionById(String sessionId);

    public abstract void pinSession(String sessionId);

    public abstract void unpinSession(String sessionId);

    public abstract ChatSession loadSession(String sessionId);

    public abstract void saveSession(ChatSession session);

    public abstract ChatSession findSession(String sessionId);

    public abstract void updateSession(ChatSession session);

    public abstract void clearCache();

    public abstract void removeSession(ChatSession session);

    public abstract void setSessionUnread(String sessionId, boolean unread);

    public abstract void putSession(ChatSession session);

    public abstract void sortSessions();

    public abstract List<ChatSession> sortList(List<ChatSession> sessions);

    public abstract void updateUnreadNum(String sessionId, int unreadNum);


    //  系统会话
    protected ChatSession newFriendsSession;
    /**
     * Each fixed session is kept in its field once loaded, so later getFixedSession calls skip the
     * database.
     */
    protected ChatSession customerServiceSession;
    protected ChatSession jdHelperSession;
    protected ChatSession notificationSession;

    /**
     * session must be non-null because equals is called on it. An id matching none of the four
     * fixed sessions returns null.
     */
    public ChatSession getFixedSession(String session) {
        ChatSession result = null;
        if (session.equals(SESSION.FIX_SESSION_NEW_FRIENDS.getSession()))
        {
            if (this.newFriendsSession == null)
            {
                // The database is queried only while the field is null. After that, the cached
                // object is returned even if the stored row changes.
                this.newFriendsSession = ISessionDb.getDb(OnLineApplication.getContext()).queryBySessionId(session);
                if (this.newFriendsSession == null)
                {
                    // A new fixed session gets chat id 0, the current time, no pin, no unread
                    // messages and a fixed text as last message. The row is then stored with
                    // putSessionOrReplace so the next cold start loads it.
                    this.newFriendsSession = new ChatSession(SESSION.FIX_SESSION_NEW_FRIENDS.getSession(), SESSION.FIX_SESSION_NEW_FRIENDS);
                    this.newFriendsSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_NEW_FRIENDS);
                    this.newFriendsSession.setChatId(0);
                    this.newFriendsSession.setLastTime(System.currentTimeMillis());
                    this.newFriendsSession.setIsSetTop(false);
                    this.newFriendsSession.setUnreadNum(0);
                    this.newFriendsSession.setLastMessage("新的朋友");

                    ISessionDb.getDb(OnLineApplication.getContext()).putSessionOrReplace(this.newFriendsSession);
                }

            }

            result = this.newFriendsSession;
        }
        else if (session.equals(SESSION.FIX_SESSION_QX2.getSession())){

            if(this.customerServiceSession == null){
                customerServiceSession = ISessionDb.getDb(OnLineApplication.getContext()).queryBySessionId(session);
                // Unlike the other fixed sessions, a customer-service row loaded from the database
                // has its last message overwritten in memory with the fixed greeting. The stored
                // row is not rewritten here.
                if (customerServiceSession != null) {
                    customerServiceSession.setLastMessage("我是客服，有问题找我哟~");
                }

                if (customerServiceSession == null) {
                    customerServiceSession = new ChatSession(SESSION.FIX_SESSION_QX2.getSession(), SESSION.FIX_SESSION_QX2);
                    customerServiceSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_QX2);
                    customerServiceSession.setChatId(0);
                    customerServiceSession.setLastTime(System.currentTimeMillis());
                    customerServiceSession.setIsSetTop(false);
                    customerServiceSession.setUnreadNum(0);
                    customerServiceSession.setLastMessage("我是客服，有问题找我哟~");
                    ISessionDb.getDb(OnLineApplication.getContext()).putSessionOrReplace(customerServiceSession);
                }
            }
            result = this.customerServiceSession;
        }
        else if (session.equals(SESSION.FIX_SESSION_JDHELPER.getSession())) {

            if (this.jdHelperSession == null) {
                this.jdHelperSession = ISessionDb.getDb(OnLineApplication.getContext()).queryBySessionId(session);
                if (this.jdHelperSession == null) {
                    this.jdHelperSession = new ChatSession(SESSION.FIX_SESSION_JDHELPER.getSession(), SESSION.FIX_SESSION_JDHELPER);
                    this.jdHelperSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER);
                    this.jdHelperSession.setChatId(0);
                    this.jdHelperSession.setLastTime(System.currentTimeMillis());
                    this.jdHelperSession.setIsSetTop(false);
                    this.jdHelperSession.setUnreadNum(0);
                    this.jdHelperSession.setLastMessage("尽调有问题，就找尽调小助手");
                    ISessionDb.getDb(OnLineApplication.getContext()).putSessionOrReplace(jdHelperSession);
                }
            }
            result = this.jdHelperSession;
        }
        else if (session.equals(SESSION.FIX_SESSION_NOTI.getSession()) ) {

            if (this.notificationSession == null)
            {
                this.notificationSession = ISessionDb.getDb(OnLineApplication.getContext()).queryBySessionId(session);
                if (notificationSession == null) {
                    this.notificationSession = new ChatSession(SESSION.FIX_SESSION_NOTI.getSession(), SESSION.FIX_SESSION_NOTI);
                    this.notificationSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_NOTI);
                    this.notificationSession.setChatId(0);
                    this.notificationSession.setLastTime(System.currentTimeMillis());
                    this.notificationSession.setIsSetTop(false);
                    this.notificationSession.setUnreadNum(0);
                    this.notificationSession.setLastMessage("暂无通知");
                    ISessionDb.getDb(OnLineApplication.getContext()).putSessionOrReplace(notificationSession);
                }
            }
            result = this.notificationSession;
        }

        return result;
    }

    /**
     * This is an inner, non-static class, so creating an instance needs an enclosing
     * ChatSessionCache.
     */
    public class SessionOrderComparator implements Comparator {
        @Override
        public int compare(Object lhs, Object rhs) {
            // Both arguments are cast, so the comparator works only on collections of ChatSession.
            return compareSessions((ChatSession) lhs, (ChatSession) rhs);
        }

        public int compareSessions(ChatSession lhs, ChatSession rhs) {
            // Example: two unpinned sessions that both have text, with lastTime 200 and 100,
            // compare to -1, so the newer one sorts first. If only rhs were pinned, the result
            // would be 1 regardless of time.
            int ret = -1;
            // A null on either side gives 0. Non-null pairs give 0 only when pin, message and time all tie.
            if ((lhs == null) || (rhs == null))
                ret = 0;
            else if (lhs.getIsSetTop() == true && rhs.getIsSetTop() == false) {
                ret = -1;
            } else if (lhs.getIsSetTop() == false && rhs.getIsSetTop() == true) {
                ret = 1;
            } else if (!TextUtils.isEmpty(lhs.getLastMessage()) && TextUtils.isEmpty(rhs.getLastMessage())) {
                ret = -1;
            } else if (TextUtils.isEmpty(lhs.getLastMessage()) && !TextUtils.isEmpty(rhs.getLastMessage())) {
                ret = 1;
            } else if (lhs.getLastTime() < rhs.getLastTime()) {
                ret = 1;
            } else if (lhs.getLastTime() > rhs.getLastTime()) {
                ret = -1;
            } else {
                ret = 0;
            }

            return ret;
        }
    }
}
