/*
 * Decodes friend-related IM packets and turns them into callback results, cache and database
 * updates, preference writes and Facede commands. handleResponse parses the outer MsgBody, matches
 * reply codes to notifySuccess or notifyError on the message's callback, and then always passes
 * the same code and body to handleNotification. handleNotification handles pushed codes by first
 * sending an ack for the push's sequence number, then updating NewFriendDb, FriendCache or the
 * fixed new-friends chat session. saveFriendsToCache converts friend_info lists into UserInfo
 * entries for the all-friends paging flow. handleTimeout reports a fixed failure to the callback.
 */
package com.raldefen.onlinefinance.new_im.handler;

import EnumDefinition.E_CHAT_TYPE;
import EnumDefinition.E_FRIEND_OPRETOR;
import EnumDefinition.E_FRIEND_RELATION;

import android.text.TextUtils;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.FriendsProperty;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.bean.NewFriendsBean;
import com.raldefen.onlinefinance.new_im.db.NewFriendDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.common.friend_info;
import com.raldefen.onlinefinance.new_im.pb.common.user_info;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_action_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_cancel_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.block_p2p_msg_op_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.friend_request_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.friends_add_del_ntf;
import com.raldefen.onlinefinance.new_im.pb.friends.im_friend_blacklist_set_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_black_list_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_friend_stat_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_is_friends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_all_friends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.query_user_block_qqjfriends_ack;
import com.raldefen.onlinefinance.new_im.pb.friends.update_im_friend_remark_ack;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.raldefen.onlinefinance.new_im.util.ChatHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友处理
 */
public class FriendCmdHandler extends BaseMessageHandler
{
	/**
	 * Command codes compared with IMessage.getCmd(); 2019, 2021 and 2033 are matched only in
	 * handleNotification, the other handled codes only in handleResponse's switch, and 2028 and
	 * 2034 appear in neither switch.
	 */
	public static final int CMD_ATTENTION_ACK = 2002;
	public static final int CMD_ATTENTION_CANCEL_ACK = 2004;
	public static final int CMD_UPDATE_REMARK_ACK = 2006;
	public static final int CMD_BLOCK_P2P_MSG_ACK = 2008;
	public static final int CMD_IS_FRIENDS_ACK = 2012;
	public static final int CMD_ALL_FRIENDS_ACK = 2014;
	public static final int CMD_FRIEND_STAT_ACK = 2016;
	public static final int CMD_BLOCK_QQJ_FRIENDS_ACK = 2018;
	public static final int CMD_ATTENTION_ACTION_NTF = 2019;
	public static final int CMD_FRIENDS_ADD_DEL_NTF = 2021;
	public static final int CMD_BLACKLIST_SET_ACK = 2024;
	public static final int CMD_UNUSED_2028 = 2028;
	public static final int CMD_QUERY_BLACK_LIST_ACK = 2030;
	public static final int CMD_FRIEND_REQUEST_NTF = 2033;
	public static final int CMD_UNUSED_2034 = 2034;


