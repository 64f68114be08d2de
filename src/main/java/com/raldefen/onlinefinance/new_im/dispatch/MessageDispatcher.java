/*
 * Routes each incoming IM message to a handler chosen by the numeric range of its command, and
 * drives the connection lifecycle from status codes passed to notify. dispatch turns the command
 * into a group key, decrypts the body when the header asks for it, and hands the message to the
 * handler registered under that key. dispatchResponse uses the same mapping for responses. notify
 * reacts to connection events by reconnecting, restarting the engine through IMClient and
 * ConnectionManager, or sending the login packet. The running flag, set by action 1, decides
 * whether lost connections are retried.
 */
package com.raldefen.onlinefinance.new_im.dispatch;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.CfgBean;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.c.ConnectionManager;
import com.raldefen.onlinefinance.new_im.handler.BaseMessageHandler;
import com.raldefen.onlinefinance.new_im.handler.CircleMessageHandler;
import com.raldefen.onlinefinance.new_im.handler.CustomServiceTransferHandler;
import com.raldefen.onlinefinance.new_im.handler.ErrorHandler;
import com.raldefen.onlinefinance.new_im.handler.FriendCmdHandler;
import com.raldefen.onlinefinance.new_im.handler.GroupHandler50;
import com.raldefen.onlinefinance.new_im.handler.GroupPushHandler;
import com.raldefen.onlinefinance.new_im.handler.HeartbeatHandler;
import com.raldefen.onlinefinance.new_im.net.handler.ImMessageHandler;
import com.raldefen.onlinefinance.new_im.handler.LoginMessageHandler;
import com.raldefen.onlinefinance.new_im.handler.PushHandler;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.new_im.util.EnDecryptUtil;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 消息分发类
 */
public class MessageDispatcher {

    /**
     * Group key of the message being dispatched, as returned by mapCmdToGroup; it is set to -1
     * before each mapping and stays -1 if the mapping throws.
     */
    private int lastCmdGroup = 0; // 当前组

    /**
     * Keyed by the group numbers that mapCmdToGroup returns, plus 1000 for the error handler,
     * which is used only when mapping a command fails.
     */
    private HashMap<Integer, BaseMessageHandler> handlers = new HashMap<>();

    /**
     * Gates reconnects and delayed restarts in notify; within this class only action 1 sets it.
     */
    private AtomicBoolean running = new AtomicBoolean(false);

    public MessageDispatcher() {
        init();
    }

    /**
     * Clearing first lets a repeat call rebuild the table from scratch. Every value mapCmdToGroup
     * can return (5, 10 to 70, 100) has an entry here, so dispatch always finds a handler.
     */
    private void init() {
        handlers.clear();
        handlers.put(5, new HeartbeatHandler());
        handlers.put(10, new LoginMessageHandler());
        handlers.put(20, new FriendCmdHandler());
        handlers.put(30, new GroupPushHandler());
        handlers.put(40, new ImMessageHandler());
        handlers.put(50, new GroupHandler50());
        handlers.put(60, new CircleMessageHandler());
        handlers.put(70, new PushHandler());
        handlers.put(100, new CustomServiceTransferHandler());
        handlers.put(1000, new ErrorHandler());
    }

    public void dispatch(IMessage msg) {
        if (msg == null)
            return;
        // Reset so that a failed mapping leaves no stale group from the previous message.
        lastCmdGroup = -1;
        try {
            lastCmdGroup = mapCmdToGroup(msg.getCmd());
        } catch (Exception e) {
            Logs.logE(e);
            // Only cmd 1000 makes the mapping throw, so that command is reported to the caller's
            // callback with code 20000 instead of being handled.
            BaseMessageHandler handlerError = handlers.get(1000);
            if (handlerError != null) {
                handlerError.notifyError(msg.getCallBack(), 20000, "system error", "应用系统异常");
            }
            return;
        }

        BaseMessageHandler handler = handlers.get(lastCmdGroup);
        if (handler != null) {
            try {
                // 加密标志位为2时先用AES解密消息体
                if ((msg.getHeader().getEncript() & 2) == 0) {
                    handler.handleMessage(msg);
                } else {
                    // The test is a bit mask, so header values 2, 3 or 6 all trigger decryption.
                    // The body is replaced before handleMessage runs, so handlers always see
                    // plaintext. The key comes from the bytes of IMRequestBuilder.randomKey.
                    msg.setBody(EnDecryptUtil.decryptDataWithAES(IMRequestBuilder.randomKey.getBytes(), msg.getBody()));
                    handler.handleMessage(msg);
                }
            } catch (Exception e) {
                // Failures in decryption or in the handler are logged and sent back through the
                // message's callback with code 20000; they do not propagate.
                Logs.logE(e);
                handler.notifyError(msg.getCallBack(), 20000, "system error", "应用系统异常");
            }
        }
    }

