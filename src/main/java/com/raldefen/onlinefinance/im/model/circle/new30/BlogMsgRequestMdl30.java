/*
 * Models a circle post request: a message type, a MessageContent and a TargetUser.
 * getRequestJsonObject writes it as JSON, for the server or, with useInCache, for the local cache,
 * and the JSONObject constructor rebuilds it. The three local fields (local id, send state,
 * failure count) only track publishing and are never written to or read from JSON.
 */
package com.raldefen.onlinefinance.im.model.circle.new30;

import com.raldefen.onlinefinance.im.ui.activity.util.StringHolder;
import com.raldefen.onlinefinance.util.StringUtil;

import org.json.JSONObject;

public class BlogMsgRequestMdl30 {

	private int msgType;

	private int msgStatus;

	private int whoLookStatus;// 谁可见状态
	public static final String MSG_TYPE = "msg_type";

	public static final String MSG_CONTENT = "msg_content";

	public static final String TARGET_USER = "target_user";

	public static final String MSG_STATUS = "msg_status";

	public int getWhoLookStatus() {
		return whoLookStatus;
	}

	public void setWhoLookStatus(int whoLookStatus) {
		this.whoLookStatus = whoLookStatus;
	}

	public int getMsgType() {
		return msgType;
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	private MessageContent messageContent;

	public MessageContent getMessageContent() {
		return messageContent;
	}

	public void setMessageContent(MessageContent messageContent) {
		this.messageContent = messageContent;
	}

	private TargetUser targetUser;

	public TargetUser getTargetUser() {
		return targetUser;
	}

	public void setTargetUser(TargetUser targetUser) {
		this.targetUser = targetUser;
	}

	public int getMsgStatus() {
		return msgStatus;
	}

	public void setMsgStatus(int msgStatus) {
		this.msgStatus = msgStatus;
	}

	/**
	 * @param useInCache 是否是作为本地数据库缓存 使用
	 */
	public JSONObject getRequestJsonObject(boolean useInCache) {
		JSONObject object = new JSONObject();
		try {
			object.put(MSG_TYPE, getMsgType());
			// useInCache picks the content's cache form over its request form; a null content or
			// target leaves its key out rather than writing null.
			if (getMessageContent() != null)
				object.put(MSG_CONTENT, useInCache ? getMessageContent().getCacheJsonObject() : getMessageContent().getRequestJsonObject());
			if (getTargetUser() != null)
				object.put(TARGET_USER, getTargetUser().getJsonObject());
			// msg_status is not taken from the msgStatus field but from the text in the
			// StringHolder singleton, so the text last stored there decides visibility. Empty or
			// unrecognised text leaves msg_status out entirely, and the text "我的好友", for example,
			// writes 2.
			String msgStatus = StringHolder.getInstance().getText();
			if (!StringUtil.isEmpty(msgStatus)) {
				if (msgStatus.equals("公开")) {
					//朋友圈
					object.put(MSG_STATUS, 0);
				} else if (msgStatus.equals("我的好友")) {
					//朋友和范友
					object.put(MSG_STATUS, 2);
				} else if (msgStatus.equals("我的粉丝")) {
					//范友
					object.put(MSG_STATUS, 6);
				}
			}
		} catch (Exception ex) {
			// On failure the trace is printed and the partly filled object built so far is still
			// returned.
			ex.printStackTrace();
		}
		return object;
	}

	public String getJsonString(boolean useInCache) {
		return getRequestJsonObject(useInCache).toString();
	}

	public BlogMsgRequestMdl30() {
		super();
	}

	public BlogMsgRequestMdl30(JSONObject jsonobject) {
		// A null argument leaves every field at its default of 0 or null.
		if (jsonobject != null) {
			setMsgType(jsonobject.optInt(MSG_TYPE));
			setMsgStatus(jsonobject.optInt(MSG_STATUS));
			// MessageContent and TargetUser are always constructed, receiving a null JSONObject
			// when their key is absent, so after this constructor their getters return non-null
			// objects.
			setMessageContent(new MessageContent(jsonobject.optJSONObject(MSG_CONTENT)));
			setTargetUser(new TargetUser(jsonobject.optJSONObject(TARGET_USER)));
		}
	}

	//以下三个字段是缓存在model中，用于处理发布消息时的暂存。
	private String LocalMsgId;
	private int sendState;//发送状态 :0表示正在发送，1表示发送成功，-1表示发送失败,-2表示 删除消息。
	private int failTimes; //发送失败的次数 累计

	public String getLocalMsgId() {
		return LocalMsgId;
	}

	public void setLocalMsgId(String localMsgId) {
		LocalMsgId = localMsgId;
	}

	public int getSendState() {
		return sendState;
	}

	public void setSendState(int sendState) {
		this.sendState = sendState;
	}

	public int getFailTimes() {
		return failTimes;
	}

	public void setFailTimes(int failTimes) {
		this.failTimes = failTimes;
	}
}
