/*
 * Runs one non-blocking socket connection on its own thread. start clears the stop flag and spawns
 * run, which connects, registers the channel for reads and writes with the reader/writer pair
 * attached, then loops on select and passes each ready key to them. connectListener receives code
 * 10 on connect, 11 when connecting fails and 12 when the loop ends by exception; messageListener
 * receives 100 after each handled key. setReader, setWriter and both listeners must be set before
 * start, since the thread dereferences them. stop clears the handlers, closes the channel and
 * wakes the selector so the thread can exit and close it.
 */
package com.raldefen.onlinefinance.im.socket;

import com.raldefen.onlinefinance.im.ConnectStateListener;
import com.raldefen.onlinefinance.im.net.SocketAddressBuilder;
import com.belvoria.util.log.Logs;

import java.net.InetSocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketClient implements Runnable{

    public static final int STATE_DISCONNECTED = 1;
    public static final int STATE_CONNECTING = 2;
    public static final int STATE_CONNECTED = 3;
    private Selector selector;
    private SocketChannel channel;
    private SocketAddressBuilder serverConfig;
    private ConnectStateListener connectListener;
    private ConnectStateListener messageListener;
    /**
     * Starts true so isRunning reports false until start is called.
     */
    private AtomicBoolean stopped = new AtomicBoolean(true);
    private int state = STATE_DISCONNECTED;
    /**
     * Attached to the selection key so the select loop can find the reader and writer for that
     * channel.
     */
    class ChannelHandlers {
        public SocketReader reader;
        public SocketWriter writer;


        /**
         * Both reader and writer must already be set, or this throws inside run's setup and is
         * reported as a failed connect.
         */
        public void bindChannel(final SocketChannel channel) {
            reader.setChannel(channel);
            writer.setChannel(channel);
        }

        public void stop() {
            if (reader != null) {
                reader.stop();
            }
            if (writer != null) {
                writer.stop();
            }
        }
    }
    private ChannelHandlers handlers;
    /**
     * Wall-clock milliseconds at which the connection was established; stays 0 until the first
     * successful connect.
     */
    private long connectTime = 0l;


    public int getState(){
        return this.state;
    }

    public long getConnectTime(){
        return this.connectTime;
    }
    public SocketClient(SocketAddressBuilder config) {
        this.serverConfig = config;
        this.handlers = new ChannelHandlers();
    }

    public void setConnectListener(ConnectStateListener connectListener) {
        this.connectListener = connectListener;
    }

    public void start() {
        stopped.set(false);
        state = STATE_CONNECTING;
        new Thread(this).start();
    }

    public void setReader(SocketReader reader) {
        this.handlers.reader = reader;
    }

    public void setWriter(SocketWriter writer) {
        this.handlers.writer = writer;
    }

    public void setMessageListener(ConnectStateListener listener){
        this.messageListener = listener;
    }

    @Override
    public void run() {
        try {
            state = STATE_CONNECTING;
            InetSocketAddress socketAddress = serverConfig.toSocketAddress();
            Logs.v("--IM--","连接socket ip:" + socketAddress);
            Logs.v("--IM--",getClass().getName() + " connect server...   " + socketAddress.toString());
            channel = SocketChannel.open();
            // The channel is still blocking here, so connect returns only once the connection is
            // up or throws; non-blocking mode is switched on afterwards for select.
            channel.connect(socketAddress);
            channel.configureBlocking(false);
            selector = Selector.open();
            // Registering for OP_WRITE makes select report the key each time the socket can take
            // data, so the writer polls its queue on nearly every pass.
            channel.register(selector, SelectionKey.OP_WRITE | SelectionKey.OP_READ).attach(handlers);
            handlers.bindChannel(channel);
        } catch (Exception e) {
            try {
                Logs.v("im_connection","连接socket 异常1   connect break");
                Logs.v("--IM--","连接服务器抛异常 ");
                Logs.logE(e);
                Logs.v("连接socket 异常1",e.getMessage());
                channel.finishConnect();
            }catch (Exception e1){
                Logs.logE(e1);
            }
            try{
                channel.close();
            }catch (Exception e1){
                Logs.logE(e1);
            }
            // Reports code 11 and ends the thread without entering the select loop.
            state = STATE_DISCONNECTED;
            connectListener.onStateChanged(11);
            return;
        }

        // Local copies keep the selector and channel reachable for the finally block after stop
        // has set the selector field to null.
        Selector sel = selector;
        SocketChannel ch = channel;
        try {
            state = STATE_CONNECTED;
            connectTime = System.currentTimeMillis();
            connectListener.onStateChanged(10);
            // Ends when stop sets the flag or clears the selector field; stop's wakeup lets a
            // blocked select return so this check runs.
            while (!stopped.get() && selector != null) {
                int selectKeys = sel.select();
                if (selectKeys > 0) {
                    Set<SelectionKey> keys = sel.selectedKeys();
                    Iterator<SelectionKey> keyIterater = keys.iterator();
                    while (keyIterater.hasNext()) {
                        SelectionKey selKey = keyIterater.next();
                        // Removes the key from the selected set, because the selector never clears
                        // it and the key would otherwise be handled again after the next select.
                        keyIterater.remove();
                        if (selKey.isReadable()) {
                            ChannelHandlers handlers = (ChannelHandlers) selKey.attachment();
                            // Throws IOException when the server closes the stream, which ends the
                            // loop through the catch that reports code 12.
                            handlers.reader.run();
                        }
                        if (selKey.isWritable()) {
                            ChannelHandlers handlers = (ChannelHandlers) selKey.attachment();
                            handlers.writer.run();
                        }
                        messageListener.onStateChanged(100);
                    }
                    try {
                        // Waits 10 ms after each batch of ready keys, which paces the loop while
                        // the writable key keeps being reported.
                        Thread.sleep(10);
                    } catch (Exception e) {
                    }
                }
            }
            Logs.v("SOCKET连接IM服务器成功", "SOCKET连接IM服务器成功");
            channel.close();
        } catch (Exception e) {
            Logs.v("im_connection", "连接socket 异常2   connect break");
            Logs.logE(e);
            Logs.logPrint("--IM--",getClass().getName() + " connect break ");
            connectListener.onStateChanged(12);
        } finally {
            try {
                ch.close();
            } catch (Exception e) {
                Logs.logE(e);
            }
            try {
                if (sel != null) {
                    sel.close();
                }
            } catch (Exception e) {
                Logs.logE(e);
            }
        }

    }

    public void stop() {
        Logs.logPrint("--IM--",getClass().getName() + "   stop()");
        try{
            // Handlers are stopped first so the reader and writer release their queues before the
            // flag and channel change.
            handlers.stop();
            stopped.set(true);
            try{
                channel.finishConnect();
            }catch(Exception es){
                Logs.logE(es);
            }
            channel.close();
            Selector sel = selector;
            selector = null;
            // Wakes a select() in progress, so the loop sees the stop and closes the selector.
            if (sel != null) {
                // Uses the local copy, because the field was already cleared so the loop sees it
                // as null.
                sel.wakeup();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public boolean isRunning(){
        return !stopped.get();
    }



}
