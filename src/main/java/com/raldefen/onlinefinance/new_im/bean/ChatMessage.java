package com.raldefen.onlinefinance.new_im.bean;

import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_DIRECTION;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 一条聊天消息(单聊/群聊)，即本地消息表的一行
 */
public class ChatMessage implements Serializable {
    private static final long serialVersionUID = 1L;

    private int dataBaseId;          // 本地消息表的行id，0表示尚未入库
    private long msgId;              // 服务端消息id
    private String session;          // 所属会话
    private int chatId;              // 单聊为对方imid，群聊为群id
    private int chatType;            // MessageContainer.CHAT_TYPE
    private int senderID;
    private String senderName;
    private String senderAvatar;
    private int messageType;         // E_CHAT_TYPE
    private int sendState;           // MessageContainer.MESSAGE_SEND_STATE
    private MESSAGE_DIRECTION direction = MESSAGE_DIRECTION.MESSAGE_SEND_OUT;
    private long displayTime;
    private long sendTime;

    private String text;
    private String picUrl;
    private String picThumbUrl;
    private int picWith;
    private int picHeight;
    private String voiceUrl;
    private int voiceLen;
    private int cardUID;
    private String cardName;
    private String cardAvatarUrl;
    private String mapPicUrl;
    private double mapLatitude;
    private double mapLongitude;
    private String mapAddress;
    private int redPkgId;
    private String redPkgMsg;
    private int shareType;
    private String shareJson;
    private int zhengXinType;
    private String zhengxinJson;
    private List<Integer> atList = new ArrayList<Integer>(); // 群消息@的用户

    // 仅界面使用，不入库
    private int position;
    private boolean selected;
    private transient Object tag;

    public ChatMessage() {
    }

    /**
     * 复制一条消息的全部内容(转发时使用)
     */
    public ChatMessage(ChatMessage other) {
        this.dataBaseId = other.dataBaseId;
        this.msgId = other.msgId;
        this.session = other.session;
        this.chatId = other.chatId;
        this.chatType = other.chatType;
        this.senderID = other.senderID;
        this.senderName = other.senderName;
        this.senderAvatar = other.senderAvatar;
        this.messageType = other.messageType;
        this.sendState = other.sendState;
        this.direction = other.direction;
        this.displayTime = other.displayTime;
        this.sendTime = other.sendTime;
        this.text = other.text;
        this.picUrl = other.picUrl;
        this.picThumbUrl = other.picThumbUrl;
        this.picWith = other.picWith;
        this.picHeight = other.picHeight;
        this.voiceUrl = other.voiceUrl;
        this.voiceLen = other.voiceLen;
        this.cardUID = other.cardUID;
        this.cardName = other.cardName;
        this.cardAvatarUrl = other.cardAvatarUrl;
        this.mapPicUrl = other.mapPicUrl;
        this.mapLatitude = other.mapLatitude;
        this.mapLongitude = other.mapLongitude;
        this.mapAddress = other.mapAddress;
        this.redPkgId = other.redPkgId;
        this.redPkgMsg = other.redPkgMsg;
        this.shareType = other.shareType;
        this.shareJson = other.shareJson;
        this.zhengXinType = other.zhengXinType;
        this.zhengxinJson = other.zhengxinJson;
        this.atList = new ArrayList<Integer>(other.atList);
    }

    public int getDataBaseId() { return dataBaseId; }
    public void setDataBaseId(int dataBaseId) { this.dataBaseId = dataBaseId; }

    public long getMsgId() { return msgId; }
    public void setMsgId(long msgId) { this.msgId = msgId; }

    public String getSession() { return session; }
    public void setSession(String session) { this.session = session; }

    public int getChatId() { return chatId; }
    public void setChatId(int chatId) { this.chatId = chatId; }

    public int getChatType() { return chatType; }
    public void setChatType(int chatType) { this.chatType = chatType; }

    public int getSenderID() { return senderID; }
    public void setSenderID(int senderID) { this.senderID = senderID; }

