/*
 * Decodes server pushes for commands 7001, 7003 and 7005, which the dispatcher sends here via its
 * 7001 to 8000 group. Each message is a MsgBody envelope whose inner bytes are parsed as a type
 * chosen by command. Each path first acknowledges the push by sequence number, then updates local
 * caches, the message database or chat sessions, and posts framework commands so other components
 * can refresh. Generic pushes split further by push type into guarantee-company updates, business
 * notifications and red-packet receipt notices. Token pushes overwrite the stored access token and
 * login user.
 */
package com.raldefen.onlinefinance.new_im.handler;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_PUSH_TYPE;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean.BusinessPushBean;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.bean.guarantee_cpy.IMGuaranteeCpyMdl;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.GuaranteeCpyCache;
import com.raldefen.onlinefinance.im.controller.cache.PublicAccountCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.model.PublicAccountMdl;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_offical_recv;
import com.raldefen.onlinefinance.new_im.pb.common.JSON_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.push.push_interface;
import com.raldefen.onlinefinance.new_im.pb.push.push_token;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

/**
 * 推送handler
 */
public class PushHandler extends BaseMessageHandler {

    /**
     * Generic push; its inner payload carries a push_type that selects the branch in handlePush.
     */
    public static final int CMD_PUSH = 7001;

    public static final int CMD_OFFICIAL_RECV = 7003;               //公共账户推送

    public static final int CMD_TOKEN_PUSH = 7005;                  //Token修改推送

    /**
     * Parsing errors from the envelope or inner payload propagate to the dispatcher, which reports
     * them through the message callback.
     */
    @Override
    public void handleMessage(IMessage msg) throws Exception {
        // The body has already been decrypted by the dispatcher when the header asks for it. The
        // inherited wire parser reads the envelope, and its body field holds the command-specific
        // bytes.
        MsgBody tempMsg = wire.parseFrom(msg.getBody(), MsgBody.class);
        switch (msg.getCmd()) {
            case CMD_PUSH:
                push_interface pushInfo = wire.parseFrom(tempMsg.body.toByteArray(), push_interface.class);
                handlePush(pushInfo, msg.getSeq());
                break;
            case CMD_OFFICIAL_RECV:
                msg_offical_recv offical_recv = wire.parseFrom(tempMsg.body.toByteArray(), msg_offical_recv.class);
                handleOfficialMessage(offical_recv, msg.getSeq());
                break;
            case CMD_TOKEN_PUSH:
                push_token push_token = wire.parseFrom(tempMsg.body.toByteArray(), push_token.class);
                handleTokenPush(push_token, msg.getSeq());
                break;
            // Other commands in the push range, such as 7002, are parsed as an envelope only and
            // then ignored, with no ack sent.
            default:
                break;
        }
    }

    /**
     * Responses for push commands need no handling.
     */
    @Override
    public void handleResponse(IMessage msg) throws Exception {

    }

