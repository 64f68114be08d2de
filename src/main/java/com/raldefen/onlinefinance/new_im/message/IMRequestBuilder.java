/*
 * Builds each packet the IM client sends to the server. Every public static method creates an
 * IMessage, sets a MessageHeader command code, fills one protobuf builder, records the callback,
 * carry data and whether a reply is awaited, then passes the serialized body to packBody.
 * Acknowledgement builders also copy the server's sequence number into the header; in this class
 * each code they use is even and each request code is odd. Chat-content builders fill one field of
 * msg_content and route through buildGroupChatMessage or buildP2PChatMessage, the latter reached
 * through buildChatMessage for plain one-to-one messages. packBody wraps the payload with a
 * session id and, while the shared encryptEnabled flag is on, encrypts it with the shared
 * randomKey, so generateRandomKey must run before encryption is switched on.
 */
package com.raldefen.onlinefinance.new_im.message;

import EnumDefinition.E_APPLY_STATUS;
import EnumDefinition.E_BLACKLIST_SET_TYPE;
import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_CLIENT_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;
import EnumDefinition.E_MSG_SHARE_TYPE;

import android.text.TextUtils;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.bean.MessageHeader;
import com.raldefen.onlinefinance.im.RequestCallback;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.Socially.im_friends_circle_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.Socially.im_message_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_recv_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_group_send;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_offical_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_send;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_req;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_group_rsp_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_req;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_rsp_ack;
import com.raldefen.onlinefinance.new_im.pb.common.BUSI_CARD_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.GROUP_CARD_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.JSON_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.LOCATION_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.PICTURE_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.RED_PKT_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.SHARE_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.TEXT_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.VOICE_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.errorinfo;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.common.msg_content;
import com.raldefen.onlinefinance.new_im.pb.custom_service.custom_service_transfer_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.attention;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_action_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_cancel;
import com.raldefen.onlinefinance.new_im.pb.friends.block_p2p_msg_op;
import com.raldefen.onlinefinance.new_im.pb.friends.friend_request_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.friends_add_del_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.im_friend_blacklist_set;
import com.raldefen.onlinefinance.new_im.pb.friends.query_black_list_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_friend_stat_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_is_friends_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_all_friends_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_block_qqjfriends_ask;
import com.raldefen.onlinefinance.new_im.pb.friends.update_im_friend_remark;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_create;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_dismiss;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_manager_verify;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_manager_verify_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_member_info_update_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_msg_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_quit;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_update_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_userinfo_add_del_ntf_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_user_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_groupid_from_projectid_ask;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_user_group_ask;
import com.raldefen.onlinefinance.new_im.pb.push.push_interface_ack;
import com.raldefen.onlinefinance.new_im.pb.user.ulogin;
import com.raldefen.onlinefinance.new_im.pb.user.ulogin_comfirm;
import com.raldefen.onlinefinance.new_im.pb.user.ulogout;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.EnDecryptUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import okio.ByteString;

/**
 * IM消息包构造工具类
 *
 */
public class IMRequestBuilder {

    // 16位随机密钥
    public static String randomKey;

    public static String PUBLIC_KEY;

    /**
     * Number of characters generateRandomKey draws, so each generated key is exactly 16 characters
     * long.
     */
    private static final int keyLength = 16;

    /**
     * Read by packBody every time a message is built, so changing it affects only messages built
     * afterwards, not ones already packed and waiting to be sent.
     */
    public static boolean encryptEnabled = false;  //判断加密是否开启

    /**
     * Reads the account id from the AccountUtil singleton on every call instead of caching it, so
     * builders called after the logged-in account changes use the new id as their session id.
     */
    public static int getImId() {
        return AccountUtil.getInstance().getUser().getAccountId();
    }

    /**
     * 生成16位随机密钥
     *
     * @return
     */
    public static String generateRandomKey() {
        // Resets the shared static key before refilling it, so a previous key never leaks into the
        // new one; packBody reads this same field when encryption is on, and messages built after
        // this call use the new key.
        randomKey = "";
        // Alphabet of 62 characters (10 digits, 26 lowercase, 26 uppercase). Sixteen uniform draws
        // from it give about 16 × log2(62) ≈ 95 bits of randomness.
        String range = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        // Each call creates its own SecureRandom, so no random generator state is shared between
        // key generations.
        SecureRandom random = new SecureRandom();
        for (int i = 0; i < keyLength; i++) {
            // nextInt(62) returns a value from 0 to 61, so charAt never goes out of range; string
            // concatenation builds a new String on each of the 16 passes.
            randomKey += range.charAt(random.nextInt(range.length()));
        }
        // Returns the same value it stored in the static field, so the caller can send the key
        // elsewhere while packBody keeps using the stored copy.
        return randomKey;
    }

