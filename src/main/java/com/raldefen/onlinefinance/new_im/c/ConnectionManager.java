/*
 * Singleton that throttles and schedules IM reconnect attempts. tryReconnect admits at most one
 * attempt per two seconds, and only while no attempt is marked in progress. Each admitted attempt
 * runs on a new thread that sets the connecting flag and sleeps with a doubling back-off. The
 * thread then either calls notify on the registered MessageDispatcher or, on the fourth try,
 * resets the counter and sends a command through Facede. The thread never clears the flag itself;
 * that happens only through stopConnecting or reset.
 */
package com.raldefen.onlinefinance.new_im.c;

import com.raldefen.onlinefinance.new_im.d.ImConstants;
import com.raldefen.onlinefinance.new_im.dispatch.MessageDispatcher;
import com.belvoria.frame.controller.Facede;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.util.log.Logs;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * IM 连接管理类
 */
public class ConnectionManager {
    private static ConnectionManager instance;

    private MessageDispatcher listener;  //IM SDK的回调监听
    private AtomicBoolean connecting = new AtomicBoolean(false);
    private int retryCount = 0;  //当前重试次数
    private long lastAttemptTime = 0;  //上次连接的时间

    private ConnectionManager() {
    }

    public MessageDispatcher getListener() {
        return listener;
    }

    public static ConnectionManager getInstance() {
        if (instance == null) {
            instance = new ConnectionManager();
        }

        return instance;
    }

    /**
     * 重连机制-距上次尝试间隔2秒以后才能尝试连接，如果尝试次数超过3次，则发送重新登录命令，其余直接重连
     */
    public void tryReconnect() {
        // While an attempt is marked in progress, further requests are dropped rather than queued.
        if (connecting.get()) {
            return;
        }

        long currentTime = System.currentTimeMillis();
        // A lastAttemptTime of 0 means no attempt has been made yet; otherwise a call 1500 ms
        // after the last admitted one is ignored, while one at 2000 ms or later starts a new
        // thread.
        if (lastAttemptTime == 0 || (currentTime - lastAttemptTime) >= 2 * 1000) {
            lastAttemptTime = currentTime;
            startReconnectThread();
        }
    }

    public void stopConnecting() {
        connecting.set(false);
    }

    //开始按2^n策略重连
    private void startReconnectThread() {
        new Thread() {
            @Override
            public void run() {
                try {
                    connecting.set(true);
                    // Trace: tries 1, 2 and 3 sleep 2, 4 and 8 seconds and then notify the
                    // listener; try 4 sleeps 16 seconds, then resets the count to 0 and sends the
                    // command.
                    retryCount++;

                    //时间间隔公式：sleepTime = 1000 * min(2^n, 32)
                    long seconds = (long) Math.pow(2, retryCount);
                    seconds = seconds <= 32L ? seconds : 32L;
                    long sleepTime = seconds * 1000L;
                    sleep(sleepTime);

                    //尝试超过三次以后，重新尝试登录
                    if (retryCount > 3) {
                        retryCount = 0;
                        ICommand command = new ICommand(ImConstants.ResultCode.LOGIN_SUCCESS);
                        Facede.getInstance().sendCommand(command);
                    } else if (listener != null) {
                        listener.notify(14, 0, "");
                    }
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        }.start();
    }

    public boolean isConnecting() {
        return connecting.get();
    }

    /**
     * Clears the retry count, listener and flag, so the next attempt starts again with a 2-second
     * delay.
     */
    public void reset() {
        retryCount = 0;
        listener = null;
        connecting.set(false);
    }

    public void setListener(MessageDispatcher listener) {
        this.listener = listener;
    }
}
