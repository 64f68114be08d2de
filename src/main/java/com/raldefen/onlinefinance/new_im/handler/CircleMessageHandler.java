/*
 * Decodes friends-circle push notifications from the IM server and turns them into local cache
 * entries and app-wide commands. Each incoming IMessage body is first parsed as a MsgBody
 * envelope. Its inner bytes are then parsed again into the protobuf type that the command number
 * selects. Both handled commands acknowledge the notification to the server through IMClient
 * before building their model. They then store the model in CircleMsgCache and broadcast it
 * through Facede as the data of a fixed command. Other command numbers are parsed as MsgBody and
 * then ignored, and checkTimeout does nothing.
 */
package com.raldefen.onlinefinance.new_im.handler;

import EnumDefinition.E_SNS_NTF_TYPE;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.CircleMsgCache;
import com.raldefen.onlinefinance.im.model.circle.CircleCommentMsg;
import com.raldefen.onlinefinance.im.model.circle.CircleRedAlert;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.Socially.im_friends_circle_ntf;
import com.raldefen.onlinefinance.new_im.pb.Socially.im_message_ntf;
import com.raldefen.onlinefinance.new_im.pb.common.user_info;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;
import com.squareup.wire.Message;

/**
 * 处理朋友圈消息
 */
public class CircleMessageHandler extends BaseMessageHandler {

    public static final int CMD_RED_ALERT = 6001;// 收到朋友圈的上红点提醒

    public static final int CMD_COMMENT_NTF = 6003;// 朋友圈评论提醒

    public CircleMessageHandler() {

    }

