package com.raldefen.onlinefinance.new_im.util;

import EnumDefinition.E_GROUP_TYPE;

import android.content.Context;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.util.ToastUtil;

/**
 * 把一条消息(转发、分享)发给某个好友或群
 */
public class MsgTranSendUtil {

    /**
     * 发给单聊好友
     */
    public static void tranSendMsg(Context context, ChatMessage message, int chatId) {
        tranSendMsg(context, message, chatId, false, -1, true);
    }

    public static void tranSendMsg(Context context, ChatMessage message, int chatId, boolean isGroup, int groupType) {
        tranSendMsg(context, message, chatId, isGroup, groupType, true);
    }

    /**
     * 消息改为发给 chatId(群或好友)的一条新消息后发送；showTip 为 true 时提示已发送
     *
     * @param groupType 群类型(E_GROUP_TYPE)，项目群的会话在项目群列表中
     */
    public static void tranSendMsg(Context context, ChatMessage message, int chatId, boolean isGroup, int groupType, boolean showTip) {
        long now = System.currentTimeMillis();
        MessageContainer.CHAT_TYPE chatType = isGroup ? MessageContainer.CHAT_TYPE.GROUP_CHAT : MessageContainer.CHAT_TYPE.SINGLE_CHAT;
        message.setDataBaseId(0);
        message.setMsgId(0);
        message.setChatId(chatId);
        message.setChatType(chatType.getValue());
        message.setSession(MessageContainer.SESSION.sessionCreator(chatId, chatType));
        message.setSenderID(AccountUtil.getInstance().getUser().getAccountId());
        message.setSenderName(AccountUtil.getInstance().getUser().getNickName());
        message.setSenderAvatar(AccountUtil.getInstance().getUser().getAvatar());
        message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_SEND_OUT);
        message.setSendState(MessageContainer.MESSAGE_SEND_STATE.SENDING.getValue());
        message.setDisplayTime(now);
        MessageContainer.SESSION parent = isGroup && groupType == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()
                ? MessageContainer.SESSION.FIX_SESSION_PROJECT : MessageContainer.SESSION.COMMON_CHAT_SESSION;
        ChatHelper.sendChatMessage(message, parent);
        if (showTip) {
            ToastUtil.showToast("已发送");
        }
    }
}
