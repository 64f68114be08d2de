package com.raldefen.onlinefinance.im;

import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.bean.MessageHeader;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The second chat user of the IM tests: a plain socket client framed with the app's own
 * MessageHeader and packets built by the app's own IMRequestBuilder (no Android service).
 */
final class PlainImClient implements AutoCloseable {

    private final Socket socket;
    private final OutputStream out;
    private final LinkedBlockingQueue<IMessage> received = new LinkedBlockingQueue<>();
    private int seq = 1;

    PlainImClient(String host, int port) throws IOException {
        socket = new Socket(host, port);
        out = socket.getOutputStream();
        Thread reader = new Thread(this::readLoop, "plain-im-client");
        reader.setDaemon(true);
        reader.start();
    }

    private void readLoop() {
        try {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            byte[] head = new byte[MessageHeader.FIX_LENGTH];
            while (true) {
                in.readFully(head);
                MessageHeader header = new MessageHeader();
                header.decode(head.clone());
                byte[] body = new byte[header.getBodyLength()];
                in.readFully(body);
                IMessage message = new IMessage();
                message.setHeader(header);
                message.setBody(body);
                received.add(message);
            }
        } catch (Exception e) {
            // closed
        }
    }

    /** Sends the packet with a new seq (acks keep theirs); returns the seq. */
    synchronized int send(IMessage message) throws IOException {
        if (message.getSeq() == 0) {
            message.setSeq(seq++);
        }
        out.write(message.toByte());
        out.flush();
        return message.getSeq();
    }

    /** The next frame with that cmd within the time, others skipped; null when none came. */
    IMessage await(int cmd, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        for (long left = millis; left > 0; left = end - System.currentTimeMillis()) {
            IMessage message = received.poll(left, TimeUnit.MILLISECONDS);
            if (message != null && (message.getCmd() & 0xffff) == cmd) {
                return message;
            }
        }
        return null;
    }

    /** Logs in with the app's login packet; returns the ack's error code. */
    int login(int imid, String token) throws Exception {
        send(IMRequestBuilder.buildLoginMessage(imid, token));
        IMessage ack = await(1002, 5000);
        if (ack == null) {
            throw new AssertionError("no login ack");
        }
        com.raldefen.onlinefinance.new_im.pb.user.ulogin_ack body =
                inner(ack, com.raldefen.onlinefinance.new_im.pb.user.ulogin_ack.class);
        return body.error == null || body.error.error_code == null ? 0 : body.error.error_code;
    }

    static <T extends Message> T inner(IMessage message, Class<T> type) throws IOException {
        Wire wire = new Wire();
        MsgBody envelope = wire.parseFrom(message.getBody(), MsgBody.class);
        return wire.parseFrom(envelope.body.toByteArray(), type);
    }

    @Override
    public void close() throws IOException {
        socket.close();
    }
}
