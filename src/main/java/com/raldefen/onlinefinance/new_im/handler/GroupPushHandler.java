/*
 * Handles the group part of the IM protocol. onMessage decodes each packet's MsgBody wrapper and
 * answers the client's own requests (create, quit, kick, profile updates, dismiss, apply, verify,
 * invite and the group queries) by calling the request's callback with a result or with the ack's
 * error. Any other command goes to handleNotify, which processes server pushes for join requests,
 * invitations, membership changes, group messages, verification results, group updates and
 * removal. Those pushes write into GroupCache, GroupUserCache, FriendCache, NewFriendDb, MessageDb
 * and ChatSessionManager, usually send an ack packet back through IMClient, and raise ICommand
 * events through Facede. saveGroupChatNotice turns a notice into a stored group chat message plus
 * a session update. cacheGroupList turns query results into group_info records and drops sessions
 * whose group is no longer cached.
 */
package com.raldefen.onlinefinance.new_im.handler;

import EnumDefinition.E_APPLY_STATUS;
import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_GROUP_TYPE;
import EnumDefinition.E_MEMBER_TYPE;
import EnumDefinition.E_MSG_BLOCK_TYPE;
import EnumDefinition.E_OPERATE_TYPE;
import EnumDefinition.E_PROJECT_ROLE_TYPE;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.IMCallBack;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupCache;
import com.raldefen.onlinefinance.im.controller.cache.GroupUserCache;
import com.raldefen.onlinefinance.im.controller.cache.bean.GroupUserMaping;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.InviteBean;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.CHAT_TYPE;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_DIRECTION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.MESSAGE_SEND_STATE;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer.SESSION_TYPE;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.db.NewFriendDb;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.common.group_info;
import com.raldefen.onlinefinance.new_im.pb.common.group_member_info;
import com.raldefen.onlinefinance.new_im.pb.common.user_group_summary;
import com.raldefen.onlinefinance.new_im.pb.common.user_info;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_apply_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_create_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_dismiss_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_info_update_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_invite_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_manager_verify_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_member_info_update_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_msg_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_quit_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_remove_user_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_update_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_userinfo_add_del_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.group_verify_user_ntf;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_info_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_group_user_ack;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_groupid_from_projectid_ans;
import com.raldefen.onlinefinance.new_im.pb.group_mng.query_user_group_ack;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.new_im.util.Notifer2;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

import okio.ByteString;
import com.squareup.wire.Message;

/**
 * 群通知&请求
 */
public class GroupPushHandler extends BaseMessageHandler
{
	/**
	 * 查询用户群组
	 */
	public static final int CMD_QUERY_USER_GROUP = 3024;

	/**
	 * 该命令已废弃
	 */
	@Deprecated
	public static final int CMD_LEGACY_3025 = 3025;

	/**
	 * 申请加入群通知
	 */
	public static final int CMD_GROUP_APPLY_NTF = 3027;

	/**
	 * 邀请加入群通知（被邀请的成员）
	 */
	public static final int CMD_GROUP_INVITE_NTF = 3029;

	/**
	 * 群成员变更通知
	 */
	public static final int CMD_GROUP_USERINFO_ADD_DEL_NTF = 3031;

	/**
	 * 群消息通知
	 */
	public static final int CMD_GROUP_MSG_NTF = 3033;

	/**
	 * 群验证通知
	 */
	public static final int CMD_GROUP_VERIFY_USER_NTF = 3035;

	/**
	 * 群更新通知
	 */
	public static final int CMD_GROUP_UPDATE_NTF = 3037;

	/**
	 * 群成员变更通知（被踢除命令）
	 */
	public static final int CMD_GROUP_REMOVE_USER_NTF = 3041;

	/**
	 * 根据业务id查询群id
	 */
	public static final int CMD_QUERY_GROUPID_FROM_PROJECTID = 3044;

	/**
	 * 创建群
	 */
	public static final int CMD_GROUP_CREATE = 3002;

	/**
	 * 退群
	 */
	public static final int CMD_GROUP_QUIT = 3004;

	/**
	 * 踢人
	 */
	public static final int CMD_GROUP_REMOVE_USER = 3006;

	/**
	 * 更新群资料
	 */
	public static final int CMD_GROUP_INFO_UPDATE = 3008;

	/**
	 * 更新群成员资料
	 */
	public static final int CMD_GROUP_MEMBER_INFO_UPDATE = 3010;

	/**
	 * 解散群
	 */
	public static final int CMD_GROUP_DISMISS = 3012;

	/**
	 * 自主申请加群
	 */
	public static final int CMD_GROUP_APPLY = 3014;

	/**
	 * 验证群申请
	 */
	public static final int CMD_GROUP_MANAGER_VERIFY = 3016;

	/**
	 * 邀请加入群
	 */
	public static final int CMD_GROUP_INVITE = 3018;

	/**
	 * 查询群信息
	 */
	public static final int CMD_QUERY_GROUP_INFO = 3020;

	/**
	 * 查询群成员
	 */
	public static final int CMD_QUERY_GROUP_USER = 3022;

