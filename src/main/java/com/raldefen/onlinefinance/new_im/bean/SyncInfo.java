package com.raldefen.onlinefinance.new_im.bean;

/**
 * 一个会话的离线消息同步状态，即本地同步表的一行
 */
public class SyncInfo {
    private String session;
    private int chatId;
    private int showNum;     // 需要显示为未读的离线消息数
    private int syncNum;     // 服务端还未拉取到本地的离线消息数
    private long lastMsgId;  // 已拉取到的最早一条消息的id，下一次从它往前拉

    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }

    public int getChatId() { return chatId; }
    public void setChatId(int chatId) { this.chatId = chatId; }

    public int getShowNum() { return showNum; }
    public void setShowNum(int showNum) { this.showNum = showNum; }

    public int getSyncNum() { return syncNum; }
    public void setSyncNum(int syncNum) { this.syncNum = syncNum; }

    public long getLastMsgId() { return lastMsgId; }
    public void setLastMsgId(long lastMsgId) { this.lastMsgId = lastMsgId; }
}