	/**
	 * @param message 收到的消息
	 * @throws Exception
	 */
	@Override
	public void handleResponse(IMessage message) throws Exception
	{
		// The outer MsgBody is parsed once, and its inner body bytes are parsed again below into
		// the ack or push type the command code selects.
		MsgBody msgPBBody = wire.parseFrom(message.getBody(), MsgBody.class);
		int cmd = message.getCmd();
		switch (cmd)
		{
		case CMD_ATTENTION_ACK://关注对方反馈2002
			attention_ack attentionCmd = wire.parseFrom(msgPBBody.body.toByteArray(), attention_ack.class);
			int error = attentionCmd.error.error_code;
			if (error == 0)
			{
				// On success the callback receives the followed uid, command 5004 is sent without
				// data, and command 5005 carries {uid, true}. The cancel case below sends the same
				// pair with false.
				int uid = ByteStrUtil.intValue(attentionCmd.attention_uid);
				notifySuccess(message.getCallBack(), new Integer(uid));
				ICommand command = new ICommand(5004);
				Facede.getInstance().sendCommand(command);

				ICommand flushCommand = new ICommand(5005);
				Object[] objects = new Object[]
						{uid, true};
				flushCommand.setData(objects);
				Facede.getInstance().sendCommand(flushCommand);
			}
			else
			{
				notifyError(message.getCallBack(), attentionCmd.error);
			}
			break;
		case CMD_ATTENTION_CANCEL_ACK://取消关注反馈2004
			attention_cancel_ack cancelAttentionCmd = wire.parseFrom(msgPBBody.body.toByteArray(), attention_cancel_ack.class);
			int cancelErrorCode = cancelAttentionCmd.error.error_code;
			if (cancelErrorCode == 0)
			{
				int uid = ByteStrUtil.intValue(cancelAttentionCmd.attention_uid);
				notifySuccess(message.getCallBack(), new Integer(uid));
				ICommand command = new ICommand(5004);
				Facede.getInstance().sendCommand(command);

				ICommand flushCommand = new ICommand(5005);
				Object[] objects = new Object[]
						{uid, false};
				flushCommand.setData(objects);
				Facede.getInstance().sendCommand(flushCommand);
			}
			else
			{
				notifyError(message.getCallBack(), cancelAttentionCmd.error);
			}
			break;
		case CMD_UPDATE_REMARK_ACK://更新用户备注2006
			update_im_friend_remark_ack updateResp = wire.parseFrom(msgPBBody.body.toByteArray(), update_im_friend_remark_ack.class);
			int updateErrorCode = updateResp.error.error_code;
			if (updateErrorCode == 0)
			{
				// The callback receives the carry data attached to the request rather than
				// anything from the ack.
				notifySuccess(message.getCallBack(), message.getCarryData());
			}
			else
			{
				notifyError(message.getCallBack(), updateResp.error);
			}
			break;
		case CMD_BLOCK_P2P_MSG_ACK: //屏蔽取消对方聊天消息2008
			// The carry data must be the numeric uid string attached to the request. parseInt runs
			// before the ack is parsed, so a null or non-numeric value throws out of
			// handleResponse.
			int uid = Integer.parseInt(message.getCarryData().toString());
			block_p2p_msg_op_ack block_p2p_msg_op_ack1 = wire.parseFrom(msgPBBody.body.toByteArray(), block_p2p_msg_op_ack.class);
			int blockMsgErrorCode = block_p2p_msg_op_ack1.error.error_code;
			if (blockMsgErrorCode == 0)
			{
				//屏蔽用户消息成功
				notifySuccess(message.getCallBack(), uid);
			}
			else
			{
				notifyError(message.getCallBack(), block_p2p_msg_op_ack1.error);
			}
			break;

		case CMD_IS_FRIENDS_ACK://查询是否是好友2012
			query_is_friends_ack query_is_friends_ack = wire.parseFrom(msgPBBody.body.toByteArray(), query_is_friends_ack.class);
			int queryFriendErrorCode = query_is_friends_ack.error.error_code;
			if (queryFriendErrorCode == 0)
			{
				// is_friends is decoded and compared with 1 and 2, but neither branch acts, so a
				// successful query produces no callback.
				int is_friends = ByteStrUtil.intValue(query_is_friends_ack.is_friends);
				if (is_friends == 1)
				{
				}
				if (is_friends == 2)
				{

				}
			}
			else
			{
				notifyError(message.getCallBack(), query_is_friends_ack.error);
			}
			break;
		case CMD_ALL_FRIENDS_ACK:
			query_user_all_friends_ack resp = wire.parseFrom(msgPBBody.body.toByteArray(), query_user_all_friends_ack.class);
			// A missing error field counts as success. A non-zero code returns at once, so this
			// case sends no callback, no command 5003, and skips handleNotification.
			if (resp.error != null && resp.error.error_code != 0)
			{
				return;
			}
			List<friend_info> friendsList = resp.friend_list;
			if (friendsList != null && friendsList.size() > 0)
			{
				//本地保存所有好友信息，跟客户端对接包括  uid  nickname  user_avatar_url
				saveFriendsToCache(friendsList);
			}
			ICommand command = new ICommand(5003);
			int total = ByteStrUtil.intValue(resp.total);
			// im_lastfuid is used as the cursor for the next page when total is non-zero.
			int imid = ByteStrUtil.intValue(resp.im_lastfuid);
			String lastQueryTime = null;
			if (message.getCarryData() != null)
			{
				lastQueryTime = message.getCarryData().toString();
			}
			// A non-zero total sends another all-friends query with 1000, the cursor imid and
			// null, and command 666004 carries imid. A zero total ends the chain by storing
			// last_query_time under a per-account key, e.g. account 42 gives
			// "request_friend_list_last_time_42".
			if (total > 0)
			{
				//继续分页查询剩余好友
				IMessage imMessage = IMRequestBuilder.buildQueryAllFriendsMessage(1000, imid, null);
				imMessage.setCarryData(null);
				IMClient.getInstance().sendMessage(imMessage);
				saveFriendsToCache(friendsList);
				ICommand getFriendsMsg = new ICommand(666004);
				getFriendsMsg.setData(imid);
				Facede.getInstance().sendCommand(getFriendsMsg);
			}
			else
			{
				lastQueryTime = ByteStrUtil.avoidNull(resp.last_query_time);
				int currentUid = AccountUtil.getInstance().getUser().getAccountId();
				AdvancedSP.getInstance().saveStringPref("request_friend_list_last_time_" + currentUid, lastQueryTime);
			}
			// Command 5003 is sent after either branch, so every successful page produces one.
			// saveFriendsToCache sends its own 5003 when it stores entries.
			Facede.getInstance().sendCommand(command);
			break;
		case CMD_FRIEND_STAT_ACK://2016   根据对方ID 查询好友关系状态
			query_friend_stat_ack imUserInfoDetail = wire.parseFrom(msgPBBody.body.toByteArray(), query_friend_stat_ack.class);
			int userInfoDetailErrorCode = imUserInfoDetail.error.error_code;
			boolean isBlock, isBlack, isMsgBlock, isPhoneContactsFriends;
			if (userInfoDetailErrorCode == 0)
			{
				// Each flag tests whether all bits of its enum mask are set in relation. With a
				// mask of 4, relation 6 gives 6 & 4 = 4, so the flag is set; relation 3 gives 0,
				// so it is not.
				int relation = ByteStrUtil.intValue(imUserInfoDetail.relation);
				int id = ByteStrUtil.intValue(imUserInfoDetail.im_fuid);
				isBlack = E_FRIEND_RELATION.TYPE_RELATION_BLACKLIST.getValue() == (relation & E_FRIEND_RELATION.TYPE_RELATION_BLACKLIST.getValue());
				isMsgBlock = E_FRIEND_RELATION.TYPE_RELATION_BLOCK_MSG.getValue() == (relation & E_FRIEND_RELATION.TYPE_RELATION_BLOCK_MSG.getValue());
				isBlock = E_FRIEND_RELATION.TYPE_RELATION_BLOCK_QQJ.getValue() == (relation & E_FRIEND_RELATION.TYPE_RELATION_BLOCK_QQJ.getValue());
				isPhoneContactsFriends = E_FRIEND_RELATION.TYPE_RELATION_ABOOK.getValue() == (relation & E_FRIEND_RELATION.TYPE_RELATION_ABOOK.getValue());
				FriendsProperty property = new FriendsProperty();
				property.setImId(id);
				property.setIsBlack(isBlack);
				property.setIsMsgBlock(isMsgBlock);
				property.setIsBlockQQJ(isBlock);
				property.setIsPhoneContactsFriends(isPhoneContactsFriends);
				notifySuccess(message.getCallBack(), property);
			}
			else
			{
				notifyError(message.getCallBack(), imUserInfoDetail.error);
			}
			break;
		case CMD_BLOCK_QQJ_FRIENDS_ACK://2018
			query_user_block_qqjfriends_ack query_user_block_qqjfriends_ack1 = wire.parseFrom(msgPBBody.body.toByteArray(), query_user_block_qqjfriends_ack.class);
			int queryUserBlockFriendsErrorCode = query_user_block_qqjfriends_ack1.error.error_code;
			if (queryUserBlockFriendsErrorCode == 0)
			{
				// The raw user_info list goes to the callback unconverted, unlike the blacklist
				// case, which maps entries to UserInfo.
				List<user_info> infoList = query_user_block_qqjfriends_ack1.friend_list;
				notifySuccess(message.getCallBack(), infoList);
			}
			else
			{
				notifyError(message.getCallBack(), query_user_block_qqjfriends_ack1.error);
			}
			break;
		case CMD_QUERY_BLACK_LIST_ACK://黑名单查询列表反馈
			query_black_list_ack query_black_list_ack11 = wire.parseFrom(msgPBBody.body.toByteArray(), query_black_list_ack.class);
			// A missing error field is treated as success. Only a present, non-zero code reports
			// an error and leaves the switch.
			if (query_black_list_ack11.error != null)
			{
				int errorCodePull = query_black_list_ack11.error.error_code;
				if (errorCodePull != 0)
				{
					notifyError(message.getCallBack(), query_black_list_ack11.error);
					break;
				}
			}
			List<friend_info> list = query_black_list_ack11.friend_list;
			List<UserInfo> userInfoList = new ArrayList<UserInfo>();
			if (list != null)
			{
				for (int i = 0; i < list.size(); i++)
				{
					// Each entry is converted inside its own try, so an entry that throws is
					// logged and skipped and the rest still reach the list. An absent list yields
					// an empty list on the callback.
					try
					{
						friend_info imUserInfo = list.get(i);
						UserInfo userInfo = new UserInfo();
						userInfo.nickName = ByteStrUtil.avoidNull(imUserInfo.nickname);
						userInfo.mId = ByteStrUtil.intValue(imUserInfo.imid);
						// state is set to 1 for every blacklist entry, matching the value
						// saveFriendsToCache uses.
						userInfo.state = 1;
						userInfo.businessId = ByteStrUtil.avoidNull(imUserInfo.guid);
						userInfo.avatar = ByteStrUtil.avoidNull(imUserInfo.avatar_url);
						userInfo.markName = ByteStrUtil.avoidNull(imUserInfo.remark);
						userInfoList.add(userInfo);
					}
					catch (Exception e)
					{
						Logs.logE(e);
					}
				}
			}
			notifySuccess(message.getCallBack(), userInfoList);
			break;

		case CMD_BLACKLIST_SET_ACK://2024  加黑返回
			im_friend_blacklist_set_ack im_friend_blacklist_set_ack1 = wire.parseFrom(msgPBBody.body.toByteArray(), im_friend_blacklist_set_ack.class);
			int blacklistSetErrorCode = im_friend_blacklist_set_ack1.error.error_code;
			if (blacklistSetErrorCode == 0)
			{//加黑成功
				// As with the remark update, success returns the request's carry data to the
				// callback.
				notifySuccess(message.getCallBack(), message.getCarryData());
			}
			else
			{
				notifyError(message.getCallBack(), im_friend_blacklist_set_ack1.error);
			}
			break;
		}
		//处理服务器推送的好友通知
		handleNotification(cmd, msgPBBody, message.getSeq());
	}

