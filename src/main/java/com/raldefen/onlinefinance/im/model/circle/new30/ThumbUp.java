package com.raldefen.onlinefinance.im.model.circle.new30;

import org.json.JSONObject;

import java.io.Serializable;

/**
 * 说说的一个赞
 */
public class ThumbUp implements Serializable {
    private static final long serialVersionUID = 1L;

    private long msgId;
    private int authorImid;
    private String authorNick;

    public ThumbUp(long msgId, int authorImid, String authorNick) {
        this.msgId = msgId;
        this.authorImid = authorImid;
        this.authorNick = authorNick;
    }

    public ThumbUp(JSONObject json) {
        if (json != null) {
            msgId = json.optLong("msgid");
            authorImid = json.optInt("imid");
            authorNick = json.optString("nickname");
        }
    }

    public long getMsgId() {
        return msgId;
    }

    public void setMsgId(long msgId) {
        this.msgId = msgId;
    }

    public int getAuthorImid() {
        return authorImid;
    }

    public String getAuthorNick() {
        return authorNick;
    }
}
