package com.raldefen.onlinefinance.new_im.bean;

import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION_TYPE;

import java.io.Serializable;

/**
 * 最近会话列表的一项，即本地会话表的一行
 */
public class ChatSession implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sessionId;                 // 会话id，如 single_chat_42、group_chat_7 或固定会话id
    private SESSION parentSession = SESSION.COMMON_CHAT_SESSION; // 所属列表
    private SESSION_TYPE sessionType = SESSION_TYPE.SESSION_SINGLE_CHAT;
    private int chatId;
    private long lastTime;
    private String lastMessage;
    private int unreadNum;
    private boolean isSetTop;

    /**
     * 保存时的未读数规则(ChatSessionManager)：replaceNum 为 true 时按 unreadNum 原值保存；
     * 否则 unreadNumInCrease 为 false(收到新消息)时未读数加1，为 true(自己发送、清空等)时不变。
     */
    private transient boolean replaceNum;
    private transient boolean unreadNumInCrease;

    public ChatSession() {
    }

    public ChatSession(String sessionId, SESSION parentSession) {
        this.sessionId = sessionId;
        this.parentSession = parentSession;
    }

    public String getSessionId() { return sessionId; }
    public void setSession(String sessionId) { this.sessionId = sessionId; }

    public SESSION getParentSession() { return parentSession; }
    public void setParentSession(SESSION parentSession) { this.parentSession = parentSession; }

    public SESSION_TYPE getSessionType() { return sessionType; }
    public void setSessionType(SESSION_TYPE sessionType) { this.sessionType = sessionType; }

    public int getChatId() { return chatId; }
    public void setChatId(int chatId) { this.chatId = chatId; }

    public long getLastTime() { return lastTime; }
    public void setLastTime(long lastTime) { this.lastTime = lastTime; }

    public String getLastMessage() { return lastMessage; }
    public void setLastMessage(String lastMessage) { this.lastMessage = lastMessage; }

    public int getUnreadNum() { return unreadNum; }
    public void setUnreadNum(int unreadNum) { this.unreadNum = unreadNum; }

    public boolean getIsSetTop() { return isSetTop; }
    public void setIsSetTop(boolean isSetTop) { this.isSetTop = isSetTop; }

    public boolean isReplaceNum() { return replaceNum; }
    public void setReplaceNum(boolean replaceNum) { this.replaceNum = replaceNum; }

    public boolean isUnreadNumInCrease() { return unreadNumInCrease; }
    public void setUnreadNumInCrease(boolean unreadNumInCrease) { this.unreadNumInCrease = unreadNumInCrease; }
}
