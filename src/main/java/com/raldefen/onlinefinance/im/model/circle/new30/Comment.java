package com.raldefen.onlinefinance.im.model.circle.new30;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 说说的一条评论；p 开头的字段为被回复的评论及其作者，直接评论说说时为空
 */
public class Comment implements Serializable {
    private static final long serialVersionUID = 1L;

    private long msgId;
    private String commentContent;
    private String authorNick;
    private int authorImid;
    private long pMsgId;
    private String pNick;
    private int pImid;
    private int status;

    public Comment(long msgId, String commentContent, String authorNick, int authorImid, long pMsgId, String pNick, int pImid) {
        this.msgId = msgId;
        this.commentContent = commentContent;
        this.authorNick = authorNick;
        this.authorImid = authorImid;
        this.pMsgId = pMsgId;
        this.pNick = pNick;
        this.pImid = pImid;
    }

    public Comment(JSONObject json) {
        if (json != null) {
            msgId = json.optLong("msgid");
            commentContent = json.optString("content");
            authorNick = json.optString("nickname");
            authorImid = json.optInt("imid");
            pMsgId = json.optLong("pmsgid");
            pNick = json.optString("pnickname");
            pImid = json.optInt("pimid");
            status = json.optInt("status");
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public String getCommentContent() {
        return commentContent;
    }

    public String getAuthorNick() {
        return authorNick;
    }

    public int getAuthorImid() {
        return authorImid;
    }

    public long getpMsgId() {
        return pMsgId;
    }

    public String getpNick() {
        return pNick;
    }

    public int getpImid() {
        return pImid;
    }

    /**
     * 3 为已删除
     */
    public int getStatus() {
        return status;
    }
}
