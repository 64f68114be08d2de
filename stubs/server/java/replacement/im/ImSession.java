package replacement.im;

import com.raldefen.onlinefinance.im.bean.MessageHeader;

import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * One client connection of the IM replacement: reads the 14-byte MessageHeader frames of the
 * app's im/socket code (version, encrypt flag, cmd, checksum, body length, seq; big-endian) and
 * hands each to ImCommands; writes replies and pushes in the same framing. Pushes carry seqs of
 * this connection; the client's ack (an even cmd with the same seq) settles them.
 */
final class ImSession implements Runnable {

    /** What a push with a given seq delivered, so that its ack can settle it. */
    static final class Pushed {
        final ImState.Notice notice;

        Pushed(ImState.Notice notice) {
            this.notice = notice;
        }
    }

    final ImServer server;
    final Socket socket;
    private final OutputStream out;
    private final AtomicInteger seqs = new AtomicInteger(1);
    final Map<Integer, Pushed> pushed = new ConcurrentHashMap<Integer, Pushed>();
    volatile ImState.User user;
    /** The token this connection logged in with (a token push renews it). */
    volatile String token;
    volatile boolean loggedIn;
    volatile boolean closed;
    volatile long lastSeen = System.currentTimeMillis();

    ImSession(ImServer server, Socket socket) throws IOException {
        this.server = server;
        this.socket = socket;
        this.out = socket.getOutputStream();
    }

    int nextSeq() {
        int seq = seqs.getAndIncrement();
        if (seq <= 0) {
            seqs.set(2);
            seq = 1;
        }
        return seq;
    }

    @Override
    public void run() {
        DataInputStream in;
        try {
            in = new DataInputStream(socket.getInputStream());
        } catch (IOException e) {
            close();
            return;
        }
        byte[] head = new byte[MessageHeader.FIX_LENGTH];
        try {
            while (!closed) {
                in.readFully(head);
                MessageHeader header = new MessageHeader();
                header.decode(head.clone());
                int length = header.getBodyLength();
                if (length < 0 || length > 16 * 1024 * 1024) {
                    server.log("bad frame length " + length + ", closing");
                    break;
                }
                byte[] body = new byte[length];
                in.readFully(body);
                lastSeen = System.currentTimeMillis();
                try {
                    server.commands.handle(this, header.getCmd() & 0xffff, header.getSeq(), header.getEncript(), body);
                } catch (Exception e) {
                    server.log("cmd " + (header.getCmd() & 0xffff) + " failed: " + e);
                    e.printStackTrace(System.out);
                }
            }
        } catch (EOFException | SocketException e) {
            // the client went away
        } catch (Exception e) {
            server.log("connection error: " + e);
        } finally {
            close();
        }
    }

    /** Writes one frame; false when the connection is gone. */
    boolean send(int cmd, int seq, byte[] body) {
        MessageHeader header = new MessageHeader();
        header.setCmd((short) cmd);
        header.setSeq(seq);
        header.setBodyLength(body.length);
        byte[] head = header.toByte();
        byte[] frame = new byte[head.length + body.length];
        System.arraycopy(head, 0, frame, 0, head.length);
        System.arraycopy(body, 0, frame, head.length, body.length);
        synchronized (out) {
            if (closed) {
                return false;
            }
            try {
                out.write(frame);
                out.flush();
                return true;
            } catch (IOException e) {
                close();
                return false;
            }
        }
    }

    /** Sends a push with a new seq, remembered until the client acks it. */
    int push(int cmd, byte[] body, ImState.Notice notice) {
        int seq = nextSeq();
        if (notice != null) {
            pushed.put(seq, new Pushed(notice));
        }
        send(cmd, seq, body);
        return seq;
    }

    void close() {
        if (closed) {
            return;
        }
        closed = true;
        try {
            socket.close();
        } catch (IOException e) {
            // already closed
        }
        server.sessionClosed(this);
    }

    int imid() {
        ImState.User current = user;
        return current == null ? 0 : current.imid;
    }
}
