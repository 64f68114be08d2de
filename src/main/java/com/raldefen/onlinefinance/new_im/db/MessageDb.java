package com.raldefen.onlinefinance.new_im.db;

import EnumDefinition.E_CHAT_TYPE;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_DIRECTION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_SEND_STATE;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 聊天消息表
 */
public class MessageDb {
    private static final String TABLE = DBManager.TABLE_MESSAGE;
    private static MessageDb instance;

    private final Context context;

    public static synchronized MessageDb getDb(Context context) {
        if (instance == null) {
            instance = new MessageDb(context.getApplicationContext());
        }
        return instance;
    }

    private MessageDb(Context context) {
        this.context = context;
    }

    private SQLiteDatabase db() {
        return DBManager.getInstance().getDatabase(context);
    }

    /**
     * 保存一条消息并回填其 dataBaseId，返回插入的行数。
     * 收到的消息其服务端消息id已在同一会话中存在时(实时消息与离线消息重复)不再插入，返回0，dataBaseId 取已有的行。
     */
    public synchronized int insertChatMessage(ChatMessage message) {
        SQLiteDatabase db = db();
        if (message.getDirection() == MESSAGE_DIRECTION.MESSAGE_RECEIVE && message.getMsgId() != 0 && message.getSession() != null) {
            Cursor c = db.rawQuery("SELECT id FROM " + TABLE + " WHERE session = ? AND msg_id = ?",
                    new String[]{message.getSession(), String.valueOf(message.getMsgId())});
            try {
                if (c.moveToFirst()) {
                    message.setDataBaseId(c.getInt(0));
                    return 0;
                }
            } finally {
                c.close();
            }
        }
        long rowId = db.insert(TABLE, null, toValues(message));
        if (rowId < 0) {
            Logs.logError("--IM--", "消息入库失败 session=" + message.getSession());
            return 0;
        }
        message.setDataBaseId((int) rowId);
        return 1;
    }

    /**
     * 按 dataBaseId 更新消息的全部内容
     */
    public synchronized void updateMessageInfo(ChatMessage message) {
        db().update(TABLE, toValues(message), "id = ?", new String[]{String.valueOf(message.getDataBaseId())});
    }

