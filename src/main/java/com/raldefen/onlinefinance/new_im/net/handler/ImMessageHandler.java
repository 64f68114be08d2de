/*
 * Turns server pushes and replies for the chat client into local state, choosing the path by
 * command number. Send acknowledgements for one-to-one and group messages set the stored send
 * state of the outgoing ChatMessage and tell listeners through Facede commands. Offline-request
 * acknowledgements either notify the request's callback or rebuild and resend the request. Offline
 * batches are stored, acknowledged back to the server, folded into ChatSession and SyncInfo
 * bookkeeping and handed to SyncCore. Live messages go through handleReceivedMessage, and
 * fillContent copies message payloads for every receive path. The four public static flags are
 * shared state that handleResponse clears before each response and that certain send errors set.
 */
package com.raldefen.onlinefinance.new_im.net.handler;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_USER_TYPE;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_SEND_STATE;
import com.raldefen.onlinefinance.new_im.bean.SyncInfo;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.handler.BaseMessageHandler;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_recv;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_send_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_rsp;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_req_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_rsp;
import com.raldefen.onlinefinance.new_im.pb.common.msg_content;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.session.SyncInfoManager;
import com.raldefen.onlinefinance.new_im.sync.SyncCore;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * Handler plugged into the client's message dispatch; it relies on the inherited wire parser and
 * the inherited notifySuccess/notifyError helpers, and adds retry and locking state per instance.
 */
public class ImMessageHandler extends BaseMessageHandler {
    /**
     * Command numbers of incoming messages. handleTimeout adds one to a timed-out request's
     * command to find its ack here, so a send request with command 4001 maps to CMD_P2P_SEND_ACK
     * (4002) and one with 4005 maps to CMD_GROUP_SEND_ACK (4006).
     */
    public static final int CMD_P2P_SEND_ACK           = 4002;
    public static final int CMD_P2P_RECV              = 4003;
    public static final int CMD_GROUP_SEND_ACK       = 4006;
    public static final int CMD_GROUP_RECV          = 4007;
    /**
     * The two *_ACK offline commands answer the client's own offline-message requests, while the
     * two *_RSP commands carry the batches of offline messages themselves.
     */
    public static final int CMD_OFFLINE_P2P_REQ_ACK = 4010;
    public static final int CMD_OFFLINE_GROUP_ACK = 4012;
    public static final int CMD_OFFLINE_P2P_RSP         = 4013;
    public static final int CMD_OFFLINE_GROUP_RSP         = 4015;
    /**
     * P2P消息是否被禁言了
     */
    public static boolean isP2pMuted = false;

    /**
     * 普通群消息是否被禁言
     */
    public static boolean isGroupMuted = false;
    /**
     * 普通单聊发送时是否未实名
     */
    public static boolean isP2pNotRealName = false;
    /**
     * 普通群发送时是否未实名
     */
    public static boolean isGroupNotRealName = false;
    /**
     * Counts consecutive failed acks for offline one-to-one requests; it goes back to 0 on a
     * success, and also after the fourth failure, which reports an error instead of retrying
     * again.
     */
    private int retryCount = 0;
    /**
     * Monitor held only while a group offline batch is handled, so two such batches on the same
     * handler run one after the other, including the read of the previously saved SyncInfo and the
     * save of the new one.
     */
    private Object lock = new Object();
    public ImMessageHandler() {
        super();
    }

