package com.raldefen.onlinefinance.im;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.bean.MessageHeader;
import com.raldefen.onlinefinance.im.buffer.BufferPool;
import com.raldefen.onlinefinance.im.buffer.BufferQueue;
import com.raldefen.onlinefinance.im.net.SocketAddressBuilder;
import com.raldefen.onlinefinance.im.service.OnMessageCallListener;
import com.raldefen.onlinefinance.im.socket.ResettableByteStream;
import com.raldefen.onlinefinance.im.socket.SocketClient;
import com.raldefen.onlinefinance.im.socket.SocketReader;
import com.raldefen.onlinefinance.im.socket.SocketWriter;
import com.belvoria.util.log.Logs;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 一条 IM 长连接：SocketClient 负责连接和读写，读到的数据经缓存池交给这里按
 * 消息头(14字节) + 消息体 拆帧，再交给 OnMessageCallListener；发送的消息进 MessageQueue，由 SocketWriter 写出。
 */
public class IMClient implements ConnectStateListener {

    /** 连接失败、断开时的状态码，与 SocketClient 上报的一致 */
    public static final int STATE_CONNECTED = 10;
    public static final int STATE_CONNECT_FAILED = 11;
    public static final int STATE_CONNECT_BREAK = 12;
    public static final int STATE_IO_ROUND = 100;

    /** 本端分配的 seq 上限，之上留给应用离线时自己分配的 seq */
    private static final int MAX_SEQ = 0x55555553;

    private SocketAddressBuilder address;
    private SocketClient socketClient;
    private MessageQueue messageQueue = new MessageQueue();
    private BufferQueue<ByteBuffer> readSource;
    private OnMessageCallListener listener;
    private AtomicInteger seqCounter = new AtomicInteger(1);
    private AtomicBoolean stopped = new AtomicBoolean(false);
    private Connection connection = new Connection();

    // 未拆完的数据
    private byte[] pending = new byte[4096];
    private int pendingLength = 0;
    private ResettableByteStream headStream = new ResettableByteStream();

    public IMClient(SocketAddressBuilder address) {
        this.address = address;
    }

    /**
     * 建立连接，连接状态和收到的消息都交给 listener
     */
    public void connect(OnMessageCallListener listener) {
        this.listener = listener;
        stopped.set(false);
        BufferPool.resetAll();
        readSource = BufferPool.getPrimaryReadSource(address);
        socketClient = new SocketClient(address);
        socketClient.setReader(new SocketReader(BufferPool.getPrimaryWriteSource(address), this));
        socketClient.setWriter(new SocketWriter(messageQueue));
        socketClient.setConnectListener(this);
        socketClient.setMessageListener(this);
        socketClient.start();
    }

    /**
     * 放入发送队列；seq 为0的消息在这里分配新的 seq，回执类消息保留自己的 seq
     *
     * @return 消息的 seq
     */
    public int send(IMessage msg) {
        if (msg == null) {
            return 0;
        }
        if (msg.getSeq() == 0) {
            int seq;
            int next;
            do {
                seq = seqCounter.get();
                next = seq >= MAX_SEQ ? 1 : seq + 1;
            } while (!seqCounter.compareAndSet(seq, next));
            msg.setSeq(seq);
        }
        messageQueue.offer(msg);
        return msg.getSeq();
    }

    public void stop() {
        stopped.set(true);
        if (socketClient != null) {
            socketClient.stop();
        }
        messageQueue.clear();
        synchronized (this) {
            pendingLength = 0;
        }
    }

    public boolean isRunning() {
        return socketClient != null && socketClient.isRunning()
                && socketClient.getState() != SocketClient.STATE_DISCONNECTED;
    }

    public Connection getConnection() {
        return socketClient == null ? null : connection;
    }

    @Override
    public void onStateChanged(int state) {
        switch (state) {
            case STATE_IO_ROUND:
                drain();
                break;
            case STATE_CONNECTED:
            case STATE_CONNECT_FAILED:
            case STATE_CONNECT_BREAK:
                // 主动停止后的断开不再上报
                if (stopped.get()) {
                    return;
                }
                Logs.logPrint("--IM--", "connect state:" + state);
                if (listener != null) {
                    listener.notify(state, 0, "");
                }
                break;
            default:
                break;
        }
    }

    /**
     * 取出读线程填好的缓冲区，拼接后拆帧
     */
    private synchronized void drain() {
        if (readSource == null) {
            return;
        }
        ByteBuffer buffer;
        while ((buffer = readSource.acquire()) != null) {
            synchronized (buffer) {
                int n = buffer.remaining();
                if (n > 0) {
                    ensureCapacity(pendingLength + n);
                    buffer.get(pending, pendingLength, n);
                    pendingLength += n;
                }
            }
        }
        parseFrames();
    }

    private void ensureCapacity(int size) {
        if (size > pending.length) {
            byte[] bigger = new byte[Math.max(size, pending.length * 2)];
            System.arraycopy(pending, 0, bigger, 0, pendingLength);
            pending = bigger;
        }
    }

    private void parseFrames() {
        int offset = 0;
        byte[] head = new byte[MessageHeader.FIX_LENGTH];
        while (pendingLength - offset >= MessageHeader.FIX_LENGTH) {
            headStream.setData(pending);
            headStream.skip(offset);
            headStream.read(head, 0, head.length);
            MessageHeader header = new MessageHeader();
            try {
                header.decode(head);
            } catch (Exception e) {
                Logs.logE(e);
                break;
            }
            int bodyLength = header.getBodyLength();
            if (bodyLength < 0) {
                // 长度错乱，丢弃已收到的数据
                Logs.logPrint("--IM--", "bad frame, body length " + bodyLength);
                offset = pendingLength;
                break;
            }
            if (pendingLength - offset - MessageHeader.FIX_LENGTH < bodyLength) {
                break;
            }
            byte[] body = new byte[bodyLength];
            System.arraycopy(pending, offset + MessageHeader.FIX_LENGTH, body, 0, bodyLength);
            offset += MessageHeader.FIX_LENGTH + bodyLength;

            IMessage msg = new IMessage();
            msg.setHeader(header);
            msg.setBody(body);
            Logs.v("--IM--", "socket消息  收到  cmd:" + msg.getCmd() + "   seq:" + msg.getSeq());
            if (listener != null) {
                listener.receiveMsg(msg);
            }
        }
        // 处理消息时连接可能已停止(stop 清空了缓存)，不再整理
        if (offset > 0 && !stopped.get()) {
            System.arraycopy(pending, offset, pending, 0, pendingLength - offset);
            pendingLength -= offset;
        }
    }

    /**
     * 连接状态：status 为 SocketClient 的状态（1 断开，2 连接中，3 已连接），lastSuccessTime 为最近连接成功的时间
     */
    public class Connection {

        public int getStatus() {
            return socketClient == null ? SocketClient.STATE_DISCONNECTED : socketClient.getState();
        }

        public long getLastSuccessTime() {
            return socketClient == null ? 0L : socketClient.getConnectTime();
        }
    }
}