	/**
	 * Command ids handled as request acknowledgements are answered here. Every other id, including
	 * each push notification, reaches handleNotify, and an id that neither switch lists gets no
	 * reply.
	 */
	@Override
	public void onMessage(IMessage imessage) throws Exception
	{
		// 解析协议
		MsgBody bodyAck = wire.parseFrom(imessage.getBody(), MsgBody.class);

		// Every ack branch decodes bodyAck.body as its own ack type. An error_code of 0 means
		// success; any other value forwards ack.error unchanged to the request's callback.
		switch (imessage.getCmd())
		{
			case CMD_GROUP_CREATE:
			{	//创建群 ack
				Logs.logPrint("群通知","群通知3002");
				group_create_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_create_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					int group_id = ByteStrUtil.intValue(ack.group_id);
					try
					{
						// The carry data must be the group_info that was sent with the create
						// request. Any other type makes the cast throw, which the catch below
						// turns into error 20000.
						group_info groupInfo = (group_info)imessage.getCarryData();
						group_info.Builder builder = new group_info.Builder(groupInfo);
						// Copying through a Builder keeps every requested field and replaces only
						// group_id with the server's value before the record is cached and
						// returned.
						builder.group_id = group_id;
						group_info queryGroupInfo = builder.build();
						GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), queryGroupInfo);
						reply(imessage.getCallBack(), queryGroupInfo);
						// The notice's message id is the millisecond clock times 1000, so a
						// reading of 5,000 ms gives id 5,000,000. The type passed is always
						// TYPE_COMMON_GROUP, so the notice goes to a common session.
						saveGroupChatNotice(group_id, "群创建成功",System.currentTimeMillis(), E_GROUP_TYPE.TYPE_COMMON_GROUP,System.currentTimeMillis() * 1000);
					}
					catch (Exception e)
					{
						Logs.logE(e);
						// Reached if building, caching, replying or saving the notice throws. The
						// caller then receives code 20000 with the local error text.
						reply(imessage.getCallBack(), 20000, "system error", "应用系统异常");
					}
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_QUIT:
			{	//退群
				group_quit_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_quit_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					// Success replies with the ack's group_id field as it is, without the
					// ByteStrUtil conversion the other branches apply.
					reply(imessage.getCallBack(), ack.group_id);
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_REMOVE_USER:
			{	//踢人
				group_remove_user_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_remove_user_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					// The caller gets back the object it attached to the request, not anything
					// from the ack body. The info-update, member-update, dismiss and
					// manager-verify branches below do the same.
					reply(imessage.getCallBack(), imessage.getCarryData());
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_INFO_UPDATE:
			{	//更新群基本信息
				group_info_update_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_info_update_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					reply(imessage.getCallBack(), imessage.getCarryData());
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_MEMBER_INFO_UPDATE:
			{	//更新群成员资料
				group_member_info_update_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_member_info_update_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					reply(imessage.getCallBack(), imessage.getCarryData());
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_DISMISS:
			{	//解散群
				group_dismiss_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_dismiss_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					reply(imessage.getCallBack(), imessage.getCarryData());
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_APPLY:
			{	//自主申请加群
				group_apply_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_apply_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					int group_status = ByteStrUtil.intValue(ack.status);
					// Wire's enumFromInt looks up the E_APPLY_STATUS constant whose value equals
					// the integer status, and that constant is what the caller receives.
					E_APPLY_STATUS ecode = Message.enumFromInt(E_APPLY_STATUS.class, group_status);
					reply(imessage.getCallBack(), ecode);
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_MANAGER_VERIFY:
			{	//验证群申请
				group_manager_verify_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_manager_verify_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					reply(imessage.getCallBack(), imessage.getCarryData());
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_GROUP_INVITE:
			{	//邀请加入群
				group_invite_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), group_invite_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					int group_status = ByteStrUtil.intValue(ack.status);
					E_APPLY_STATUS ecode = Message.enumFromInt(E_APPLY_STATUS.class, group_status);
					// The reply pairs the returned status with the invitee list the request
					// carried. The carry data is cast unchecked to List.
					InviteBean inviteBean = new InviteBean();
					inviteBean.setStatus(ecode);
					inviteBean.setList((List)imessage.getCarryData());
					reply(imessage.getCallBack(), inviteBean);
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_QUERY_GROUP_INFO:
			{	//查询群信息
				query_group_info_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), query_group_info_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					// The whole ack is handed over, so the caller reads the group fields itself.
					reply(imessage.getCallBack(), ack);
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_QUERY_GROUP_USER:
			{	//查询群成员
				query_group_user_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), query_group_user_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					int group_id = ByteStrUtil.intValue(ack.group_id);
					List<group_member_info> members = ack.group_member_list;
					List<GroupUserMaping> maps = new ArrayList<GroupUserMaping>();
					// Old members are cleared only when the server returns at least one member. An
					// empty or missing list leaves the cache untouched and replies with an empty
					// list.
					if (members != null && members.size() > 0)
					{
						GroupUserCache.getInstance().clearUserByGroupId(group_id);//清除旧的用户信息
						for (int i = 0; i < members.size(); i++)
						{
							group_member_info ginfo = members.get(i);
							GroupUserMaping user = new GroupUserMaping();
							user.setGroupId(group_id);
							// Alias and nickname are both filled from nick_name, so they start out
							// identical.
							user.setAliasName(ByteStrUtil.avoidNull(ginfo.nick_name));
							user.setNickName(ByteStrUtil.avoidNull(ginfo.nick_name));
							user.setAvator(ByteStrUtil.avoidNull(ginfo.avatar));
							user.setBlockType(Message.enumFromInt(E_MSG_BLOCK_TYPE.class, ByteStrUtil.intValue(ginfo.block_type)));
							user.setMember_type(Message.enumFromInt(E_MEMBER_TYPE.class, ByteStrUtil.intValue(ginfo.group_role)));
							user.setBizType(Message.enumFromInt(E_PROJECT_ROLE_TYPE.class, ByteStrUtil.intValue(ginfo.project_role)));
							user.setUserId(ByteStrUtil.intValue(ginfo.imid));
							// Each member goes into the cache and into the reply list, so both
							// hold the same GroupUserMaping objects.
							GroupUserCache.getInstance().addUser(group_id, user);
							maps.add(user);
						}
					}
					reply(imessage.getCallBack(), maps);
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_QUERY_USER_GROUP:
			{	//查询用户群组
				query_user_group_ack ack = wire.parseFrom(bodyAck.body.toByteArray(), query_user_group_ack.class);
				if (ack.error.error_code.intValue() == 0)
				{
					List<user_group_summary> groups = ack.user_group_info_list;
					if (groups != null)
					{
						// cacheGroupList either replies to the callback or, when there is none,
						// stores the groups in GroupCache.
						cacheGroupList(groups, imessage.getCallBack());
					}
					// A null callback marks a query the client sent on its own; only such queries
					// go on to a follow-up request.
					if (imessage.getCallBack() == null)//内部发起的查询群组请求
					{	//继续查询
						// The ack's group_id is used as the start point and its total as the count
						// for the next query. That query also has no callback, so its ack comes
						// back here and repeats the check; the chain stops once total is 0 or
						// less.
						int groupStart = ByteStrUtil.intValue(ack.group_id);
						int groupTotal = ByteStrUtil.intValue(ack.total);
						if (groupTotal > 0)
						{
							IMessage requestMessage = IMRequestBuilder.buildQueryUserGroupsMessage(groupTotal, 0, groupStart, null);
							IMClient.getInstance().sendMessage(requestMessage);
						}
					}
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			case CMD_QUERY_GROUPID_FROM_PROJECTID:
			{	//根据业务id查询群id
				query_groupid_from_projectid_ans ack = wire.parseFrom(bodyAck.body.toByteArray(), query_groupid_from_projectid_ans.class);
				if (ack.error.error_code.intValue() == 0)
				{
					// On success the caller receives the group id converted to an int.
					reply(imessage.getCallBack(), ByteStrUtil.intValue(ack.group_id));
				}
				else
				{
					reply(imessage.getCallBack(), ack.error);
				}
				break;
			}
			default://服务端推送通知
				// The sequence number travels along because the notification acks built in
				// handleNotify echo it back to the server.
				handleNotify(imessage.getCmd(), bodyAck, imessage.getSeq());
				break;
		}
	}

	/**
	 * The method is synchronized on this handler, so two pushes never run these cache, database
	 * and session updates through it at the same time.
	 */
	private synchronized void handleNotify(int cmd, final MsgBody bodyAck, final int seq) throws Exception
	{
		switch (cmd)
		{
			case CMD_GROUP_APPLY_NTF:
			{	//申请加入群通知
				group_apply_ntf apply = wire.parseFrom(bodyAck.body.toByteArray(), group_apply_ntf.class);
				user_info user = apply.user;
				group_info group = apply.group;
				// A join request is stored as a NewFriendsBean of type 202; an invitation below
				// uses type 303 in the same table.
				NewFriendsBean friendBean = new NewFriendsBean();
				friendBean.setInvalid(false);
				friendBean.setUserId(ByteStrUtil.intValue(user.imid));//imid
				friendBean.setUserAvatar(ByteStrUtil.avoidNull(user.avatar_url));//用户头像信息
				friendBean.setNickName(ByteStrUtil.avoidNull(user.nickname));//申请人昵称
				friendBean.setgId(ByteStrUtil.intValue(group.group_id));
				friendBean.setgName(ByteStrUtil.avoidNull(group.group_name));
				friendBean.setgAvatar(ByteStrUtil.avoidNull(group.avatar_url));//群头像
				friendBean.setTime(ByteStrUtil.longValue(apply.send_time));
				friendBean.setMsgId(ByteStrUtil.longValue(apply.msg_id));
				friendBean.setType(202);
				friendBean.setMsg(ByteStrUtil.avoidNull(apply.msg));//验证信息
				friendBean.setExtensStr("申请加入群" + friendBean.getgName());
				// user_identity is read as a long and narrowed to int.
				friendBean.setUserIdentity((int)ByteStrUtil.longValue(user.user_identity));
				friendBean.setUserSex(ByteStrUtil.intValue(user.sex));
				//添加到新的朋友中
				ChatSession session = ChatSessionManager.getInstance().getFixedSession(SESSION.FIX_SESSION_NEW_FRIENDS.getSession());
				session.setUnreadNumInCrease(false);
				session.setParentSession(SESSION.FIX_SESSION_NEW_FRIENDS);
				session.setLastTime(ByteStrUtil.longValue(apply.send_time));
				session.setLastMessage(friendBean.getNickName() + friendBean.getExtensStr());
				ChatSessionManager.getInstance().putSession(session);
				//删除重复再添加
				NewFriendDb.getDb(OnLineApplication.getContext()).deleteApplyRepeat(friendBean.getUserId(), friendBean.getgId());
				NewFriendDb.getDb(OnLineApplication.getContext()).insert(friendBean);

				// Command 30010 is sent after the database insert, so any listener that reads
				// NewFriendDb finds the new row.
				ICommand notify = new ICommand(30010);
				Facede.getInstance().sendCommand(notify);

				Notifer2.getInstance().sendNewsFriends(OnLineApplication.getContext(), friendBean);

				//给服务器返回
				IMessage sendAck = IMRequestBuilder.buildGroupApplyNtfAck(friendBean.getMsgId(), seq);
				IMClient.getInstance().sendMessage(sendAck);
				break;
			}
			case CMD_GROUP_INVITE_NTF:
			{	//邀请加入群通知（被邀请的成员）
				group_invite_ntf notify = wire.parseFrom(bodyAck.body.toByteArray(), group_invite_ntf.class);
				user_info invite_user = notify.invite_user;
				group_info group = notify.group;
				List<user_info> beInviteUsers = notify.beinvite_user;
				String inviteUserNick = ByteStrUtil.avoidNull(invite_user.nickname);
				int inviteUser = ByteStrUtil.intValue(invite_user.imid);

				// All invitees in one push share the inviter, group, time, message text and
				// msg_id; only the user fields differ from row to row.
				if (beInviteUsers.size() > 0)
				{
					for (int i = 0; i < beInviteUsers.size(); i++)
					{
						user_info info = beInviteUsers.get(i);
						NewFriendsBean friendBean = new NewFriendsBean();
						friendBean.setInvalid(false);
						friendBean.setUserId(ByteStrUtil.intValue(info.imid));
						friendBean.setUserAvatar(ByteStrUtil.avoidNull(info.avatar_url));
						friendBean.setNickName(ByteStrUtil.avoidNull(info.nickname));
						friendBean.setInviteUserId(inviteUser);
						friendBean.setgId(ByteStrUtil.intValue(group.group_id));
						friendBean.setgName(ByteStrUtil.avoidNull(group.group_name));
						friendBean.setgAvatar(ByteStrUtil.avoidNull(group.avatar_url));
						friendBean.setTime(ByteStrUtil.longValue(notify.send_time));
						friendBean.setMsgId(ByteStrUtil.longValue(notify.msg_id));
						friendBean.setType(303);
						friendBean.setMsg(ByteStrUtil.avoidNull(notify.msg));
						friendBean.setExtensStr("被" + inviteUserNick + "邀请加入群  " + ByteStrUtil.avoidNull(group.group_name));
						friendBean.setUserIdentity((int)ByteStrUtil.longValue(info.user_identity));
						friendBean.setUserSex(ByteStrUtil.intValue(info.sex));
						//添加到新的朋友中
						ChatSession session = ChatSessionManager.getInstance().getFixedSession(SESSION.FIX_SESSION_NEW_FRIENDS.getSession());
						session.setUnreadNumInCrease(false);
						session.setParentSession(SESSION.FIX_SESSION_NEW_FRIENDS);
						session.setLastTime(ByteStrUtil.longValue(notify.send_time));
						session.setLastMessage(friendBean.getNickName() + friendBean.getExtensStr());
						ChatSessionManager.getInstance().putSession(session);
						//删除重复
						NewFriendDb.getDb(OnLineApplication.getContext()).deleteApplyRepeat(friendBean.getUserId(), friendBean.getgId());
						//再添加
						NewFriendDb.getDb(OnLineApplication.getContext()).insert(friendBean);

						Notifer2.getInstance().sendNewsFriends(OnLineApplication.getContext(), friendBean);
					}
				}
				// The refresh command and the single server ack are sent once after the loop, even
				// when the invitee list is empty.
				ICommand notifyCommand = new ICommand(30010);
				Facede.getInstance().sendCommand(notifyCommand);

				//给服务器返回
				IMessage sendAck = IMRequestBuilder.buildGroupInviteNtfAck(ByteStrUtil.longValue(notify.msg_id), seq);
				IMClient.getInstance().sendMessage(sendAck);
				break;
			}
			case CMD_GROUP_USERINFO_ADD_DEL_NTF:
			{	//群成员变更通知
				Logs.logPrint("群通知3031","群通知3031");
				group_userinfo_add_del_ntf notify = wire.parseFrom(bodyAck.body.toByteArray(), group_userinfo_add_del_ntf.class);
				List<group_member_info> users = notify.group_member;
				int groupId = ByteStrUtil.intValue(notify.group_id);
				if (users != null)
				{
					// A null type, or one that is neither add nor delete, skips the member changes
					// but still runs the count refresh, ack and timer reset below.
					if (notify.type != null && notify.type.intValue() == E_OPERATE_TYPE.TYPE_ADD.getValue())
					{//增加
						for (int j = 0; j < users.size(); j++)
						{
							GroupUserMaping groupUser = new GroupUserMaping();
							group_member_info ginfo = users.get(j);
							if (ginfo != null)
							{
								groupUser.setUserId(ByteStrUtil.intValue(ginfo.imid));
								groupUser.setBizType(Message.enumFromInt(E_PROJECT_ROLE_TYPE.class, ByteStrUtil.intValue(ginfo.project_role)));
								groupUser.setAvator(ByteStrUtil.avoidNull(ginfo.avatar));
								groupUser.setMember_type(Message.enumFromInt(E_MEMBER_TYPE.class, ByteStrUtil.intValue(ginfo.group_role)));
								groupUser.setNickName(ByteStrUtil.avoidNull(ginfo.nick_name));
								groupUser.setAliasName(ByteStrUtil.avoidNull(ginfo.nick_name));
								groupUser.setGroupId(groupId);
								GroupUserCache.getInstance().addUser(groupId, groupUser);
								// The cached group is re-read for each added member, so the count
								// grows by one per member: a cached count of 5 with two new
								// members ends at 7.
								group_info group = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
								if (group != null)
								{
									group_info.Builder builder = new group_info.Builder(group);
									builder.group_member_num = ByteStrUtil.intValue(group.group_member_num) + 1;
									GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), builder.build());
								}

							}

						}
						//有人加入群--可能2个投资人一起投(进群)
						Logs.logPrint("群通知3031","有人加入群--可能2个投资人一起投(进群)");
					}
					else if (notify.type != null && notify.type.intValue() == E_OPERATE_TYPE.TYPE_DELETE.getValue())
					{//删除

						// The loop ends as soon as it reaches the current account. Members listed
						// before it are processed and members after it are not.
						for (int k = 0; k < users.size(); k++)
						{
							group_member_info kinfo = users.get(k);
							int userId = ByteStrUtil.intValue(kinfo.imid);
							if (userId == AccountUtil.getInstance().getUser().getAccountId())
							{
								break;
							}
							// Each removed member is written into FriendCache with the nickname,
							// avatar and guid from the push, and only then taken out of the
							// group's member cache.
							UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), ByteStrUtil.intValue(kinfo.imid));
							if (userInfo == null)
							{
								userInfo = new UserInfo();
							}
							userInfo.setmId(ByteStrUtil.intValue(kinfo.imid));
							userInfo.setNickName(ByteStrUtil.avoidNull(kinfo.nick_name));
							userInfo.setAvatar(ByteStrUtil.avoidNull(kinfo.avatar));
							userInfo.setBusinessId(ByteStrUtil.avoidNull(kinfo.guid));
							FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
							GroupUserCache.getInstance().clearUserFromGroup(groupId, new int[]{ userId });

							group_info group = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
							if (group != null)
							{
								group_info.Builder builder = new group_info.Builder(group);
								// Like the add branch, the cached count drops by one for each
								// removed member that is processed.
								builder.group_member_num = ByteStrUtil.intValue(group.group_member_num) - 1;
								GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), builder.build());
							}
						}
					}
					group_info ginfo = notify.ginfo;
					// When the push carries a group record with a positive member count, that
					// server count overwrites the locally adjusted one and command 7003 carries
					// the group id. A count of 0 or less leaves the local arithmetic in place.
					if (ginfo != null && ByteStrUtil.intValue(ginfo.group_member_num) > 0)
					{
						int num = ByteStrUtil.intValue(ginfo.group_member_num);
						GroupCache.getInstance().updateGroupUserCount(OnLineApplication.getContext(), num, groupId);
						ICommand notifyCommand = new ICommand(7003);
						notifyCommand.setData(groupId);
						Facede.getInstance().sendCommand(notifyCommand);
					}
					//服务器返回
					IMessage sendAck = IMRequestBuilder.buildGroupUserInfoNtfAck(seq);
					IMClient.getInstance().sendMessage(sendAck);
					//把超时时间重置
					GroupUserCache.getInstance().resetRequestTime(groupId);
				}
				break;
			}
			case CMD_GROUP_MSG_NTF:
			{	//推送群消息
				Logs.logPrint("群通知3033", "时间" + System.currentTimeMillis());
				Logs.logPrint("群通知3033", "群通知3033");
				Logs.logPrint("群通知3033", "imid:" + AccountUtil.getInstance().getUser().getAccountId());
				group_msg_ntf groupNtf = wire.parseFrom(bodyAck.body.toByteArray(), group_msg_ntf.class);
				// Without group data the message is dropped and no ack is sent.
				if (groupNtf.group == null)
				{
					Logs.logPrint("群通知3033", "groupNtf.group null");
					break;
				}
				// An is_valid of 1, or none at all, counts as a valid group. A value of 2 marks it
				// unusable, and any other value falls through with no ack and no stored message.
				if (groupNtf.group.is_valid != null && groupNtf.group.is_valid.intValue() != 1)
				{ //群已失效
					if (groupNtf.group.is_valid.intValue() == 2)
					{//群不可用
						Logs.logPrint("群通知3033", "群失效了");
						int groupId = ByteStrUtil.intValue(groupNtf.group_id);
						long msgTime = ByteStrUtil.longValue(groupNtf.send_time);
						long msgId = ByteStrUtil.longValue(groupNtf.msg_id);
						String text = "";
						// Only text messages contribute their text; any other type stores a notice
						// with an empty string.
						int msgType = ByteStrUtil.intValue(groupNtf.msg_type);
						if (msgType == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue())
						{
							text = ByteStrUtil.avoidNull(groupNtf.msg.text.msg);
						}
						E_GROUP_TYPE gType = E_GROUP_TYPE.TYPE_COMMON_GROUP;
						// The ack goes out before the local work, so the server has already been
						// acknowledged if saving the notice throws.
						IMessage sendAck = IMRequestBuilder.buildGroupMsgNtfAck(seq);
						IMClient.getInstance().sendMessage(sendAck);
						// The notice is saved as a common-group notice. The group is then deleted
						// from the cache, and command 5011 passes the pushed group record upward.
						saveGroupChatNotice(groupId, text, msgTime, gType, msgId);//提示群不可用
						GroupCache.getInstance().deleteGroup(OnLineApplication.getContext(), groupNtf.group.group_id);
						//向上层传递:更新群组信息推送
						ICommand updateGroupCommand = new ICommand(5011);
						updateGroupCommand.setData(groupNtf.group);
						Facede.getInstance().sendCommand(updateGroupCommand);
					}
				}
				else
				{

					Logs.logPrint("群通知3033", "群没有失效1");
					int groupId = ByteStrUtil.intValue(groupNtf.group_id);
					long msgTime = ByteStrUtil.longValue(groupNtf.send_time);
					long msgId = ByteStrUtil.longValue(groupNtf.msg_id);
					String text = "";
					int msgType = ByteStrUtil.intValue(groupNtf.msg_type);
					if (msgType == E_CHAT_TYPE.TYPE_CHAT_TEXT.getValue())
					{
						text = ByteStrUtil.avoidNull(groupNtf.msg.text.msg);
					}

					group_info group = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
					E_GROUP_TYPE gType = E_GROUP_TYPE.TYPE_COMMON_GROUP;
					Logs.logPrint("群通知3033", "群没有失效2");
					if (groupNtf.group != null)
					{
						//保存群组对应业务角色
						GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), new group_info.Builder(groupNtf.group).bizType(groupNtf.in_project_role).build());
						// gType decides in saveGroupChatNotice whether the notice lands in a
						// project session or in a common one.
						gType = Message.enumFromInt(E_GROUP_TYPE.class, ByteStrUtil.intValue(groupNtf.group.group_type));
					}
					else if (group != null)
					{
						gType = Message.enumFromInt(E_GROUP_TYPE.class, ByteStrUtil.intValue(group.group_type));
					}
					Logs.logPrint("群通知3033", "群没有失效3");
					//给服务器返回
					IMessage sendAck = IMRequestBuilder.buildGroupMsgNtfAck(seq);
					IMClient.getInstance().sendMessage(sendAck);
					Logs.logPrint("群通知3033", "群没有失效4");
					saveGroupChatNotice(groupId, text, msgTime, gType, msgId);
				}
				break;
			}
			case CMD_GROUP_VERIFY_USER_NTF:
			{	//群验证通知
				group_verify_user_ntf notify = wire.parseFrom(bodyAck.body.toByteArray(), group_verify_user_ntf.class);
				group_info group = notify.group;
				if (group != null)
				{
					// The pushed group is cached whatever the status. A chat notice is stored only
					// when the status is agree and the message is non-empty.
					GroupCache.getInstance().insertGroupInfo(OnLineApplication.getContext(), group);
					//申请消息
					if (notify.status != null && notify.status.intValue() == E_APPLY_STATUS.STATUS_AGREE_STATUS.getValue())
					{
						String msg = ByteStrUtil.avoidNull(notify.msg);
						if (!TextUtils.isEmpty(msg))
						{
							long msgId = ByteStrUtil.longValue(notify.msg_id);
							// group.group_id.intValue() needs group_id to be set; a missing id
							// throws here and the rest of the branch is skipped.
							saveGroupChatNotice(group.group_id.intValue(), msg, ByteStrUtil.longValue(notify.send_time),
												Message.enumFromInt(E_GROUP_TYPE.class, ByteStrUtil.intValue(group.group_type)), msgId);
						}
					}
					//服务器返回
					int groupId = group.group_id.intValue();
					// This ack carries the group id as well as seq, and command 9005 then carries
					// the same id.
					IMessage sendAck = IMRequestBuilder.buildGroupManagerVerifyAck(groupId, seq);
					IMClient.getInstance().sendMessage(sendAck);
					ICommand notifyCommand = new ICommand(9005);
					notifyCommand.setData(ByteStrUtil.intValue(group.group_id));
					Facede.getInstance().sendCommand(notifyCommand);
				}
				break;
			}
			case CMD_GROUP_UPDATE_NTF:
			{	//群更新通知--修改群信息
				Logs.logPrint("群通知3037", "群通知3037");
				group_update_ntf notify = wire.parseFrom(bodyAck.body.toByteArray(), group_update_ntf.class);
				//服务器返回
				IMessage sendAck = IMRequestBuilder.buildGroupUpdateNtfAck(seq);
				IMClient.getInstance().sendMessage(sendAck);
				group_info group = notify.group;
				if (group != null)
				{
					GroupCache.getInstance().updateBaseGroupInfo(OnLineApplication.getContext(), group, false);
				}
				// Command 5006, the same one cacheGroupList sends, is raised whether or not group
				// data came. Command 5017 follows only when there is a group and carries its name.
				ICommand notifyCommand = new ICommand(5006);
				Facede.getInstance().sendCommand(notifyCommand);

				if (group != null)
				{
					ICommand notifyTitleCommand = new ICommand(5017);
					notifyTitleCommand.setData(ByteStrUtil.avoidNull(group.group_name));
					Facede.getInstance().sendCommand(notifyTitleCommand);
				}
				break;
			}
			case CMD_GROUP_REMOVE_USER_NTF:
			{//群成员变更通知（被踢除命令）

				Logs.logPrint("群成员变更通知-被T出群,命令:3041","群成员变更通知-被T出群,命令:3041");
				group_remove_user_ntf notify = wire.parseFrom(bodyAck.body.toByteArray(), group_remove_user_ntf.class);
				//服务器返回
				IMessage sendAck = IMRequestBuilder.buildRemoveUserNtfAck(seq);
				IMClient.getInstance().sendMessage(sendAck);
				int groupId = ByteStrUtil.intValue(notify.group_id);
				// The group is read before it is deleted so its record can still be sent with
				// command 5008. If it was not cached, no command is raised, but the local cleanup
				// still runs.
				group_info groupInfo = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
				GroupCache.getInstance().deleteGroup(OnLineApplication.getContext(), groupId);
				// The session id is built the same way saveGroupChatNotice builds it, so the
				// group's session and all messages stored under it are removed.
				String session = SESSION.sessionCreator(groupId, CHAT_TYPE.GROUP_CHAT);
				ChatSessionManager.getInstance().removeSessionById(session);
				MessageDb.getDb(OnLineApplication.getContext()).deleteBySession(session);
				GroupUserCache.getInstance().clearUserByGroupId(groupId);
				//向上层传递:更新群组信息推送
				if (groupInfo != null)
				{
					ICommand updateGroupCommand = new ICommand(5008);
					updateGroupCommand.setData(groupInfo);
					Facede.getInstance().sendCommand(updateGroupCommand);
				}
				break;

			}

		}
	}