	/**
	 * 保存好友列表到本地
	 *
	 * @param friendsList
	 */
	private void saveFriendsToCache(List<friend_info> friendsList)
	{
		// The size check needs a non-null list. An empty list stores nothing and sends no command.
		if (friendsList.size() >= 1)
		{
			for (int i = 0; i < friendsList.size(); i++)
			{
				// The try wraps one entry, so a bad entry is logged and the loop continues with
				// the next one.
				try
				{
					friend_info imUserInfo = friendsList.get(i);
					UserInfo userInfo = new UserInfo();
					userInfo.nickName = ByteStrUtil.avoidNull(imUserInfo.nickname);
					userInfo.mId = ByteStrUtil.intValue(imUserInfo.imid);
					userInfo.state = 1;
					userInfo.businessId = ByteStrUtil.avoidNull(imUserInfo.guid);
					userInfo.avatar = ByteStrUtil.avoidNull(imUserInfo.avatar_url);
					userInfo.markName = ByteStrUtil.avoidNull(imUserInfo.remark);
					// relation is turned into a binary string by Tools, and flags are read at
					// positions 2, 4, 6 and 10 of that string.
					String relation = Tools.toBinaryString(ByteStrUtil.intValue(imUserInfo.relation));
					boolean isBlack = Tools.binaryIsOneByPosition(2, relation);
					boolean isBlockQQJ = Tools.binaryIsOneByPosition(4, relation);
					boolean isPhoneContactsFriend = Tools.binaryIsOneByPosition(6, relation);
					boolean isP2PBlock = Tools.binaryIsOneByPosition(10, relation);
					userInfo.setBlock(isBlockQQJ);
					userInfo.setBlack(isBlack);
					// The position-10 flag is kept as a per-user boolean preference, e.g. mId 77
					// gives "chat_msg_shield_77". It is saved when set and removed when clear, so
					// a later page can also clear it.
					if (isP2PBlock)
					{
						AdvancedSP.getInstance().saveBooleanPref("chat_msg_shield_" + userInfo.mId, true);
					}
					else
					{
						AdvancedSP.getInstance().delBooleanPref("chat_msg_shield_" + userInfo.mId);
					}
					userInfo.setIsContactFriend(isPhoneContactsFriend);
					FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
				}
				catch (Exception e)
				{
					Logs.logE(e);
				}
			}
			// One 5003 command is sent after the whole list is stored, not once per entry.
			ICommand command = new ICommand(5003);
			Facede.getInstance().sendCommand(command);
		}

	}

