/*
 * Answers each incoming heartbeat by sending the same message object back through IMClient, with
 * its cmd forced to HEARTBEAT_CMD.
 */
package com.raldefen.onlinefinance.new_im.handler;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.belvoria.util.log.Logs;

public class HeartbeatHandler extends BaseMessageHandler
{
    public static final int HEARTBEAT_CMD = 508;

    @Override
    public void handleMessage(IMessage requestMessage) throws Exception
    {
        // The received message is mutated and reused as the reply, so callers see the changed cmd.
        requestMessage.setCmd(HEARTBEAT_CMD);
        Logs.v("--IM--","收到一个心跳，回复一个心跳");
        IMClient.getInstance().sendMessage(requestMessage);
    }

    @Override
    public void onAck(IMessage requestMessage) throws Exception
    {

    }
}