    /**
     * A parse failure of the envelope or of the red-alert payload propagates to the caller as an
     * exception. Only the comment branch catches errors, and only those raised after its ack has
     * been sent.
     */
    @Override
    public void handleMessage(IMessage imMessage) throws Exception {
        MsgBody body = wire.parseFrom(imMessage.getBody(), MsgBody.class);
        switch (imMessage.getCmd()) {
            case CMD_RED_ALERT:
                // 收到朋友圈的上红点提醒
                im_message_ntf messageNtf = wire.parseFrom(body.body.toByteArray(), im_message_ntf.class);
                // The ack echoes the notification's msg_id and the envelope sequence number. It is
                // sent before any local processing, so a later failure in this branch does not
                // keep it from going out.
                IMessage ack = IMRequestBuilder.buildImMessageNtfAck(ByteStrUtil.longValue(messageNtf.msg_id), imMessage.getSeq());
                IMClient.getInstance().sendMessage(ack);
                // Builds the red-dot record. If the notification carries no user, the user fields
                // stay at their defaults, while time and talkId are still filled.
                CircleRedAlert circleRedAlert = new CircleRedAlert();
                user_info user = messageNtf.user;
                if (null != user) {
                    circleRedAlert.userId = ByteStrUtil.intValue(user.imid);
                    circleRedAlert.userAvatar = ByteStrUtil.avoidNull(user.avatar_url);
                    circleRedAlert.userNick = ByteStrUtil.avoidNull(user.nickname);
                }
                // The red alert is stored as already read, unlike comment notices, which start
                // unread.
                circleRedAlert.state = MessageContainer.MESSAGE_SEND_STATE.MSG_READED.getValue();
                circleRedAlert.time = ByteStrUtil.longValue(messageNtf.time);
                //保存红点数据
                circleRedAlert.talkId = ByteStrUtil.longValue(messageNtf.msg_id);
                // The record is saved to the cache before the command is broadcast.
                CircleMsgCache.getInstance().updateLatestCircleRedAlert(OnLineApplication.getContext(), circleRedAlert);
                //发送命令
                ICommand cmd = new ICommand(5019);
                // The same object that was just cached is passed as the command's data.
                cmd.setData(circleRedAlert);
                Facede.getInstance().sendCommand(cmd);
                break;
            case CMD_COMMENT_NTF:
                // 朋友圈评论角标提醒
                im_friends_circle_ntf friendsCircleNtf = wire.parseFrom(body.body.toByteArray(), im_friends_circle_ntf.class);

                // The comment notice is acknowledged with its own builder, again from msg_id and
                // the envelope seq. This happens before the try block, so the ack is sent even if
                // building the model below fails.
                IMessage ackFriendsCircleNtf = IMRequestBuilder.buildFriendsCircleNtfAck(ByteStrUtil.longValue(friendsCircleNtf.msg_id), imMessage.getSeq());
                IMClient.getInstance().sendMessage(ackFriendsCircleNtf);
                Logs.v("类型1", "" + friendsCircleNtf.type);
                Logs.v("类型2", "" + friendsCircleNtf.content_type);
                try {
                    // Any exception from here on is logged and the notice is dropped, for example
                    // comment text that is not valid JSON. In that case nothing is cached or
                    // broadcast for that notice.
                    CircleCommentMsg circleCommentMsg = new CircleCommentMsg();
                    user_info commentUser = friendsCircleNtf.user;
                    // Three optional user_info blocks (user, comment_user and be_comment_user) are
                    // copied the same way. A missing block leaves its id, avatar and nickname
                    // unset, while a missing avatar or nickname inside a present block becomes an
                    // empty string.
                    if (null != commentUser) {
                        circleCommentMsg.userId = ByteStrUtil.intValue(commentUser.imid);
                        if (commentUser.avatar_url != null) {
                            circleCommentMsg.userAvatar = ByteStrUtil.avoidNull(commentUser.avatar_url);
                        } else {
                            circleCommentMsg.userAvatar = "";
                        }
                        if (commentUser.nickname != null) {
                            circleCommentMsg.userNick = ByteStrUtil.avoidNull(commentUser.nickname);
                        } else {
                            circleCommentMsg.userNick = "";
                        }
                    }
                    // talkId and parentMsgId come from msg_id and pmsg_id, and commentId is taken
                    // from object_id further down.
                    circleCommentMsg.talkId = ByteStrUtil.longValue(friendsCircleNtf.msg_id);
                    circleCommentMsg.parentMsgId = ByteStrUtil.longValue(friendsCircleNtf.pmsg_id);
                    // 其他数据
                    if (null != friendsCircleNtf.content) {
                        circleCommentMsg.talkTxt = ByteStrUtil.avoidNull(friendsCircleNtf.content);
                    } else {
                        circleCommentMsg.talkTxt = "";
                    }
                    circleCommentMsg.commentId = ByteStrUtil.longValue(friendsCircleNtf.object_id);
                    if (null != friendsCircleNtf.comment_text) {
                        circleCommentMsg.commentTxt = ByteStrUtil.avoidNull(friendsCircleNtf.comment_text);
                    } else {
                        circleCommentMsg.commentTxt = "";
                    }
                    // The text logged here is commentTxt before the JSON unwrapping below.
                    Logs.v("收到推送你我圈评论提醒", "收到推送你我圈评论提醒  msg_id：" + circleCommentMsg.talkId + "  commentId:" + circleCommentMsg.commentId + "   commentTxt:" + circleCommentMsg.commentTxt);
                    // The numeric type is mapped to E_SNS_NTF_TYPE with Wire's enumFromInt. The
                    // result decides further down whether commentTxt is treated as JSON.
                    circleCommentMsg.commentType = Message.enumFromInt(E_SNS_NTF_TYPE.class, ByteStrUtil.intValue(friendsCircleNtf.type));
                    circleCommentMsg.time = ByteStrUtil.longValue(friendsCircleNtf.time);
                    user_info commentUser2 = friendsCircleNtf.comment_user;
                    if (null != commentUser2) {
                        circleCommentMsg.commentUserId = ByteStrUtil.intValue(commentUser2.imid);
                        if (commentUser2.avatar_url != null) {
                            circleCommentMsg.commentUserAvatar = ByteStrUtil.avoidNull(commentUser2.avatar_url);
                        } else {
                            circleCommentMsg.commentUserAvatar = "";
                        }
                        if (commentUser2.nickname != null) {
                            circleCommentMsg.commentUserNick = ByteStrUtil.avoidNull(commentUser2.nickname);
                        } else {
                            circleCommentMsg.commentUserNick = "";
                        }
                    }
                    user_info commentUser3 = friendsCircleNtf.be_comment_user;
                    if (null != commentUser3) {
                        circleCommentMsg.beCommentUserId = ByteStrUtil.intValue(commentUser3.imid);
                        if (commentUser3.avatar_url != null) {
                            circleCommentMsg.beCommentUserAvatar = ByteStrUtil.avoidNull(commentUser3.avatar_url);
                        } else {
                            circleCommentMsg.beCommentUserAvatar = "";
                        }
                        if (commentUser3.nickname != null) {
                            circleCommentMsg.beCommentUserNick = ByteStrUtil.avoidNull(commentUser3.nickname);
                        } else {
                            circleCommentMsg.beCommentUserNick = "";
                        }
                    }
                    // 根据content type 转换一下
                    circleCommentMsg.talkType = CircleCommentMsg.TALK_MSG_TYPE.numberToType(ByteStrUtil.intValue(friendsCircleNtf.content_type));
                    // Comment notices are stored as unread.
                    circleCommentMsg.state = MessageContainer.MESSAGE_SEND_STATE.MSG_UNREAD.getValue();

                    // For TYPE_SNS_COMMENTS_TYPE the comment text is a JSON object and is replaced
                    // by its custom_data field. For example, {"custom_data":"nice"} becomes nice,
                    // and a missing key gives an empty string through optString. Invalid JSON
                    // throws here and is caught below.
                    if (circleCommentMsg.commentType == E_SNS_NTF_TYPE.TYPE_SNS_COMMENTS_TYPE) {
                        JSONObject json = new JSONObject(circleCommentMsg.commentTxt);
                        circleCommentMsg.commentTxt = json.optString("custom_data");
                    }
                    Logs.v("收到推送你我圈评论提醒", circleCommentMsg.toString());
                    //保存评论提醒数据
                    CircleMsgCache.getInstance().insertCommentMsg(OnLineApplication.getContext(), circleCommentMsg);
                    // 发送命令
                    ICommand commands = new ICommand(5020);
                    // The same object that was just inserted into the cache is broadcast as the
                    // command's data.
                    commands.setData(circleCommentMsg);
                    Facede.getInstance().sendCommand(commands);
                } catch (Exception e) {
                    // Errors are only logged, and the ack already sent is not undone.
                    Logs.logE(e);
                }
                break;
        }

    }

    /**
     * No action is taken when a friends-circle message times out.
     */
    @Override
    public void checkTimeout(IMessage imMessage) throws Exception {
    }
}