    /**
     * 更新发送状态；显示时间非0时一并更新
     */
    public synchronized void updateSendState(ChatMessage message) {
        ContentValues values = new ContentValues();
        values.put("send_state", message.getSendState());
        if (message.getDisplayTime() != 0) {
            values.put("display_time", message.getDisplayTime());
        }
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(message.getDataBaseId())});
    }

    public synchronized void updateMsgId(int dataBaseId, long msgId) {
        ContentValues values = new ContentValues();
        values.put("msg_id", msgId);
        db().update(TABLE, values, "id = ?", new String[]{String.valueOf(dataBaseId)});
    }

    /**
     * 登录时仍处于发送中的消息都改为发送失败
     */
    public synchronized void changeAllSendingToFailed() {
        ContentValues values = new ContentValues();
        values.put("send_state", MESSAGE_SEND_STATE.SEND_FAIL.getValue());
        db().update(TABLE, values, "send_state = ?", new String[]{String.valueOf(MESSAGE_SEND_STATE.SENDING.getValue())});
    }

    public synchronized void deleteMsg(int dataBaseId) {
        db().delete(TABLE, "id = ?", new String[]{String.valueOf(dataBaseId)});
    }

    public synchronized void deleteBySession(String session) {
        db().delete(TABLE, "session = ?", new String[]{session});
    }

    /**
     * 删除会话中的风险提示消息
     */
    public synchronized void deleteWarningMsgBySessionId(String session) {
        db().delete(TABLE, "session = ? AND message_type = ?",
                new String[]{session, String.valueOf(E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue())});
    }

    /**
     * 会话中按时间从新到旧跳过 offset 条后取 count 条，按时间从旧到新返回
     */
    public synchronized List<ChatMessage> getChatListBySession(String session, int offset, int count) {
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " WHERE session = ? ORDER BY display_time DESC, id DESC LIMIT ? OFFSET ?",
                new String[]{session, String.valueOf(count), String.valueOf(offset)});
        return readList(c);
    }

    /**
     * 同 getChatListBySession，只取某一类型(E_CHAT_TYPE)的消息
     */
    public synchronized List<ChatMessage> getChatListByType(int messageType, String session, int offset, int count) {
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " WHERE session = ? AND message_type = ? ORDER BY display_time DESC, id DESC LIMIT ? OFFSET ?",
                new String[]{session, String.valueOf(messageType), String.valueOf(count), String.valueOf(offset)});
        return readList(c);
    }

    /**
     * 会话中最新的一条消息，没有时返回null
     */
    public synchronized ChatMessage getLatestMsg(String session) {
        List<ChatMessage> list = getChatListBySession(session, 0, 1);
        return list.isEmpty() ? null : list.get(0);
    }

    /**
     * 文本中包含关键字的文字消息，新的在前
     */
    public synchronized List<ChatMessage> searchTextMessages(String keyword) {
        Cursor c = db().rawQuery("SELECT * FROM " + TABLE + " WHERE message_type = ? AND text LIKE ? ORDER BY display_time ASC, id ASC",
                new String[]{String.valueOf(E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()), "%" + keyword + "%"});
        return readList(c);
    }

    private List<ChatMessage> readList(Cursor c) {
        List<ChatMessage> list = new ArrayList<ChatMessage>();
        try {
            while (c.moveToNext()) {
                list.add(fromCursor(c));
            }
        } finally {
            c.close();
        }
        Collections.reverse(list);
        return list;
    }

    private static ContentValues toValues(ChatMessage m) {
        ContentValues v = new ContentValues();
        v.put("msg_id", m.getMsgId());
        v.put("session", m.getSession());
        v.put("chat_id", m.getChatId());
        v.put("chat_type", m.getChatType());
        v.put("sender_id", m.getSenderID());
        v.put("sender_name", m.getSenderName());
        v.put("sender_avatar", m.getSenderAvatar());
        v.put("message_type", m.getMessageType());
        v.put("send_state", m.getSendState());
        v.put("direction", m.getDirection() == MESSAGE_DIRECTION.MESSAGE_RECEIVE ? 1 : 0);
        v.put("display_time", m.getDisplayTime());
        v.put("send_time", m.getSendTime());
        v.put("text", m.getText());
        v.put("pic_url", m.getPicUrl());
        v.put("pic_thumb_url", m.getPicThumbUrl());
        v.put("pic_width", m.getPicWith());
        v.put("pic_height", m.getPicHeight());
        v.put("voice_url", m.getVoiceUrl());
        v.put("voice_len", m.getVoiceLen());
        v.put("card_uid", m.getCardUID());
        v.put("card_name", m.getCardName());
        v.put("card_avatar_url", m.getCardAvatarUrl());
        v.put("map_pic_url", m.getMapPicUrl());
        v.put("map_latitude", m.getMapLatitude());
        v.put("map_longitude", m.getMapLongitude());
        v.put("map_address", m.getMapAddress());
        v.put("red_pkg_id", m.getRedPkgId());
        v.put("red_pkg_msg", m.getRedPkgMsg());
        v.put("share_type", m.getShareType());
        v.put("share_json", m.getShareJson());
        v.put("zhengxin_type", m.getZhengXinType());
        v.put("zhengxin_json", m.getZhengxinJson());
        v.put("at_list", TextUtils.join(",", m.getAtList()));
        return v;
    }

    private static ChatMessage fromCursor(Cursor c) {
        ChatMessage m = new ChatMessage();
        m.setDataBaseId(c.getInt(c.getColumnIndexOrThrow("id")));
        m.setMsgId(c.getLong(c.getColumnIndexOrThrow("msg_id")));
        m.setSession(c.getString(c.getColumnIndexOrThrow("session")));
        m.setChatId(c.getInt(c.getColumnIndexOrThrow("chat_id")));
        m.setChatType(c.getInt(c.getColumnIndexOrThrow("chat_type")));
        m.setSenderID(c.getInt(c.getColumnIndexOrThrow("sender_id")));
        m.setSenderName(c.getString(c.getColumnIndexOrThrow("sender_name")));
        m.setSenderAvatar(c.getString(c.getColumnIndexOrThrow("sender_avatar")));
        m.setMessageType(c.getInt(c.getColumnIndexOrThrow("message_type")));
        m.setSendState(c.getInt(c.getColumnIndexOrThrow("send_state")));
        m.setDirection(MESSAGE_DIRECTION.valueOf(c.getInt(c.getColumnIndexOrThrow("direction"))));
        m.setDisplayTime(c.getLong(c.getColumnIndexOrThrow("display_time")));
        m.setSendTime(c.getLong(c.getColumnIndexOrThrow("send_time")));
        m.setText(c.getString(c.getColumnIndexOrThrow("text")));
        m.setPicUrl(c.getString(c.getColumnIndexOrThrow("pic_url")));
        m.setPicThumbUrl(c.getString(c.getColumnIndexOrThrow("pic_thumb_url")));
        m.setPicWith(c.getInt(c.getColumnIndexOrThrow("pic_width")));
        m.setPicHeight(c.getInt(c.getColumnIndexOrThrow("pic_height")));
        m.setVoiceUrl(c.getString(c.getColumnIndexOrThrow("voice_url")));
        m.setVoiceLen(c.getInt(c.getColumnIndexOrThrow("voice_len")));
        m.setCardUID(c.getInt(c.getColumnIndexOrThrow("card_uid")));
        m.setCardName(c.getString(c.getColumnIndexOrThrow("card_name")));
        m.setCardAvatarUrl(c.getString(c.getColumnIndexOrThrow("card_avatar_url")));
        m.setMapPicUrl(c.getString(c.getColumnIndexOrThrow("map_pic_url")));
        m.setMapLatitude(c.getDouble(c.getColumnIndexOrThrow("map_latitude")));
        m.setMapLongitude(c.getDouble(c.getColumnIndexOrThrow("map_longitude")));
        m.setMapAddress(c.getString(c.getColumnIndexOrThrow("map_address")));
        m.setRedPkgId(c.getInt(c.getColumnIndexOrThrow("red_pkg_id")));
        m.setRedPkgMsg(c.getString(c.getColumnIndexOrThrow("red_pkg_msg")));
        m.setShareType(c.getInt(c.getColumnIndexOrThrow("share_type")));
        m.setShareJson(c.getString(c.getColumnIndexOrThrow("share_json")));
        m.setZhengXinType(c.getInt(c.getColumnIndexOrThrow("zhengxin_type")));
        m.setZhengxinJson(c.getString(c.getColumnIndexOrThrow("zhengxin_json")));
        String atList = c.getString(c.getColumnIndexOrThrow("at_list"));
        if (!TextUtils.isEmpty(atList)) {
            for (String id : atList.split(",")) {
                m.addAtList(Integer.parseInt(id));
            }
        }
        return m;
    }
}