    private void handlePush(push_interface push, int seq) throws Exception {
        // The ack goes out before any parsing of the content, so the server is acknowledged even
        // if a branch later fails or the push type is not recognised.
        IMessage pushAck = IMRequestBuilder.buildPushAck(seq);
        IMClient.getInstance().sendMessage(pushAck);
        if (push.push_type == E_PUSH_TYPE.TYPE_PUSH_MICRO_GUARANTE_COMPANY.getValue()) {//微担保公司推送
            Logs.logPrint("接收到微担保公司推送", "接收到微担保公司推送");
            String content = ByteStrUtil.avoidNull(push.content);
            // This branch has no local try, so malformed content throws out of handleMessage to
            // the dispatcher. avoidNull keeps a null content from reaching the JSONObject
            // constructor.
            JSONObject micJSON = new JSONObject(content);
            String msg = micJSON.optString("msg_info");
            IMGuaranteeCpyMdl cpyMdl = new IMGuaranteeCpyMdl();
            cpyMdl.setCpyId(micJSON.optInt("cpy_id"));
            cpyMdl.setCpyAvatarUrl(micJSON.optString("cpy_avatar"));
            cpyMdl.setCpyName(micJSON.optString("cpy_name"));
            cpyMdl.setCpyCreatorId(micJSON.optString("cpy_creator_id"));
            // The company is cached before its session is built, so views refreshed by command
            // 666023 can resolve its name and avatar.
            GuaranteeCpyCache.getInstance().addOrUpdate(cpyMdl);
            String session = MessageContainer.SESSION.fewCpySessionCreator(cpyMdl.getCpyId());
            // The session key comes from the company id, and an existing session is reused. A new
            // one is created only on first contact, under the guarantee-company parent.
            ChatSession chatSession = ChatSessionManager.getInstance().findSession(session);
            if (chatSession == null) {
                chatSession = new ChatSession(session, MessageContainer.SESSION.FIX_SESSION_FEW_GUARANTEE);
                chatSession.setChatId(cpyMdl.getCpyId());
                chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GUARANTEE_CHAT);
            }
            chatSession.setLastTime(System.currentTimeMillis());
            chatSession.setLastMessage(msg);
            // removeSession stores the session at the head of the guarantee-company list.
            ChatSessionManager.getInstance().removeSession(chatSession);
            ICommand command = new ICommand(666023);
            Facede.getInstance().sendCommand(command);
        } else if (push.push_type == E_PUSH_TYPE.TYPE_PUSH_NOTIFICATION_INTERFACE.getValue()) {
            //业务通知推送
            try {
                // Errors in this branch are only logged, so a bad business push is dropped after
                // the ack.
                String content = ByteStrUtil.avoidNull(push.content);
                JSONObject json = new JSONObject(content);
                BusinessPushBean pushBean = new BusinessPushBean();
                pushBean.setMsgType(json.optInt("msgType"));
                pushBean.setMsg(json.optString("msg"));
                pushBean.setData(json.optString("data"));
                // msgType 10008 becomes a company-invite session. Every other type is forwarded
                // whole as the data of command 9000.
                if (pushBean.getMsgType() == 10008) {//公司邀请加入消息推送
                    handleCompanyInvite(pushBean);
                } else {
                    // 推送命令
                    ICommand command = new ICommand(9000);
                    command.setData(pushBean);
                    Facede.getInstance().sendCommand(command);
                }
            } catch (Exception e) {
                Logs.logE(e);
            }
        } else if (push.push_type == E_PUSH_TYPE.TYPE_PUSH_RECEIVE_RED_PACKET_NTF.getValue()) {
            //领取红包推送
            try {
                String content = ByteStrUtil.avoidNull(push.content);
                JSONObject json = new JSONObject(content);
                // Missing keys read as 0 or an empty string through the opt getters. A missing
                // groupId therefore makes this a single-chat notice.
                int redPacketId = json.optInt("redPacketId");
                int chatId = json.optInt("groupId", 0);
                // fromImId and receiverImId are read from the same key, so they are always equal.
                // isSelfReceiver then depends only on whether the receiver is the logged-in
                // account.
                int fromImId = json.optInt("redPacketReceiverImId");
                String fromNickName = json.optString("redPacketReceiverNickname");
                int receiverImId = json.optInt("redPacketReceiverImId");
                int lastFlag = json.optInt("lastFlag");
                // Normalised so any value other than 1, such as 2 or -1, counts as 0.
                lastFlag = lastFlag == 1 ? 1 : 0;
                int groupType = json.optInt("groupType");
                long time = json.optLong("redPacketReceivTime");
                int isSelfReceiver = 0;
                if (fromImId == receiverImId && receiverImId == AccountUtil.getInstance().getUser().getAccountId()) {
                    isSelfReceiver = 1;
                }
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setDisplayTime(time);
                chatMessage.setRedPkgId(redPacketId);
                chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                // A database id of 0, the receive direction and the successful send state mark
                // this as a locally created notice, not a sent message. Its id comes from the
                // push's msg_id.
                chatMessage.setDataBaseId(0);
                chatMessage.setMsgId(ByteStrUtil.longValue(push.msg_id));
                chatMessage.setSendTime(time);
                chatMessage.setSenderID(fromImId);
                chatMessage.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                chatMessage.setMessageType(E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue());
                String notifyText = null;
                // For example, groupId 88 builds the group session for chat 88, while groupId 0
                // files the notice under the receiver's single-chat session.
                if (chatId != 0) {//群
                    String session = MessageContainer.SESSION.sessionCreator(chatId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                    chatMessage.setChatId(chatId);
                    chatMessage.setSession(session);
                    chatMessage.setChatType(MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                    // The receiver's group nickname replaces the name from the push only when the
                    // group cache has a non-empty one.
                    GroupUserMaping groupUserMaping = GroupUserCache.getInstance().getBean(chatId, receiverImId);
                    if (groupUserMaping != null && !TextUtils.isEmpty(groupUserMaping.getNickName())) {
                        fromNickName = groupUserMaping.getNickName();
                    }
                    // Both lastFlag branches produce the same text: the self-receipt wording when
                    // isSelfReceiver is 1, otherwise the nickname followed by the receipt wording.
                    if (lastFlag == 1) {
                        if (isSelfReceiver == 1) {
                            notifyText = "你领取了自己发的红包";
                        } else {
                            notifyText = fromNickName + "领取了你的红包";
                        }
                    } else {
                        if (isSelfReceiver == 1) {
                            notifyText = "你领取了自己发的红包";
                        } else {
                            notifyText = fromNickName + "领取了你的红包";
                        }
                    }
                    chatMessage.setText(notifyText);
                    // The notice is stored before the session's last message is updated, so the
                    // session never points at text that is not yet in the database.
                    MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                    // Project groups use the FIX_SESSION_PROJECT parent and updateProjectSession. Other
                    // groups use COMMON_CHAT_SESSION and saveSession.
                    if (groupType == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                        // getSession returns null for an unknown key, and a new group session is
                        // then created with this chat id.
                        ChatSession chatSession = ChatSessionManager.getInstance().getSession(session);
                        if (chatSession == null) {
                            chatSession = new ChatSession(session, MessageContainer.SESSION.FIX_SESSION_PROJECT);
                            chatSession.setSession(session);
                            chatSession.setChatId(chatId);
                            chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                        }
                        chatSession.setLastTime(time);
                        chatSession.setLastMessage(notifyText);
                        ChatSessionManager.getInstance().updateProjectSession(chatSession);
                    } else {
                        ChatSession chatSession = ChatSessionManager.getInstance().getSession(session);
                        if (chatSession == null) {
                            chatSession = new ChatSession(session, MessageContainer.SESSION.COMMON_CHAT_SESSION);
                            chatSession.setSession(session);
                            chatSession.setChatId(chatId);
                            chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                        }
                        chatSession.setLastTime(time);
                        chatSession.setLastMessage(notifyText);
                        ChatSessionManager.getInstance().saveSession(chatSession);
                    }
                } else {//单聊
                    //查找关系人
                    UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(),
                            receiverImId);
                    // A friend's mark name is used only when the cached user has state 1 and the
                    // mark name is non-empty; otherwise the pushed nickname stays.
                    if (userInfo != null) {
                        if (userInfo.getState() == 1) {
                            if (!TextUtils.isEmpty(userInfo.getMarkName())) {
                                fromNickName = userInfo.getMarkName();
                            }
                        }
                    }
                    // In a single chat the session and chat id are keyed by the receiver's IM id,
                    // not by a group id.
                    String session = MessageContainer.SESSION.sessionCreator(receiverImId,
                            MessageContainer.CHAT_TYPE.SINGLE_CHAT);
                    chatMessage.setChatId(receiverImId);
                    chatMessage.setSession(session);
                    chatMessage.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                    if (lastFlag == 1) {
                        if (isSelfReceiver == 1) {
                            notifyText = "你领取了自己发的红包";
                        } else {
                            notifyText = fromNickName + "领取了你的红包";
                        }
                    } else {
                        if (isSelfReceiver == 1) {
                            notifyText = "你领取了自己发的红包";
                        } else {
                            notifyText = fromNickName + "领取了你的红包";
                        }
                    }
                    chatMessage.setText(notifyText);
                    MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                    ChatSession chatSession = ChatSessionManager.getInstance().getSession(session);
                    if (chatSession == null) {
                        chatSession = new ChatSession(session, MessageContainer.SESSION.COMMON_CHAT_SESSION);
                        chatSession.setSession(session);
                        chatSession.setChatId(receiverImId);
                        chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT);
                    }
                    chatSession.setLastTime(time);
                    chatSession.setLastMessage(notifyText);
                    ChatSessionManager.getInstance().saveSession(chatSession);
                }
                // Command 1000 carries the stored notice to listeners after the session update in
                // either branch.
                ICommand command = new ICommand(1000);
                command.setData(chatMessage);
                Facede.getInstance().sendCommand(command);
            } catch (Exception e) {
                Logs.logE(e);
            }
        }
    }

    /**
     * 处理公共账户推送消息
     */
    private void handleOfficialMessage(msg_offical_recv offical, int seq) throws Exception {
        // The ack echoes the message id and send time along with the sequence number, and is sent
        // before the content is read.
        IMessage ackMsg = IMRequestBuilder.buildOfficalAck(seq, offical.msg_id, offical.send_time);
        IMClient.getInstance().sendMessage(ackMsg);
        try {
            JSON_CONTENT mJson = offical.msg.json;
            // Only JSON content of type 1 is handled. Other types are logged and dropped after the
            // ack.
            if (mJson.json_type == 1) {
                ChatSession chatSession = new ChatSession();
                String jsonStr = ByteStrUtil.avoidNull(mJson.json_body);
                JSONObject jsonObject = new JSONObject(jsonStr);
                Logs.logV("--IM--", "公众号消息：" + jsonObject.toString());
                // publicAccountId, publicAccountName, publicAccountFace and time are required. A
                // missing one throws, is printed by the catch below, and nothing is cached or
                // saved. Only title is optional.
                int accountId = jsonObject.getInt("publicAccountId");
                String name = jsonObject.getString("publicAccountName");
                String headIcon = jsonObject.getString("publicAccountFace");
                String title = jsonObject.optString("title", "小报童");
                long time = jsonObject.getLong("time");
                chatSession.setChatId(accountId);
                chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_PUBLIC_ACCOUNT);
                chatSession.setLastTime(time);
                chatSession.setLastMessage(title);
                // Public-account sessions sit under the common chat parent, keyed by the account
                // id.
                chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
                chatSession.setSession(MessageContainer.SESSION.publicAccountSessionCreator(accountId));

                // Command 666024, carrying the account id, is posted before the cache update and
                // the session save.
                ICommand command = new ICommand(666024);
                command.setData(accountId);
                Facede.getInstance().sendCommand(command);

                PublicAccountMdl publicAccountMdl = new PublicAccountMdl();
                publicAccountMdl.setId(accountId);
                publicAccountMdl.setNickName(name);
                publicAccountMdl.setHeaderImgUrl(headIcon);
                PublicAccountCache.getInstance().addOrUpdate(publicAccountMdl);

                // The session is saved last, after the account's name and icon are cached.
                ChatSessionManager.getInstance().saveSession(chatSession);
            } else {
                Logs.logD("--IM---", "公共账户推送消息无法处理 无法处理");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理Token更换推送
     *
     * @param token
     */
    public void handleTokenPush(push_token token, int seq) {
        // Unlike the other handlers this one declares no checked exception, and it acknowledges
        // with buildPushReplyAck, not buildPushAck.
        Logs.v("token_refresh", "接收到推送的token");
        //发送ack
        IMessage msg = IMRequestBuilder.buildPushReplyAck(seq);
        IMClient.getInstance().sendMessage(msg);
        String changeToken = ByteStrUtil.avoidNull(token.token);
        Logs.v("--IM--", "变更新的Token");
        Logs.v("token_refresh", "变更新的Token");
        // The stored AccessToken is fetched, changed and written back, so fields other than the
        // token string keep their values.
        AccessToken accessToken = OnLineApplication.getContext().getToken();
        accessToken.setToken(changeToken);
        OnLineApplication.getContext().setToken(accessToken);

        // The token is also copied into the stored login user, so both stored objects hold the
        // same new value.
        LoginResponse loginResponse = OnLineApplication.getLoginUser();
        loginResponse.setToken(changeToken);
        OnLineApplication.setUser(loginResponse);
    }

    /**
     * 公司邀请推送
     *
     * @param bean 推送bean
     */
    public static void handleCompanyInvite(BusinessPushBean bean) {
        try {
            JSONObject json = new JSONObject(bean.getData());
            int corporationMemberId = json.getInt("corporationMemberId");
            String msg = bean.getMsg();
            ChatSession chatSession = new ChatSession();
            chatSession.setChatId(corporationMemberId);
            chatSession.setLastTime(System.currentTimeMillis());
            chatSession.setLastMessage(msg);
            chatSession.setParentSession(MessageContainer.SESSION.COMMON_CHAT_SESSION);
            // Every invite uses the same fixed session key, with the newest invite's text as its
            // last message.
            chatSession.setSession(MessageContainer.SESSION.FIX_SESSION_COMPANY_INVITED_TO_JOIN.getSession());
            ChatSessionManager.getInstance().saveSession(chatSession);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
