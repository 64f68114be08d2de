package com.raldefen.onlinefinance.new_im.sync.core;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;

import java.util.List;

/**
 * 一次离线消息同步完成的回调(主线程)
 */
public interface ISyncListener {
    void syncMsg(List<ChatMessage> msgs, SyncInfo syncInfo);
}
