/*
 * Tracks a session id and its last activity time. The session counts as active while no more than
 * SESSION_TIMEOUT_MS has passed since the last touch.
 */
package com.raldefen.onlinefinance.data_point.bean;

import com.raldefen.onlinefinance.data_point.util.CommonUtil;

/**
 * 用户会话,超过30秒没有活动即失效
 */
public class Session {
    private String mSessionId;

    private long startTime;
    private long lastActiveTime;

    public static long SESSION_TIMEOUT_MS = 30 * 1000;

    public static Session create() {
        return new Session(CommonUtil.generateSessionId(), System.currentTimeMillis(), System.currentTimeMillis());
    }

    private Session(String sessionId, long startTime, long lastActiveTime) {
        this.mSessionId = sessionId;
        this.startTime = startTime;
        this.lastActiveTime = lastActiveTime;
    }

    public void touch() {
        lastActiveTime=System.currentTimeMillis();
    }

    public boolean isActive(){
        // The check is inclusive: with the 30000 ms timeout, a check exactly 30000 ms after the
        // last touch is still active, and one at 30001 ms is not.
        return System.currentTimeMillis()-lastActiveTime<=SESSION_TIMEOUT_MS;
    }

    public String getSessionId() {
        return mSessionId;
    }
}
