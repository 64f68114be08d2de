/*
 * Handles a server notice that the customer service agent for a fixed chat has been reassigned.
 * The outer MsgBody is parsed, and then its payload is parsed as custom_service_transfer. For the
 * two recognised user types, the new agent's id is written into FriendCache and into the matching
 * fixed ChatSession. After that, the type, id and message are broadcast as framework command 1002,
 * and an ack is sent back to the server.
 */
package com.raldefen.onlinefinance.new_im.handler;

import EnumDefinition.E_USER_TYPE;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.cache.FriendCache;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.new_im.bean.ChatSession;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.custom_service.custom_service_transfer;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.ByteStrUtil;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

public class CustomServiceTransferHandler extends BaseMessageHandler
{
    /**
     * Only this cmd value is acted on; any other cmd is still parsed as a MsgBody, then dropped
     * with no ack.
     */
    public static final int CUSTOM_SERVICE_TRANSFER_CMD = 10003;

    @Override
    public void handleMessage(IMessage requestMessage) throws Exception
    {
        // The envelope is parsed before the switch, so a malformed body throws for every cmd, not
        // just 10003.
        MsgBody body = wire.parseFrom(requestMessage.getBody(), MsgBody.class);
        switch (requestMessage.getCmd())
        {
            case CUSTOM_SERVICE_TRANSFER_CMD:
                // The envelope's body bytes are themselves a serialized custom_service_transfer.
                custom_service_transfer transfer = wire.parseFrom(body.body.toByteArray(), custom_service_transfer.class);
                int client = ByteStrUtil.intValue(transfer.service_obj_imid);
                int type =   ByteStrUtil.intValue(transfer.service_obj_user_type);
                String msg =   ByteStrUtil.avoidNull(transfer.msg);
                //修改内存的数据
                Logs.logV("--IM--","客服移交  type："+type+ "   client:"+client+"  msg:"+msg+"   getSeq:"+requestMessage.getSeq());
                // Only the id is set here; nickname and state are filled in only by the two
                // branches below.
                UserInfo customUser = new UserInfo();
                customUser.setmId(client);

                // A type matching neither branch leaves the cache and sessions untouched, but
                // command 1002 and the ack are still sent.
                if(type == E_USER_TYPE.TYPE_QINAN_XIAOER.getValue())
                {
                    customUser.setNickName("钱小二");
                    customUser.setState(2);
                    FriendCache.getInstance().updateFixUser(customUser);
                    // The fixed session is rebound to the new agent's id and stored back; if it is
                    // absent, only the friend cache changes.
                    ChatSession fixSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_QX2.getSession());
                    if(fixSession!=null)
                    {
                        fixSession.setChatId(client);
                        ChatSessionManager.getInstance().putSession(fixSession);
                    }
                }
                else if(type == E_USER_TYPE.TYPE_LITTER_HELPER.getValue())
                {
                    customUser.setNickName("尽调小助手");
                    customUser.setState(3);
                    FriendCache.getInstance().updateFixUser(customUser);
                    ChatSession fixSession = ChatSessionManager.getInstance().getFixedSession(MessageContainer.SESSION.FIX_SESSION_JDHELPER.getSession());
                    if(fixSession!=null)
                    {
                        fixSession.setChatId(client);
                        ChatSessionManager.getInstance().putSession(fixSession);
                    }
                }

                // Listeners of command 1002 receive an Object array in the order type, client, msg
                // and must read it by position.
                ICommand iCommand = new ICommand(1002);
                iCommand.setData(new Object[]
                        {
                                type, client, msg
                        });
                Facede.getInstance().sendCommand(iCommand);
                // The ack reuses the request's sequence number and is sent only after the cache
                // update and command; any earlier exception skips it.
                IMessage customAck = IMRequestBuilder.buildCustomServiceAck(requestMessage.getSeq());
                IMClient.getInstance().sendMessage(customAck);
                //返回一个ack
                break;
            default:
                break;
        }
    }

    /**
     * Acks for this command need no handling.
     */
    @Override
    public void onAck(IMessage requestMessage) throws Exception
    {

    }
}
