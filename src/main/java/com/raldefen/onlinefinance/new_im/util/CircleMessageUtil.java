package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.content.Intent;

import com.raldefen.onlinefinance.im.model.circle.new30.BlogMsgRequestMdl30;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePostService;
import com.raldefen.onlinefinance.new_im.db.CircleMsgFailDb;

import java.util.List;

/**
 * 朋友圈说说的后台发送(CirclePostService)和发送状态
 */
public class CircleMessageUtil {
    /**
     * 失败达到该次数后标记为发送失败(sendState为1)，不再自动重发
     */
    private static final int MAX_FAIL_TIMES = 3;

    /**
     * 启动发送服务，服务读取全部待发送的说说
     */
    public static void startCircleSendService(Context context) {
        context.startService(new Intent(context, CirclePostService.class));
    }

    /**
     * 有待发送的说说时启动发送服务
     */
    public static void startCircleServiceIfHasCache(Context context) {
        List<BlogMsgRequestMdl30> cache = CircleMsgFailDb.getInstance(context).readAllCache();
        if (cache != null && !cache.isEmpty()) {
            startCircleSendService(context);
        }
    }

    /**
     * 设置待发送说说的状态(重新发送时置0)
     */
    public static void setCircleMessageSendStatus(Context context, int sendState, String localId) {
        BlogMsgRequestMdl30 msg = CircleMsgFailDb.getInstance(context).readMsgByLocalId(localId);
        if (msg != null) {
            msg.setSendState(sendState);
            if (sendState == 0) {
                msg.setFailTimes(0);
            }
            CircleMsgFailDb.getInstance(context).add(msg);
        }
    }

    /**
     * 记一次发送失败；达到次数后标记为发送失败
     */
    public static void onCircleMessageSendFail(Context context, String localId, int errorCode) {
        BlogMsgRequestMdl30 msg = CircleMsgFailDb.getInstance(context).readMsgByLocalId(localId);
        if (msg != null) {
            msg.setFailTimes(msg.getFailTimes() + 1);
            if (msg.getFailTimes() >= MAX_FAIL_TIMES) {
                msg.setSendState(1);
            }
            CircleMsgFailDb.getInstance(context).add(msg);
        }
    }
}
