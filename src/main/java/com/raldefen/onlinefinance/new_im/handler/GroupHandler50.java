package com.raldefen.onlinefinance.new_im.handler;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.belvoria.util.log.Logs;

/**
 * 5001-6000 段命令：客户端不发送该段请求，收到的推送只记录日志
 */
public class GroupHandler50 extends BaseMessageHandler {

    @Override
    public void handleMessage(IMessage msg) throws Exception {
        Logs.v("--IM--", "忽略命令 cmd=" + msg.getCmd());
    }
}
