package com.raldefen.onlinefinance.im.model.circle;

import java.io.Serializable;

/**
 * 你我圈新动态红点提醒：最近发说说的人
 */
public class CircleRedAlert implements Serializable {
    private static final long serialVersionUID = 1L;

    public long talkId;
    public int userId;
    public String userAvatar = "";
    public String userNick = "";
    public long time;
    public int state;
}
