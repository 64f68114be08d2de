/*
 * Receives IM-service callbacks over AIDL and pairs each reply with the request that waited for
 * it. Outgoing messages that expect a reply are parked in a PendingMessageQueue keyed by seq. When
 * receiveMsg gets an even cmd, it takes the parked request and copies its mediator name, carried
 * data and callback onto the reply before the MessageDispatcher routes it. notify stops or
 * restarts that queue depending on the code and then forwards the code to the dispatcher.
 * Subclasses supply the transport through sendMessage, connectTo, reconnectTo and stopEngine.
 */
package com.raldefen.onlinefinance.new_im.engine;

import android.content.Context;
import android.content.Intent;
import android.os.RemoteException;

import com.raldefen.onlinefinance.im.AidlCallback;
import com.raldefen.onlinefinance.im.AidlClient;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.service.IMService;
import com.raldefen.onlinefinance.im.service.OnDeadListener;
import com.raldefen.onlinefinance.new_im.NewIMServer;
import com.raldefen.onlinefinance.new_im.dispatch.MessageDispatcher;
import com.raldefen.onlinefinance.new_im.message.PendingMessageQueue;

import java.util.concurrent.atomic.AtomicBoolean;

abstract public class ImMessageHandler extends AidlCallback.Stub {
    protected MessageDispatcher dispatcher = new MessageDispatcher();      // 执行消息接受的分发操作
    /**
     * The queue is built with the same dispatcher, so timed-out or flushed requests reach the same
     * routing as live replies.
     */
    protected PendingMessageQueue pendingQueue = new PendingMessageQueue(dispatcher);// 执行消息发送的队列操作
    protected AidlClient connection;   //  跟im服务的 通信
    protected OnDeadListener deadListener;

    public void setImService(AidlClient connection) {
        this.connection = connection;
    }

    /**
     * 如果发送的消息发送时没有指定 回调接口，那么就无法 根据 seq值获取到 回调接口
     */
    @Override
    public void receiveMsg(IMessage imMessage) throws RemoteException {
        if (imMessage != null) {    //  收到回复，判断是否有对应的事务存在
            // Only even cmd values are looked up as replies. For example, cmd 4 with seq 7 pulls
            // request 7 out of the queue, while cmd 3 is dispatched unchanged. The lookup removes
            // the entry, so a second reply with the same seq finds nothing.
            if (imMessage.getCmd() % 2 == 0) {
                IMessage takePending = pendingQueue.takePending(imMessage.getSeq());
                if (takePending != null) {
                    imMessage.setMediatorName(takePending.getMediatorName()); //  在发送消息的时候，设置 mediatorName
                    imMessage.setCarryData(takePending.getCarryData());   //  搭载上携带的数据
                    imMessage.setCallBack(takePending.getCallBack());
                }
            }

            // Dispatch comes after the copy so that the reply already carries the request's
            // callback and mediator name.
            dispatcher.dispatch(imMessage);

            //   记录最近收到消息的时间，   据此判断im服务是否正常
            if (null != pendingQueue) {
                // Each received message refreshes the idle clock that the queue uses to decide
                // whether to stop and whether to reconnect.
                pendingQueue.markActive();
            }
        }
    }

    @Override
    public void notify(int what, int extra, String types) throws RemoteException {
        // Code 10 restarts the queue, while -1001, 1, 11 and 12 stop it, which hands every
        // still-pending request to dispatchResponse. All codes, including unlisted ones, still
        // reach the dispatcher below.
        switch (what) {
            case -1001:
                engineRunning.set(false);
                pendingQueue.stop();
                break;
            case 1:
                engineRunning.set(false);
                pendingQueue.stop();
                break;
            case 10:
                engineRunning.set(false);
                startQueue();
                break;
            case 11:
                engineRunning.set(false);
                pendingQueue.stop();
                break;
            case 12:
                engineRunning.set(false);
                pendingQueue.stop();
                break;
        }
        this.dispatcher.notify(what, extra, types);
    }

    public void startQueue() {
        pendingQueue.ensureStarted();
    }

    public void stopQueue() {
        pendingQueue.stop();
    }

    /**
     * Only messages flagged isWaitBack are parked. If the queue is not running, addPending hands
     * the message straight to dispatchResponse instead.
     */
    protected void queueIfAwaitingReply(final IMessage message){
        if (message != null) {
            if (message.isWaitBack()) {
                pendingQueue.addPending(message);
            }
        }
    }


    //  关闭
    public void shutdown()
    {
        // Order: clear the flag, let the subclass close its connection, then release the queue,
        // which also closes all databases.
        engineRunning.set(false);
        stopEngine();
        pendingQueue.release();
    }

    abstract public void sendMessage(IMessage msg);
    abstract public boolean connectTo(String host, int port);
    abstract public void reconnectTo(String host, int port);
    abstract public void stopEngine();



    public void setDeadListener(
            OnDeadListener deadListener) {
        this.deadListener = deadListener;
    }

    /**
     * Static, so the running flag is shared by every handler instance.
     */
    protected static AtomicBoolean engineRunning = new AtomicBoolean(false);
    public boolean isRunning()
    {
        return engineRunning.get();
    }
    public void setRunning(boolean running) {
        engineRunning.set(running);
    }


    //  直接将两个service关闭
    public void stopServices(Context context) {
        // Stops both services by explicit intent, one after the other.
        Intent service = new Intent(context, NewIMServer.class);
        context.stopService(service);

        service = new Intent(context, IMService.class);
        context.stopService(service);
    }
}
