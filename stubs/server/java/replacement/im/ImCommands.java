package replacement.im;

import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_offical_recv;
import com.raldefen.onlinefinance.new_im.pb.common.JSON_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.custom_service.custom_service_transfer;
import com.raldefen.onlinefinance.new_im.pb.push.push_interface;
import com.raldefen.onlinefinance.new_im.pb.push.push_token;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_recv;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_recv_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_send;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_send_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_send;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_req;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_rsp;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_rsp_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_req;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_req_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_rsp;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_rsp_ack;
import com.raldefen.onlinefinance.new_im.pb.common.TEXT_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.errorinfo;
import com.raldefen.onlinefinance.new_im.pb.common.friend_info;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.common.group_member_info;
import com.raldefen.onlinefinance.new_im.pb.common.msg_content;
import com.raldefen.onlinefinance.new_im.pb.common.user_group_summary;
import com.raldefen.onlinefinance.new_im.pb.common.user_info;
import com.raldefen.onlinefinance.new_im.pb.friends.attention;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_action_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_cancel;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_cancel_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.block_p2p_msg_op;
import com.raldefen.onlinefinance.new_im.pb.friends.block_p2p_msg_op_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.friend_request_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.friends_add_del_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.im_friend_blacklist_set;
import com.raldefen.onlinefinance.new_im.pb.friends.im_friend_blacklist_set_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_black_list_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_friend_stat_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_friend_stat_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_is_friends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_is_friends_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_all_friends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_all_friends_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_block_qqjfriends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.update_im_friend_remark;
import com.raldefen.onlinefinance.new_im.pb.friends.update_im_friend_remark_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_create;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_create_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_dismiss;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_dismiss_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_info_update_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_manager_verify;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_manager_verify_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_member_info_update_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_member_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_msg_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_quit;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_quit_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_update_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_userinfo_add_del_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_verify_user_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_user_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_user_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_groupid_from_projectid_ans;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_groupid_from_projectid_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_user_group_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_user_group_ask;
import com.raldefen.onlinefinance.new_im.pb.user.ulogin;
import com.raldefen.onlinefinance.new_im.pb.user.ulogin_ack;
import com.raldefen.onlinefinance.new_im.pb.user.ulogout;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import replacement.api.ApiState;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import okio.ByteString;

/**
 * The IM commands as the app's IMRequestBuilder sends them and its new_im handlers read the
 * answers: a request of cmd N is answered with cmd N+1 and the request's seq; pushes have odd
 * cmds and a seq of the connection, and the client answers a push of cmd N with cmd N+1 and that seq.
 */
final class ImCommands {

    static final int CMD_HEARTBEAT = 507;
    static final int CMD_HEARTBEAT_REPLY = 508;

    /** Error codes the handlers know (ImMessageHandler: 22001 → 666001, 23007 → -2010). */
    static final int ERR_LOGIN = 10001;
    static final int ERR_NOT_LOGGED_IN = 10002;
    static final int ERR_USER = 21001;
    static final int ERR_P2P_REFUSED = 22001;
    static final int ERR_GROUP = 23001;
    static final int ERR_NOT_MEMBER = 23002;
    static final int ERR_NOT_OWNER = 23004;
    static final int ERR_HANDLED = 23005;
    static final int ERR_GROUP_SEND = 23007;

    private static final int PAGE = 20;

    private final ImServer server;
    private final ImState state;
    private final Wire wire = new Wire();

    ImCommands(ImServer server, ImState state) {
        this.server = server;
        this.state = state;
    }

    // ---- wire helpers ----

    static ByteString bs(String text) {
        return ByteString.encodeUtf8(text == null ? "" : text);
    }

    static String str(ByteString bytes) {
        return bytes == null ? "" : bytes.utf8();
    }

    static int num(Integer value) {
        return value == null ? 0 : value;
    }

    static long num(Long value) {
        return value == null ? 0L : value;
    }

    static errorinfo ok() {
        return new errorinfo(0, bs("ok"), bs(""));
    }

    static errorinfo error(int code, String text) {
        return new errorinfo(code, bs(text), bs(text));
    }

    static byte[] wrap(int sessionId, Message inner) {
        byte[] bytes = inner == null ? new byte[0] : inner.toByteArray();
        return new MsgBody(sessionId, ByteString.of(bytes)).toByteArray();
    }

    private <T extends Message> T parse(byte[] bytes, Class<T> type) throws Exception {
        return wire.parseFrom(bytes == null ? new byte[0] : bytes, type);
    }

    private void reply(ImSession session, int requestCmd, int seq, Message ack) {
        session.send(requestCmd + 1, seq, wrap(session.imid(), ack));
    }

    /** Any *_ack: its error is field 1, so one errorinfo-only message reads as each of them. */
    private void replyError(ImSession session, int requestCmd, int seq, int code, String text) {
        reply(session, requestCmd, seq, new group_dismiss_ack(error(code, text)));
    }

    static String time(long millis) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    user_info userInfo(ImState.User user) {
        return new user_info(user.imid, bs(user.nickName), bs(user.avatar), bs(user.guid), user.gender, 0L);
    }

    friend_info friendInfo(ImState.User me, ImState.User other) {
        String remark = me.remarks.get(other.imid);
        return new friend_info(other.imid, bs(other.nickName), bs(other.avatar), bs(other.guid), bs(remark),
                me.relationTo(other.imid));
    }

    group_info groupInfo(ImState.Group group, int forImid) {
        ImState.Member member = group.members.get(forImid);
        group_info.Builder builder = new group_info.Builder();
        builder.group_id = group.groupId;
        builder.group_name = bs(group.name);
        builder.group_type = group.type;
        builder.avatar_url = bs(group.avatar);
        builder.group_member_num = group.members.size();
        builder.owner_id = group.ownerId;
        builder.guid = bs(group.guid);
        builder.join_verify_type = group.joinVerifyType;
        builder.group_location = bs(group.location);
        builder.project_id = bs(group.projectId);
        builder.is_valid = group.valid ? 1 : 2;
        if (member != null) {
            builder.bizType = member.projectRole;
            builder.isShield = member.blockType;
        }
        return builder.build();
    }

    group_member_info memberInfo(ImState.Member member) {
        ImState.User user = state.user(member.imid);
        String nick = member.groupNick.isEmpty() && user != null ? user.nickName : member.groupNick;
        return new group_member_info(member.imid, bs(nick), bs(user == null ? "" : user.avatar),
                bs(user == null ? "" : user.guid), member.role, member.projectRole, member.blockType);
    }

    private static msg_content text(String text) {
        return new msg_content.Builder().text(new TEXT_CONTENT(bs(text), null)).build();
    }

