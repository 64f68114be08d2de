/*
 * Single shared holder of the IM client: getInstance creates the one ImConnection on first use,
 * and startEngine, stopEngine and restartEngine manage one IMClient under a lock. startEngine
 * builds a new client from host and port only when none exists or the current one is not running.
 * sendMessage forwards to the current client and returns 0 when none has been started.
 */
package com.raldefen.onlinefinance.im.connection;

import com.raldefen.onlinefinance.im.IMClient;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.net.SocketAddressBuilder;
import com.raldefen.onlinefinance.im.service.OnMessageCallListener;
import com.belvoria.util.log.Logs;

/**
 * IM 连接管理（单例）
 */
public class ImConnection implements IMEngine {

    private final Object lock = new Object();

    private static IMEngine client;
    private IMClient engine;

    private ImConnection(){
    }



    public static IMEngine getInstance(){
        if(client == null){
            client = new ImConnection();
        }
        return client;
    }

    @Override
    public int sendMessage(IMessage msg) {
        Logs.v("im_connection","socket消息  正在发送请求（后台）  cmd:"+msg.getCmd() + "   seq:"+msg.getSeq());
        if(engine != null) {
            return engine.send(msg);
        }else{
            return 0;
        }
    }

    @Override
    public void startEngine(String ip,int port,OnMessageCallListener listener) {
        synchronized (lock) {
            if (engine == null || !engine.isRunning()) {
                SocketAddressBuilder builder = new SocketAddressBuilder().setHost(ip).setPort(port).build();
                engine = new IMClient(builder);
                engine.connect(listener);
            }
        }
    }

    @Override
    public void stopEngine() {
        synchronized (lock) {
            if (engine != null) {
                engine.stop();
            }
        }
    }

    /**
     * 重启IM连接；已有连接正在重启，或不处于状态1且20秒内刚连接成功时不重启
     */
    @Override
    public void restartEngine(String ip,int port,OnMessageCallListener listener){
        synchronized (lock) {
            Logs.logPrint("--IM--", "restartIM  尝试重启IM服务");
            if (engine != null && engine.getConnection() != null) {
                // Status 2 skips the restart entirely and only logs.
                if (engine.getConnection().getStatus() != 2) {
                    Logs.logPrint("--IM--", "restartIM   status:" + engine.getConnection().getStatus() + "  lastSuccessTime:" + engine.getConnection().getLastSuccessTime());
                    // Skips when the status is not 1 and the last success was at most 20 000 ms
                    // ago; status 0 with a success 5 s ago skips, while status 1 always restarts.
                    if (engine.getConnection().getStatus() != 1 && (System.currentTimeMillis() - engine.getConnection().getLastSuccessTime() <= 20 * 1000)) {
                        Logs.logPrint("--IM--", "restartIM  新连接刚重启20秒内，无需重新重启");
                    } else {
                        Logs.logPrint("--IM--", "restartIM  启动重启服务");
                        // stopEngine and startEngine take the same lock; Java monitors are
                        // reentrant, so calling them while holding it does not block.
                        stopEngine();
                        startEngine(ip,port, listener);
                    }
                } else {
                    Logs.logPrint("--IM--", "restartIM  有连接正在重启，无需重新发布");
                }
            } else {
                // With no client or no connection yet, start directly; startEngine itself decides
                // whether a new client is needed.
                startEngine(ip,port, listener);
            }
        }
    }
}
