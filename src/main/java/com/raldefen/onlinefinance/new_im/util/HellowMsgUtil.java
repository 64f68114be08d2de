package com.raldefen.onlinefinance.new_im.util;

import EnumDefinition.E_CHAT_TYPE;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;

/**
 * 客服(钱小二、尽调小助手)接入时的问候语
 */
public class HellowMsgUtil {

    /**
     * 以客服的身份生成一条收到的文字消息，保存到对应的固定会话中
     */
    public static ChatMessage buildMessage(int chatId, String text, MessageContainer.SESSION_TYPE sessionType) {
        long now = System.currentTimeMillis();
        ChatMessage message = new ChatMessage();
        message.setChatId(chatId);
        message.setSenderID(chatId);
        message.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        message.setMessageType(E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue());
        message.setText(text);
        message.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
        message.setSendState(MessageContainer.MESSAGE_SEND_STATE.MSG_READED.getValue());
        message.setSendTime(now);
        message.setDisplayTime(now);
        if (sessionType == MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER) {
            message.setSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
        } else {
            message.setSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
        }
        MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(message);
        return message;
    }
}
