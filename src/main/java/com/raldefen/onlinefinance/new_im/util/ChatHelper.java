/*
 * Sends outgoing chat messages and group requests through IMClient, and keeps the session list's
 * preview text and time in step with messages as they are stored. sendChatMessage and messageToUI
 * both store the ChatMessage in MessageDb first. They then build a preview string: sendChatMessage
 * does it inline, and messageToUI calls getLastMessage. The preview is written into a ChatSession
 * picked by chat type and the SESSION value. sendChatMessage and getChatSession share one routing:
 * the two fixed service sessions, project groups, and every other chat. The group-creation and
 * project-lookup methods each send one IMRequestBuilder request and act in its RequestCallback.
 */
package com.raldefen.onlinefinance.new_im.util;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_JOIN_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Utils;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;

import okio.ByteString;

import org.json.JSONObject;
import com.squareup.wire.Message;

public class ChatHelper {

	/**
	 * 发送聊天消息至IM；更新UI。
	 * @param session SESSION
	 */
	public static void sendChatMessage(final ChatMessage chatMessage, MessageContainer.SESSION session) {
		// The send time is set before the database insert, so the stored row carries it.
		chatMessage.setSendTime(System.currentTimeMillis());
		// A database id of 0 means the message is not stored yet. A resend of a stored message
		// skips the insert, so no second row is written.
		if (chatMessage.getDataBaseId() == 0) {
			MessageDb.getDb(OnLineApplication.getContext())
					.insertChatMessage(chatMessage);
		}

		IMessage msg = null;
		String lastMessage = "";

		// -1 marks an ordinary sender. Only the two fixed service sessions set a user type, and
		// only the text and picture builders receive it.
		int isKefu = -1;
		if(session == MessageContainer.SESSION.FIX_SESSION_QX2){
			//标记为'琴安小二'的客服消息
			isKefu = E_USER_TYPE.TYPE_QINAN_XIAOER.getValue();
		}else if(session == MessageContainer.SESSION.FIX_SESSION_JDHELPER){
			//标记为'借点小助手'的客服消息
			isKefu = E_USER_TYPE.TYPE_LITTER_HELPER.getValue();
		}

        // Each branch builds the request for one E_CHAT_TYPE and the preview text for the session
        // list. An unlisted type falls to the last branch and goes out as plain text. The group
        // flag is true only when the chat type equals GROUP_CHAT.
        if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()) {
            msg = IMRequestBuilder.buildTextMessageWithRemind(chatMessage.getChatId(), chatMessage.getText(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(),
                    chatMessage.getAtList(), isKefu);
            lastMessage = chatMessage.getText();

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) {
            msg = IMRequestBuilder.buildPictureMessage(chatMessage.getChatId(), chatMessage.getPicUrl(), chatMessage.getPicThumbUrl(), chatMessage.getPicWith(),
                    chatMessage.getPicHeight(), chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue(), isKefu);
            lastMessage = "[图片]";

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) {
            msg = IMRequestBuilder.buildVoiceMessage(chatMessage.getChatId(), chatMessage.getVoiceUrl(), chatMessage.getVoiceLen(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            lastMessage = "[语音]";

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_CARD.getValue()) {
            msg = IMRequestBuilder.buildCardMessage(chatMessage.getChatId(), chatMessage.getCardUID(), chatMessage.getCardName(), chatMessage.getCardAvatarUrl(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            lastMessage = "[名片]";

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_JSON.getValue()) {
            // Unlike the other builders, this one is given a constant false as the group flag,
            // whatever the chat type.
            msg = IMRequestBuilder.buildJsonMessage(chatMessage.getChatId(), chatMessage.getZhengXinType(), chatMessage.getZhengxinJson(), false);
            lastMessage = "[征信报告]";

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) {
            msg = IMRequestBuilder.buildLocationMessage(chatMessage.getChatId(), chatMessage.getMapPicUrl(), chatMessage.getMapLongitude(),
                    chatMessage.getMapLatitude(), chatMessage.getMapAddress(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            lastMessage = "[位置]";

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue()) {
            msg = IMRequestBuilder.buildRedPacketMessage(chatMessage.getChatId(), chatMessage.getRedPkgId(),
                    chatMessage.getRedPkgMsg(), chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            // The preview keeps the red packet greeting, so a greeting "恭喜发财" gives "[红包]恭喜发财".
            lastMessage = "[红包]" +  chatMessage.getRedPkgMsg();

        } else if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue()) {
            // Message.enumFromInt turns the stored int share type into the Wire enum constant the
            // builder takes.
            msg = IMRequestBuilder.buildShareMessage(chatMessage.getChatId(), Message.enumFromInt(E_MSG_SHARE_TYPE.class, chatMessage.getShareType()), chatMessage.getShareJson(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());

            if (chatMessage.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_PROJECT.getValue()) {
                lastMessage = "[项目分享]";

            } else if (chatMessage.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_MICRO_GUARANTE_COMPANY.getValue()) {
                lastMessage = "[微担保公司分享]";

            } else if (chatMessage.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_QUIETLY_BORROW.getValue()) {
                lastMessage = "[悄悄借分享]";

            } else if (chatMessage.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_LINK_URL.getValue()) {
				// The fallback is set before parsing, so a share payload that is not valid JSON
				// still leaves a label.
				lastMessage = "[分享]";

				try {
					JSONObject jsonObject = new JSONObject(chatMessage.getShareJson());

					// optString returns "[分享]" when there is no title key, so a link share
					// previews as its title or as the generic label. getLastMessage has no link
					// case and always gives "[分享]" for links.
					lastMessage = jsonObject.optString("title", "[分享]");
				} catch (Exception e) {

				}

			} else {
                lastMessage = "[分享]";
            }
        } else if(chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD.getValue()){
			msg = IMRequestBuilder.buildGroupCardMessage(chatMessage.getChatId(),
					chatMessage.getCardUID(), chatMessage.getCardName(), chatMessage.getCardAvatarUrl());
			// This preview is worded from the sender's side ("你推荐了"), while getLastMessage words
			// the same type as "向你推荐了".
			lastMessage = "你推荐了" + chatMessage.getCardName();
		}else {
            msg = IMRequestBuilder.buildTextMessage(chatMessage.getChatId(), chatMessage.getText(),
                    chatMessage.getChatType() == MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
            lastMessage = chatMessage.getText();
        }
        // The ChatMessage rides along with the request as carry data, attached before the send.
        msg.setCarryData(chatMessage);
        IMClient.getInstance().sendMessage(msg);

		// Session routing must match getChatSession. The two fixed service sessions use
		// getFixedSession and putSession, project groups use loadSession and updateProjectSession, and
		// every other chat uses getSession and saveSession.
		if (chatMessage.getChatType() == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()){
			// The fixed service sessions are fetched by their own SESSION key, not by the
			// message's session, so every message to that service updates one shared entry. The
			// fetched session is used without a null check.
			if(session == MessageContainer.SESSION.FIX_SESSION_QX2) {
				ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
				chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_QX2);
				chatSession.setUnreadNumInCrease(true);
				chatSession.setLastTime(chatMessage.getDisplayTime());
				chatSession.setLastMessage(lastMessage);
				ChatSessionManager.getInstance().putSession(chatSession);
			}else if(session == MessageContainer.SESSION.FIX_SESSION_JDHELPER){
				ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
				chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER);
				chatSession.setUnreadNumInCrease(true);
				chatSession.setLastTime(chatMessage.getDisplayTime());
				chatSession.setLastMessage(lastMessage);
				ChatSessionManager.getInstance().putSession(chatSession);
			}else {
				// A single chat in no fixed session goes through the common store, keyed by the
				// message's session string.
				ChatSession chatSession = ChatSessionManager.getInstance().getSession(chatMessage.getSession());

				// No stored session yet: a new single-chat session is built from the message's
				// chat id and session key before the shared updates below.
				if (chatSession == null) {
					chatSession = new ChatSession();
					chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT);
					chatSession.setChatId(chatMessage.getChatId());
					chatSession.setSession(chatMessage.getSession());
				}
				chatSession.setLastMessage(lastMessage);
				chatSession.setUnreadNumInCrease(true);
				chatSession.setLastTime(chatMessage.getDisplayTime());
				// An existing session is also re-parented to COMMON_CHAT_SESSION on every send.
				chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
				ChatSessionManager.getInstance().saveSession(chatSession);
			}
		}else if(session == MessageContainer.SESSION.FIX_SESSION_PROJECT){
			//项目会话
			ChatSession chatSession = ChatSessionManager.getInstance().loadSession(chatMessage.getSession());
			// A project group seen for the first time gets a new group-type session, stored
			// through updateProjectSession rather than saveSession.
			if(chatSession == null){
				chatSession = new ChatSession();
				chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
				chatSession.setChatId(chatMessage.getChatId());
				chatSession.setSession(chatMessage.getSession());
			}

			chatSession.setLastMessage(lastMessage);
			chatSession.setUnreadNumInCrease(true);
			chatSession.setLastTime(chatMessage.getDisplayTime());
			chatSession.setParentSession(MessageContainer.SESSION.FIX_SESSION_PROJECT);
			ChatSessionManager.getInstance().updateProjectSession(chatSession);
		}else{
			// Group chats outside the project session use the same common store as plain single
			// chats.
			ChatSession chatSession = ChatSessionManager.getInstance().getSession(chatMessage.getSession());

			if (chatSession == null) {
				chatSession = new ChatSession();
				chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
				chatSession.setChatId(chatMessage.getChatId());
				chatSession.setSession(chatMessage.getSession());
			}
			chatSession.setLastMessage(lastMessage);
			chatSession.setUnreadNumInCrease(true);
			chatSession.setLastTime(chatMessage.getDisplayTime());
			chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
			ChatSessionManager.getInstance().saveSession(chatSession);
		}
	}

	/**
	 * 获取会话
	 * @param chatType 聊天类型
	 * @param session 大会话
	 * @param chatId 会话标识
	 * @return ChatSession
     */
	public static ChatSession getChatSession(int chatType, MessageContainer.SESSION session, String chatId){
		// Reads use the same routing as sendChatMessage's write path. A session found under one
		// route is not visible through another. sendChatMessage treats null from getSession or
		// loadSession as "no session yet".
		ChatSession chatSession = null;
		if (chatType == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()){
			//单聊
			if(session == MessageContainer.SESSION.FIX_SESSION_QX2) {
				chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
			}else if(session == MessageContainer.SESSION.FIX_SESSION_JDHELPER){
				chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
			}else{
				// A single chat outside the fixed sessions is looked up by the chatId argument as
				// the session key.
				chatSession = ChatSessionManager.getInstance().getSession(chatId);
			}
		}else{
			//群聊
			if(session == MessageContainer.SESSION.FIX_SESSION_PROJECT){
				//项目
				chatSession = ChatSessionManager.getInstance().loadSession(chatId);
			}else{
				//普通群
				chatSession = ChatSessionManager.getInstance().getSession(chatId);
			}
		}

		return chatSession;
	}

	/**
	 * 会话中显示的最后一条消息文本
     */
	public static String getLastMessage(ChatMessage message){
		String lastMessage;
		// Gives the same labels as sendChatMessage's inline previews, except for link shares and
		// group cards. Any unlisted type falls back to the message text.
		if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()) {
			lastMessage = message.getText();
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()) {
			lastMessage = "[图片]";
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_VOICE.getValue()) {
			lastMessage = "[语音]";
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_CARD.getValue()) {
			lastMessage = "[名片]";
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_JSON.getValue()) {
			lastMessage = "[征信报告]";
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION.getValue()) {
			lastMessage = "[位置]";
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_RED_PACKET.getValue()) {
			// The red packet greeting is appended to the label, as in sendChatMessage.
			lastMessage = "[红包]" +  message.getRedPkgMsg();
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_SHARE.getValue()) {
			if (message.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_PROJECT.getValue()) {
				lastMessage = "[项目分享]";
			} else if (message.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_MICRO_GUARANTE_COMPANY.getValue()) {
				lastMessage = "[微担保公司分享]";
			} else if (message.getShareType() == E_MSG_SHARE_TYPE.TYPE_MSG_SHARE_QUIETLY_BORROW.getValue()) {
				lastMessage = "[悄悄借分享]";
			} else {
				lastMessage = "[分享]";
			}
		} else if (message.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD.getValue()) {
			// Worded for the receiving side, unlike the "你推荐了" preview written on send.
			lastMessage = "向你推荐了" + message.getCardName();
		}else {
			lastMessage = message.getText();
		}
		return lastMessage;
	}

	/**
	 * 创建群聊
     */
	public static group_info creatGroupChat(String groupName, int groupType, final ArrayList<UserInfo> name_list, final RequestCallback callBack) {
		// Province and city names are joined with no separator.
		String groupLocation = SharedPreference.getInstance().getLocationProvince() +
				SharedPreference.getInstance().getLocationCityName();

		group_info.Builder creatGroupInfo = new group_info.Builder();
		// The request always carries group_id 0.
		creatGroupInfo.group_id = 0;
		creatGroupInfo.group_name = ByteString.encodeUtf8(groupName);// 群名
		creatGroupInfo.group_type = groupType;// 群组类型
		// Join verification is always set to TYPE_VERIFY_JOIN here, whatever groupType is.
		creatGroupInfo.join_verify_type = E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue();
		creatGroupInfo.group_location = ByteString.encodeUtf8(groupLocation);
		// The creator is counted as a member, so three invitees give a member count of 4.
		creatGroupInfo.group_member_num = name_list.size() + 1;
		creatGroupInfo.owner_id = AccountUtil.getInstance().getUser().getAccountId();
		// This variant always takes guid from getUser_2. createGroupChat tries the basic-info user
		// id first.
		creatGroupInfo.guid = ByteString.encodeUtf8(OnLineApplication.getUser_2().getUserId());

		// The returned info and the one sent come from separate build() calls on the same builder.
		group_info info = creatGroupInfo.build();

		// The wrapper forwards both outcomes only when callBack is non-null, so callers may pass
		// null.
		IMessage msg = IMRequestBuilder.buildCreateGroupMessage(creatGroupInfo.build(), name_list, new RequestCallback() {
			@Override
			public void successFul(Object object) {
				 if(callBack != null)callBack.successFul(object);
			}

			@Override
			public void fail(int errorCode, String errorMsg, String detail) {
				if(callBack != null)callBack.fail(errorCode, errorMsg, detail);
			}
		});

		// The built group_info is attached as carry data and is also returned at once, before any
		// server reply.
		msg.setCarryData(info);
		IMClient.getInstance().sendMessage(msg);
		return info;
	}

	/**
	 *创建群聊
     */
	public static group_info createGroupChat(ArrayList<UserInfo> name_list,  final RequestCallback callBack) {
		// Unlike creatGroupChat, the group name is derived from the creator's and members'
		// nicknames, and the type is fixed to TYPE_COMMON_GROUP.
		final UserBasicInfoResponseBean userInfo = OnLineApplication.getContext().getUserBasicInfo();
		String groupLocation = SharedPreference.getInstance().getLocationProvince() + SharedPreference.getInstance().getLocationCityName();

		String groupName = parseName(userInfo.getNickName(), name_list);

		group_info.Builder creatGroupInfo = new group_info.Builder();
		creatGroupInfo.group_id = 0;
		creatGroupInfo.group_name = ByteString.encodeUtf8(groupName);// 群名
		creatGroupInfo.group_type = E_GROUP_TYPE.TYPE_COMMON_GROUP.getValue();// 群组类型
		creatGroupInfo.join_verify_type = E_JOIN_TYPE.TYPE_VERIFY_JOIN.getValue();
		creatGroupInfo.group_location = ByteString.encodeUtf8(groupLocation);
		creatGroupInfo.group_member_num = name_list.size() + 1;
		creatGroupInfo.owner_id = AccountUtil.getInstance().getUser().getAccountId();
		creatGroupInfo.guid = ByteString.encodeUtf8(userInfo.getUserId());
		// If the basic-info user id is empty, guid falls back to getUser_2's user id.
		if(userInfo.getUserId().length() < 1) creatGroupInfo.guid = ByteString.encodeUtf8(OnLineApplication.getUser_2().getUserId());

		group_info info = creatGroupInfo.build();

		// Same null-tolerant forwarding wrapper as in creatGroupChat.
		IMessage msg = IMRequestBuilder.buildCreateGroupMessage(creatGroupInfo.build(), name_list, new RequestCallback() {
			@Override
			public void successFul(Object object) {
				if(callBack != null)callBack.successFul(object);
			}

			@Override
			public void fail(int errorCode, String errorMsg, String detail) {
				if(callBack != null)callBack.fail(errorCode, errorMsg, detail);
			}
		});

		msg.setCarryData(info);
		IMClient.getInstance().sendMessage(msg);

		return info;
	}

	// 用自己和成员的昵称以“、”拼接群名，按英文字符宽度计算，超过上限时截断
	private static String parseName(String myName, ArrayList<UserInfo> name_list) {
		// len tracks width in English-character units. One unit is added per separator, and in the
		// cut-off loop two per Chinese character.
		StringBuffer buffer = new StringBuffer("");
		int len = 0;

		// With an empty own name nothing is written first, yet each member name below still gets a
		// leading "、".
		if (!TextUtils.isEmpty(myName)){
			buffer.append(myName);
			len = StringUtil.engCharactorLength(buffer.toString());
		}

		for (int i = 0; i < name_list.size(); i ++){
			UserInfo contacts = name_list.get(i);

			String name = contacts.getNickName();
			int nameLen = StringUtil.engCharactorLength(name);
			// Names are only added while the running width is under 31.
			if (len < 31){
				// A name that fits whole brings the width to at most 31. The separator adds one
				// unit.
				if (len + nameLen <= 31){
					buffer.append("、").append(name);
					len ++;
					len += nameLen;

				} else {
					// A name that does not fit is cut one character at a time. If
					// engCharactorLength gives 28 and a Latin nickname is 6 wide, the separator
					// makes it 29, and three characters reach 32 and stop.
					buffer.append("、");
					len ++;

					for (int j = 0 ; j < nameLen; j ++){
						String s = name.substring(j, j + 1);
						if (Utils.isChinese(s)){
							buffer.append(s);
							len += 2;

						} else {
							buffer.append(s);
							len ++;
						}

						// A Chinese character adds two units, so the final width can be 33. For
						// example, 29 after the separator, then +2 to 31, then +2 to 33.
						if (len >= 32) break;
					}

					// After a cut name the loop ends, so later members are left out of the name.
					break;
				}

			} else {
				break;
			}
		}

		return buffer.toString();
	}

	/**
	 *项目群聊
     */
	public static void projectToGroupChat(String projectID){
		// Asks the server for the group id tied to the project. The reply is handled only in this
		// callback.
		IMessage msg = IMRequestBuilder.buildQueryGroupIdByProjectMessage(projectID, new RequestCallback() {
			@Override
			public void successFul(Object object) {
				try {
					// The reply's string form must parse as an int. A parse error is logged and no
					// command is sent.
					int groupID = Integer.parseInt(object.toString());
					// Command 2009 carries the group id through Facede, even when the id is 0 or
					// negative.
					ICommand cmd = new ICommand(2009);
					cmd.setData(groupID);
					Facede.getInstance().sendCommand(cmd);
				} catch (Exception e){
					Logs.logE(e);
				}
			}

			@Override
			public void fail(int errorCode, String errorMsg, String detail) {
				// Any request failure shows the "group does not exist" toast.
				ToastUtil.showToast("项目群不存在");
			}
		});

		IMClient.getInstance().sendMessage(msg);
	}

	/**
	 *项目群聊
     */
	public static void projectToGroupChat(String projectID, final BelvoRiaBaseFragment fragment){
		IMessage msg = IMRequestBuilder.buildQueryGroupIdByProjectMessage(projectID, new RequestCallback() {
			@Override
			public void successFul(Object object) {
				try {
					int groupID = Integer.parseInt(object.toString());
					// Only a positive id opens the group chat. A zero or negative id shows the
					// "project group does not exist" toast.
					if(groupID > 0)
						fragment.toGroupChat(groupID);
					else
						fragment.showToast("项目群不存在");

				} catch (Exception e){
					Logs.logE(e);
				}
			}

			@Override
			public void fail(int errorCode, String errorMsg, String detail) {
				// A request failure shows the network timeout toast, not the missing-group one.
				fragment.showToast("网络连接超时");
			}
		});

		IMClient.getInstance().sendMessage(msg);
	}

	/**
	 *消息更新至 UI
	 */
	public static void messageToUI(ChatMessage newChat) {
		// Stays false when the message already has a database id, so an already stored message
		// causes no command and no session update.
		boolean isInsertDb = false;
		if (newChat.getDataBaseId() == 0) {
			int insertedRows = MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(newChat);
			// Success means exactly one row was inserted. Any other count skips all UI and session
			// work below.
			isInsertDb = insertedRows == 1;
		}

		if (isInsertDb) {
			// Command 1000 hands the new message through Facede before the session list is
			// updated.
			ICommand cmd = new ICommand(1000);
			cmd.setData(newChat);
			Facede.getInstance().sendCommand(cmd);

			String lastMessage = getLastMessage(newChat);

			if(newChat.getChatType() == MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue()){
				// Single chats always use the common store here. The fixed service sessions are
				// not used on this path.
				ChatSession session = ChatSessionManager.getInstance().getSession(newChat.getSession());

				if (session != null) {
					// An existing session gets only a new time and preview. Its unread flag and
					// parent session are not touched, unlike in sendChatMessage.
					session.setLastTime(newChat.getDisplayTime());
					session.setLastMessage(lastMessage);
					ChatSessionManager.getInstance().saveSession(session);

				} else {
					// The constructor takes the session key and COMMON_CHAT_SESSION as parent. The
					// chat id is set separately below.
					session = new ChatSession(newChat.getSession(), MessageContainer.SESSION.COMMON_CHAT_SESSION);
					session.setSessionType(MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT);
					session.setLastTime(newChat.getDisplayTime());
					session.setLastMessage(lastMessage);
					session.setChatId(newChat.getChatId());
					ChatSessionManager.getInstance().saveSession(session);
				}
			}else{
				// Group messages try the project store first, then the common store.
				ChatSession projectSession = ChatSessionManager.getInstance().loadSession(newChat.getSession());
				if(projectSession == null){
					ChatSession commonSession = ChatSessionManager.getInstance().getSession(newChat.getSession());
					// If neither store has the session, no new session is created, unlike the
					// single-chat branch.
					if(commonSession != null){
						commonSession.setLastTime(newChat.getDisplayTime());
						commonSession.setLastMessage(lastMessage);
						ChatSessionManager.getInstance().saveSession(commonSession);
					}
				}else{
					projectSession.setLastTime(newChat.getDisplayTime());
					projectSession.setLastMessage(lastMessage);
					// Project sessions are written back through updateProjectSession, matching the
					// store they were loaded from.
					ChatSessionManager.getInstance().updateProjectSession(projectSession);
				}
			}
		}
	}
}