	private void handleNotification(int cmd, MsgBody msgBody, int seq) throws Exception
	{
		switch (cmd)
		{
		case CMD_ATTENTION_ACTION_NTF:
			// The ack for the push's sequence number is sent before the payload is used, so it
			// goes out even if a later step throws.
			attention_action_ntf attetionNtf = wire.parseFrom(msgBody.body.toByteArray(), attention_action_ntf.class);
			IMessage imMessage = IMRequestBuilder.buildAttentionActionAck(seq);
			IMClient.getInstance().sendMessage(imMessage);
			user_info userinfo = attetionNtf.attention_user;
			NewFriendsBean bean = new NewFriendsBean();
			// Type 101 marks the entry as a follow notice. Type 505 marks a friend request in the
			// 2033 case.
			bean.setType(101);
			bean.setNickName(ByteStrUtil.avoidNull(userinfo.nickname));
			bean.setUserAvatar(ByteStrUtil.avoidNull(userinfo.avatar_url));
			bean.setUserId(ByteStrUtil.intValue(userinfo.imid));
			bean.setMsgId(ByteStrUtil.longValue(attetionNtf.msg_id));
			bean.setTime(ByteStrUtil.longValue(attetionNtf.send_time));
			bean.setMsg(ByteStrUtil.avoidNull(attetionNtf.msg));
			String binaryCode = Integer.toBinaryString(bean.getUserIdentity());
			long user_identity = ByteStrUtil.longValue(userinfo.user_identity);
			// user_identity is read as a long and narrowed to int with a cast, so bits above 32
			// are dropped.
			bean.setUserIdentity((int) user_identity);
			bean.setUserSex(ByteStrUtil.intValue(userinfo.sex));

			// Deleting this user's earlier follow entry before inserting keeps one follow row per
			// user in NewFriendDb.
			NewFriendDb.getDb(OnLineApplication.getContext()).deleteAttentionRepeat(bean.getUserId());
			NewFriendDb.getDb(OnLineApplication.getContext()).insert(bean);
			// The fixed new-friends session gets the push's send time and a "<nickname> followed
			// you" text, is stored back through putSession, and command 5004 is then sent.
			ChatSession session = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS.getSession());
			//新的关注好友
			session.setUnreadNumInCrease(false);
			session.setParentSession(MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS);
			session.setLastTime(ByteStrUtil.longValue(attetionNtf.send_time));
			session.setLastMessage(bean.getNickName() + "关注了你");
			ChatSessionManager.getInstance().putSession(session);
			ICommand sessionRefreshCommand = new ICommand(5004);
			Facede.getInstance().sendCommand(sessionRefreshCommand);
			break;
		case CMD_FRIENDS_ADD_DEL_NTF://好友关系变化
			friends_add_del_ntf friends_add_del_ntf = wire.parseFrom(msgBody.body.toByteArray(), friends_add_del_ntf.class);
			int seq2021 = seq;
			IMessage imMessage2022 = IMRequestBuilder.buildFriendsAddDelAck(seq2021);
			//回复确认服务器通知
			IMClient.getInstance().sendMessage(imMessage2022);
			Logs.logError("--IM--", "回复好友关系变更");
			user_info friend_user = friends_add_del_ntf.friend_user;
			// relation is read with intValue() directly, unlike the other fields, which go through
			// ByteStrUtil.
			int relation = friends_add_del_ntf.relation.intValue();
			// The masked relation shifted right by 10 equals 1 only when the masked value falls in
			// 1024 to 2047. If the mask is bit 10 alone, relation 1025 gives 1024 >> 10 = 1, and
			// command 666002 is sent.
			int relationPending = (relation & E_FRIEND_RELATION.TYPE_RELATION_FRIENDS_ACCEPTED.getValue()) >> 10;
			if (relationPending == 1)
			{
				ICommand relationAcceptedCommand = new ICommand(666002);
				Facede.getInstance().sendCommand(relationAcceptedCommand);
			}
			//更新本地保存的联系人
			if (friend_user != null)
			{
				// An existing cache entry is reused, so fields this push does not set, such as
				// markName and the block flags, keep their stored values.
				UserInfo userInfo = FriendCache.getInstance().findUserByMid(OnLineApplication.getContext(), friend_user.imid);
				if (userInfo == null)
				{
					userInfo = new UserInfo();
				}
				userInfo.nickName = ByteStrUtil.avoidNull(friend_user.nickname);
				userInfo.mId = ByteStrUtil.intValue(friend_user.imid);
				userInfo.gender = ByteStrUtil.intValue(friend_user.sex);
				userInfo.businessId = ByteStrUtil.avoidNull(friend_user.guid);
				userInfo.avatar = ByteStrUtil.avoidNull(friend_user.avatar_url);

				int op_type = ByteStrUtil.intValue(friends_add_del_ntf.op_type);
				// Both friend-making op types set state 1 and store the user. Only the
				// address-book variant sets the contact flag. Command 6037 carries the user's mId.
				if (op_type == E_FRIEND_OPRETOR.OPRETOR_OPRETOR_MAKE_FRIEND.getValue() || op_type==E_FRIEND_OPRETOR.OPRETOR_BECOME_ABOOK_FRIEND.getValue())
				{
					//添加好友或者相互关注成为好友
					userInfo.state = 1;
					if(op_type == E_FRIEND_OPRETOR.OPRETOR_BECOME_ABOOK_FRIEND.getValue()){
						//相互关注成为手机联系人好友
						userInfo.setIsContactFriend(true);
					}else{
						userInfo.setIsContactFriend(false);
					}
					FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
					ICommand updateCommand = new ICommand(6037);
					updateCommand.setData(userInfo.getmId());
					Facede.getInstance().sendCommand(updateCommand);

				}
				else if (ByteStrUtil.intValue(friends_add_del_ntf.op_type) == E_FRIEND_OPRETOR.OPRETOR_OPRETOR_UMAKE_FRIEND.getValue())
				{
					//解除好友
					userInfo.state = 0;
					FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
					ICommand deleteUserCommand = new ICommand(666003);
					Facede.getInstance().sendCommand(deleteUserCommand);

				}else if (ByteStrUtil.intValue(friends_add_del_ntf.op_type) == E_FRIEND_OPRETOR.OPRETOR_REMOVE_ABOOK_FRIEND.getValue())
				{
					//解除手机好友
					userInfo.state = 1;
					userInfo.setIsContactFriend(false);
					FriendCache.getInstance().addUser(OnLineApplication.getContext(), userInfo);
					ICommand updateCommand = new ICommand(6037);
					updateCommand.setData(userInfo.getmId());
					Facede.getInstance().sendCommand(updateCommand);

				}

				//通知更新好友列表
				ICommand friendRequest = new ICommand(5003);
				friendRequest.setData(userInfo.getmId());
				Facede.getInstance().sendCommand(friendRequest);
				//如果存在msg消息，那么直接添加到聊天列表
				String msg = friends_add_del_ntf.msg;
				msg = ByteStrUtil.avoidNull(msg);
				// A non-empty msg is shown as a received notice in the one-to-one session built
				// from the friend's imid. Sender ID 0 and database ID 0 are set because the text
				// comes from the server push, not from a chat user.
				if (!TextUtils.isEmpty(msg))
				{
					//消息列表插入一条消息
					String sessionID = MessageContainer.SESSION.sessionCreator(ByteStrUtil.intValue(friend_user.imid), MessageContainer.CHAT_TYPE.SINGLE_CHAT);
					ChatMessage message2022 = new ChatMessage();
					message2022.setText(msg);
					message2022.setSendState(MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue());
					message2022.setChatId(ByteStrUtil.intValue(friend_user.imid));
					message2022.setSenderID(0);
					message2022.setSendTime(ByteStrUtil.longValue(friends_add_del_ntf.send_time));
					message2022.setChatType(MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
					message2022.setDirection(MessageContainer.MESSAGE_DIRECTION.MESSAGE_RECEIVE);
					message2022.setDisplayTime(ByteStrUtil.longValue(friends_add_del_ntf.send_time));
					// The display time and the send time both come from the push's send_time.
					message2022.setMsgId(ByteStrUtil.longValue(friends_add_del_ntf.msg_id));
					message2022.setDataBaseId(0);
					message2022.setMessageType(E_CHAT_TYPE.TYPE_CHAT_NOTI.getValue());
					message2022.setSession(sessionID);
					ChatHelper.messageToUI(message2022);
				}
				//更新回话列表
				ICommand refreshSessionCommand = new ICommand(5004);
				Facede.getInstance().sendCommand(refreshSessionCommand);
			}
			break;
		case CMD_FRIEND_REQUEST_NTF://好友请求
			friend_request_ntf friend_request_ntf1 = wire.parseFrom(msgBody.body.toByteArray(), friend_request_ntf.class);
			//回复server
			int seq2033 = seq;
			IMessage imMessage2034 = IMRequestBuilder.buildFriendRequestAck(seq2033);
			IMClient.getInstance().sendMessage(imMessage2034);
			user_info requestUserInfo = friend_request_ntf1.request_user;
			NewFriendsBean friendsBean2022 = new NewFriendsBean();
			friendsBean2022.setType(505);
			friendsBean2022.setNickName(ByteStrUtil.avoidNull(requestUserInfo.nickname));
			friendsBean2022.setUserAvatar(ByteStrUtil.avoidNull(requestUserInfo.avatar_url));
			friendsBean2022.setUserId(ByteStrUtil.intValue(requestUserInfo.imid));
			friendsBean2022.setMsgId(ByteStrUtil.longValue(friend_request_ntf1.msg_id));
			friendsBean2022.setTime(ByteStrUtil.longValue(friend_request_ntf1.send_time));
			friendsBean2022.setMsg(ByteStrUtil.avoidNull(friend_request_ntf1.request_msg));
			// binaryCode and user_identity are declared in the 2019 case; Java's switch-block
			// scope lets this case assign and reuse them.
			binaryCode = Integer.toBinaryString(friendsBean2022.getUserIdentity());
			user_identity = ByteStrUtil.longValue(requestUserInfo.user_identity);
			friendsBean2022.setUserIdentity((int) user_identity);
			friendsBean2022.setUserSex(ByteStrUtil.intValue(requestUserInfo.sex));
			// Deleting this user's earlier request before inserting keeps one request row per
			// user.
			NewFriendDb.getDb(OnLineApplication.getContext()).deleteRequestRepeat(friendsBean2022.getUserId());
			NewFriendDb.getDb(OnLineApplication.getContext()).insert(friendsBean2022);

			// session is the variable declared in the 2019 case and is assigned here before use.
			// The new-friends session gets a "<nickname> asked to add you as a friend" text and is
			// refreshed through command 5047 rather than 5004.
			session = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS.getSession());
			session.setUnreadNumInCrease(false);
			session.setParentSession(MessageContainer.SESSION.FIX_SESSION_NEW_FRIENDS);
			session.setLastTime(ByteStrUtil.longValue(friend_request_ntf1.send_time));
			session.setLastMessage(friendsBean2022.getNickName() + "请求添加你为好友");
			ChatSessionManager.getInstance().putSession(session);
			ICommand refreshConvertViewCommand = new ICommand(5047);
			Facede.getInstance().sendCommand(refreshConvertViewCommand);
			break;
		}
	}

	@Override
	public void handleTimeout(IMessage message) throws Exception
	{
		int cmd = message.getCmd() + 1;
		// Every timed-out request gets failure code 1001 with "time out" and a localized
		// network-timeout text, whatever its command.
		notifyFailure(message.getCallBack(), 1001, "time out", "网络连接超时");
	}
}
