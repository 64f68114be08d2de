/*
 * Sends at most one queued message each time SocketClient finds the channel writable. It polls the
 * MessageQueue, serializes the message with toByte, copies the bytes into a reusable buffer grown
 * to fit, and writes the buffer to the channel. stop discards the messages still waiting.
 */
package com.raldefen.onlinefinance.im.socket;

import com.raldefen.onlinefinance.im.MessageQueue;
import com.raldefen.onlinefinance.im.bean.BaseMessage;
import com.belvoria.util.log.Logs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;

public class SocketWriter implements SocketTask{

    private MessageQueue messageQueue;
    private SocketChannel channel;
    /**
     * Starts at 4096 bytes and is replaced with a larger one when a message does not fit.
     */
    ByteBuffer buffer = ByteBuffer.wrap(new byte[1024*4]);

    public SocketWriter(MessageQueue messageQueue){
        this.messageQueue = messageQueue;
    }

    public void setChannel(final SocketChannel channel){
        this.channel = channel;
    }

    @Override
    public void run() throws IOException {
        writeLoop();
    }

    private void writeLoop() throws IOException{
        BaseMessage message = messageQueue.poll();
        if(message != null){ //发送消息(有消息才发)
            Logs.v("--IM--","socket消息  正在发送请求（SOCKET）  cmd:"
                    + message.getCmd() + "   seq:" + message.getSeq());
            byte[] bytes = message.toByte();
            // For example, a 5000-byte message replaces the 4096-byte buffer with a 5000-byte one,
            // which is then kept for later messages.
            if(bytes.length > buffer.capacity()) buffer = ByteBuffer.wrap(new byte[bytes.length]);
            buffer.clear();
            buffer.put(bytes);
            // Flip sets the limit to the message length, so only this message's bytes are written,
            // not old data left later in the buffer.
            buffer.flip();
            if(buffer.limit() > 0) channel.write(buffer);
        }
    }

    public void stop(){
        if(messageQueue != null){
            messageQueue.clear();
        }
    }

}