    public String getSenderName() { return senderName; }
    public void setSenderName(String senderName) { this.senderName = senderName; }

    public String getSenderAvatar() { return senderAvatar; }
    public void setSenderAvatar(String senderAvatar) { this.senderAvatar = senderAvatar; }

    public int getMessageType() { return messageType; }
    public void setMessageType(int messageType) { this.messageType = messageType; }

    public int getSendState() { return sendState; }
    public void setSendState(int sendState) { this.sendState = sendState; }

    public MESSAGE_DIRECTION getDirection() { return direction; }
    public void setDirection(MESSAGE_DIRECTION direction) { this.direction = direction; }

    public long getDisplayTime() { return displayTime; }
    public void setDisplayTime(long displayTime) { this.displayTime = displayTime; }

    public long getSendTime() { return sendTime; }
    public void setSendTime(long sendTime) { this.sendTime = sendTime; }

    public String getText() { return text; }
    public void setText(String text) { this.text = text; }

    public String getPicUrl() { return picUrl; }
    public void setPicUrl(String picUrl) { this.picUrl = picUrl; }

    public String getPicThumbUrl() { return picThumbUrl; }
    public void setPicThumbUrl(String picThumbUrl) { this.picThumbUrl = picThumbUrl; }

    public int getPicWith() { return picWith; }
    public void setPicWith(int picWith) { this.picWith = picWith; }

    public int getPicHeight() { return picHeight; }
    public void setPicHeight(int picHeight) { this.picHeight = picHeight; }

    public String getVoiceUrl() { return voiceUrl; }
    public void setVoiceUrl(String voiceUrl) { this.voiceUrl = voiceUrl; }

    public int getVoiceLen() { return voiceLen; }
    public void setVoiceLen(int voiceLen) { this.voiceLen = voiceLen; }

    public int getCardUID() { return cardUID; }
    public void setCardUID(int cardUID) { this.cardUID = cardUID; }

    public String getCardName() { return cardName; }
    public void setCardName(String cardName) { this.cardName = cardName; }

    public String getCardAvatarUrl() { return cardAvatarUrl; }
    public void setCardAvatarUrl(String cardAvatarUrl) { this.cardAvatarUrl = cardAvatarUrl; }

    public String getMapPicUrl() { return mapPicUrl; }
    public void setMapPicUrl(String mapPicUrl) { this.mapPicUrl = mapPicUrl; }

    public double getMapLatitude() { return mapLatitude; }
    public void setMapLatitude(double mapLatitude) { this.mapLatitude = mapLatitude; }

    public double getMapLongitude() { return mapLongitude; }
    public void setMapLongitude(double mapLongitude) { this.mapLongitude = mapLongitude; }

    public String getMapAddress() { return mapAddress; }
    public void setMapAddress(String mapAddress) { this.mapAddress = mapAddress; }

    public int getRedPkgId() { return redPkgId; }
    public void setRedPkgId(int redPkgId) { this.redPkgId = redPkgId; }

    public String getRedPkgMsg() { return redPkgMsg; }
    public void setRedPkgMsg(String redPkgMsg) { this.redPkgMsg = redPkgMsg; }

    public int getShareType() { return shareType; }
    public void setShareType(int shareType) { this.shareType = shareType; }

    public String getShareJson() { return shareJson; }
    public void setShareJson(String shareJson) { this.shareJson = shareJson; }

    public int getZhengXinType() { return zhengXinType; }
    public void setZhengXinType(int zhengXinType) { this.zhengXinType = zhengXinType; }

    public String getZhengxinJson() { return zhengxinJson; }
    public void setZhengxinJson(String zhengxinJson) { this.zhengxinJson = zhengxinJson; }

    public List<Integer> getAtList() { return atList; }
    public void addAtList(int userId) { this.atList.add(userId); }

    public int getPosition() { return position; }
    public void setPosition(int position) { this.position = position; }

    public boolean isSelected() { return selected; }
    public void setSelected(boolean selected) { this.selected = selected; }

    public Object getTag() { return tag; }
    public void setTag(Object tag) { this.tag = tag; }
}