    /**
     * 用户登录包
     *
     * @param imid
     * @param token
     * @return
     */
    public static IMessage buildLoginMessage(int imid, String token) {
        // Builds the login request. It waits for a reply and uses the caller's imid rather than
        // getImId() as the session id, so it does not depend on AccountUtil already holding a
        // user.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 1001);
        message.setHeader(header);

        ulogin.Builder body = new ulogin.Builder();
        body.imid = imid;

        // A null or empty token is sent as an empty UTF-8 string rather than left unset, so
        // imToken is always filled in.
        if (!TextUtils.isEmpty(token)) {
            body.imToken = ByteString.encodeUtf8(token);
        } else {
            body.imToken = ByteString.encodeUtf8("");
        }
        // Client type, device description and version code come from the enum and Tools helpers,
        // not from the caller, so every login reports the current device and app build.
        body.clienttype = E_CLIENT_TYPE.TYPE_ANDRIOD.getValue();
        body.deviceInfo = ByteString.encodeUtf8(Tools.getDeviceInfo());
        body.app_version = Tools.getCurrentVersionCode();

        // The local IP address may be empty; in that case clientip is set to an empty string,
        // matching how the token is handled, so the field is never left unassigned.
        String ipStr = Tools.getLocalIpAddress();
        if (!TextUtils.isEmpty(ipStr)) {
            body.clientip = ByteString.encodeUtf8(ipStr);
        } else {
            body.clientip = ByteString.encodeUtf8("");
        }

        // Login expects a server reply, so the message is flagged to wait for one before packing.
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), imid);
    }

    /**
     * 用户退出包
     *
     * @return
     */
    public static IMessage buildLogoutMessage(int imid) {
        // Builds the logout request for the given imid and uses that imid as the session id.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 1003);
        message.setHeader(header);

        ulogout.Builder body = new ulogout.Builder();
        body.imid = imid;

        // Only the logout and login paths here set waitBack explicitly as a request; logout is the
        // only builder in this class that also sets a request timeout, 5000 milliseconds, so a
        // missing reply does not keep the caller waiting indefinitely.
        message.setRequestTimeOut(5000L);
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), imid);
    }

    /**
     * 设置loginConfirm包
     *
     * @return
     */
    public static final IMessage buildLoginConfirmMessage() {
        // Builds the login confirmation. It sets no callback and does not call setWaitBack, so it
        // keeps whatever defaults IMessage has. It carries only the device info and uses the
        // current account id as the session id.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 1007);
        message.setHeader(header);

        ulogin_comfirm.Builder body = new ulogin_comfirm.Builder();
        body.deviceInfo = ByteString.encodeUtf8(Tools.getDeviceInfo());
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 用户关注包
     *
     * @param friendId
     */
    public static IMessage buildAttentionMessage(int friendId, RequestCallback listener) {
        // Builds a follow request for friendId. The friend id is stored as carry data alongside
        // the callback so the reply handler can tell which user the reply refers to.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2001);
        message.setHeader(header);

        attention.Builder body = new attention.Builder();
        body.attention_uid = friendId;

        message.setCallBack(listener);
        message.setCarryData(friendId);
        message.setWaitBack(true);
        // Unlike most friend operations, which use getImId(), this request uses the followed
        // user's id as the session id.
        return packBody(message, body.build().toByteArray(), friendId);
    }

    /**
     * 取消关注
     *
     * @param friendId
     * @return
     */
    public static IMessage buildCancelAttentionMessage(int friendId, RequestCallback listener) {
        // Mirrors buildAttentionMessage with the cancel body; it carries the friend id and uses it
        // as the session id in the same way.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2003);
        message.setHeader(header);

        attention_cancel.Builder body = new attention_cancel.Builder();
        body.attention_uid = friendId;

        message.setCallBack(listener);
        message.setCarryData(friendId);
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), friendId);
    }

    /**
     * 更新好友备注
     *
     * @param friendId
     * @param remark
     * @return
     */
    public static IMessage buildUpdateFriendRemarkMessage(int friendId, String remark, RequestCallback listener) {
        // Builds a request to change the remark name stored for a friend; the new remark text is
        // carried with the message rather than the friend id.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2005);
        message.setHeader(header);

        update_im_friend_remark.Builder body = new update_im_friend_remark.Builder();
        body.im_fuid = friendId;
        // Unlike most string parameters in this class, remark is not replaced with an empty string
        // when null, so callers must pass a non-null value.
        body.remark = ByteString.encodeUtf8(remark);

        message.setCallBack(listener);
        message.setCarryData(remark);
        message.setWaitBack(true);
        // Uses the current account id as the session id, not the friend id, unlike the follow and
        // unfollow builders.
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 屏蔽好友P2P消息
     *
     * @param friendId
     * @param blockType
     * @return
     */
    public static IMessage buildBlockP2PMessage(int friendId, E_MSG_BLOCK_TYPE blockType, RequestCallback listener) {
        // Builds the request that blocks or unblocks one-to-one messages from friendId, depending
        // on blockType.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2007);
        message.setHeader(header);

        block_p2p_msg_op.Builder body = new block_p2p_msg_op.Builder();
        body.blocked_uid = friendId;
        // The same enum value is written into the body and stored as carry data, so the reply
        // handler can learn whether this was a block or an unblock without decoding the request.
        body.block_op = blockType.getValue();

        message.setCarryData(blockType.getValue());
        message.setCallBack(listener);
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 查询是否为好友
     *
     * @param friendID
     * @param listener
     * @return
     */
    public static IMessage buildIsFriendQueryMessage(final int friendID, final RequestCallback listener) {
        // Builds a query asking whether friendID is a friend; the queried id is carried so the
        // callback can match the answer to the user.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2011);
        message.setHeader(header);

        query_is_friends_ask.Builder body = new query_is_friends_ask.Builder();
        body.objUserId = friendID;
        message.setCallBack(listener);
        message.setCarryData(friendID);
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 查询所有好友，分页作用
     *
     * @param size 每页的大小
     * @param lastId 最后好友的ID
     * @param lastTime 最后好友的创建时间
     * @return
     */
    public static IMessage buildQueryAllFriendsMessage(final int size, final int lastId, final String lastTime) {
        // Builds one page of the friend list query. size is the page size and lastId with lastTime
        // mark where the previous page ended. No callback is attached, so the reply must be
        // handled wherever the response command is dispatched.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2013);
        message.setHeader(header);

        query_user_all_friends_ask.Builder body = new query_user_all_friends_ask.Builder();
        body.friends_count = size;
        body.im_lastfuid = lastId;
        // A null lastTime leaves query_time unassigned instead of sending an empty string, unlike
        // the token and IP fields in the login builder.
        if (lastTime != null)
            body.query_time = ByteString.encodeUtf8(lastTime);


        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 查询好友状态
     *
     * @param friendID
     * @param listener
     * @return
     */
    public static IMessage buildQueryFriendStatMessage(final int friendID, final RequestCallback listener) {
        // Builds a status query for one friend, carrying friendID so the callback can attribute
        // the returned status.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2015);
        message.setHeader(header);

        query_friend_stat_ask.Builder body = new query_friend_stat_ask.Builder();
        body.im_fuid = friendID;

        message.setCallBack(listener);
        message.setWaitBack(true);
        message.setCarryData(friendID);

        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 查询QQJ好友
     *
     * @param listener
     * @return
     */
    public static IMessage buildQueryQQJFriendsMessage(final RequestCallback listener) {
        // Builds the QQJ friend query for the current user; the body's imid and the session id
        // both come from getImId().
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2017);
        message.setHeader(header);

        query_user_block_qqjfriends_ask.Builder body = new query_user_block_qqjfriends_ask.Builder();
        body.imid = getImId();

        message.setWaitBack(true);
        message.setCallBack(listener);

        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 黑名单添加、删除
     *
     * @param fuid
     * @param type
     * @param listener
     * @return
     */
    public static IMessage buildBlacklistSetMessage(final int fuid, final E_BLACKLIST_SET_TYPE type, final
    RequestCallback listener) {
        // Builds an add or remove blacklist request; type chooses the operation, and fuid is
        // carried so the callback knows which user changed.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2023);
        message.setHeader(header);

        im_friend_blacklist_set.Builder body = new im_friend_blacklist_set.Builder();
        body.fuid = fuid;
        body.type = type.getValue();

        message.setCarryData(fuid);
        message.setWaitBack(true);
        message.setCallBack(listener);

        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 查询黑名单列表
     *
     * @return
     */
    public static IMessage buildQueryBlackListMessage(final RequestCallback listener) {
        // Builds the blacklist query with both the count and the last id set explicitly to 0, so
        // every call sends the same body and no paging cursor is passed.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2029);
        message.setHeader(header);

        query_black_list_ask.Builder body = new query_black_list_ask.Builder();
        body.friends_count = 0;
        body.im_lastfuid = 0;

        message.setWaitBack(true);
        message.setCallBack(listener);

        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 给服务器返回关注动作通知的应答包
     *
     * @param seqno
     * @return
     */
    public static IMessage buildAttentionActionAck(int seqno) {
        // Builds the acknowledgement for a follow-action notification. Like every ack builder
        // below, it echoes the notification's seqno, reports error code 0, does not wait for a
        // reply and uses session id 0.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2020);
        // The sequence number comes from the server's notification, so the ack carries the same
        // seq the server used rather than a new one.
        header.setSeq(seqno);
        message.setHeader(header);

        attention_action_ntf_ack.Builder body = new attention_action_ntf_ack.Builder();

        // The friend-related acks here send an empty error_info string, while the group, chat,
        // push and notification acks further down send "ok"; both report error code 0.
        errorinfo.Builder errinfo = new errorinfo.Builder();
        errinfo.error_code = 0;
        errinfo.error_info = ByteString.encodeUtf8("");
        body.error = errinfo.build();

        message.setWaitBack(false);
        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 给服务器返回好友请求消息
     *
     * @param seqNo
     * @return
     */
    public static IMessage buildFriendRequestAck(int seqNo) {
        // Acknowledges a friend-request notification using the same empty-message, error code 0
        // pattern as buildAttentionActionAck.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2034);
        header.setSeq(seqNo);
        message.setHeader(header);

        friend_request_ntf_ack.Builder body = new friend_request_ntf_ack.Builder();

        errorinfo.Builder errInfo = new errorinfo.Builder();
        errInfo.error_code = 0;
        errInfo.error_info = ByteString.encodeUtf8("");
        body.error = errInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 给服务器返回好友增删通知的应答
     *
     * @param seqNo
     * @return
     */
    public static IMessage buildFriendsAddDelAck(int seqNo) {
        // Acknowledges a friend added or removed notification; apart from the command code and the
        // body type, it matches the other friend acks.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 2022);
        header.setSeq(seqNo);
        message.setHeader(header);

        friends_add_del_ntf_ack.Builder body = new friends_add_del_ntf_ack.Builder();

        errorinfo.Builder errInfo = new errorinfo.Builder();
        errInfo.error_code = 0;
        errInfo.error_info = ByteString.encodeUtf8("");
        body.error = errInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 创建群
     *
     * @param group
     * @param users
     * @param listener
     * @return
     */
    public static IMessage buildCreateGroupMessage(group_info group, List<UserInfo> users, final RequestCallback listener) {
        // Builds the group creation request from a caller-built group_info and the chosen members.
        // The group_info object itself is stored as carry data for the callback.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3001);
        message.setHeader(header);

        group_create.Builder body = new group_create.Builder();
        body.group = group;
        // The member list is always created, so a null or empty users list still sends an empty
        // list rather than leaving member_list unassigned.
        body.member_list = new ArrayList<>();
        if (users != null && users.size() > 0) {
            for (int i = 0; i < users.size(); i++) {
                // Only each user's getmId() value is sent. Example: three UserInfo entries with
                // ids 7, 9 and 12 produce member_list [7, 9, 12] in the same order.
                body.member_list.add(users.get(i).getmId());
            }
        }

        message.setCallBack(listener);
        message.setCarryData(group);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), getImId());

    }

    /**
     * 退出群
     *
     * @param groupid
     * @param listener
     * @return
     */
    public static IMessage buildQuitGroupMessage(final int groupid, final RequestCallback listener) {
        // Builds the request to leave a group; the group id is both the body field and the session
        // id, the pattern most group management builders follow.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3003);
        message.setHeader(header);

        group_quit.Builder body = new group_quit.Builder();
        body.group_id = groupid;

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 移除群成员
     *
     * @param groupid
     * @param imids
     * @param listener
     * @return
     */
    public static IMessage buildRemoveUserMessage(final int groupid, int[] imids, final RequestCallback listener) {
        // Builds the request to remove members from a group. imids must not be null, because its
        // length is read without a check.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3005);
        message.setHeader(header);

        group_remove_user.Builder body = new group_remove_user.Builder();
        body.group_id = groupid;
        body.imid = new ArrayList<Integer>();
        // Copies each id from the int array into the list in order; an empty array produces an
        // empty list and still sends the request.
        for (int i = 0; i < imids.length; i++) {
            body.imid.add(imids[i]);
        }

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 更新群信息
     *
     * @param group
     * @param listener
     * @return
     */
    public static IMessage buildUpdateGroupInfoMessage(group_info_update_ask group, final RequestCallback listener) {
        // Sends a group_info_update_ask the caller has already built, without changing it. Its
        // group_id field is turned into an int by ByteStrUtil.intValue to serve as the session id.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3007);
        message.setHeader(header);

        message.setCallBack(listener);
        message.setWaitBack(true);
        return packBody(message, group.toByteArray(), ByteStrUtil.intValue(group.group_id));
    }

    /**
     * 更新成员信息
     *
     * @param groupid
     * @param member
     * @param listener
     * @param carryData
     * @return
     */
    public static IMessage buildUpdateMemberInfoMessage(final int groupid, group_member_info_update_ask member, final RequestCallback
            listener, final Object carryData) {
        // Sends a caller-built member update under command code 3009. carryData is passed through
        // unchanged, and the session id comes from the separate groupid argument, not from the
        // body.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3009);
        message.setHeader(header);

        message.setCallBack(listener);
        message.setCarryData(carryData);
        message.setWaitBack(true);

        return packBody(message, member.toByteArray(), groupid);
    }

    /**
     * 更新昵称
     *
     * @param groupid
     * @param name
     * @param listener
     * @return
     */
    public static IMessage buildUpdateNickNameMessage(final int groupid, final String name, final RequestCallback listener) {
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        // Uses the same command code 3009 as buildUpdateMemberInfoMessage, but builds the body
        // here with only group_id and nick_name assigned.
        header.setCmd((short) 3009);
        message.setHeader(header);

        group_member_info_update_ask.Builder body = new group_member_info_update_ask.Builder();
        body.group_id = groupid;
        // name is neither null-checked nor defaulted, so callers must pass a non-null nickname;
        // the same string is kept as carry data.
        body.nick_name = ByteString.encodeUtf8(name);

        message.setCarryData(name);
        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 解散群
     *
     * @param groupid
     * @param listener
     * @return
     */
    public static IMessage buildDismissGroupMessage(int groupid, final RequestCallback listener) {
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3011);
        message.setHeader(header);

        group_dismiss.Builder body = new group_dismiss.Builder();
        body.group_id = groupid;

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 申请进群
     *
     * @param groupid
     * @param applyMsg
     * @param msgid
     * @param listener
     * @return
     */
    public static IMessage buildApplyGroupMessage(int groupid, String applyMsg, final long msgid, final RequestCallback
            listener) {
        // Builds a request to join a group; a null applyMsg becomes an empty string. msgid is
        // accepted but not placed in the body.
        String msg = "";
        if (applyMsg != null) {
            msg = applyMsg;
        }
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3013);
        message.setHeader(header);

        group_apply.Builder body = new group_apply.Builder();
        body.group_id = groupid;
        body.msg = ByteString.encodeUtf8(msg);

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 申请进群
     *
     * @param groupid
     * @param apply_type
     * @param applyMsg
     * @param listener
     * @return
     */
    public static IMessage buildApplyGroupTypeMessage(int groupid, int apply_type, String applyMsg, final RequestCallback
            listener) {
        // Same as buildApplyGroupMessage, with apply_type also set in the body; the command code
        // and session id are identical.
        String msg = "";
        if (applyMsg != null) {
            msg = applyMsg;
        }
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3013);
        message.setHeader(header);

        group_apply.Builder body = new group_apply.Builder();
        body.group_id = groupid;
        body.msg = ByteString.encodeUtf8(msg);
        body.apply_type = apply_type;

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 群管理员审核
     *
     * @param groupid
     * @param verifyMsgId
     * @param initiator
     * @param applyStatus
     * @param replyContent
     * @param listener
     * @return
     */
    public static IMessage buildManagerVerifyMessage(final int groupid, final long verifyMsgId, final int initiator, E_APPLY_STATUS applyStatus, String replyContent, final RequestCallback listener) {
        // Builds an administrator's approval or rejection of a group request. verifyMsgId
        // identifies the pending request and applyStatus gives the decision.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3015);
        message.setHeader(header);

        group_manager_verify.Builder body = new group_manager_verify.Builder();
        body.group_id = groupid;
        body.msg_id = verifyMsgId;
        // An initiator of 0 leaves inviter_imid unassigned. Example: initiator 0 sends only group,
        // message id, status and reply, while initiator 55 also sets inviter_imid to 55.
        if (initiator != 0) {
            body.inviter_imid = initiator;
        }
        body.status = applyStatus.getValue();
        // A null reply is sent as an empty string, so reply_content is always assigned.
        body.reply_content = ByteString.encodeUtf8(replyContent == null ? "" : replyContent);

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 群管理员审核
     *
     * @param groupid
     * @param verifyMsgId
     * @param inviter
     * @param beinvite_uid
     * @param applyStatus
     * @param replyContent
     * @param listener
     * @return
     */
    public static IMessage buildManagerVerifyInviteMessage(final int groupid, final long verifyMsgId, final int inviter, final int
            beinvite_uid, E_APPLY_STATUS applyStatus, String replyContent, final RequestCallback listener) {
        // Variant of buildManagerVerifyMessage for invitations, under the same command code, that
        // names both the inviter and the invited user.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3015);
        message.setHeader(header);

        group_manager_verify.Builder body = new group_manager_verify.Builder();
        body.group_id = groupid;
        body.msg_id = verifyMsgId;
        // Here inviter_imid is always assigned, even when it is 0, unlike
        // buildManagerVerifyMessage, which skips it for 0.
        body.inviter_imid = inviter;
        // Wraps the single invited user id in a new one-element list, so each call reviews exactly
        // one invitee.
        body.beinvite_uid = new ArrayList<>();
        body.beinvite_uid.add(beinvite_uid);
        body.status = applyStatus.getValue();
        body.reply_content = ByteString.encodeUtf8(replyContent == null ? "" : replyContent);

        message.setCallBack(listener);
        message.setWaitBack(true);
        return packBody(message, body.build().toByteArray(), groupid);
    }

    /**
     * 群邀请
     *
     * @param group_id
     * @param beinvite_uid
     * @param msg
     * @param msg_id
     * @param listener
     * @return
     */
    public static IMessage buildInviteGroupMessage(final int group_id, final Integer beinvite_uid, String msg, final long
            msg_id, final RequestCallback listener) {
        // Builds a group invitation for one user; a null msg becomes an empty string before
        // encoding.
        String content = "";
        if (msg != null) {
            content = msg;
        }
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3017);
        message.setHeader(header);

        group_invite.Builder body = new group_invite.Builder();
        body.group_id = group_id;
        body.beinvite_uid = new ArrayList<>();
        // beinvite_uid is a boxed Integer and is added to the list as is, so the invitee list
        // always has exactly one element.
        body.beinvite_uid.add(beinvite_uid);
        body.msg_id = msg_id;
        body.msg = ByteString.encodeUtf8(content);

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), group_id);
    }

    /**
     * 查询群信息
     *
     * @param groupId
     * @param listener
     * @return
     */
    public static IMessage buildQueryGroupInfoMessage(final int groupId, final RequestCallback listener) {
        // Builds a group info query; the group id is both the body field and the session id.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3019);
        message.setHeader(header);

        query_group_info_ask.Builder body = new query_group_info_ask.Builder();
        body.group_id = groupId;

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupId);
    }

    /**
     * 查询群的用户
     *
     * @param groupId
     * @param count
     * @param imid
     * @param listener
     * @return
     */
    public static IMessage buildQueryGroupUsersMessage(final int groupId, final int count, final int imid, final RequestCallback
            listener) {
        // Builds a group member query. count goes to member_count, and imid is both sent and
        // stored as carry data for the callback.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3021);
        message.setHeader(header);

        query_group_user_ask.Builder body = new query_group_user_ask.Builder();
        body.group_id = groupId;
        body.member_count = count;
        body.imid = imid;

        message.setCarryData(imid);
        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), groupId);
    }


    /**
     * 查询用户的群
     *
     * @param groupid
     * @param imid
     * @param isIgnoreDimisee
     * @param listener
     * @return
     */
    public static IMessage buildQueryUserGroupsMessage(final int groupid, final int imid, final int isIgnoreDimisee, final
    RequestCallback listener) {
        // Builds the query for a user's groups. The session id is imid, so an imid of 0 gives
        // session id 0.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3023);
        message.setHeader(header);

        query_user_group_ask.Builder body = new query_user_group_ask.Builder();
        // group_id is assigned, to 0, only when isIgnoreDimisee is non-zero; otherwise the field
        // is left unassigned.
        if (isIgnoreDimisee != 0)
            body.group_id = 0;
        // An imid of 0 leaves the body's imid unassigned while still being used as the session id
        // below.
        if (imid != 0)
            body.imid = imid;

        message.setCallBack(listener);
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), imid);
    }


    /**
     * 根据项目ID查询创建好的群ID
     *
     * @param projectid
     * @param listener
     * @return
     */
    public static final IMessage buildQueryGroupIdByProjectMessage(String projectid, final RequestCallback listener) {
        // Builds the lookup from a project id string to its group id. projectid is encoded without
        // a null check, so callers must pass a non-null value.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3043);
        message.setHeader(header);

        query_groupid_from_projectid_ask.Builder body = new query_groupid_from_projectid_ask.Builder();
        body.project_id = ByteString.encodeUtf8(projectid);

        message.setCallBack(listener);
        message.setWaitBack(true);

        // No user or group id is known for this lookup, so it is the only request here that uses
        // session id 0, the value the ack builders use.
        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 同意申请进群
     *
     * @param msgId
     * @param seqno
     * @return
     */
    @Deprecated
    public static final IMessage buildGroupOkAck(final long msgId, final int seqno) {
        // Marked deprecated. Its body is a bare errorinfo with code 0 and "ok", not wrapped in a
        // dedicated ack message, and msgId is accepted but not sent.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3026);
        header.setSeq(seqno);
        message.setHeader(header);

        errorinfo.Builder body = new errorinfo.Builder();
        body.error_code = 0;
        body.error_info = ByteString.encodeUtf8("ok");

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 给服务器返回申请进群包的应答
     *
     * @param msgid
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupApplyNtfAck(final long msgid, final int seqno) {
        // Acknowledges a join-request notification by echoing both its seqno and its msg_id, with
        // error code 0 and "ok".
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3028);
        header.setSeq(seqno);
        message.setHeader(header);

        group_apply_ntf_ack.Builder body = new group_apply_ntf_ack.Builder();
        body.msg_id = msgid;

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();
        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 邀请好友进群应答
     *
     * @param msgid
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupInviteNtfAck(final long msgid, final int seqno) {
        // Acknowledges a group-invite notification; it has the same shape as buildGroupApplyNtfAck
        // but uses its own command code and body type.
        IMessage message = new IMessage();
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3030);
        header.setSeq(seqno);
        message.setHeader(header);

        group_invite_ntf_ack.Builder body = new group_invite_ntf_ack.Builder();
        body.msg_id = msgid;

        errorinfo.Builder info = new errorinfo.Builder();
        info.error_code = 0;
        info.error_info = ByteString.encodeUtf8("ok");
        body.error = info.build();
        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 给服务器返回群组人员新增、删除包
     *
     * @param seqNo
     * @return
     */
    public static final IMessage buildGroupUserInfoNtfAck(final int seqNo) {
        // Acknowledges a notification that group members were added or removed; only the seq is
        // echoed, and the body holds just the error info.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3032);
        header.setSeq(seqNo);
        message.setHeader(header);

        group_userinfo_add_del_ntf_ack.Builder body = new group_userinfo_add_del_ntf_ack.Builder();

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 群消息通知应答
     *
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupMsgNtfAck(final int seqno) {
        // Acknowledges a group message notification, echoing seqno, with error code 0 and "ok".
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3034);
        header.setSeq(seqno);
        message.setHeader(header);

        group_msg_ntf_ack.Builder body = new group_msg_ntf_ack.Builder();

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 管理员审核应答
     *
     * @param group_id
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupManagerVerifyAck(final int group_id, final int seqno) {
        // Acknowledges an administrator review notification; besides the seq and error info it
        // echoes the group id in the body.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3036);
        header.setSeq(seqno);
        message.setHeader(header);

        group_manager_verify_ack.Builder body = new group_manager_verify_ack.Builder();
        body.group_id = group_id;

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 移除群成员通知应答
     *
     * @param seqno
     * @return
     */
    public static final IMessage buildRemoveUserNtfAck(final int seqno) {
        // Acknowledges a member-removal notification; it echoes only the seq and sends error code
        // 0 and "ok".
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3042);
        header.setSeq(seqno);
        message.setHeader(header);

        group_remove_user_ntf_ack.Builder body = new group_remove_user_ntf_ack.Builder();

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 群信息更新通知应答
     *
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupUpdateNtfAck(final int seqno) {
        // Acknowledges a group info update notification using the same error-only body pattern as
        // the other group acks.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 3038);
        header.setSeq(seqno);
        message.setHeader(header);

        group_update_ntf_ack.Builder body = new group_update_ntf_ack.Builder();

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 用户输入文本消息包
     *
     * @param receiverId
     * @param text
     * @return
     */
    public static IMessage buildTextMessage(int receiverId, String text, boolean group) {
        // A null text is replaced with an empty string so encodeUtf8 always receives a value and
        // an empty message can still be sent.
        if (text == null) {
            text = "";
        }
        msg_content.Builder content = new msg_content.Builder();
        TEXT_CONTENT.Builder textContent = new TEXT_CONTENT.Builder();
        textContent.msg = ByteString.encodeUtf8(text);
        content.text = textContent.build();
        // Example: buildTextMessage(42, "hi", false) goes through buildChatMessage to
        // buildP2PChatMessage(42, content, TYPE_CHAT_TEXT, -1), which produces a one-to-one send
        // with recv_id 42, no receiver_type and session id 42; with group true the same content
        // becomes a group send to group 42.
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_TEXT)
                : buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_TEXT);
    }

    /**
     * 带提示信息的用户输入文本消息包
     *
     * @param receiverId
     * @param text
     * @param group
     * @param remindList
     * @return
     */
    public static IMessage buildTextMessageWithRemind(int receiverId, String text, boolean group, List<Integer> remindList, int receiverType) {
        // Like buildTextMessage, but can attach a list of mentioned user ids and passes
        // receiverType through for one-to-one sends.
        if (text == null) {
            text = "";
        }
        msg_content.Builder content = new msg_content.Builder();
        TEXT_CONTENT.Builder textContent = new TEXT_CONTENT.Builder();
        textContent.msg = ByteString.encodeUtf8(text);
        // The remind list is copied into a new list only when it is non-empty, so a null or empty
        // list leaves remind_user_list unassigned instead of sending an empty list.
        if (remindList != null && remindList.size() > 0) {
            textContent.remind_user_list = new ArrayList<>();
            textContent.remind_user_list.addAll(remindList);
        }

        content.text = textContent.build();
        // The one-to-one path calls buildP2PChatMessage directly, so receiverType reaches the
        // body; passing -1 gives the same result as buildTextMessage.
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_TEXT)
                : buildP2PChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_TEXT, receiverType);
    }

    /**
     * 用户输入图片消息包
     *
     * @param receiverId
     * @param picUrl
     * @param thumbPicUrl
     * @param thumbWidth
     * @param thumbHight
     * @return
     */
    public static IMessage buildPictureMessage(int receiverId, String picUrl, String thumbPicUrl, int thumbWidth, int thumbHight, boolean group, int receiveType) {
        msg_content.Builder content = new msg_content.Builder();
        PICTURE_CONTENT.Builder picture = new PICTURE_CONTENT.Builder();
        // A null or empty picUrl is sent as an empty string, while an empty thumbPicUrl leaves
        // thumb_pic unassigned, so the full URL field is always assigned and the thumbnail field
        // is not.
        picture.picture_url = ByteString.encodeUtf8(TextUtils.isEmpty(picUrl) ? "" : picUrl);
        if (!TextUtils.isEmpty(thumbPicUrl)) {
            picture.thumb_pic = ByteString.encodeUtf8(thumbPicUrl);
        }

        picture.thumb_width = thumbWidth;
        picture.thumb_hight = thumbHight;
        content.picture = picture.build();
        // Like buildTextMessageWithRemind, the one-to-one path keeps receiveType; the voice, card,
        // JSON, location, red packet and share builders go through buildChatMessage and always
        // send without a receiver type.
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_PIC) :
                buildP2PChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_PIC, receiveType);
    }

    /**
     * 用户输入语音消息包
     *
     * @param receiverId
     * @param voiceUrl
     * @param voiceLen
     * @return
     */
    public static IMessage buildVoiceMessage(int receiverId, String voiceUrl, int voiceLen, boolean group) {
        // Builds a voice chat message; a null URL is sent as an empty string and voiceLen is
        // passed through without range checks.
        msg_content.Builder content = new msg_content.Builder();
        VOICE_CONTENT.Builder voice = new VOICE_CONTENT.Builder();
        voice.voice_url = ByteString.encodeUtf8(voiceUrl == null ? "" : voiceUrl);
        voice.voice_len = voiceLen;
        content.voice = voice.build();
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_VOICE) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_VOICE);
    }

    /**
     * 名片消息包
     *
     * @param receiverId
     * @param cardId
     * @param cardUserName
     * @param cardUserHeadUrl
     * @return
     */
    public static IMessage buildCardMessage(int receiverId, int cardId, String cardUserName, String cardUserHeadUrl, boolean group) {
        // Builds a contact card message; a null name or avatar URL is replaced with an empty
        // string, while cardId is sent as given.
        msg_content.Builder content = new msg_content.Builder();
        BUSI_CARD_CONTENT.Builder card = new BUSI_CARD_CONTENT.Builder();
        card.card_user_id = cardId;
        card.card_user_name = ByteString.encodeUtf8(cardUserName == null ? "" : cardUserName);
        card.card_user_url = ByteString.encodeUtf8(cardUserHeadUrl == null ? "" : cardUserHeadUrl);

        content.card = card.build();
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_CARD) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_CARD);
    }

    /**
     * json类型消息包
     *
     * @param receiverId
     * @param jsonType
     * @param jsonBody
     * @param group
     * @return
     */
    public static IMessage buildJsonMessage(int receiverId, int jsonType, String jsonBody, boolean group) {
        msg_content.Builder content = new msg_content.Builder();
        JSON_CONTENT.Builder json = new JSON_CONTENT.Builder();
        json.json_type = jsonType;
        // jsonBody has no null fallback, unlike the neighbouring builders, so callers must supply
        // a non-null string; jsonType is passed through as given.
        json.json_body = ByteString.encodeUtf8(jsonBody);
        content.json = json.build();

        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_JSON) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_JSON);
    }

    /**
     * 群名片消息包
     *
     * @param receiverId
     * @param groupid
     * @param groupName
     * @param groupHeadUrl
     * @return
     */
    public static IMessage buildGroupCardMessage(int receiverId, int groupid, String groupName, String groupHeadUrl) {
        // Builds a group card message. It has no group flag and always goes through
        // buildChatMessage, so the card is always sent one-to-one to receiverId.
        msg_content.Builder content = new msg_content.Builder();
        GROUP_CARD_CONTENT.Builder card = new GROUP_CARD_CONTENT.Builder();
        card.group_id = groupid;
        card.group_name = ByteString.encodeUtf8(groupName == null ? "" : groupName);
        card.group_avatar_url = ByteString.encodeUtf8(groupHeadUrl == null ? "" : groupHeadUrl);

        content.group_card = card.build();
        return buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_GROUP_CARD);
    }

    /**
     * 构造定位mesg
     *
     * @param receiverId
     * @param locationPicUrl
     * @param longitude
     * @param latitude
     * @param locationAddr
     * @return
     */
    public static IMessage buildLocationMessage(int receiverId, String locationPicUrl, double longitude, double latitude, String locationAddr, boolean group) {
        msg_content.Builder content = new msg_content.Builder();
        LOCATION_CONTENT.Builder location = new LOCATION_CONTENT.Builder();
        // locationPicUrl is encoded without a null check, while locationAddr falls back to an
        // empty string; longitude and latitude are stored as given.
        location.location_pic_url = ByteString.encodeUtf8(locationPicUrl);
        location.longitude = longitude;
        location.latitude = latitude;
        location.location_addr = ByteString.encodeUtf8(locationAddr == null ? "" : locationAddr);

        content.location = location.build();
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_MAP_LOCATION);
    }

    /**
     * 构造红包消息
     *
     * @param receiverId
     * @param pkg_id
     * @param pkg_msg
     * @param group
     * @return
     */
    public static IMessage buildRedPacketMessage(int receiverId, int pkg_id, String pkg_msg, boolean group) {

        // Builds a red packet message from its id and greeting text; a null greeting is sent as an
        // empty string.
        msg_content.Builder content = new msg_content.Builder();
        RED_PKT_CONTENT.Builder red_pkg = new RED_PKT_CONTENT.Builder();
        red_pkg.red_pkg_id = pkg_id;
        red_pkg.red_pkg_message = ByteString.encodeUtf8(pkg_msg == null ? "" : pkg_msg);

        content.redpkt = red_pkg.build();
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_RED_PACKET) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_RED_PACKET);
    }

    /**
     * 其他类型分享发送
     *
     * @param receiverId
     * @param msgShareType
     * @param json_msgbody
     * @param group
     * @return
     */
    public static IMessage buildShareMessage(int receiverId, E_MSG_SHARE_TYPE msgShareType, String json_msgbody, boolean group) {

        msg_content.Builder content = new msg_content.Builder();
        SHARE_CONTENT.Builder messageShare = new SHARE_CONTENT.Builder();
        // msgShareType must be non-null because getValue() is called on it; a null json_msgbody is
        // sent as an empty string.
        messageShare.msg_share_type = msgShareType.getValue();
        messageShare.json_msgbody = ByteString.encodeUtf8(json_msgbody == null ? "" : json_msgbody);

        content.share = messageShare.build();
        return group ? buildGroupChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_SHARE) :
                buildChatMessage(receiverId, content.build(), E_CHAT_TYPE.TYPE_CHAT_SHARE);
    }


    /**
     * 用户输入消息之-------构造包
     *
     * @param receiverId
     * @return
     */
    private static IMessage buildChatMessage(int receiverId, msg_content content, E_CHAT_TYPE chatType) {

        // Passes -1 as the receiver type, which buildP2PChatMessage treats as "leave receiver_type
        // unassigned".
        return buildP2PChatMessage(receiverId, content, chatType, -1);
    }


    /**
     * 用户输入消息之-------构造包
     *
     * @param receiverId
     * @return
     */
    private static IMessage buildP2PChatMessage(int receiverId, msg_content msg, E_CHAT_TYPE chatType, int receiverType) {
        // Common packer for every one-to-one chat message. It sets the send command, the receiver,
        // the chat type and the content, and waits for the server's reply.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4001);
        message.setHeader(header);

        msg_p2p_send.Builder body = new msg_p2p_send.Builder();
        body.recv_id = receiverId;
        body.msg_type = chatType.getValue();
        // -1 is the marker for no receiver type; any other value, 0 included, is written into the
        // body.
        if (receiverType != -1)
            body.receiver_type = receiverType;
        body.msg = msg;

        message.setWaitBack(true);
        // The receiver's id is used as the session id, so one-to-one chats use the peer's id where
        // friend queries use the current account id.
        return packBody(message, body.build().toByteArray(), receiverId);
    }


    /**
     * 组聊消息
     *
     * @param receiverId
     * @param msg
     * @param chatType
     * @return
     */
    private static IMessage buildGroupChatMessage(int receiverId, msg_content msg, E_CHAT_TYPE chatType) {

        // Common packer for group chat messages. receiverId is the group id and is written both as
        // group_id and as the session id.
        IMessage message = new IMessage();

        // 设置消息头
        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4005);
        message.setHeader(header);

        msg_group_send.Builder body = new msg_group_send.Builder();
        body.group_id = receiverId;
        body.msg_type = chatType.getValue();
        body.msg = msg;
        message.setWaitBack(true);

        return packBody(message, body.build().toByteArray(), receiverId);

    }


    /**
     * 离线消息拉取
     *
     * @param count
     * @param id
     * @param msgId
     * @param msgTag
     * @param listener
     * @return
     */
    public static IMessage buildOfflineP2PMessage(int count, int id, long msgId, String msgTag, RequestCallback listener) {
        // Builds a request for a batch of offline one-to-one messages from sender id, up to count
        // messages.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4009);
        message.setHeader(header);

        offline_msg_p2p_req.Builder body = new offline_msg_p2p_req.Builder();
        body.msg_count = count;
        // msg_tag is assigned as a plain String, unlike the other text fields here, which are
        // converted to ByteString. The same tag is kept as carry data so the callback can match
        // the reply to this pull.
        body.msg_tag = msgTag;
        body.send_id = id;
        // A msgId of 0 leaves msg_id unassigned, so only a non-zero id is sent as the position to
        // continue from.
        if (msgId != 0L)
            body.msg_id = msgId;

        message.setCallBack(listener);
        message.setCarryData(msgTag);
        message.setWaitBack(true);

        // Uses the current account id as the session id, not the sender id, even though the sender
        // is what selects the messages.
        return packBody(message, body.build().toByteArray(), getImId());
    }

    /**
     * 离线组聊消息
     *
     * @param count
     * @param id
     * @param msgId
     * @param msgTag
     * @param listener
     * @return
     */
    public static IMessage buildOfflineGroupMessage(int count, int id, long msgId, String msgTag, RequestCallback listener) {
        // Group version of buildOfflineP2PMessage: id is the group id and goes to group_id. The
        // tag, msgId and session id are handled in the same way.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4011);
        message.setHeader(header);

        offline_msg_group_req.Builder body = new offline_msg_group_req.Builder();
        body.msg_count = count;
        body.msg_tag = msgTag;
        body.group_id = id;
        if (msgId != 0L)
            body.msg_id = msgId;

        message.setWaitBack(true);
        message.setCarryData(msgTag);
        message.setCallBack(listener);

        return packBody(message, body.build().toByteArray(), getImId());
    }


    /**
     * 向服务器发送P2P消息应答
     *
     * @param msgid
     * @param seqno
     * @return
     */
    public static final IMessage buildP2PAck(final long msgid, final int seqno) {
        // Confirms receipt of a one-to-one message by echoing the message id and the server's
        // seqno, with error code 0 and "ok".
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4004);
        header.setSeq(seqno);
        message.setHeader(header);

        msg_p2p_ack.Builder body = new msg_p2p_ack.Builder();
        body.msg_id = msgid;

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 向服务器发送组消息ACK
     *
     * @param msgid
     * @param group_id
     * @param seqno
     * @return
     */
    public static final IMessage buildGroupRecvAck(final long msgid, final int group_id, final int seqno) {


        // Confirms receipt of a group message; both msg_id and group_id are echoed along with the
        // seq.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4008);
        header.setSeq(seqno);
        message.setHeader(header);

        msg_group_recv_ack.Builder body = new msg_group_recv_ack.Builder();
        body.msg_id = msgid;
        body.group_id = group_id;

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 向服务器发送离线消息应答
     *
     * @param msgids
     * @param seqNo
     * @return
     */
    public static final IMessage buildOfflineP2PAck(List<Long> msgids, int seqNo) {

        // Acknowledges a batch of offline one-to-one messages. msgids must not be null because
        // size() is read without a check.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4014);
        header.setSeq(seqNo);
        message.setHeader(header);

        offline_msg_p2p_rsp_ack.Builder body = new offline_msg_p2p_rsp_ack.Builder();
        body.msg_id = new ArrayList<>();
        // Copies each id in order into a new list; an empty input still sends an ack with an empty
        // id list.
        for (int i = 0; i < msgids.size(); i++) {
            body.msg_id.add(msgids.get(i));
        }

        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 向服务器发送组消息应答
     *
     * @param msgids
     * @param group_id
     * @param seqno
     * @return
     */
    public static final IMessage buildOfflineGroupAck(List<Long> msgids, final int group_id, final int seqno) {

        // Group version of buildOfflineP2PAck that also echoes group_id; msgids must likewise be
        // non-null.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setCmd((short) 4016);
        header.setSeq(seqno);
        message.setHeader(header);

        offline_msg_group_rsp_ack.Builder body = new offline_msg_group_rsp_ack.Builder();
        body.msg_id = new ArrayList<Long>();
        for (int i = 0; i < msgids.size(); i++) {
            body.msg_id.add(msgids.get(i));
        }

        body.group_id = group_id;
        errorinfo.Builder errorInfo = new errorinfo.Builder();
        errorInfo.error_code = 0;
        errorInfo.error_info = ByteString.encodeUtf8("ok");
        body.error = errorInfo.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 给服务器返回包推送特有的应答
     *
     * @param seqNo
     * @return
     */
    public static final IMessage buildPushAck(final int seqNo) {
        // Acknowledges a push delivery. It sets the seq before the command, unlike most builders;
        // the order does not matter because both are plain header assignments.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqNo);
        header.setCmd((short) 7002);
        message.setHeader(header);

        push_interface_ack.Builder body = new push_interface_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.error = err.build();

        message.setWaitBack(false);
        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 通用消息ACK
     *
     * @param seqno
     * @param msgid
     * @param sendtime
     * @return
     */
    public static final IMessage buildOfficalAck(final int seqno, final long msgid, final long sendtime) {
        // Acknowledges an official message by echoing its msg_id and send_time together with the
        // seq and error code 0.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqno);
        header.setCmd((short) 7004);
        message.setHeader(header);

        msg_offical_ack.Builder body = new msg_offical_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.msg_id = msgid;
        body.send_time = sendtime;
        body.error = err.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 推送应答包
     *
     * @param seqno
     * @return
     */
    public static final IMessage buildPushReplyAck(final int seqno) {
        // Reuses the push_interface_ack body from buildPushAck with a different command code, so
        // both push acks share the same wire layout.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqno);
        header.setCmd((short) 7006);
        message.setHeader(header);

        push_interface_ack.Builder body = new push_interface_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.error = err.build();

        message.setWaitBack(false);
        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 客服转接应答
     *
     * @param seqno
     * @return
     */
    public static final IMessage buildCustomServiceAck(final int seqno) {
        // Acknowledges a customer-service transfer notification with an error-only body and the
        // echoed seq.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqno);
        header.setCmd((short) 10004);
        message.setHeader(header);

        custom_service_transfer_ack.Builder body = new custom_service_transfer_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.error = err.build();

        message.setWaitBack(false);
        return packBody(message, body.build().toByteArray(), 0);
    }


    /**
     * 消息通知应答
     *
     * @param msgId
     * @param seqno
     * @return
     */
    public static final IMessage buildImMessageNtfAck(final long msgId, final int seqno) {
        // Acknowledges a message notification by echoing its msg_id, with error code 0 and "ok".
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqno);
        header.setCmd((short) 6002);
        message.setHeader(header);

        im_message_ntf_ack.Builder body = new im_message_ntf_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        body.msg_id = msgId;
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.error = err.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * 好友圈消息应答
     *
     * @param msgid
     * @param seqno
     * @return
     */
    public static final IMessage buildFriendsCircleNtfAck(final long msgid, final int seqno) {
        // Acknowledges a friends-circle notification; it matches buildImMessageNtfAck apart from
        // the command code and body type.
        IMessage message = new IMessage();

        MessageHeader header = new MessageHeader();
        header.setSeq(seqno);
        header.setCmd((short) 6004);
        message.setHeader(header);

        im_friends_circle_ntf_ack.Builder body = new im_friends_circle_ntf_ack.Builder();
        errorinfo.Builder err = new errorinfo.Builder();
        body.msg_id = msgid;
        err.error_code = 0;
        err.error_info = ByteString.encodeUtf8("ok");
        body.error = err.build();

        message.setWaitBack(false);

        return packBody(message, body.build().toByteArray(), 0);
    }

    /**
     * body包装
     *
     * @param request
     * @param body
     * @param sessionId
     * @return
     */
    private static IMessage packBody(IMessage request, byte[] body, int sessionId) {
        // Every builder ends here. The serialized protobuf body is wrapped in a MsgBody next to a
        // session id, which the callers choose as the account, peer or group id, or 0 for
        // acknowledgements.
        MsgBody.Builder msgBody = new MsgBody.Builder();
        msgBody.session_id = sessionId;
        // Wraps the whole byte array, from offset 0 for body.length bytes, so the full serialized
        // payload is embedded.
        msgBody.body = ByteString.of(body, 0, body.length);

        // The MsgBody is serialized again, so what is stored or encrypted is the wrapper, not the
        // inner request alone.
        byte[] bodyBytes = msgBody.build().toByteArray();

        // 判断是否需要加密
        if (encryptEnabled) {
            // Uses the shared randomKey as the AES key. Every key character is ASCII, so
            // getBytes() yields 16 bytes under Android's default UTF-8. The key must already have
            // been generated, because randomKey is only assigned by generateRandomKey.
            byte[] encryptBody = EnDecryptUtil.encryptDataWithAES(randomKey.getBytes(), bodyBytes);
            MessageHeader header = request.getHeader();
            // Sets bit 0x02 of the header's encrypt field and keeps its other bits. Example: 0x00
            // becomes 0x02 and 0x01 becomes 0x03; the int result of the OR is cast back to a byte.
            header.setEncript((byte) (header.getEncript() | 0x02));
            request.setBody(encryptBody);
        } else {
            request.setBody(bodyBytes);
        }


        // Returns the same IMessage instance the caller passed in, now holding either the plain or
        // the encrypted body, so builders can return the result of packBody directly.
        return request;
    }
}