    // ---- dispatch ----

    void handle(ImSession session, int cmd, int seq, byte encrypt, byte[] frameBody) throws Exception {
        if ((encrypt & 2) != 0) {
            // IMRequestBuilder.encryptEnabled is never turned on; without its AES key nothing can be read.
            server.log("cmd " + cmd + " with an encrypted body refused");
            if (cmd % 2 == 1) {
                replyError(session, cmd, seq, ERR_LOGIN, "不支持加密消息");
            }
            return;
        }
        MsgBody envelope = parse(frameBody, MsgBody.class);
        byte[] body = envelope.body == null ? new byte[0] : envelope.body.toByteArray();
        if (cmd % 2 == 0) {
            acked(session, cmd, seq, body);
            return;
        }
        if (cmd == 1001) {
            login(session, seq, parse(body, ulogin.class));
            return;
        }
        if (!session.loggedIn) {
            int code = cmd == 4001 ? ERR_P2P_REFUSED : cmd == 4005 ? ERR_GROUP_SEND : ERR_NOT_LOGGED_IN;
            replyError(session, cmd, seq, code, "未登录");
            return;
        }
        ImState.User me = session.user;
        switch (cmd) {
            case 1003:
                logout(session, seq);
                break;
            case 1007:
                // login confirm: no answer is awaited
                break;
            case 2001: attention(session, seq, me, parse(body, attention.class)); break;
            case 2003: cancelAttention(session, seq, me, parse(body, attention_cancel.class)); break;
            case 2005: remark(session, seq, me, parse(body, update_im_friend_remark.class)); break;
            case 2007: blockP2p(session, seq, me, parse(body, block_p2p_msg_op.class)); break;
            case 2011: isFriend(session, seq, me, parse(body, query_is_friends_ask.class)); break;
            case 2013: allFriends(session, seq, me, parse(body, query_user_all_friends_ask.class)); break;
            case 2015: friendStat(session, seq, me, parse(body, query_friend_stat_ask.class)); break;
            case 2017: qqjFriends(session, seq, me); break;
            case 2023: blacklistSet(session, seq, me, parse(body, im_friend_blacklist_set.class)); break;
            case 2029: blacklist(session, seq, me); break;
            case 3001: createGroup(session, seq, me, parse(body, group_create.class)); break;
            case 3003: quitGroup(session, seq, me, parse(body, group_quit.class)); break;
            case 3005: removeUsers(session, seq, me, parse(body, group_remove_user.class)); break;
            case 3007: updateGroup(session, seq, me, parse(body, group_info_update_ask.class)); break;
            case 3009: updateMember(session, seq, me, parse(body, group_member_info_update_ask.class)); break;
            case 3011: dismissGroup(session, seq, me, parse(body, group_dismiss.class)); break;
            case 3013: applyGroup(session, seq, me, parse(body, group_apply.class)); break;
            case 3015: verify(session, seq, me, parse(body, group_manager_verify.class)); break;
            case 3017: invite(session, seq, me, parse(body, group_invite.class)); break;
            case 3019: groupInfoQuery(session, seq, me, parse(body, query_group_info_ask.class)); break;
            case 3021: groupUsers(session, seq, parse(body, query_group_user_ask.class)); break;
            case 3023: userGroups(session, seq, me, parse(body, query_user_group_ask.class)); break;
            case 3043: groupByProject(session, seq, parse(body, query_groupid_from_projectid_ask.class)); break;
            case 4001: sendP2p(session, seq, me, parse(body, msg_p2p_send.class)); break;
            case 4005: sendGroup(session, seq, me, parse(body, msg_group_send.class)); break;
            case 4009: offlineP2p(session, seq, me, parse(body, offline_msg_p2p_req.class)); break;
            case 4011: offlineGroup(session, seq, me, parse(body, offline_msg_group_req.class)); break;
            default:
                server.log("cmd " + cmd + " not served");
                replyError(session, cmd, seq, ERR_NOT_LOGGED_IN, "不支持的请求");
        }
    }

