/*
 * Reacts to login and logout replies from the IM server and to timeouts of the matching requests.
 * On a successful login ack it marks the client running, requests the full friend list and the
 * group list, stores the login prompt value and broadcasts success. A non-zero error code
 * broadcasts a failure command instead. Logout, forced logout, a logout timeout and a login
 * timeout without a valid stored user all shut the client down and clear the saved account.
 */
package com.raldefen.onlinefinance.new_im.handler;

import android.content.Intent;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.service.ContactService;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.user.ulogin_ack;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

/**
 * 处理登录超时，登录返回
 */
public class LoginMessageHandler extends BaseMessageHandler {

    public static final int CMD_LOGIN_ACK = 1002;// 登录返回
    public static final int CMD_LOGOUT = 1004;// 注销
    public static final int CMD_FORCE_LOGOUT = 1005;// 注销
    public static final int CMD_SESSION_KICK = 1008;

    @Override
    public void handleMessage(IMessage imMessage) throws Exception {
        MsgBody body = wire.parseFrom(imMessage.getBody(), MsgBody.class);
        switch (imMessage.getCmd()) {
            case CMD_LOGIN_ACK:
                // Runs on every login ack, before the error code is checked. Messages still marked
                // as sending are set to failed whether or not the login succeeded.
                MessageDb.getDb(OnLineApplication.getContext()).changeAllSendingToFailed();

                ulogin_ack ack = wire.parseFrom(body.body.toByteArray(), ulogin_ack.class);
                Logs.v("登录返回", "login back: code=" + ack.error.error_code);
                // Zero takes the path that starts the session. Any other code only sends command
                // 5000.
                if (ack.error.error_code.intValue() == 0) {
                    Logs.v("登录返回", "错误1==>" + ByteStrUtil.avoidNull(ack.error.error_info));
                    Logs.v("登录返回", "错误2==>" + ByteStrUtil.avoidNull(ack.error.error_client_show));
                    // 设置运行标示为TRUE
                    IMClient.getInstance().setRunning(true);
                    int lastGroupSyncVersion = 0;
                    AccountUtil.getInstance().getUser().getAccountId();
                    // 查询出所有的好友的信息
                    IMessage queryContacts = IMRequestBuilder.buildQueryAllFriendsMessage(1000, 0, "1970-01-01 00:00:00");
                    queryContacts.setCarryData("1970-01-01 00:00:00");
                    IMClient.getInstance().sendMessage(queryContacts);
                    AccountUtil.getInstance().getUser();

                    // 查询所有的群
                    IMessage queryGroups = IMRequestBuilder.buildQueryUserGroupsMessage(2000, lastGroupSyncVersion, 0, null);
                    IMClient.getInstance().sendMessage(queryGroups);

                    ICommand cmd = new ICommand(5001);
                    // A missing login_prompt is stored as 0 with no restart. A value of 1 is
                    // stored with no further action. Any other value, including a 0 sent by the
                    // server, restarts ContactService by stopping and then starting it.
                    if (ack.login_prompt == null) {
                        AccountUtil.getInstance().setLoginPrompt(0);
                    } else {
                        AccountUtil.getInstance().setLoginPrompt(ack.login_prompt);
                        if (ack.login_prompt == 1) {
                            //do nothing
                        } else {
                            final Intent intent = new Intent(OnLineApplication.getContext(), ContactService.class);
                            OnLineApplication.getContext().stopService(intent);
                            OnLineApplication.getContext().startService(intent);
                        }
                    }
                    // Success is broadcast only after the login prompt has been stored.
                    Facede.getInstance().sendCommand(cmd);
                } else {
                    ICommand cmd = new ICommand(5000);
                    Facede.getInstance().sendCommand(cmd);
                }
                break;
            // A forced logout falls through to the same handling as a normal logout.
            case CMD_FORCE_LOGOUT:
            case CMD_LOGOUT:
                Logs.v("--IM--", "logout");
                IMClient.getInstance().shutdown();
                AccountUtil.getInstance().clearUser();
                ICommand cmd = new ICommand(9006);
                Facede.getInstance().sendCommand(cmd);
                break;
        }
    }

    @Override
    public void checkTimeout(IMessage imMessage) throws Exception {
        // checkTimeout receives the original request, so one is added to its command number to
        // match the reply constants. For example, a login request with command 1001 gives 1001 + 1
        // = 1002, which is CMD_LOGIN_ACK, and a logout request 1003 maps to CMD_LOGOUT.
        switch (imMessage.getCmd() + 1) {
            case CMD_LOGIN_ACK:
                // 说明登录超时
                IMUser user = AccountUtil.getInstance().getUser();
                // A login timeout tears the session down only when no valid user is stored. With a
                // valid user the client is left running as is.
                if (user == null || (!user.isValid())) {
                    // 结束所有逻辑
                    IMClient.getInstance().shutdown();
                    AccountUtil.getInstance().clearUser();
                }
                break;
            case CMD_LOGOUT:
                Logs.v("--IM--", "logout timeout");
                IMClient.getInstance().shutdown();
                AccountUtil.getInstance().clearUser();
                break;
        }

    }
}