	/**
	 * 保存群聊通知
	 * 
	 * @param groupId
	 * @param notice_msg
	 * @param time
	 * @param type
	 * @param msgId
	 */
	private void saveGroupChatNotice(int groupId, String notice_msg, long time, E_GROUP_TYPE type, long msgId)
	{
		ChatMessage chat = new ChatMessage();
		// Sender 0 together with message type TYPE_CHAT_NOTI marks the entry as a notice rather
		// than a member's message. It is stored as unread and as received.
		chat.setSenderID(0);
		chat.setChatId(groupId);
		chat.setMsgId(msgId);
		chat.setDisplayTime(time);
		chat.setMessageType(E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue());
		chat.setChatType(CHAT_TYPE.GROUP_CHAT.getValue());
		chat.setSendState(MESSAGE_SEND_STATE.MSG_UNREAD.getValue());
		chat.setDirection(MESSAGE_DIRECTION.MESSAGE_RECEIVE);
		chat.setText(notice_msg);

		chat.setSession(SESSION.sessionCreator(chat.getChatId(), CHAT_TYPE.GROUP_CHAT));//注意此处特殊设置了会话id,保证无论哪一侧的群成员接收了群通知,拼接会话id的时候,保证为同一群会话

		// Project groups get a session whose parent is FIX_SESSION_PROJECT, loaded with
		// loadSession and written with updateProjectSession. A null or any other type goes to a common
		// chat session through getSession and saveSession.
		if (type != null && type == E_GROUP_TYPE.TYPE_PROJECT_GROUP)
		{	//业务群通知
			Logs.logPrint("群通知3033", "业务通群通知");
			// If no project session is found, a new one is created with the group id as chatId
			// under the project parent.
			ChatSession cSession = ChatSessionManager.getInstance().loadSession(chat.getSession());
			if (cSession == null)
			{
				cSession = new ChatSession(chat.getSession(), SESSION.FIX_SESSION_PROJECT);
				cSession.setSessionType(SESSION_TYPE.SESSION_GROUP_CHAT);
				cSession.setChatId(chat.getChatId());
			}
			cSession.setLastTime(chat.getDisplayTime());
			cSession.setUnreadNumInCrease(false);//不增加未读数
			cSession.setLastMessage(ChatHelper.getLastMessage(chat));
			ChatSessionManager.getInstance().updateProjectSession(cSession);
		}
		else
		{	//普通通知
			Logs.logPrint("群通知3033", "普通群通知");
			ChatSession cSession = ChatSessionManager.getInstance().getSession(chat.getSession());
			if (cSession == null)
			{
				cSession = new ChatSession(chat.getSession(), SESSION.COMMON_CHAT_SESSION);
				cSession.setSessionType(SESSION_TYPE.SESSION_GROUP_CHAT);
				cSession.setChatId(chat.getChatId());
			}
			cSession.setLastTime(chat.getDisplayTime());
			cSession.setLastMessage(ChatHelper.getLastMessage(chat));
			cSession.setUnreadNumInCrease(false);//不增加未读数
			ChatSessionManager.getInstance().saveSession(cSession);
		}

		// The message is inserted only after the session update, then passed to listeners as the
		// data of command 1000.
		MessageDb.getDb(OnLineApplication.getContext()).insertChatMessage(chat);

		ICommand command = new ICommand(1000);
		command.setData(chat);
		Facede.getInstance().sendCommand(command);
	}