    /** An even cmd from the client: the answer to one of our pushes (same seq, the push's cmd + 1). */
    private void acked(ImSession session, int cmd, int seq, byte[] body) throws Exception {
        ImState.User me = session.user;
        ImSession.Pushed pushed = session.pushed.remove(seq);
        if (me != null && pushed != null && pushed.notice != null && cmd == pushed.notice.cmd + 1) {
            state.removeNotice(me, pushed.notice.id);
        }
        if (me == null) {
            return;
        }
        switch (cmd) {
            case 4004: {
                msg_p2p_ack ack = parse(body, msg_p2p_ack.class);
                state.ackP2p(me, num(ack.msg_id));
                break;
            }
            case 4008: {
                msg_group_recv_ack ack = parse(body, msg_group_recv_ack.class);
                state.ackGroup(me, num(ack.group_id), num(ack.msg_id));
                break;
            }
            case 4014: {
                offline_msg_p2p_rsp_ack ack = parse(body, offline_msg_p2p_rsp_ack.class);
                if (ack.msg_id != null) {
                    for (Long id : ack.msg_id) {
                        state.ackP2p(me, num(id));
                    }
                }
                break;
            }
            case 4016: {
                offline_msg_group_rsp_ack ack = parse(body, offline_msg_group_rsp_ack.class);
                if (ack.msg_id != null) {
                    for (Long id : ack.msg_id) {
                        state.ackGroup(me, num(ack.group_id), num(id));
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    // ---- login ----

    private void login(ImSession session, int seq, ulogin request) {
        int imid = num(request.imid);
        ImState.User user = imid > 0 ? state.user(imid) : null;
        String token = str(request.imToken);
        if (user == null || !state.tokenValid(user, token)) {
            server.log("login of " + imid + " refused");
            reply(session, 1001, seq, new ulogin_ack(error(ERR_LOGIN, "登录失败，请重新登录"), null));
            return;
        }
        synchronized (server.routeLock) {
            ImSession old = server.bind(session, user);
            if (old != null) {
                // the older connection of the same user is told to log out; it closes itself
                old.loggedIn = false;
                old.send(LOGIN_FORCE_LOGOUT, old.nextSeq(), wrap(imid, new ulogout(imid)));
                server.closeLater(old, 10000);
                server.log("user " + imid + " logged in elsewhere, older connection kicked");
            }
            session.token = token;
            synchronized (state) {
                user.lastLoginAt = state.now();
            }
            reply(session, 1001, seq, new ulogin_ack(ok(), null));
            server.log("user " + imid + " logged in");
            handOver(session, user);
        }
    }

    static final int LOGIN_FORCE_LOGOUT = 1005;

    /** After login: the notices, then one offline page per p2p sender and per group. */
    private void handOver(ImSession session, ImState.User user) {
        List<ImState.Notice> notices;
        synchronized (state) {
            notices = new ArrayList<ImState.Notice>(user.notices);
        }
        for (ImState.Notice notice : notices) {
            session.push(notice.cmd, notice.body, notice);
        }
        for (Integer sender : new ArrayList<Integer>(state.p2pSenders(user))) {
            List<ImState.P2pMessage> all = state.p2pFrom(user, sender, 0);
            session.push(4013, wrap(sender, p2pPage(all, null)), null);
        }
        for (Integer groupId : state.groupsWithMessages(user)) {
            List<ImState.GroupMessage> all = state.groupMessages(user, groupId, 0);
            session.push(4015, wrap(groupId, groupPage(groupId, all, null)), null);
        }
    }

    private void logout(ImSession session, int seq) {
        reply(session, 1003, seq, null);
        server.log("user " + session.imid() + " logged out");
        server.unbind(session);
    }

    // ---- chat ----

    private msg_p2p_recv p2pRecv(ImState.P2pMessage message) {
        ImState.User sender = state.user(message.senderId);
        msg_content content;
        try {
            content = parse(message.content, msg_content.class);
        } catch (Exception e) {
            content = new msg_content.Builder().build();
        }
        msg_p2p_recv.Builder builder = new msg_p2p_recv.Builder();
        builder.send_id = message.senderId;
        builder.msg_id = message.msgId;
        builder.send_time = message.sendTime;
        builder.send_nickname = bs(sender == null ? "" : sender.nickName);
        builder.send_avatar = bs(sender == null ? "" : sender.avatar);
        builder.msg_type = message.msgType;
        // a service account's message goes to the fixed 钱小二/小助手 session of its type
        int senderType = state.serviceType(message.senderId);
        builder.receiver_type = senderType != ImState.USER_COMMON ? Integer.valueOf(senderType) : message.receiverType;
        builder.user_type = senderType;
        builder.msg = content;
        return builder.build();
    }

    private msg_group_recv groupRecv(ImState.GroupMessage message) {
        msg_content content;
        try {
            content = parse(message.content, msg_content.class);
        } catch (Exception e) {
            content = new msg_content.Builder().build();
        }
        return new msg_group_recv(message.senderId, message.groupId, message.msgId, message.sendTime,
                message.msgType, message.groupType, content);
    }

    /** The newest PAGE of the messages (oldest first); total counts all of them. */
    private offline_msg_p2p_rsp p2pPage(List<ImState.P2pMessage> all, String tag) {
        List<msg_p2p_recv> list = new ArrayList<msg_p2p_recv>();
        for (ImState.P2pMessage message : all.subList(Math.max(0, all.size() - PAGE), all.size())) {
            list.add(p2pRecv(message));
        }
        return new offline_msg_p2p_rsp(list, all.size(), tag);
    }

    private offline_msg_group_rsp groupPage(int groupId, List<ImState.GroupMessage> all, String tag) {
        List<msg_group_recv> list = new ArrayList<msg_group_recv>();
        for (ImState.GroupMessage message : all.subList(Math.max(0, all.size() - PAGE), all.size())) {
            list.add(groupRecv(message));
        }
        return new offline_msg_group_rsp(groupId, list, all.size(), tag);
    }

    private void sendP2p(ImSession session, int seq, ImState.User me, msg_p2p_send request) {
        int to = num(request.recv_id);
        ImState.User receiver = to > 0 ? state.user(to) : null;
        // a first message to 钱小二/小助手 with no agent yet (recv 0): the chat is handed to one
        if (to <= 0 && request.receiver_type != null && request.receiver_type != ImState.USER_COMMON) {
            receiver = agentFor(me, request.receiver_type, -1);
            if (receiver != null) {
                handOver(me, receiver);
                to = receiver.imid;
            }
        }
        if (receiver == null || (receiver.relationTo(me.imid) & ImState.REL_BLACKLIST) != 0) {
            reply(session, 4001, seq, new msg_p2p_ack(error(ERR_P2P_REFUSED,
                    receiver == null ? "对方不存在" : "消息已发出，但被对方拒收了"), null, null));
            return;
        }
        ImState.P2pMessage message = new ImState.P2pMessage();
        message.msgId = state.nextMsgId();
        message.sendTime = state.now();
        message.senderId = me.imid;
        message.receiverId = to;
        message.msgType = num(request.msg_type);
        message.receiverType = request.receiver_type;
        message.content = request.msg == null ? new byte[0] : request.msg.toByteArray();
        synchronized (server.routeLock) {
            state.putP2p(receiver, message);
            ImSession target = server.sessionOf(to);
            if (target != null) {
                target.push(4003, wrap(me.imid, p2pRecv(message)), null);
            }
        }
        reply(session, 4001, seq, new msg_p2p_ack(ok(), message.msgId, message.sendTime));
    }

    private void sendGroup(ImSession session, int seq, ImState.User me, msg_group_send request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null || !group.members.containsKey(me.imid)) {
            reply(session, 4005, seq, new msg_group_send_ack(error(ERR_GROUP_SEND, "你已不在该群中"), null, null));
            return;
        }
        ImState.GroupMessage message = new ImState.GroupMessage();
        message.msgId = state.nextMsgId();
        message.sendTime = state.now();
        message.senderId = me.imid;
        message.groupId = group.groupId;
        message.groupType = group.type;
        message.msgType = num(request.msg_type);
        message.content = request.msg == null ? new byte[0] : request.msg.toByteArray();
        synchronized (server.routeLock) {
            for (Integer imid : new ArrayList<Integer>(group.members.keySet())) {
                ImState.User member = state.user(imid);
                if (imid == me.imid || member == null) {
                    continue;
                }
                state.putGroup(member, message);
                ImSession target = server.sessionOf(imid);
                if (target != null) {
                    target.push(4007, wrap(group.groupId, groupRecv(message)), null);
                }
            }
        }
        reply(session, 4005, seq, new msg_group_send_ack(ok(), message.msgId, message.sendTime));
    }

    private void offlineP2p(ImSession session, int seq, ImState.User me, offline_msg_p2p_req request) {
        int sender = num(request.send_id);
        long before = num(request.msg_id);
        reply(session, 4009, seq, new offline_msg_p2p_req_ack(ok(), sender, before));
        List<ImState.P2pMessage> all = state.p2pFrom(me, sender, before);
        List<ImState.P2pMessage> page = all.subList(Math.max(0, all.size() - Math.max(1, num(request.msg_count))), all.size());
        List<msg_p2p_recv> list = new ArrayList<msg_p2p_recv>();
        for (ImState.P2pMessage message : page) {
            list.add(p2pRecv(message));
        }
        session.push(4013, wrap(sender, new offline_msg_p2p_rsp(list, all.size(), request.msg_tag)), null);
    }

    private void offlineGroup(ImSession session, int seq, ImState.User me, offline_msg_group_req request) {
        int groupId = num(request.group_id);
        long before = num(request.msg_id);
        reply(session, 4011, seq, new offline_msg_group_ack(ok(), groupId, before));
        List<ImState.GroupMessage> all = state.groupMessages(me, groupId, before);
        List<ImState.GroupMessage> page = all.subList(Math.max(0, all.size() - Math.max(1, num(request.msg_count))), all.size());
        List<msg_group_recv> list = new ArrayList<msg_group_recv>();
        for (ImState.GroupMessage message : page) {
            list.add(groupRecv(message));
        }
        session.push(4015, wrap(groupId, new offline_msg_group_rsp(groupId, list, all.size(), request.msg_tag)), null);
    }

    // ---- notices ----

    /** Keeps a push for the user until acked, and sends it now when the user is online. */
    void notify(ImState.User target, int cmd, int sessionId, Message body) {
        byte[] bytes = wrap(sessionId, body);
        synchronized (server.routeLock) {
            ImState.Notice notice = state.addNotice(target, cmd, bytes);
            ImSession session = server.sessionOf(target.imid);
            if (session != null) {
                session.push(cmd, bytes, notice);
            }
        }
    }

    // ---- pushes (PushHandler): 7001 push_interface, 7003 official messages, 7005 tokens ----

    static final int CMD_PUSH = 7001;
    static final int CMD_OFFICIAL = 7003;
    static final int CMD_TOKEN = 7005;
    /** CustomServiceTransferHandler: the conversation is handed to a person. */
    static final int CMD_SERVICE_TRANSFER = 10003;
    /** E_PUSH_TYPE */
    static final int PUSH_GUARANTEE_COMPANY = 1;
    static final int PUSH_NOTIFICATION = 2;
    /** BusinessPushBean.msgType: 10008 is the company invitation the app knows; the others are plain notices. */
    static final int MSG_NOTICE = 10001;
    static final int MSG_LETTER = 10002;
    static final int MSG_COMPANY_INVITE = 10008;

    private void push(ImState.User target, int pushType, com.alibaba.fastjson.JSONObject content) {
        notify(target, CMD_PUSH, 0, new push_interface(pushType, bs(content.toJSONString()), state.nextMsgId()));
    }

    private static com.alibaba.fastjson.JSONObject json(Object... pairs) {
        com.alibaba.fastjson.JSONObject json = new com.alibaba.fastjson.JSONObject(true);
        for (int i = 0; i + 1 < pairs.length; i += 2) {
            json.put((String) pairs[i], pairs[i + 1]);
        }
        return json;
    }

    private com.alibaba.fastjson.JSONObject business(int msgType, String msg, com.alibaba.fastjson.JSONObject data) {
        return json("msgType", msgType, "msg", msg, "data", data.toJSONString());
    }

    /** What happened in the API state (ApiState listener), pushed to whom it concerns. */
    void stateEvent(Object event) {
        if (event instanceof ApiState.Session) {
            tokenRenewed((ApiState.Session) event);
        } else if (event instanceof ApiState.Guarantee) {
            guaranteeTaken((ApiState.Guarantee) event);
        } else if (event instanceof ApiState.Notice) {
            ApiState.Notice notice = (ApiState.Notice) event;
            for (ImState.User user : state.users()) {
                if (state.api.user(user.guid) != null) {
                    push(user, PUSH_NOTIFICATION, business(MSG_NOTICE, notice.noticeTitle, json("noticeId", notice.noticeId)));
                }
            }
        } else if (event instanceof ApiState.Letter) {
            ApiState.Letter letter = (ApiState.Letter) event;
            push(state.userOfGuid(letter.userId), PUSH_NOTIFICATION, business(MSG_LETTER, letter.title, json("letterId", letter.id)));
        }
    }

    /** A login elsewhere (not from another device) renewed the token of a live connection: it gets the new one. */
    private void tokenRenewed(ApiState.Session renewed) {
        ImState.User user = state.userOfGuid(renewed.userId);
        synchronized (server.routeLock) {
            ImSession live = server.sessionOf(user.imid);
            ApiState.Session old = live == null ? null : state.api.session(live.token);
            if (old == null || old == renewed || !old.replaced || old.replacedFromOtherDevice) {
                return;
            }
            live.token = renewed.token;
            live.push(CMD_TOKEN, wrap(user.imid, new push_token(bs(renewed.token))), null);
        }
        server.log("token of user " + user.imid + " renewed, pushed");
    }

    /** A guarantee company guaranteed a loan: its followers get the company's push. */
    private void guaranteeTaken(ApiState.Guarantee guarantee) {
        ImState.User cpy = state.userOfGuid(guarantee.guarantorUserId);
        ImState.Company company = state.company(cpy.imid);
        ApiState.Loan loan = state.api.loan(guarantee.projectId);
        if (company == null || loan == null) {
            return;
        }
        String info = company.name + "为借款“" + loan.title + "”担保了" + String.format("%.2f", guarantee.amount) + "元";
        com.alibaba.fastjson.JSONObject content = json("msg_info", info, "cpy_id", cpy.imid, "cpy_avatar", company.avatar,
                "cpy_name", company.name, "cpy_creator_id", cpy.guid);
        for (Integer follower : state.followersOf(cpy.imid)) {
            push(state.user(follower), PUSH_GUARANTEE_COMPANY, content);
        }
    }

    /** The company invites the user to join it (business notification 10008); the invitation's id. */
    long inviteToCompany(ImState.User company, ImState.User user) {
        ImState.Company profile = state.company(company.imid);
        if (profile == null) {
            throw new IllegalArgumentException(company.imid + " is not a company");
        }
        long memberId;
        synchronized (state) {
            memberId = profile.invited.size() + 1L;
            profile.invited.put(memberId, user.imid);
        }
        push(user, PUSH_NOTIFICATION, business(MSG_COMPANY_INVITE, profile.name + "邀请您加入公司",
                json("corporationMemberId", memberId, "cpyId", company.imid)));
        return memberId;
    }

    /** The operator's official message from a service account (公众号) to every user. */
    int officialMessage(ImState.User account, String title) {
        ImState.ServiceNo profile = state.serviceNo(account.imid);
        if (profile == null) {
            throw new IllegalArgumentException(account.imid + " is not a service account");
        }
        long time = state.now();
        com.alibaba.fastjson.JSONObject body = json("publicAccountId", account.imid, "publicAccountName", profile.name,
                "publicAccountFace", account.avatar, "title", title, "time", time);
        msg_content content = new msg_content.Builder().json(new JSON_CONTENT(1, bs(body.toJSONString()))).build();
        int sent = 0;
        for (ImState.User user : state.users()) {
            if (user.imid != account.imid && state.serviceType(user.imid) == ImState.USER_COMMON) {
                notify(user, CMD_OFFICIAL, account.imid, new msg_offical_recv(state.nextMsgId(), time, content));
                sent++;
            }
        }
        return sent;
    }

    /** The user's 钱小二 or helper conversation goes to the agent (a service account): 10003 tells the app. */
    void handOver(ImState.User user, ImState.User agent) {
        int type = state.serviceType(agent.imid);
        if (type == ImState.USER_COMMON) {
            throw new IllegalArgumentException(agent.imid + " is not a service account");
        }
        synchronized (state) {
            user.agents.put(type, agent.imid);
        }
        notify(user, CMD_SERVICE_TRANSFER, agent.imid, new custom_service_transfer(agent.imid, type,
                bs("您好，" + agent.nickName + "为您服务")));
        server.log("service conversation of user " + user.imid + " handed to " + agent.imid);
    }

    /** The agent that serves the user (im_get_qx2info): the asked one, the earlier one, an online one, the first. */
    ImState.User agentFor(ImState.User user, int type, int asked) {
        List<ImState.User> accounts = state.serviceAccounts(type);
        ImState.User chosen = null;
        Integer earlier;
        synchronized (state) {
            earlier = user.agents.get(type);
        }
        for (ImState.User account : accounts) {
            if (account.imid == asked || (chosen == null && earlier != null && account.imid == earlier)) {
                chosen = account;
            }
        }
        for (ImState.User account : accounts) {
            if (chosen == null && server.isOnline(account.imid)) {
                chosen = account;
            }
        }
        if (chosen == null && !accounts.isEmpty()) {
            chosen = accounts.get(0);
        }
        if (chosen != null) {
            synchronized (state) {
                user.agents.put(type, chosen.imid);
            }
        }
        return chosen;
    }

    // ---- friends and follows ----

    /** Follows; false when the user does not exist or is oneself. */
    boolean follow(ImState.User me, ImState.User other) {
        if (other == null || other.imid == me.imid) {
            return false;
        }
        boolean added;
        synchronized (state) {
            added = me.follows.add(other.imid);
        }
        if (added) {
            notify(other, 2019, me.imid, new attention_action_ntf(userInfo(me), state.nextMsgId(), state.now(),
                    bs(me.nickName + "关注了你")));
        }
        return true;
    }

    boolean unfollow(ImState.User me, ImState.User other) {
        if (other == null) {
            return false;
        }
        synchronized (state) {
            me.follows.remove(other.imid);
        }
        return true;
    }

    /** A friend request (HTTP add_friend); null when sent, else the refusal text. */
    String requestFriend(ImState.User me, ImState.User other, String text) {
        if (other == null || other.imid == me.imid) {
            return "用户不存在";
        }
        if (me.isFriend(other.imid)) {
            return "对方已经是你的好友";
        }
        if ((other.relationTo(me.imid) & ImState.REL_BLACKLIST) != 0) {
            return "对方拒绝添加你为好友";
        }
        boolean mutual;
        synchronized (state) {
            mutual = me.friendRequests.remove(other.imid) != null;
            if (!mutual) {
                other.friendRequests.put(me.imid, text == null ? "" : text);
            }
        }
        if (mutual) {
            makeFriends(me, other, "");
        } else {
            notify(other, 2033, me.imid, new friend_request_ntf(userInfo(me), state.nextMsgId(), state.now(), bs(text)));
        }
        return null;
    }

    /** Answers a friend request (HTTP accept_friend); null when done, else the refusal text. */
    String answerFriend(ImState.User me, ImState.User requester, boolean accept, String reply) {
        if (requester == null) {
            return "用户不存在";
        }
        boolean pending;
        synchronized (state) {
            pending = me.friendRequests.remove(requester.imid) != null;
        }
        if (!pending && !me.isFriend(requester.imid)) {
            return "好友请求已失效";
        }
        if (accept && !me.isFriend(requester.imid)) {
            makeFriends(me, requester, reply);
        }
        return null;
    }

    private void makeFriends(ImState.User a, ImState.User b, String text) {
        synchronized (state) {
            state.setBits(a, b.imid, ImState.REL_FRIENDS, true);
            state.setBits(b, a.imid, ImState.REL_FRIENDS, true);
        }
        String msg = text == null || text.isEmpty() ? "你们已经是好友了，开始聊天吧" : text;
        long time = state.now();
        notify(a, 2021, b.imid, new friends_add_del_ntf(userInfo(b), a.relationTo(b.imid), 1, msg, state.nextMsgId(), time));
        notify(b, 2021, a.imid, new friends_add_del_ntf(userInfo(a), b.relationTo(a.imid), 1, msg, state.nextMsgId(), time));
    }

    /** Ends a friendship on both sides (HTTP remove_friend). */
    String removeFriend(ImState.User me, ImState.User other) {
        if (other == null) {
            return "用户不存在";
        }
        if (!me.isFriend(other.imid)) {
            return "对方不是你的好友";
        }
        synchronized (state) {
            state.setBits(me, other.imid, ImState.REL_FRIENDS, false);
            state.setBits(other, me.imid, ImState.REL_FRIENDS, false);
        }
        long time = state.now();
        notify(me, 2021, other.imid, new friends_add_del_ntf(userInfo(other), me.relationTo(other.imid), 2, "", state.nextMsgId(), time));
        notify(other, 2021, me.imid, new friends_add_del_ntf(userInfo(me), other.relationTo(me.imid), 2, "", state.nextMsgId(), time));
        return null;
    }

    private void attention(ImSession session, int seq, ImState.User me, attention request) {
        int uid = num(request.attention_uid);
        if (!follow(me, state.user(uid))) {
            reply(session, 2001, seq, new attention_ack(error(ERR_USER, "用户不存在"), uid));
            return;
        }
        reply(session, 2001, seq, new attention_ack(ok(), uid));
    }

    private void cancelAttention(ImSession session, int seq, ImState.User me, attention_cancel request) {
        int uid = num(request.attention_uid);
        if (!unfollow(me, state.user(uid))) {
            reply(session, 2003, seq, new attention_cancel_ack(error(ERR_USER, "用户不存在"), uid));
            return;
        }
        reply(session, 2003, seq, new attention_cancel_ack(ok(), uid));
    }

    private void remark(ImSession session, int seq, ImState.User me, update_im_friend_remark request) {
        int uid = num(request.im_fuid);
        if (state.user(uid) == null) {
            reply(session, 2005, seq, new update_im_friend_remark_ack(error(ERR_USER, "用户不存在")));
            return;
        }
        synchronized (state) {
            me.remarks.put(uid, str(request.remark));
        }
        reply(session, 2005, seq, new update_im_friend_remark_ack(ok()));
    }

    private void blockP2p(ImSession session, int seq, ImState.User me, block_p2p_msg_op request) {
        int uid = num(request.blocked_uid);
        if (state.user(uid) == null) {
            reply(session, 2007, seq, new block_p2p_msg_op_ack(error(ERR_USER, "用户不存在")));
            return;
        }
        state.setBits(me, uid, ImState.REL_BLOCK_MSG, num(request.block_op) == 2);
        reply(session, 2007, seq, new block_p2p_msg_op_ack(ok()));
    }

    private void isFriend(ImSession session, int seq, ImState.User me, query_is_friends_ask request) {
        reply(session, 2011, seq, new query_is_friends_ack(ok(), me.isFriend(num(request.objUserId)) ? 1 : 2));
    }

    private void allFriends(ImSession session, int seq, ImState.User me, query_user_all_friends_ask request) {
        int count = num(request.friends_count) <= 0 ? 1000 : num(request.friends_count);
        int after = num(request.im_lastfuid);
        List<Integer> ids = new ArrayList<Integer>();
        for (Integer id : state.friendsOf(me)) {
            if (id > after) {
                ids.add(id);
            }
        }
        List<friend_info> list = new ArrayList<friend_info>();
        int last = after;
        for (Integer id : ids.subList(0, Math.min(count, ids.size()))) {
            ImState.User other = state.user(id);
            if (other != null) {
                list.add(friendInfo(me, other));
            }
            last = id;
        }
        int remaining = Math.max(0, ids.size() - count);
        reply(session, 2013, seq, new query_user_all_friends_ack(ok(), list, remaining, last, bs(time(state.now()))));
    }

    private void friendStat(ImSession session, int seq, ImState.User me, query_friend_stat_ask request) {
        int uid = num(request.im_fuid);
        reply(session, 2015, seq, new query_friend_stat_ack(ok(), uid, me.relationTo(uid)));
    }

    private void qqjFriends(ImSession session, int seq, ImState.User me) {
        List<user_info> list = new ArrayList<user_info>();
        for (Integer id : state.withBit(me, ImState.REL_BLOCK_QQJ)) {
            ImState.User other = state.user(id);
            if (other != null) {
                list.add(userInfo(other));
            }
        }
        reply(session, 2017, seq, new query_user_block_qqjfriends_ack(ok(), list));
    }

    private void blacklistSet(ImSession session, int seq, ImState.User me, im_friend_blacklist_set request) {
        int uid = num(request.fuid);
        if (state.user(uid) == null || uid == me.imid) {
            reply(session, 2023, seq, new im_friend_blacklist_set_ack(error(ERR_USER, "用户不存在")));
            return;
        }
        state.setBits(me, uid, ImState.REL_BLACKLIST, num(request.type) == 1);
        reply(session, 2023, seq, new im_friend_blacklist_set_ack(ok()));
    }

    private void blacklist(ImSession session, int seq, ImState.User me) {
        List<friend_info> list = new ArrayList<friend_info>();
        for (Integer id : state.withBit(me, ImState.REL_BLACKLIST)) {
            ImState.User other = state.user(id);
            if (other != null) {
                list.add(friendInfo(me, other));
            }
        }
        reply(session, 2029, seq, new query_black_list_ack(ok(), list));
    }

    // ---- groups ----

    private void memberChange(ImState.Group group, int type, List<ImState.Member> changed, Set<Integer> skip) {
        List<group_member_info> infos = new ArrayList<group_member_info>();
        for (ImState.Member member : changed) {
            infos.add(memberInfo(member));
        }
        for (Integer imid : new ArrayList<Integer>(group.members.keySet())) {
            ImState.User user = state.user(imid);
            if (user != null && !skip.contains(imid)) {
                notify(user, 3031, group.groupId, new group_userinfo_add_del_ntf(group.groupId, type, infos, groupInfo(group, imid)));
            }
        }
    }

    /** A group notice (3033): puts the group into the member's cache and shows the text. */
    private void groupNotice(ImState.Group group, ImState.User target, String text) {
        ImState.Member member = group.members.get(target.imid);
        group_msg_ntf.Builder builder = new group_msg_ntf.Builder();
        builder.group_id = group.groupId;
        builder.group = groupInfo(group, target.imid);
        builder.msg_id = state.nextMsgId();
        builder.send_time = state.now();
        builder.msg_type = 1;
        builder.msg = text(text);
        builder.in_project_role = member == null ? null : member.projectRole;
        notify(target, 3033, group.groupId, builder.build());
    }

    /** Adds members and tells them (3033) and the members already in (3031). */
    private void join(ImState.Group group, ImState.User by, List<ImState.User> newcomers, boolean viaVerify) {
        List<ImState.Member> added = new ArrayList<ImState.Member>();
        Set<Integer> newIds = new LinkedHashSet<Integer>();
        synchronized (state) {
            for (ImState.User user : newcomers) {
                if (!group.members.containsKey(user.imid)) {
                    added.add(state.addMember(group, user.imid, ImState.ROLE_MEMBER));
                    newIds.add(user.imid);
                }
            }
        }
        if (added.isEmpty()) {
            return;
        }
        for (ImState.Member member : added) {
            ImState.User user = state.user(member.imid);
            if (viaVerify) {
                notify(user, 3035, group.groupId, new group_verify_user_ntf(groupInfo(group, user.imid), 2,
                        state.nextMsgId(), state.now(), bs("你已加入群聊" + group.name)));
            } else if (by != null && by.imid != user.imid) {
                groupNotice(group, user, by.nickName + "邀请你加入了群聊" + group.name);
            } else {
                groupNotice(group, user, "你已加入群聊" + group.name);
            }
        }
        memberChange(group, 1, added, newIds);
    }

    private ImState.Group ownGroup(ImSession session, int cmd, int seq, ImState.User me, int groupId) {
        ImState.Group group = state.group(groupId);
        if (group == null) {
            replyError(session, cmd, seq, ERR_GROUP, "群不存在或已解散");
            return null;
        }
        if (group.ownerId != me.imid) {
            replyError(session, cmd, seq, ERR_NOT_OWNER, "只有群主可以进行此操作");
            return null;
        }
        return group;
    }

    private void createGroup(ImSession session, int seq, ImState.User me, group_create request) {
        group_info info = request.group;
        ImState.Group group = state.createGroup(me.imid);
        List<ImState.User> members = new ArrayList<ImState.User>();
        synchronized (state) {
            if (info != null) {
                group.name = str(info.group_name);
                group.type = info.group_type == null || info.group_type == 0 ? 1 : info.group_type;
                group.avatar = str(info.avatar_url);
                group.joinVerifyType = info.join_verify_type == null || info.join_verify_type == 0
                        ? ImState.JOIN_ALLOW : info.join_verify_type;
                group.location = str(info.group_location);
                group.projectId = str(info.project_id);
            }
            ImState.Member owner = state.addMember(group, me.imid, ImState.ROLE_OWNER);
            if (info != null && info.bizType != null) {
                owner.projectRole = info.bizType;
            }
            StringBuilder name = new StringBuilder(me.nickName);
            if (request.member_list != null) {
                for (Integer id : request.member_list) {
                    ImState.User user = id == null ? null : state.user(id);
                    if (user != null && user.imid != me.imid && !group.members.containsKey(user.imid)) {
                        state.addMember(group, user.imid, ImState.ROLE_MEMBER);
                        members.add(user);
                        if (members.size() <= 2) {
                            name.append('、').append(user.nickName);
                        }
                    }
                }
            }
            if (group.name.isEmpty()) {
                group.name = name.toString();
            }
        }
        reply(session, 3001, seq, new group_create_ack(ok(), group.groupId));
        server.log("group " + group.groupId + " created by " + me.imid + " with " + group.members.size() + " members");
        for (ImState.User user : members) {
            groupNotice(group, user, me.nickName + "邀请你加入了群聊" + group.name);
        }
    }

    private void quitGroup(ImSession session, int seq, ImState.User me, group_quit request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null || !group.members.containsKey(me.imid)) {
            reply(session, 3003, seq, new group_quit_ack(error(ERR_NOT_MEMBER, "你不在该群中"), num(request.group_id)));
            return;
        }
        ImState.Member leaving;
        boolean empty;
        synchronized (state) {
            leaving = group.members.remove(me.imid);
            me.groupInbox.remove(group.groupId);
            empty = group.members.isEmpty();
            if (empty) {
                state.dismiss(group);
            } else if (group.ownerId == me.imid) {
                // the owner's place goes to the member who joined first
                ImState.Member next = group.members.values().iterator().next();
                next.role = ImState.ROLE_OWNER;
                group.ownerId = next.imid;
            }
        }
        reply(session, 3003, seq, new group_quit_ack(ok(), group.groupId));
        if (!empty) {
            memberChange(group, 2, Collections.singletonList(leaving), Collections.<Integer>emptySet());
        }
    }

    private void removeUsers(ImSession session, int seq, ImState.User me, group_remove_user request) {
        ImState.Group group = ownGroup(session, 3005, seq, me, num(request.group_id));
        if (group == null) {
            return;
        }
        List<ImState.Member> removed = new ArrayList<ImState.Member>();
        synchronized (state) {
            if (request.imid != null) {
                for (Integer id : request.imid) {
                    if (id != null && id != me.imid && group.members.containsKey(id)) {
                        removed.add(group.members.remove(id));
                    }
                }
            }
        }
        reply(session, 3005, seq, new group_remove_user_ack(ok()));
        for (ImState.Member member : removed) {
            ImState.User user = state.user(member.imid);
            if (user != null) {
                synchronized (state) {
                    user.groupInbox.remove(group.groupId);
                }
                notify(user, 3041, group.groupId, new group_remove_user_ntf(group.groupId));
            }
        }
        if (!removed.isEmpty()) {
            memberChange(group, 2, removed, Collections.singleton(me.imid));
        }
    }

    private void updateGroup(ImSession session, int seq, ImState.User me, group_info_update_ask request) {
        ImState.Group group = ownGroup(session, 3007, seq, me, num(request.group_id));
        if (group == null) {
            return;
        }
        synchronized (state) {
            if (request.group_name != null) {
                group.name = str(request.group_name);
            }
            if (request.join_verify_type != null && request.join_verify_type != 0) {
                group.joinVerifyType = request.join_verify_type;
            }
            if (request.group_location != null) {
                group.location = str(request.group_location);
            }
        }
        reply(session, 3007, seq, new group_info_update_ack(ok()));
        for (Integer imid : new ArrayList<Integer>(group.members.keySet())) {
            ImState.User user = state.user(imid);
            if (user != null && imid != me.imid) {
                notify(user, 3037, group.groupId, new group_update_ntf(groupInfo(group, imid)));
            }
        }
    }

    private void updateMember(ImSession session, int seq, ImState.User me, group_member_info_update_ask request) {
        ImState.Group group = state.group(num(request.group_id));
        ImState.Member member = group == null ? null : group.members.get(me.imid);
        if (member == null) {
            reply(session, 3009, seq, new group_member_info_update_ack(error(ERR_NOT_MEMBER, "你不在该群中")));
            return;
        }
        synchronized (state) {
            if (request.nick_name != null) {
                member.groupNick = str(request.nick_name);
            }
            if (request.block_type != null && request.block_type != 0) {
                member.blockType = request.block_type;
            }
        }
        reply(session, 3009, seq, new group_member_info_update_ack(ok()));
    }

    private void dismissGroup(ImSession session, int seq, ImState.User me, group_dismiss request) {
        ImState.Group group = ownGroup(session, 3011, seq, me, num(request.group_id));
        if (group == null) {
            return;
        }
        List<Integer> members;
        synchronized (state) {
            state.dismiss(group);
            members = new ArrayList<Integer>(group.members.keySet());
        }
        reply(session, 3011, seq, new group_dismiss_ack(ok()));
        for (Integer imid : members) {
            ImState.User user = state.user(imid);
            if (user == null) {
                continue;
            }
            synchronized (state) {
                user.groupInbox.remove(group.groupId);
            }
            if (imid != me.imid) {
                groupNotice(group, user, "该群已被群主解散");
            }
        }
    }

    private void applyGroup(ImSession session, int seq, ImState.User me, group_apply request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null) {
            reply(session, 3013, seq, new group_apply_ack(error(ERR_GROUP, "群不存在或已解散"), null));
            return;
        }
        if (group.members.containsKey(me.imid)) {
            reply(session, 3013, seq, new group_apply_ack(ok(), 2));
            return;
        }
        if (group.joinVerifyType == ImState.JOIN_NOT_ALLOW) {
            reply(session, 3013, seq, new group_apply_ack(ok(), 3));
            return;
        }
        if (group.joinVerifyType == ImState.JOIN_VERIFY) {
            ImState.JoinRequest join = new ImState.JoinRequest();
            join.msgId = state.nextMsgId();
            join.fromImid = me.imid;
            join.candidates.add(me.imid);
            join.msg = str(request.msg);
            synchronized (state) {
                group.pending.put(join.msgId, join);
            }
            reply(session, 3013, seq, new group_apply_ack(ok(), 1));
            ImState.User owner = state.user(group.ownerId);
            if (owner != null) {
                notify(owner, 3027, group.groupId, new group_apply_ntf(userInfo(me), groupInfo(group, owner.imid),
                        join.msgId, state.now(), bs(join.msg)));
            }
            return;
        }
        reply(session, 3013, seq, new group_apply_ack(ok(), 2));
        join(group, null, Collections.singletonList(me), false);
    }

    private void verify(ImSession session, int seq, ImState.User me, group_manager_verify request) {
        ImState.Group group = ownGroup(session, 3015, seq, me, num(request.group_id));
        if (group == null) {
            return;
        }
        ImState.JoinRequest join;
        synchronized (state) {
            join = group.pending.remove(num(request.msg_id));
        }
        if (join == null) {
            reply(session, 3015, seq, new group_manager_verify_ack(error(ERR_HANDLED, "该申请已处理或已失效"), group.groupId));
            return;
        }
        List<Integer> chosen = request.beinvite_uid != null && !request.beinvite_uid.isEmpty()
                ? request.beinvite_uid : join.candidates;
        reply(session, 3015, seq, new group_manager_verify_ack(ok(), group.groupId));
        if (num(request.status) == 2) {
            List<ImState.User> users = new ArrayList<ImState.User>();
            for (Integer id : chosen) {
                ImState.User user = id == null ? null : state.user(id);
                if (user != null && join.candidates.contains(id)) {
                    users.add(user);
                }
            }
            join(group, null, users, true);
        }
    }

    private void invite(ImSession session, int seq, ImState.User me, group_invite request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null) {
            reply(session, 3017, seq, new group_invite_ack(error(ERR_GROUP, "群不存在或已解散"), null));
            return;
        }
        List<ImState.User> invitees = new ArrayList<ImState.User>();
        if (request.beinvite_uid != null) {
            for (Integer id : request.beinvite_uid) {
                ImState.User user = id == null ? null : state.user(id);
                if (user != null && !group.members.containsKey(user.imid) && !invitees.contains(user)) {
                    invitees.add(user);
                }
            }
        }
        boolean self = invitees.size() == 1 && invitees.get(0).imid == me.imid;
        if (!self && !group.members.containsKey(me.imid)) {
            reply(session, 3017, seq, new group_invite_ack(error(ERR_NOT_MEMBER, "你不在该群中"), null));
            return;
        }
        if (invitees.isEmpty()) {
            reply(session, 3017, seq, new group_invite_ack(ok(), 2));
            return;
        }
        boolean owner = group.ownerId == me.imid;
        if (!owner && group.joinVerifyType == ImState.JOIN_NOT_ALLOW) {
            reply(session, 3017, seq, new group_invite_ack(ok(), 3));
            return;
        }
        if (!owner && group.joinVerifyType == ImState.JOIN_VERIFY) {
            ImState.JoinRequest join = new ImState.JoinRequest();
            join.msgId = state.nextMsgId();
            join.fromImid = me.imid;
            join.invite = true;
            join.msg = str(request.msg);
            List<user_info> infos = new ArrayList<user_info>();
            for (ImState.User user : invitees) {
                join.candidates.add(user.imid);
                infos.add(userInfo(user));
            }
            synchronized (state) {
                group.pending.put(join.msgId, join);
            }
            reply(session, 3017, seq, new group_invite_ack(ok(), 1));
            ImState.User ownerUser = state.user(group.ownerId);
            if (ownerUser != null) {
                notify(ownerUser, 3029, group.groupId, new group_invite_ntf(userInfo(me), groupInfo(group, ownerUser.imid),
                        infos, join.msgId, state.now(), bs(join.msg)));
            }
            return;
        }
        reply(session, 3017, seq, new group_invite_ack(ok(), 2));
        join(group, self ? null : me, invitees, false);
    }

    private void groupInfoQuery(ImSession session, int seq, ImState.User me, query_group_info_ask request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null) {
            reply(session, 3019, seq, new query_group_info_ack(error(ERR_GROUP, "群不存在或已解散"), null, null));
            return;
        }
        ImState.Member member = group.members.get(me.imid);
        reply(session, 3019, seq, new query_group_info_ack(ok(), groupInfo(group, me.imid), member == null ? 0 : member.role));
    }

