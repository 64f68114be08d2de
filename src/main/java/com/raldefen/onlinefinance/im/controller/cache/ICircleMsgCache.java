package com.raldefen.onlinefinance.im.controller.cache;

import android.content.Context;

/**
 * 你我圈消息缓存中说说详情页用到的操作
 */
public interface ICircleMsgCache {

    /**
     * 删除某条说说的全部评论提醒
     */
    void deleteCommentMsg(long talkId, Context context);
}
