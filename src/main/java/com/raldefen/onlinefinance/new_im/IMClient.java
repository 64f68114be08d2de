/*
 * Sends IMessage objects through the connection inherited from ImMessageHandler and forwards
 * engine start, restart and stop to it, logging instead of throwing on failure. Sends are
 * serialized on the instance. With no connection, a message gets a local sequence number; with
 * one, it takes the number the connection returns. In each case, including a failed send, the
 * message is then passed to queueIfAwaitingReply.
 */
package com.raldefen.onlinefinance.new_im;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.engine.ImMessageHandler;
import com.belvoria.util.log.Logs;

import java.util.concurrent.atomic.AtomicInteger;

public class IMClient extends ImMessageHandler {
    private static ImMessageHandler instance = null;
    /**
     * Command and send time of the last message sent over the connection, used to space out
     * repeats of the same command.
     */
    private int lastCmd;
    private long lastSendTime;

    /**
     * 本地消息序列号，从0x55555554开始自增
     */
    private AtomicInteger seqCounter = new AtomicInteger(0x55555554);

    private IMClient() {
    }

    public static ImMessageHandler getInstance() {
        if (instance == null) {
            instance = new IMClient();
        }
        return instance;
    }

    /**
     * 真正的实现消息的发送
     **/
    @Override
    public void sendMessage(IMessage message) {
        // Holding the instance lock keeps the counter updates and the lastCmd and lastSendTime
        // pair consistent across threads, and makes other senders wait during the 20 ms pause.
        synchronized (IMClient.this) {
            message.setStatSendTime(System.currentTimeMillis());
            if (connection == null) {
                Logs.v("--IM--", this.getClass() + "  client == null");
                // Takes the counter, then bumps it; for example 0x7ffffff4 is assigned, the
                // counter reaches 0x7ffffff5 and is reset to 0x55555554, so local numbers stay
                // between 0x55555554 and 0x7ffffff4.
                message.setSeq(seqCounter.get());
                seqCounter.incrementAndGet();
                if (seqCounter.get() >= 0x7ffffff5) {//接近上限，重置
                    seqCounter.set(0x55555554);
                }
                queueIfAwaitingReply(message);
            } else {
                try {
                    // The same command again within 25 ms waits 20 ms first; for example command 5
                    // stamped at 1000 and again at 1010 differs by 10 ms, so the second send
                    // sleeps. lastSendTime keeps the stamp taken before the sleep.
                    if (message.getCmd() == lastCmd && message.getStatSendTime() - lastSendTime < 25) {
                        Thread.sleep(20);
                    }

                    int seq = connection.sendMessage(message);
                    lastCmd = message.getCmd();
                    lastSendTime = message.getStatSendTime();
                    Logs.v("--IM--", this.getClass().getName() + ",sendMessage seq = " + seq);
                    // A zero from the connection leaves whatever sequence the message already had.
                    if (seq != 0) {
                        message.setSeq(seq);
                    }
                    queueIfAwaitingReply(message);
                } catch (Exception ex) {
                    // On a failed send the message is logged and queued like an unsent one.
                    Logs.logE(ex);
                    queueIfAwaitingReply(message);
                }
            }
        }

    }

    /**
     * Returns true only when a connection exists and startEngine does not throw.
     */
    @Override
    public boolean connectTo(String ip, int port) {
        boolean result = false;
        if (connection != null) {
            try {
                connection.startEngine(ip, port, this);
                result = true;
            } catch (Exception ex) {
                Logs.logE(ex);
            }
        }
        return result;
    }

    @Override
    public void reconnectTo(String ip, int port) {
        if (connection != null) {
            try {
                connection.restartIM(ip, port, this);

            } catch (Exception ex) {
                Logs.logE(ex);
            }
        }
    }

    @Override
    public void stopEngine() {
        if (connection != null) {
            try {
                connection.stopEngine();
            } catch (Exception ex) {
                Logs.logE(ex);
            }
        }
    }

    /**
     * NewIMServer registers itself as the dead listener, and its dead() restarts and rebinds
     * IMService.
     */
    @Override
    public void onReady() {
        if (deadListener != null) {
            deadListener.dead();
        }
    }
}
