/*
 * Reads the socket into buffers taken from a shared BufferQueue. Each run marks the reader active
 * and fills successive queue buffers until a read returns zero bytes, leaving each buffer flipped
 * for its consumer. End of stream raises an IOException, which ends SocketClient's select loop.
 * stop resets the queue and sets the flag so an ongoing loop exits at its next check.
 */
package com.raldefen.onlinefinance.im.socket;

import com.raldefen.onlinefinance.im.ConnectStateListener;
import com.raldefen.onlinefinance.im.buffer.BufferQueue;
import com.belvoria.util.log.Logs;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.concurrent.atomic.AtomicBoolean;

public class SocketReader implements SocketTask{
    private SocketChannel channel;
    private BufferQueue<ByteBuffer> queue = null;
    private AtomicBoolean stopped = new AtomicBoolean(true);
    private ConnectStateListener listener;

    public SocketReader(final BufferQueue<ByteBuffer> queue,ConnectStateListener listener){
        this.queue = queue;
        this.listener = listener;
    }

    public void setListener(ConnectStateListener listener){
        this.listener = listener;
    }

    public void setChannel(final SocketChannel channel){
        this.channel = channel;
    }

    @Override
    public void run() throws IOException{
        stopped.set(false);
        readLoop();
    }

    /**
     * 读数据，直到通道暂时没有可读数据
     * @throws IOException 服务端主动断开时
     */
    private void readLoop() throws IOException{
        boolean done = false;
        ByteBuffer buffer = null;
        int count = 0;
        while (!done && !stopped.get()) {
            buffer = queue.nextBuffer();
            // A null buffer skips the read, and the loop asks the queue again.
            if(buffer != null){
                // Clear, read and flip run under the buffer's lock, so other code that locks the
                // same buffer never sees it half filled.
                synchronized (buffer) {
                    buffer.clear();
                    count = channel.read(buffer);
                    buffer.flip();
                }
                // Zero means the non-blocking channel has nothing more for now; that buffer is
                // left flipped with limit 0.
                if (count == 0) {
                    done = true;
                } else if (count == -1) {
                    throw new IOException("Server active disconnect");
                }
            }

        }
    }

    public void stop() {
        Logs.logPrint("--IM--",getClass().getName() + "   stop()");
        queue.reset();
        stopped.set(true);
    }
}
