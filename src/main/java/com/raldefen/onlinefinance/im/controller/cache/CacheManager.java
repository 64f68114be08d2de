/*
 * Two static helpers for the IM layer: one empties the friend, group, group-user and
 * circle-message caches and the chat session and sync info managers in one call, the other reports
 * whether a valid user is logged in.
 */
package com.raldefen.onlinefinance.im.controller.cache;

import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.session.SyncInfoManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;

public class CacheManager {

    public static void clearAllCache (){
        FriendCache.getInstance().clearCache();
        GroupCache.getInstance().clearCache();
        GroupUserCache.getInstance().clearAllCache();
        CircleMsgCache.getInstance().clearAllCache();
        ChatSessionManager.getInstance().clearCache();
        SyncInfoManager.getInstance().clearCache();
    }
    /**
     * 判断是否登录
     */
    public static boolean isLogon (){
        // Returns false when no user is held, and does not call isValid in that case; getUser is
        // read twice, so both reads must see the same user.
        return   AccountUtil.getInstance().getUser() != null && AccountUtil.getInstance().getUser().isValid();
    }
}