    /**
     * Entry point for every server reply or push. It parses the MsgBody envelope, then parses the
     * inner body as the type that matches the command. Commands it does not list fall through to
     * handleReceivedMessage.
     */
    @Override
    public void handleResponse(IMessage msg) throws Exception {
        // A null message is ignored, and the static flags keep their previous values.
        if (msg != null) {
            // Clearing the flags before every response means a flag only holds true until the next
            // response arrives, so a reader must check it in reaction to the failure command that
            // came with the ack that set it.
            isP2pMuted = false;
            isGroupMuted = false;
            isP2pNotRealName = false;
            isGroupNotRealName = false;
            // The envelope's body field holds the serialized payload. Each case below re-parses
            // its bytes as the message type for that command.
            MsgBody msgBody = wire.parseFrom(msg.getBody(), MsgBody.class);
            // Only the two send-ack cases assign and send this command. The offline and live paths
            // build their own commands or none.
            ICommand command = null;
            switch (msg.getCmd()) {
                case CMD_P2P_SEND_ACK: {
                    // Ack for a one-to-one message this client sent; its error code decides the
                    // stored state and which command listeners get.
                    msg_p2p_ack ack = wire.parseFrom(msgBody.body.toByteArray(), msg_p2p_ack.class);
                    Logs.logPrint("测试单聊","=====>" + ack.error.error_code);
                    Logs.logPrint("测试单聊","=====>" + ByteStrUtil.avoidNull(ack.error.error_info));
                    Logs.logPrint("测试单聊","=====>" + ByteStrUtil.avoidNull(ack.error.error_client_show));
                    // tempMsg is a separate object holding only the database id, the server time
                    // and the new state, and it is what the database update receives. chatMessage
                    // is the instance that listeners see.
                    ChatMessage tempMsg = new ChatMessage();
                    // The carry data must be the outgoing ChatMessage that was attached to the
                    // request. It is updated in memory and later becomes the command's data.
                    ChatMessage chatMessage = (ChatMessage) msg.getCarryData();
                    // The server's send time replaces the local display time only when it is
                    // nonzero, so a missing time keeps the local timestamp on the in-memory
                    // message.
                    long timeSend = ByteStrUtil.longValue(ack.send_time);
                    if (timeSend != 0) {
                        chatMessage.setDisplayTime(timeSend);
                    }
                    tempMsg.setDataBaseId(chatMessage.getDataBaseId());
                    tempMsg.setDisplayTime(timeSend);
                    // Code 0 is success: the server's msg_id is written against the local row
                    // first, then the row and the in-memory copy are marked sent, and listeners
                    // get command 1001.
                    if (ack.error.error_code == 0) {
                        long msgId = ByteStrUtil.longValue(ack.msg_id);
                        MessageDb.getDb(OnLineApplication.getContext()).updateMsgId(tempMsg.getDataBaseId(), msgId);
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(1001);
                    } else if (ack.error.error_code == 25004) {
                        Logs.v("测试单聊","测试单聊开始=====================================================");
                        Logs.v("测试单聊","进入禁言");
                        //禁言处理
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                        isP2pMuted = true;
                    } else if (ack.error.error_code == 21014) {
                        //普通用户发送信息时的没有实名处理
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                        isP2pNotRealName = true;
                        Logs.v("测试单聊","进入未实名");
                    } else if (ack.error.error_code == 22001) {
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(666001);
                    } else {
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                    }
                    // Every branch above assigns command, so it is non-null here. Listeners
                    // receive the same in-memory message whose state was just changed.
                    command.setData(chatMessage);
                    Facede.getInstance().sendCommand(command);
                    break;
                }
                // Group send ack with the same structure as the one-to-one case. The differences
                // are code 23007, which maps to command -2010, and the group flags being raised in
                // place of the P2P ones.
                case CMD_GROUP_SEND_ACK: {
                    msg_group_send_ack ack = wire.parseFrom(msgBody.body.toByteArray(), msg_group_send_ack.class);
                    Logs.v("测试群聊","=====>" + ack.error.error_code);
                    Logs.v("测试群聊","=====>" + ByteStrUtil.avoidNull(ack.error.error_info));
                    Logs.v("测试群聊","=====>" + ByteStrUtil.avoidNull(ack.error.error_client_show));

                    ChatMessage tempMsg = new ChatMessage();
                    ChatMessage chatMessage = (ChatMessage) msg.getCarryData();
                    //重置发送时间
                    long timeSend = ByteStrUtil.longValue(ack.send_time);
                    if (timeSend != 0) {
                        chatMessage.setDisplayTime(timeSend);
                    }
                    tempMsg.setDataBaseId(chatMessage.getDataBaseId());
                    tempMsg.setDisplayTime(timeSend);
                    if (ack.error.error_code == 0) {
                        long msgId = ByteStrUtil.longValue(ack.msg_id);
                        MessageDb.getDb(OnLineApplication.getContext()).updateMsgId(tempMsg.getDataBaseId(), msgId);
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(1001);
                    } else if (ack.error.error_code == 25004) {
                        // The mute branch logs the server's error details before marking the
                        // message failed.
                        Logs.v("群组禁言测试","测试群组开始=====================================================");
                        Logs.v("群组禁言测试",ack.error.error_code+"");
                        Logs.v("群组禁言测试",ByteStrUtil.avoidNull(ack.error.error_info));
                        Logs.v("群组禁言测试",ByteStrUtil.avoidNull(ack.error.error_client_show));
                        //禁言处理
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                        isGroupMuted = true;
                    } else if (ack.error.error_code == 23007) {
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-2010);
                    } else if (ack.error.error_code == 21014) {
                        //没有实名处理
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                        isGroupNotRealName = true;
                    } else {
                        tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                        MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                        command = new ICommand(-1000);
                    }
                    command.setData(chatMessage);
                    Facede.getInstance().sendCommand(command);
                    break;
                }
                // Ack for this client's request for offline one-to-one messages. Success reports
                // "" to the callback; failure retries with a limit kept in retryCount.
                case CMD_OFFLINE_P2P_REQ_ACK: {
                    offline_msg_p2p_req_ack ack = wire.parseFrom(msgBody.body.toByteArray(), offline_msg_p2p_req_ack.class);
                    if (ack.error.error_code == 0) {
                        notifySuccess(msg.getCallBack(), "");
                        retryCount = 0;
                    } else {
                        // Example: the first three failures in a row give counts 1, 2 and 3 and
                        // each one resends. The fourth reaches 4, resets the count, reports error
                        // 20000 to the callback, and returns from handleResponse without
                        // resending.
                        retryCount++;
                        if (retryCount >= 4) {
                            retryCount = 0;
                            notifyError(msg.getCallBack(), 20000, "error", "");
                            return;
                        }
                        // The old request's carry data, as text (or "" if absent), and the same
                        // callback go into the rebuilt request, so the retry's ack reaches the
                        // same caller.
                        String carry = "";
                        if (msg.getCarryData() != null) {
                            carry = msg.getCarryData().toString();
                        }
                        long msgId = ByteStrUtil.longValue(ack.msg_id);
                        // The retry is rebuilt from the ack's send_id and msg_id, with the other
                        // arguments passed exactly as on the first request.
                        IMessage imMessage = IMRequestBuilder.buildOfflineP2PMessage(20, ByteStrUtil.intValue(ack.send_id), msgId, carry, msg.getCallBack());
                        IMClient.getInstance().sendMessage(imMessage);
                    }
                    break;
                }

                // Group counterpart of the ack above. It keeps no counter, so each failing ack is
                // answered with another request built from the ack's group_id and msg_id.
                case CMD_OFFLINE_GROUP_ACK: {
                    offline_msg_group_ack ack = wire.parseFrom(msgBody.body.toByteArray(), offline_msg_group_ack.class);
                    if (ack.error.error_code == 0) {
                        notifySuccess(msg.getCallBack(), "");
                    } else {
                        String carry = "";
                        if (msg.getCarryData() != null) {
                            carry = msg.getCarryData().toString();
                        }
                        long msgId = ByteStrUtil.longValue(ack.msg_id);
                        IMessage imMessage = IMRequestBuilder.buildOfflineGroupMessage(20, ByteStrUtil.intValue(ack.group_id), msgId, carry, msg.getCallBack());
                        IMClient.getInstance().sendMessage(imMessage);
                    }
                    break;
                }
                // Batch of offline one-to-one messages. Each message is stored, then the whole
                // batch is acknowledged, the session of the newest visible message is updated, and
                // the batch is handed to SyncCore when the tag names a sync run.
                case CMD_OFFLINE_P2P_RSP: {
                    offline_msg_p2p_rsp rsp = wire.parseFrom(msgBody.body.toByteArray(), offline_msg_p2p_rsp.class);
                    List<msg_p2p_recv> msgP2pRecvlist = rsp.msg_list;
                    String showLastMsgSession = "";
                    int total = ByteStrUtil.intValue(rsp.total);
                    int msgsize = msgP2pRecvlist != null ? msgP2pRecvlist.size() : 0;
                    // The msg_tag echoes a sync position as "index,chatId,currentId"; for example
                    // "2,1005,abc" gives index 2, chatId 1005 and currentId "abc". Any other part
                    // count leaves null/0/0. The parts are read right to left, so a bad number in
                    // the middle keeps currentId set while chatId and index stay 0.
                    String exts = rsp.msg_tag;
                    String currentId = null;
                    int index = 0;
                    int chatId = 0;
                    if (!TextUtils.isEmpty(exts)) {
                        try {
                            String[] tagParts = exts.split(",");
                            if (tagParts.length == 3) {
                                currentId = tagParts[2];
                                chatId = Integer.parseInt(tagParts[1]);
                                index = Integer.parseInt(tagParts[0]);
                            }
                        } catch (Exception e) {
                            Logs.logE(e);
                        }
                    }

                    // An untagged batch derives its counts from the server total. For example,
                    // total 30 with 20 messages gives showNum 30 and syncNum 10, the number still
                    // left to fetch.
                    SyncInfo syncInfo = new SyncInfo();
                    syncInfo.setChatId(chatId);
                    if (TextUtils.isEmpty(exts)) {
                        syncInfo.setShowNum(total);
                        syncInfo.setSyncNum(total - msgsize);
                    }
                    List<ChatMessage> msgList = new ArrayList<>();
                    // An empty batch stores nothing and sends no ack. If it is tagged, SyncCore
                    // still receives the empty list and the index, so the sync run gets an answer
                    // for that step.
                    if (msgP2pRecvlist == null || msgsize <= 0) {
                        if (!TextUtils.isEmpty(currentId)) {
                            SyncCore.getInstance().excute(currentId, msgList, syncInfo, index);
                        }
                    } else {
                        long showLastMsgId = 0;
                        long showLastMsgTime = System.currentTimeMillis();
                        String showLastMsgContent = "";
                        int lastUserType = E_USER_TYPE.TYPE_COMMON_USER.getValue();
                        List<Long> msgIds = new ArrayList<>();
                        // startMsgID tracks the smallest id in the batch. Starting it at
                        // Long.MAX_VALUE lets the first message always replace it.
                        long startMsgID = Long.MAX_VALUE;
                        for (int i = 0; i < msgP2pRecvlist.size(); i++) {
                            msg_p2p_recv msgP2pRecv = msgP2pRecvlist.get(i);
                            // Every id is collected for the server ack, including risk-warning
                            // messages that never become a session preview.
                            msgIds.add(ByteStrUtil.longValue(msgP2pRecv.msg_id));

                            ChatMessage chatMessage = new ChatMessage();
                            chatMessage.setSenderID(ByteStrUtil.intValue(msgP2pRecv.send_id));
                            // For one-to-one chat the chat id is the sender's id, and that id also
                            // keys the session created for ordinary users.
                            chatMessage.setChatId(ByteStrUtil.intValue(msgP2pRecv.send_id));
                            chatMessage.setMsgId(ByteStrUtil.longValue(msgP2pRecv.msg_id));
                            chatMessage.setDisplayTime(ByteStrUtil.longValue(msgP2pRecv.send_time));
                            chatMessage.setSenderName(ByteStrUtil.avoidNull(msgP2pRecv.send_nickname));
                            chatMessage.setSenderAvatar(ByteStrUtil.avoidNull(msgP2pRecv.send_avatar));
                            chatMessage.setMessageType(ByteStrUtil.intValue(msgP2pRecv.msg_type));
                            chatMessage.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                            chatMessage.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
                            chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                            chatMessage = fillContent(chatMessage, msgP2pRecv.msg);
                            Logs.logV("-SYNC-", "单聊离线" +"  chatId:"+chatMessage.getChatId()+ "  msg_content:" + chatMessage.getText() +  "   msg_id:" + chatMessage.getMsgId()+"  msg_time:"+chatMessage.getDisplayTime() +"   show"+DateUtil.date2Str(new Date(chatMessage.getDisplayTime()),"yyyy-MM-dd HH:mm:ss"));
                            int userType = msgP2pRecv.user_type;
                            // The sender's user type picks the session: two special user types map
                            // to fixed session keys, and everyone else gets a session built from
                            // the sender id.
                            if (userType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
                                chatMessage.setSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
                            } else if (userType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
                                chatMessage.setSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
                            } else {
                                //其他单聊消息
                                chatMessage.setSession(MessageContainer.SESSION.sessionCreator(chatMessage.getChatId(), MessageContainer.CHAT_TYPE.SINGLE_CHAT));
                            }

                            // When an ordinary user's message carries an avatar, the friend cache
                            // entry for that sender is created or refreshed with the avatar and
                            // nickname from the message.
                            if (userType == E_USER_TYPE.TYPE_COMMON_USER.getValue() && !StringUtil.isEmpty(chatMessage.getSenderAvatar())) {
                                UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), chatMessage.getSenderID());
                                if (userInfo == null) {
                                    userInfo = new UserInfo();
                                }
                                userInfo.setmId(chatMessage.getSenderID());
                                userInfo.setAvatar(chatMessage.getSenderAvatar());
                                userInfo.setNickName(chatMessage.getSenderName());
                                FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
                            }
                            // Each message is written to the database as soon as it is built,
                            // before any session or sync bookkeeping happens.
                            MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                            // This ends up as the session of the last message in list order. That
                            // key is used below to look up saved SyncInfo and the session to
                            // update.
                            showLastMsgSession = chatMessage.getSession();
                            if (startMsgID > ByteStrUtil.longValue(msgP2pRecv.msg_id)) {
                                startMsgID = ByteStrUtil.longValue(msgP2pRecv.msg_id);
                            }
                            // The message with the highest id that is not a risk warning decides
                            // lastUserType, the preview time and the preview text. If the tag gave
                            // no chatId, that message's sender becomes the chatId.
                            if (showLastMsgId < ByteStrUtil.longValue(msgP2pRecv.msg_id) && chatMessage.getMessageType() != E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) {
                                showLastMsgId = ByteStrUtil.longValue(msgP2pRecv.msg_id);
                                lastUserType = userType;
                                if (chatId == 0) {
                                    chatId = msgP2pRecv.send_id;
                                    syncInfo.setChatId(chatId);
                                }
                                showLastMsgTime = ByteStrUtil.longValue(msgP2pRecv.send_time);
                                showLastMsgContent = ChatHelper.getLastMessage(chatMessage);
                            }
                            msgList.add(chatMessage);
                        }
                        // A tagged batch continues a sync run. syncNum counts down from the count
                        // saved for this session, so a saved 50 minus a 20-message batch gives 30;
                        // showNum is only set when nothing was saved, with both counts becoming
                        // total minus batch size.
                        if (!TextUtils.isEmpty(exts)) {
                            SyncInfo info = SyncInfoManager.getInstance().get(showLastMsgSession);
                            if (info != null) {
                                syncInfo.setSyncNum(info.getSyncNum() - msgsize);
                            } else {
                                syncInfo.setShowNum(total - msgsize);
                                syncInfo.setSyncNum(total - msgsize);
                            }
                        }
                        //ACK离线消息requrst
                        IMessage imMessage = IMRequestBuilder.buildOfflineP2PAck(msgIds, msg.getSeq());
                        IMClient.getInstance().sendMessage(imMessage);

                        //最后一条消息信息刷新列表
                        syncInfo.setLastMsgId(startMsgID);
                        // The user type of the newest visible message chooses the session path:
                        // the fixed sessions go through getFixedSession/putSession, and ordinary
                        // chats go through getSession/saveSession. In every path the unread count
                        // grows by showNum, so 3 unread plus a showNum of 30 gives 33.
                        if (lastUserType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
                            ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(showLastMsgSession);
                            if (chatSession == null) {
                                chatSession = new ChatSession(showLastMsgSession, MessageContainer.SESSION.FIX_SESSION_QX2);
                                chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_QX2);
                                chatSession.setChatId(chatId);
                            }
                            chatSession.setLastTime(showLastMsgTime);
                            chatSession.setLastMessage(showLastMsgContent);
                            chatSession.setReplaceNum(true);
                            chatSession.setUnreadNumInCrease(true);
                            chatSession.setUnreadNum(chatSession.getUnreadNum() + syncInfo.getShowNum());
                            //会话
                            ChatSessionManager.getInstance().putSession(chatSession);
                        } else if (lastUserType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
                            ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(showLastMsgSession);
                            if (chatSession == null) {
                                chatSession = new ChatSession(showLastMsgSession, MessageContainer.SESSION.FIX_SESSION_QX2);
                                chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_FIX_JDHELPER);
                                chatSession.setChatId(chatId);
                            }
                            chatSession.setLastTime(showLastMsgTime);
                            chatSession.setLastMessage(showLastMsgContent);
                            chatSession.setReplaceNum(true);
                            chatSession.setUnreadNumInCrease(true);
                            chatSession.setUnreadNum(chatSession.getUnreadNum() + syncInfo.getShowNum());
                            ChatSessionManager.getInstance().putSession(chatSession);
                        } else {
                            //其他单聊消息
                            ChatSession chatSession = ChatSessionManager.getInstance().getSession(showLastMsgSession);
                            if (chatSession == null) {
                                chatSession = new ChatSession(showLastMsgSession, MessageContainer.SESSION.COMMON_CHAT_SESSION);
                                chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT);
                                chatSession.setChatId(chatId);
                            }
                            chatSession.setLastTime(showLastMsgTime);
                            chatSession.setLastMessage(showLastMsgContent);
                            chatSession.setReplaceNum(true);
                            chatSession.setUnreadNumInCrease(true);
                            chatSession.setUnreadNum(chatSession.getUnreadNum() + syncInfo.getShowNum());
                            ChatSessionManager.getInstance().saveSession(chatSession);
                        }
                        // Orders msgList by ascending msg id before it reaches SyncCore, by moving
                        // any later, smaller element to position i. Example ids [5,3,4]: i=0 moves
                        // 3 to the front, giving [3,5,4]; i=1 moves 4 ahead of 5, giving [3,4,5].
                        if (msgList.size() > 1) {
                            for (int i = 0; i < msgList.size() - 1; i++) {
                                for (int j = i + 1; j < msgList.size(); j++) {
                                    ChatMessage msgI = msgList.get(i);
                                    ChatMessage msgJ = msgList.get(j);
                                    if (msgJ.getMsgId() < msgI.getMsgId()) {
                                        msgList.remove(j);
                                        msgList.add(i, msgJ);
                                    }
                                }
                            }

                        }
                        // Only a tagged batch reaches SyncCore, which gets the sorted messages,
                        // the updated SyncInfo and the index from the tag.
                        if (!TextUtils.isEmpty(currentId)) {
                            SyncCore.getInstance().excute(currentId, msgList, syncInfo, index);
                        }
                        //通知刷新界面
                        ICommand refreshMessageCmd = new ICommand(666013);
                        refreshMessageCmd.setData(chatId);
                        Facede.getInstance().sendCommand(refreshMessageCmd);
                    }
                    Logs.logError("SYNC", "单聊   total:" + total + "    size:" + msgsize + "   chatId=" + chatId);
                    // SyncInfo is saved only when at least one message set a session key, so an
                    // empty one-to-one batch leaves the saved sync state as it was.
                    if (!TextUtils.isEmpty(showLastMsgSession)) {
                        syncInfo.setSession(showLastMsgSession);
                        SyncInfoManager.getInstance().save(syncInfo);
                    }
                    break;
                }
                // Batch of offline messages for one group, handled while holding lock. The session
                // key comes from the response's group_id, so it is known even when the batch is
                // empty.
                case CMD_OFFLINE_GROUP_RSP:
                    synchronized (lock) {
                        offline_msg_group_rsp rsp = wire.parseFrom(msgBody.body.toByteArray(), offline_msg_group_rsp.class);
                        List<msg_group_recv> msgGroupRecvlist = rsp.msg_list;
                        int total = ByteStrUtil.intValue(rsp.total);
                        int groupId = ByteStrUtil.intValue(rsp.group_id);
                        int msgsize = msgGroupRecvlist != null ? msgGroupRecvlist.size() : 0;
                        String exts = rsp.msg_tag;
                        String currentId = null;
                        int index = 0;
                        // Only the first part (index) and the third part (currentId) of the tag
                        // are used here. The group comes from the response itself, not from the
                        // tag.
                        if (!TextUtils.isEmpty(exts)) {
                            try {
                                String[] tagParts = exts.split(",");
                                if (tagParts.length == 3) {
                                    currentId = tagParts[2];
                                    index = Integer.parseInt(tagParts[0]);
                                }
                            } catch (Exception e) {
                                Logs.logE(e);
                            }
                        }

                        String showLastMsgSession = MessageContainer.SESSION.sessionCreator(groupId, MessageContainer.CHAT_TYPE.GROUP_CHAT);
                        List<ChatMessage> msgList = new ArrayList<>();
                        SyncInfo syncInfo = new SyncInfo();
                        syncInfo.setChatId(groupId);
                        // Counts for a non-empty batch follow the one-to-one rules: untagged uses
                        // total and total minus size, tagged counts down from the saved syncNum.
                        // An empty batch sets both counts to 0.
                        if (msgsize > 0) {
                            if (TextUtils.isEmpty(exts)) {
                                syncInfo.setShowNum(total);
                                syncInfo.setSyncNum(total - msgsize);
                            } else {
                                SyncInfo info = SyncInfoManager.getInstance().get(showLastMsgSession);
                                if (info != null) {
                                    syncInfo.setSyncNum(info.getSyncNum() - msgsize);
                                } else {
                                    syncInfo.setShowNum(total - msgsize);
                                    syncInfo.setSyncNum(total - msgsize);
                                }
                            }
                        } else {
                            syncInfo.setShowNum(0);
                            syncInfo.setSyncNum(0);
                        }
                        syncInfo.setSession(showLastMsgSession);
                        // Messages are processed only when the server reports a positive total and
                        // the list is non-empty. Otherwise only SyncCore (if tagged) and the save
                        // below run.
                        if (total > 0 && msgsize > 0) {
                            //有新消息
                            long showLastMsgTime = System.currentTimeMillis();
                            String showLastMsgContent = "";
                            int groupType = E_GROUP_TYPE.TYPE_COMMON_GROUP.getValue();
                            List<Long> msgIds = new ArrayList<>();
                            long startMsgID = Long.MAX_VALUE;
                            long showLastMsgId = 0;
                            for (int i = 0; i < msgsize; i++) {
                                msg_group_recv msg_group_recv = msgGroupRecvlist.get(i);
                                msgIds.add(ByteStrUtil.longValue(msg_group_recv.msg_id));

                                ChatMessage chatMessage = new ChatMessage();
                                chatMessage.setSenderID(ByteStrUtil.intValue(msg_group_recv.send_id));
                                chatMessage.setChatId(ByteStrUtil.intValue(msg_group_recv.group_id));
                                chatMessage.setMsgId(ByteStrUtil.longValue(msg_group_recv.msg_id));
                                chatMessage.setDisplayTime(ByteStrUtil.longValue(msg_group_recv.send_time));
                                chatMessage.setMessageType(ByteStrUtil.intValue(msg_group_recv.msg_type));
                                chatMessage.setChatType(MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                                chatMessage.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
                                chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                                chatMessage = fillContent(chatMessage, msg_group_recv.msg);

                                // Every message in a group batch shares the single session key
                                // built from the response's group id.
                                chatMessage.setSession(showLastMsgSession);
                                MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                                // Keeps the smallest id seen so far, which becomes lastMsgId after
                                // the loop.
                                startMsgID = startMsgID > ByteStrUtil.longValue(msg_group_recv.msg_id) ? ByteStrUtil.longValue(msg_group_recv.msg_id) : startMsgID;
                                if (showLastMsgId < ByteStrUtil.longValue(msg_group_recv.msg_id) && chatMessage.getMessageType() != E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) {
                                    showLastMsgId = ByteStrUtil.longValue(msg_group_recv.msg_id);
                                    // The group type comes from the newest message that is not a
                                    // risk warning, and a missing group_type counts as a common
                                    // group.
                                    groupType = msg_group_recv.group_type == null ? E_GROUP_TYPE.TYPE_COMMON_GROUP.getValue() : ByteStrUtil.intValue(msg_group_recv.group_type);
                                    showLastMsgTime = ByteStrUtil.longValue(msg_group_recv.send_time);
                                    showLastMsgContent = ChatHelper.getLastMessage(chatMessage);
                                }
                                msgList.add(chatMessage);
                            }
                            // One ack lists every id in the batch, together with the group id and
                            // the response's sequence number.
                            IMessage imMessage = IMRequestBuilder.buildOfflineGroupAck(msgIds, rsp.group_id.intValue(), msg.getSeq());
                            IMClient.getInstance().sendMessage(imMessage);

                            // The newest non-warning message's group type decides the path.
                            // Project groups use loadSession, updateProjectSession and refresh 666018;
                            // the rest use getSession, saveSession and 666017.
                            if (groupType == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                                //项目群
                                ChatSession chatSession = ChatSessionManager.getInstance().loadSession(showLastMsgSession);
                                if (chatSession == null) {
                                    chatSession = new ChatSession(showLastMsgSession, MessageContainer.SESSION.FIX_SESSION_PROJECT);
                                    chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                                    chatSession.setChatId(groupId);
                                }
                                chatSession.setLastTime(showLastMsgTime);
                                chatSession.setLastMessage(showLastMsgContent);
                                chatSession.setReplaceNum(true);
                                chatSession.setUnreadNumInCrease(true);
                                chatSession.setUnreadNum(chatSession.getUnreadNum() + syncInfo.getShowNum());
                                ChatSessionManager.getInstance().updateProjectSession(chatSession);
                                //通知刷新
                                ICommand refreshMessageCmd = new ICommand(666018);
                                refreshMessageCmd.setData(groupId);
                                Facede.getInstance().sendCommand(refreshMessageCmd);
                            } else {
                                ChatSession chatSession = ChatSessionManager.getInstance().getSession(showLastMsgSession);
                                if (chatSession == null) {
                                    chatSession = new ChatSession(showLastMsgSession, MessageContainer.SESSION.COMMON_CHAT_SESSION);
                                    chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                                    chatSession.setChatId(groupId);
                                }
                                chatSession.setLastTime(showLastMsgTime);
                                chatSession.setLastMessage(showLastMsgContent);
                                chatSession.setReplaceNum(true);
                                chatSession.setUnreadNumInCrease(true);
                                chatSession.setUnreadNum(chatSession.getUnreadNum() + syncInfo.getShowNum());
                                ChatSessionManager.getInstance().saveSession(chatSession);
                                //通知刷新
                                ICommand refreshMessageCmd = new ICommand(666017);
                                refreshMessageCmd.setData(groupId);
                                Facede.getInstance().sendCommand(refreshMessageCmd);
                            }

                            syncInfo.setLastMsgId(startMsgID);
                            // Same ascending-by-id reordering as for one-to-one batches, done
                            // before the list reaches SyncCore.
                            if (msgList.size() > 1) {
                                for (int i = 0; i < msgList.size() - 1; i++) {
                                    for (int j = i + 1; j < msgList.size(); j++) {
                                        ChatMessage msgI = msgList.get(i);
                                        ChatMessage msgJ = msgList.get(j);
                                        if (msgJ.getMsgId() < msgI.getMsgId()) {
                                            msgList.remove(j);
                                            msgList.add(i, msgJ);
                                        }
                                    }
                                }
                            }
                            if (!TextUtils.isEmpty(currentId)) {
                                SyncCore.getInstance().excute(currentId, msgList, syncInfo, index);
                            }
                        } else {
                            //无新消息
                            if (!TextUtils.isEmpty(currentId)) {
                                SyncCore.getInstance().excute(currentId, msgList, syncInfo, index);
                            }
                        }
                        // Unlike the one-to-one path, group SyncInfo is saved even for an empty
                        // batch, which resets that session's saved counts to 0.
                        SyncInfoManager.getInstance().save(syncInfo);
                        Logs.logError("SYNC", "群聊 total:" + syncInfo.getSyncNum() + "    size:" + msgsize + "   groupId:" + groupId + "  exteds:" + exts + "  " + syncInfo.getLastMsgId());
                        break;
                    }
                // Anything not listed above is treated as a live push. The command and sequence
                // number are passed along so the receiver can send the matching ack.
                default: {
                    handleReceivedMessage(msgBody, msg.getCmd(), msg.getSeq());
                }
            }
        }
    }

    /**
     * Copies every content part that is present in msg onto chatMessage and returns the same
     * instance. msg must not be null. The parts are applied in order, so a group card overwrites
     * the personal-card fields and a warning overwrites the text.
     */
    private ChatMessage fillContent(ChatMessage chatMessage, msg_content msg) throws Exception {
        if (msg.text != null) {
            chatMessage.setText(ByteStrUtil.avoidNull(msg.text.msg));
        }
        if (msg.picture != null) {
            chatMessage.setPicUrl(ByteStrUtil.avoidNull(msg.picture.picture_url));
            chatMessage.setPicThumbUrl(ByteStrUtil.avoidNull(msg.picture.thumb_pic));
            chatMessage.setPicWith(ByteStrUtil.intValue(msg.picture.thumb_width));
            chatMessage.setPicHeight(ByteStrUtil.intValue(msg.picture.thumb_hight));
        }
        if (msg.voice != null) {
            chatMessage.setVoiceUrl(ByteStrUtil.avoidNull(msg.voice.voice_url));
            chatMessage.setVoiceLen(ByteStrUtil.intValue(msg.voice.voice_len));
        }
        if (msg.card != null) {
            chatMessage.setCardUID(ByteStrUtil.intValue(msg.card.card_user_id));
            chatMessage.setCardName(ByteStrUtil.avoidNull(msg.card.card_user_name));
            chatMessage.setCardAvatarUrl(ByteStrUtil.avoidNull(msg.card.card_user_url));
        }
        if (msg.location != null) {
            chatMessage.setMapPicUrl(ByteStrUtil.avoidNull(msg.location.location_pic_url));
            chatMessage.setMapLongitude(ByteStrUtil.doubleValue(msg.location.longitude));
            chatMessage.setMapLatitude(ByteStrUtil.doubleValue(msg.location.latitude));
            chatMessage.setMapAddress(ByteStrUtil.avoidNull(msg.location.location_addr));
        }

        if (msg.redpkt != null) {
            chatMessage.setRedPkgId(ByteStrUtil.intValue(msg.redpkt.red_pkg_id));
            chatMessage.setRedPkgMsg(ByteStrUtil.avoidNull(msg.redpkt.red_pkg_message));
        }

        // A share is copied only when its type is present, so a share without a type leaves the
        // share fields untouched.
        if (msg.share != null && msg.share.msg_share_type != null) {
            chatMessage.setShareType(msg.share.msg_share_type);
            chatMessage.setShareJson(ByteStrUtil.avoidNull(msg.share.json_msgbody));
        }
        // The json part's type and body go into the message's separate json fields.
        if (msg.json != null) {
            //证信认证
            chatMessage.setZhengXinType(msg.json.json_type);
            chatMessage.setZhengxinJson(ByteStrUtil.avoidNull(msg.json.json_body));
        }
        // A group card reuses the personal-card fields, storing the group id, name and avatar URL
        // in them.
        if(msg.group_card!=null){
            chatMessage.setCardUID(ByteStrUtil.intValue(msg.group_card.group_id));
            chatMessage.setCardName(ByteStrUtil.avoidNull(msg.group_card.group_name));
            chatMessage.setCardAvatarUrl(ByteStrUtil.avoidNull(msg.group_card.group_avatar_url));
        }
        // A warning's text goes into the ordinary text field, replacing any text part copied
        // above.
        if(msg.waring!=null){
            chatMessage.setText(ByteStrUtil.avoidNull(msg.waring.msg));
        }
        // Every message built through here ends up in the unread state, whatever state the caller
        // set before.
        chatMessage.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
        return chatMessage;
    }

    /**
     * 处理实时收到的单聊、群聊消息
     */
    private void handleReceivedMessage(MsgBody msgBody, int cmd, int seq) throws Exception {
        // Handles live messages pushed while connected. Each one is turned into a ChatMessage, the
        // session is updated, the message is stored and acknowledged, and listeners plus the
        // notifier are told.
        switch (cmd) {
            // Live one-to-one message. Unlike the offline path, the session choice here depends on
            // receiver_type, and user_type only decides the friend-cache update.
            case CMD_P2P_RECV: {
                msg_p2p_recv recv = wire.parseFrom(msgBody.body.toByteArray(), msg_p2p_recv.class);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setSenderID(ByteStrUtil.intValue(recv.send_id));
                chatMessage.setChatId(ByteStrUtil.intValue(recv.send_id));
                chatMessage.setMsgId(ByteStrUtil.longValue(recv.msg_id));
                chatMessage.setDisplayTime(ByteStrUtil.longValue(recv.send_time));
                chatMessage.setSenderName(ByteStrUtil.avoidNull(recv.send_nickname));
                chatMessage.setSenderAvatar(ByteStrUtil.avoidNull(recv.send_avatar));
                chatMessage.setMessageType(ByteStrUtil.intValue(recv.msg_type));
                int receiverType = ByteStrUtil.intValue(recv.receiver_type);
                chatMessage.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
                chatMessage.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
                chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                chatMessage = fillContent(chatMessage, recv.msg);
                int userType = recv.user_type;
                // The two special receiver types update their fixed sessions' time and preview and
                // set the unread-increment flag to false, then store them with putSession.
                if (receiverType == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue()) {
                    chatMessage.setSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
                    ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
                    chatSession.setLastTime(chatMessage.getDisplayTime());
                    chatSession.setLastMessage(ChatHelper.getLastMessage(chatMessage));
                    chatSession.setUnreadNumInCrease(false);
                    ChatSessionManager.getInstance().putSession(chatSession);
                } else if (receiverType == E_USER_TYPE.TYPE_LITTER_HELPER.getValue()) {
                    chatMessage.setSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
                    ChatSession chatSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
                    chatSession.setLastTime(chatMessage.getDisplayTime());
                    chatSession.setLastMessage(ChatHelper.getLastMessage(chatMessage));
                    chatSession.setUnreadNumInCrease(false);
                    ChatSessionManager.getInstance().putSession(chatSession);
                    // Only the second fixed session triggers an extra command, 666022, which
                    // carries no data.
                    ICommand helperCommand = new ICommand(666022);
                    Facede.getInstance().sendCommand(helperCommand);
                } else {
                    //其他单聊消息
                    chatMessage.setSession(MessageContainer.SESSION.sessionCreator(chatMessage.getChatId(), MessageContainer.CHAT_TYPE.SINGLE_CHAT));
                    // A risk warning under an ordinary sender leaves the session untouched but is
                    // still stored, acknowledged and sent to listeners below.
                    if (chatMessage.getMessageType() != E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) {
                        ChatSession chatSession = ChatSessionManager.getInstance().getSession(chatMessage.getSession());
                        if (chatSession == null) {
                            chatSession = new ChatSession(chatMessage.getSession(), MessageContainer.SESSION.COMMON_CHAT_SESSION);
                            chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_SINGLE_CHAT);
                            chatSession.setChatId(chatMessage.getChatId());
                        }
                        chatSession.setUnreadNumInCrease(false);
                        chatSession.setLastTime(chatMessage.getDisplayTime());
                        chatSession.setLastMessage(ChatHelper.getLastMessage(chatMessage));
                        ChatSessionManager.getInstance().saveSession(chatSession);
                    }
                }
                if (userType == E_USER_TYPE.TYPE_COMMON_USER.getValue() && !StringUtil.isEmpty(chatMessage.getSenderAvatar())) {
                    UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), chatMessage.getSenderID());
                    if (userInfo == null) {
                        userInfo = new UserInfo();
                    }
                    userInfo.setmId(chatMessage.getSenderID());
                    userInfo.setAvatar(chatMessage.getSenderAvatar());
                    userInfo.setNickName(chatMessage.getSenderName());
                    FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
                }
                // The order is: store the message, ack it to the server with its msg_id and the
                // push's sequence number, then send command 666016 and command 1000 with the
                // message, then show a chat notification.
                MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                IMessage ackMessage = IMRequestBuilder.buildP2PAck(recv.msg_id.longValue(), seq);
                IMClient.getInstance().sendMessage(ackMessage);
                ICommand command = new ICommand(666016);
                command.setData(chatMessage);
                Facede.getInstance().sendCommand(command);
                ICommand receiveCommand = new ICommand(1000);
                receiveCommand.setData(chatMessage);
                Facede.getInstance().sendCommand(receiveCommand);
                Notifer2.getInstance().sendChatNotification(OnLineApplication.getContext(), chatMessage);
                break;
            }
            // Live group message. The group type decides between the project-group and
            // common-group session paths.
            case CMD_GROUP_RECV: {
                msg_group_recv recv = wire.parseFrom(msgBody.body.toByteArray(), msg_group_recv.class);
                ChatMessage chatMessage = new ChatMessage();
                chatMessage.setSenderID(ByteStrUtil.intValue(recv.send_id));
                chatMessage.setChatId(ByteStrUtil.intValue(recv.group_id));
                chatMessage.setMsgId(ByteStrUtil.longValue(recv.msg_id));
                chatMessage.setDisplayTime(ByteStrUtil.longValue(recv.send_time));
                chatMessage.setMessageType(ByteStrUtil.intValue(recv.msg_type));
                chatMessage.setChatType(MessageContainer.CHAT_TYPE.GROUP_CHAT.getValue());
                chatMessage.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
                chatMessage.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
                chatMessage = fillContent(chatMessage, recv.msg);
                int groupType = recv.group_type == null ? E_GROUP_TYPE.TYPE_COMMON_GROUP.getValue() : ByteStrUtil.intValue(recv.group_type);
                chatMessage.setSession(MessageContainer.SESSION.sessionCreator(chatMessage.getChatId(), MessageContainer.CHAT_TYPE.GROUP_CHAT));
                // The group ack goes out before the session update and the database insert,
                // whereas the one-to-one path stores the message first.
                IMessage ackMessage = IMRequestBuilder.buildGroupRecvAck(recv.msg_id.longValue(), recv.group_id.intValue(), seq);
                IMClient.getInstance().sendMessage(ackMessage);
                // Risk warnings skip the session update and refresh command. Every other message
                // updates either the project session (refresh 666014) or the common session
                // (refresh 666015), each carrying the group id.
                if (chatMessage.getMessageType() != E_CHAT_TYPE.TYPE_CHAT_RISK_WARNING.getValue()) {
                    ChatSession chatSession;
                    if (groupType == E_GROUP_TYPE.TYPE_PROJECT_GROUP.getValue()) {
                        //项目群
                        chatSession = ChatSessionManager.getInstance().loadSession(chatMessage.getSession());
                        if (chatSession == null) {
                            chatSession = new ChatSession(chatMessage.getSession(), MessageContainer.SESSION.FIX_SESSION_PROJECT);
                            chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                            chatSession.setChatId(chatMessage.getChatId());
                        }
                        chatSession.setUnreadNumInCrease(false);
                        chatSession.setLastTime(chatMessage.getDisplayTime());
                        chatSession.setLastMessage(ChatHelper.getLastMessage(chatMessage));
                        ChatSessionManager.getInstance().updateProjectSession(chatSession);
                        //通知刷新
                        ICommand refreshMessageCmd = new ICommand(666014);
                        refreshMessageCmd.setData(ByteStrUtil.intValue(recv.group_id));
                        Facede.getInstance().sendCommand(refreshMessageCmd);
                    } else {
                        chatSession = ChatSessionManager.getInstance().getSession(chatMessage.getSession());
                        if (chatSession == null) {
                            chatSession = new ChatSession(chatMessage.getSession(), MessageContainer.SESSION.COMMON_CHAT_SESSION);
                            chatSession.setSessionType(MessageContainer.SESSION_TYPE.SESSION_GROUP_CHAT);
                            chatSession.setChatId(chatMessage.getChatId());
                        }
                        chatSession.setUnreadNumInCrease(false);
                        chatSession.setLastTime(chatMessage.getDisplayTime());
                        chatSession.setLastMessage(ChatHelper.getLastMessage(chatMessage));
                        ChatSessionManager.getInstance().saveSession(chatSession);
                        //通知刷新
                        ICommand refreshMessageCmd = new ICommand(666015);
                        refreshMessageCmd.setData(ByteStrUtil.intValue(recv.group_id));
                        Facede.getInstance().sendCommand(refreshMessageCmd);
                    }
                    chatSession.setUnreadNumInCrease(false);
                }
                // Every group message, warnings included, is stored, sent to listeners as command
                // 1000 and passed to the notifier.
                MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chatMessage);
                ICommand command = new ICommand(1000);
                command.setData(chatMessage);
                Facede.getInstance().sendCommand(command);
                Notifer2.getInstance().sendChatNotification(OnLineApplication.getContext(), chatMessage);
                //被@的用户中包含当前用户时通知
                List<Integer> remindUserList = recv.msg.text != null ? recv.msg.text.remind_user_list : null;
                if (chatMessage.getMessageType() == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue()
                        && recv.msg.text != null && remindUserList != null && remindUserList.size() > 0) {
                    for (int i = 0; i < remindUserList.size(); i++) {
                        // A match against the signed-in account's id sends command 5009 once, and
                        // the loop stops there, so duplicate entries in the list do not send it
                        // twice.
                        if (remindUserList.get(i).intValue() == AccountUtil.getInstance().getUser().getAccountId()) {
                            ICommand remindCommand = new ICommand(5009);
                            remindCommand.setData(chatMessage);
                            Facede.getInstance().sendCommand(remindCommand);
                            break;
                        }
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * Called when a request gets no reply in time. Adding one to the request's command finds the
     * ack that would have answered it, so only timed-out sends are marked failed; every other
     * request gets an error on its callback.
     */
    @Override
    public void handleTimeout(IMessage msg) throws Exception {
        switch (msg.getCmd() + 1) {
            case CMD_P2P_SEND_ACK:
            case CMD_GROUP_SEND_ACK:
            {
                // The carry data must be the outgoing ChatMessage. As in the send-ack path, only a
                // stub with the database id and failed state reaches the database.
                ChatMessage chatMessage = (ChatMessage) msg.getCarryData();
                ChatMessage tempMsg = new ChatMessage();
                tempMsg.setDataBaseId(chatMessage.getDataBaseId());
                tempMsg.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                chatMessage.setSendState(MESSAGE_SEND_STATE.SEND_FAIL.getValue());
                MessageDb.getDb(OnLineApplication.getContext()).updateSendState(tempMsg);
                ICommand command = new ICommand(-1000);//消息发送失败命令  对应的状态也是发送失败
                // Listeners receive the carry data object itself, whose state was just set to
                // failed.
                command.setData(msg.getCarryData());
                Facede.getInstance().sendCommand(command);
                Logs.logPrint("测试单聊","超时发送命令起始点");
                break;
            }
            default:
                // Any other timed-out request reports code 1001 with "time_out" and the code's
                // timeout text to its callback.
                notifyError(msg.getCallBack(), 1001, "time_out", "链接超时");
        }
    }
}