    private void groupUsers(ImSession session, int seq, query_group_user_ask request) {
        ImState.Group group = state.group(num(request.group_id));
        if (group == null) {
            reply(session, 3021, seq, new query_group_user_ack(error(ERR_GROUP, "群不存在或已解散"), num(request.group_id), null));
            return;
        }
        int limit = num(request.member_count) <= 0 ? Integer.MAX_VALUE : num(request.member_count);
        List<group_member_info> list = new ArrayList<group_member_info>();
        List<ImState.Member> members;
        synchronized (state) {
            members = new ArrayList<ImState.Member>(group.members.values());
        }
        ImState.Member owner = group.members.get(group.ownerId);
        if (owner != null) {
            members.remove(owner);
            members.add(0, owner);
        }
        for (ImState.Member member : members) {
            if (list.size() >= limit) {
                break;
            }
            list.add(memberInfo(member));
        }
        reply(session, 3021, seq, new query_group_user_ack(ok(), group.groupId, list));
    }

    private void userGroups(ImSession session, int seq, ImState.User me, query_user_group_ask request) {
        int imid = num(request.imid) > 0 ? num(request.imid) : me.imid;
        List<user_group_summary> list = new ArrayList<user_group_summary>();
        for (ImState.Group group : state.groupsOf(imid)) {
            ImState.Member member = group.members.get(imid);
            list.add(new user_group_summary(group.groupId, bs(group.name), group.type, bs(group.avatar),
                    group.members.size(), member.projectRole, member.blockType));
        }
        reply(session, 3023, seq, new query_user_group_ack(ok(), list, 0, 0));
    }

    private void groupByProject(ImSession session, int seq, query_groupid_from_projectid_ask request) {
        ImState.Group group = state.groupByProject(str(request.project_id));
        if (group == null) {
            reply(session, 3043, seq, new query_groupid_from_projectid_ans(error(ERR_GROUP, "该项目还没有群"), null));
            return;
        }
        reply(session, 3043, seq, new query_groupid_from_projectid_ans(ok(), group.groupId));
    }
}