	/**
	 * 缓存用户群组信息
	 * 
	 * @param groups
	 * @param callback
	 */
	private void cacheGroupList(List<user_group_summary> groups, IMCallBack callback)
	{
		try
		{
			Logs.v("--IM--", "查询群组返回:" + groups.size() + " 个群");
			List<group_info> queryGroups = new ArrayList<group_info>();
			for (int i = 0; i < groups.size(); i++)
			{
				user_group_summary group_summary = groups.get(i);
				//获取新的群对象
				group_info.Builder builder = new group_info.Builder();
				// Summary fields are copied onto a new group_info. owner_id and guid are always
				// set to 0 and an empty string here.
				builder.group_id = group_summary.group_id;
				builder.group_name = group_summary.group_name;
				builder.group_type = group_summary.group_type;
				builder.avatar_url = group_summary.group_avatar_url;
				builder.group_member_num = group_summary.group_member_num;
				builder.owner_id = 0;
				builder.guid = ByteString.encodeUtf8("");
				// bizType is set only when the summary carries in_project_role; otherwise the
				// builder's value is left as it is.
				if (group_summary.in_project_role != null)
				{
					builder.bizType = ByteStrUtil.intValue(group_summary.in_project_role);
				}
				// block_type is reduced to two states. A value equal to TYPE_BLOCK_TYPE keeps the
				// group shielded, and every other value becomes TYPE_NO_BLOCK_TYPE.
				int isShield = ByteStrUtil.intValue(group_summary.block_type);
				if (isShield == E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE.getValue())
				{
					builder.isShield = E_MSG_BLOCK_TYPE.TYPE_BLOCK_TYPE.getValue();
				}
				else
				{
					builder.isShield = E_MSG_BLOCK_TYPE.TYPE_NO_BLOCK_TYPE.getValue();
				}
				queryGroups.add(builder.build());
			}
			// A caller with a callback receives the list and GroupCache is not written. Without a
			// callback the list is inserted into GroupCache.
			if (callback != null)
			{
				reply(callback, queryGroups);
			}
			else
			{
				GroupCache.getInstance().insertGroupList(OnLineApplication.getContext(), queryGroups);
			}

			// The sessions are copied into a new list first, so removing sessions from the manager
			// does not change the list being walked.
			List<ChatSession> list = new ArrayList<ChatSession>();
			list.addAll(ChatSessionManager.getInstance().getSessionList());
			//去除本地群组信息在会话中产生的脏数据
			for (int i = 0; i < list.size(); i++)
			{
				ChatSession item = list.get(i);
				if (item != null)
				{
					// Only group-chat sessions are checked; one whose group is missing from
					// GroupCache is removed. When the list was only replied to, the check uses
					// whatever GroupCache held before.
					if (item.getSessionType() == SESSION_TYPE.SESSION_GROUP_CHAT)
					{
						int groupId = item.getChatId();
						group_info group = GroupCache.getInstance().findGroupById(OnLineApplication.getContext(), groupId);
						if (group == null)
						{
							ChatSessionManager.getInstance().removeSessionById(item.getSessionId());
						}
					}
				}
			}
			//刷新会话
			ICommand notify = new ICommand(5006);
			Facede.getInstance().sendCommand(notify);
		}
		catch (Exception e)
		{
			Logs.logE(e);
			// An exception anywhere above, including in the callback reply, is answered with code
			// 20000. For an internal query the callback passed here is null.
			reply(callback, 20000, "system error", "应用系统异常");
		}
	}

	/**
	 * A timeout is answered with code 1001 through the same reply path used for server errors.
	 */
	@Override
	public void onTimeout(IMessage imessage) throws Exception
	{
		// 超时
		reply(imessage.getCallBack(), 1001, "time out", "网络连接超时");
	}
}