    /**
     * Ranges are exclusive at the bottom and inclusive at the top. For example, 7003 gives 70 (the
     * push handler), 1001 gives 10, 2000 gives 10, and 10004 gives 100.
     */
    private int mapCmdToGroup(int cmd) throws Exception {
        if (cmd == 1000) {
            throw new Exception("cmd=1000  系统异常");
        }

        if (cmd > 1000 && cmd <= 2000) {
            return 10;
        } else if (cmd > 2000 && cmd <= 3000) {
            return 20;
        } else if (cmd > 3000 && cmd <= 4000) {
            return 30;
        } else if (cmd > 4000 && cmd <= 5000) {
            return 40;
        } else if (cmd > 5000 && cmd <= 6000) {
            return 50;
        } else if (cmd > 6000 && cmd <= 7000) {
            return 60;
        } else if (cmd > 7000 && cmd <= 8000) {
            return 70;
        } else if (cmd >= 10003 && cmd <= 10004) {
            return 100;
        }
        // Commands at or below 999, from 8001 to 10002, and above 10004 all fall through to the
        // heartbeat group 5.
        return 5;
    }

    /**
     * Unlike dispatch, this does no null check or decryption, and a cmd of 1000 is only logged,
     * with no error callback.
     */
    public void dispatchResponse(IMessage msg) {
        try {
            BaseMessageHandler handler = handlers.get(mapCmdToGroup(msg.getCmd()));
            if (handler != null) {
                handler.handleResponse(msg);
            }
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    /**
     * Action codes: 1 starts the engine; -1001, 11 and 12 retry the connection; 13 and 14 restart
     * after stopping connection attempts or the queue; 10 sends login; 1001 restarts after a short
     * delay.
     */
    public void notify(int action, int resultCode, String desc) {
        switch (action) {
            case 1:
                running.set(true);
                restartEngine();
                break;
            case -1001:
                // Any pending connection attempt is stopped first, so at most one retry runs at a
                // time.
                ConnectionManager.getInstance().stopConnecting();
                if (Tools.isNetWorkAvailable() && running.get()) {
                    ConnectionManager.getInstance().setListener(this);
                    ConnectionManager.getInstance().tryReconnect();
                } else {
                    // When the network is down or the dispatcher is not running, no retry is made
                    // and command 7777777 is posted with data 1. Action 1001 posts the same
                    // command with data 0.
                    ICommand command = new ICommand(7777777);
                    command.setData(1);
                    Facede.getInstance().sendCommand(command);
                }
                break;
            case 11:
            case 12:
                connectIfReady();
                break;
            case 13:
                ConnectionManager.getInstance().stopConnecting();
                restartEngine();
                break;
            case 14:
                IMClient.getInstance().stopQueue();
                restartEngine();
                break;
            case 10: // 发送登录报文
                // Connection state is reset before login. The login packet is sent only when the
                // stored user is valid, combining its account id with the current access token;
                // command 5015 is posted after it is sent.
                ConnectionManager.getInstance().reset();
                IMUser user = AccountUtil.getInstance().getUser();
                if(user.isValid()){
                    IMessage loginMessage = IMRequestBuilder.buildLoginMessage(user.getAccountId(),AccessTokenHelper.getToken().getToken());
                    IMClient.getInstance().sendMessage(loginMessage);
                    ICommand command = new ICommand(5015);
                    Facede.getInstance().sendCommand(command);
                }
                break;
            case 1001:
                ICommand command = new ICommand(7777777);
                command.setData(0);
                Facede.getInstance().sendCommand(command);
                if (running.get()) {
                    // The restart runs on a new thread, so notify returns without waiting for it.
                    new Thread() {
                        @Override
                        public void run() {
                            try {
                                // Math.random()*5+1 lies in [1, 6), so the cast gives a delay of 1
                                // to 5 milliseconds.
                                sleep((int) ((Math.random() * 5) + 1));
                                restartEngine();
                            } catch (Exception e) {
                                Logs.logE(e);
                            }
                        }
                    }.start();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Any pending attempt is stopped before the listener is re-registered and a new attempt
     * starts, and only when the network is available and running is set.
     */
    private void connectIfReady() {
        ConnectionManager.getInstance().stopConnecting();
        if (Tools.isNetWorkAvailable() && running.get()) {   //网络可用
            ConnectionManager.getInstance().setListener(this);
            ConnectionManager.getInstance().tryReconnect();
        }
    }

    /**
     * Command 5014 is posted and the engine is stopped before connecting, so the old connection is
     * gone first. If the config bean is invalid, the engine stays stopped.
     */
    private void restartEngine() {
        ICommand command = new ICommand(5014);
        Facede.getInstance().sendCommand(command);
        IMClient.getInstance().stopEngine();
        CfgBean cfgBean = AccountUtil.getInstance().getCfgBean();
        if (cfgBean.isValid()) {
            IMClient.getInstance().connectTo(cfgBean.getImIp(), cfgBean.getImPort());
        }
    }
}
