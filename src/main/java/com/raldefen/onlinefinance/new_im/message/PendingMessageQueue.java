/*
 * Tracks sent messages that await a reply and answers them itself when the reply takes too long.
 * addPending stores a message by seq while the queue runs, and takePending removes it when the
 * reply arrives. A background thread wakes every second and, roughly every five seconds, hands
 * messages past their own timeout to the dispatcher. markActive stamps the last receive time,
 * which drives both a reconnect before a timed-out delivery and an idle shutdown after fifteen
 * minutes.
 */
package com.raldefen.onlinefinance.new_im.message;

import android.util.SparseArray;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.CfgBean;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.raldefen.onlinefinance.new_im.dispatch.MessageDispatcher;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;

import java.util.concurrent.atomic.AtomicBoolean;

public class PendingMessageQueue implements Runnable {
    AtomicBoolean running = new AtomicBoolean(false);
    private SparseArray<IMessage> pendingMessages = new SparseArray<IMessage>();
    private long lastActiveTime = 0L;
    private MessageDispatcher handler;

    public PendingMessageQueue(MessageDispatcher handler) {
        this.handler = handler;
    }

    /**
     * Runs on the caller's thread: it blocks 1.5 s, opens all databases, then sets running before
     * spawning the worker, so the loop condition in run is already true.
     */
    public void start() {
        try {
            Thread.sleep(1500);
        } catch (InterruptedException e) {
        }
        DBManager.getInstance().openAllDb(OnLineApplication.getContext());

        running.set(true);
        markStarted();
        new Thread(this).start();
    }

    // 将消息放到 pendinqQueue 中， 因为 这些消息在发送时 都等待着 服务返回的消息，根据返回的数据！属于哪个消息回执
    public void addPending(IMessage msg) {
        // When the queue is stopped, the message is answered at once through deliver rather than
        // left waiting with no sweep to time it out.
        if (running.get()) {
            synchronized (pendingMessages) {
                pendingMessages.put(msg.getSeq(), msg);
            }
        } else {
            deliver(msg);
        }
    }

    //  根据 消息seq 取出 消息
    public IMessage takePending(int seq) {
        IMessage msg;
        // Get and remove happen under one lock, so only one caller receives a given pending
        // message.
        synchronized (pendingMessages) {
            msg = pendingMessages.get(seq);
            if (null != msg) {
                pendingMessages.remove(seq);
            }
        }
        return (IMessage) msg;
    }

    @Override
    public void run() {
        long prevTime = System.currentTimeMillis();
        long now = System.currentTimeMillis();
        while (running.get()) {
            // duration is 0 on the first pass. After about six one-second sleeps it exceeds 5000
            // ms, a timeout sweep runs, and prevTime resets.
            long duration = now - prevTime;
            try {
                if (duration > 5000L) {

                    checkTimeouts();
                    prevTime = now;
                }
                Thread.sleep(1000L);
                now = System.currentTimeMillis();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * pendingMessages 中存放的 每一条 消息都是在发送消息时添加的，一般会放到回调里面处理，当获取了对应时间段内，某个消息对应回调都没有执行，那么可以认为出了问题
     */
    private void checkTimeouts() {
        long now = System.currentTimeMillis();
        synchronized (pendingMessages) {
            for (int i = 0; i < pendingMessages.size(); i++) {
                IMessage message = pendingMessages.get(pendingMessages.keyAt(i));
                // Example: a message sent at 10000 ms with a 30000 ms timeout is checked at now =
                // 41000. The gap of 31000 exceeds the timeout, so the message is delivered.
                if (now - message.getStatSendTime() > message.getRequestTimeOut()) {  //   检查 每个消息 是否 应该执行回调
                    deliver(message);
                    pendingMessages.remove(pendingMessages.keyAt(i));
                    pendingMessages.notify();
                    // Removing an entry shifts later ones down one index, so the index steps back
                    // to avoid skipping the next entry.
                    i--;
                }
            }
        }


        // 判断 消息队列 是否发送了相应
        if (lastActiveTime != 0 && now - lastActiveTime > idleTimeout) {
            // idleTimeout is 900000 ms, so after more than fifteen minutes without a received
            // message the queue stops and the dispatcher gets code 13. A lastActiveTime of 0 skips
            // the check.
            stop();
            handler.notify(13, 0, "");
        }
    }

    public void markStarted() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    //   当收到消息时，调用次方法
    public void markActive() {
        this.lastActiveTime = System.currentTimeMillis();
    }

    private void deliver(IMessage message) {
        if (handler != null) {
            CfgBean cfgBean = AccountUtil.getInstance().getCfgBean();
            long till = System.currentTimeMillis() - lastActiveTime;
            // If no message has arrived for over 20 s and the stored config is valid, a reconnect
            // is requested before the timed-out response is dispatched.
            if (cfgBean.isValid() && till > 1000 * 20) {
                IMClient.getInstance().reconnectTo(cfgBean.getImIp(), cfgBean.getImPort());
            }

            handler.dispatchResponse(message);
        }
    }

    private static long idleTimeout = 15 * 60 * 1000;
    private static final long DEFAULT_IDLE_TIMEOUT = 15 * 60 * 1000;
    public synchronized void stop() {
        // Clearing the flag makes run exit after its current sleep. Every entry still pending is
        // then passed to dispatchResponse and the array is emptied.
        running.set(false);

        if (null != handler && null != pendingMessages) {
            synchronized (pendingMessages) {
                for (int i = 0; i < pendingMessages.size(); i++) {
                    IMessage message = pendingMessages.get(pendingMessages.keyAt(i));
                    handler.dispatchResponse(message);
                }
                pendingMessages.clear();
            }
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The array is cleared before stop, so stop finds nothing left to hand to
        // dispatchResponse.
        if (null != pendingMessages) {
            pendingMessages.clear();
        }
        stop();
        DBManager.getInstance().closeAllDb(OnLineApplication.getContext());    //  关闭所有 DB
    }

    /**
     * Synchronized together with the running check, so concurrent callers of this method start at
     * most one worker thread.
     */
    public synchronized void ensureStarted() {
        if (!running.get()) {
            start();
        }
    }
}
