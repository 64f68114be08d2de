package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.bean.MessageHeader;
import com.raldefen.onlinefinance.im.net.SocketAddressBuilder;
import com.raldefen.onlinefinance.im.service.OnMessageCallListener;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.MsgBody;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_send;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_req_ack;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.offline_msg_p2p_rsp;
import com.raldefen.onlinefinance.new_im.pb.common.TEXT_CONTENT;
import com.raldefen.onlinefinance.new_im.pb.common.errorinfo;
import com.raldefen.onlinefinance.new_im.pb.common.msg_content;
import com.raldefen.onlinefinance.new_im.pb.friends.attention_ack;
import com.raldefen.onlinefinance.new_im.session.ChatSessionManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.squareup.wire.Message;
import com.squareup.wire.Wire;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okio.ByteString;

/**
 * The IM protocol: IMRequestBuilder packets through the app's socket framing and back
 * into the new_im handlers, the message store, reply matching by seq, and the offline merge.
 */
@RunWith(RobolectricTestRunner.class)
public class ImProtocolTest {

    private static final int ME = 501;
    private final List<String> results = new ArrayList<>();

    private final RequestCallback callback = new RequestCallback() {
        @Override
        public void successFul(Object obj) {
            results.add("ok " + obj);
        }

        @Override
        public void fail(int errorCode, String errorMsg, String detail) {
            results.add("fail " + errorCode);
        }
    };

    @Before
    public void setUp() {
        IMUser user = new IMUser();
        user.setAccountId(ME);
        user.setImAccount(String.valueOf(ME));
        AccountUtil.getInstance().saveUser(user);
        DBManager.getInstance().openAllDb(StartTestSupport.app());
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
    }

    @Test
    public void textPacketThroughFramingIntoTheMessageStore() throws Exception {
        LinkedBlockingQueue<IMessage> received = new LinkedBlockingQueue<>();
        try (ServerSocket peer = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            com.raldefen.onlinefinance.im.IMClient socketClient = new com.raldefen.onlinefinance.im.IMClient(
                    new SocketAddressBuilder().setHost("127.0.0.1").setPort(peer.getLocalPort()).build());
            socketClient.connect(new OnMessageCallListener() {
                public void setCallBack(AidlCallback cb) { }
                public void receiveMsg(IMessage msg) { received.add(msg); }
                public void notify(int notify, int resultCode, String details) { }
                public void dead() { }
            });
            try (Socket server = peer.accept()) {
                int seq = socketClient.send(IMRequestBuilder.buildTextMessage(7, "hello 你好", false));

                // the peer reads the app's frame: 14-byte header, then MsgBody(msg_p2p_send)
                DataInputStream in = new DataInputStream(server.getInputStream());
                byte[] head = new byte[MessageHeader.FIX_LENGTH];
                in.readFully(head);
                MessageHeader header = new MessageHeader();
                header.decode(head);
                byte[] body = new byte[header.getBodyLength()];
                in.readFully(body);
                assertEquals(4001, header.getCmd());
                assertEquals(seq, header.getSeq());
                msg_p2p_send sent = inner(body, msg_p2p_send.class);
                assertEquals(7, (int) sent.recv_id);
                assertEquals("hello 你好", sent.msg.text.msg.utf8());

                // and answers as the server would: the text delivered from user 7, split across
                // writes and followed by a second frame in the same write
                msg_p2p_recv.Builder recv = new msg_p2p_recv.Builder();
                recv.send_id = 7;
                recv.msg_id = 7001L;
                recv.send_time = System.currentTimeMillis();
                recv.msg_type = sent.msg_type;
                recv.user_type = 1;
                recv.msg = sent.msg;
                byte[] first = frame(4003, 11, recv.build());
                recv.msg_id = 7002L;
                byte[] second = frame(4003, 12, recv.build());
                OutputStream out = server.getOutputStream();
                out.write(Arrays.copyOfRange(first, 0, 9));
                out.flush();
                Thread.sleep(100);
                byte[] rest = new byte[first.length - 9 + second.length];
                System.arraycopy(first, 9, rest, 0, first.length - 9);
                System.arraycopy(second, 0, rest, first.length - 9, second.length);
                out.write(rest);
                out.flush();

                IMessage one = received.poll(5, TimeUnit.SECONDS);
                IMessage two = received.poll(5, TimeUnit.SECONDS);
                assertNotNull(one);
                assertNotNull(two);
                assertEquals(11, one.getSeq());
                assertEquals(12, two.getSeq());
                IMClient.getInstance().receiveMsg(one);
                IMClient.getInstance().receiveMsg(two);
            } finally {
                socketClient.stop();
            }
        }
        String session = MessageContainer.SESSION.sessionCreator(7, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        List<ChatMessage> stored = MessageDb.getDb(StartTestSupport.app()).getChatListBySession(session, 0, 10);
        assertEquals(2, stored.size());
        for (ChatMessage message : stored) {
            assertEquals("hello 你好", message.getText());
            assertEquals(7, message.getSenderID());
        }
    }

    @Test
    public void repliesAreMatchedToTheirRequestBySeq() throws Exception {
        IMClient.getInstance().startQueue(); // as on connect (notify 10)
        IMessage request = IMRequestBuilder.buildAttentionMessage(9, callback);
        IMClient.getInstance().sendMessage(request);
        attention_ack ok = new attention_ack(new errorinfo(0, ByteString.encodeUtf8("ok"), null), 9);

        // a reply with another seq reaches no callback
        IMClient.getInstance().receiveMsg(reply(2002, request.getSeq() + 1, ok));
        assertEquals(0, results.size());

        IMClient.getInstance().receiveMsg(reply(2002, request.getSeq(), ok));
        assertEquals(Arrays.asList("ok 9"), results);
    }

    @Test
    public void offlinePageIsMergedIntoItsSession() throws Exception {
        List<msg_p2p_recv> page = new ArrayList<>();
        for (long id : new long[]{30, 10, 20}) {
            msg_p2p_recv.Builder recv = new msg_p2p_recv.Builder();
            recv.send_id = 8;
            recv.msg_id = id;
            recv.send_time = 1700000000000L + id;
            recv.msg_type = 1;
            recv.user_type = 1;
            recv.msg = new msg_content.Builder().text(new TEXT_CONTENT(ByteString.encodeUtf8("m" + id), null)).build();
            page.add(recv.build());
        }
        IMClient.getInstance().receiveMsg(reply(4013, 3, new offline_msg_p2p_rsp(page, 5, null)));
        // the same page again (a repeated delivery) adds nothing to the store
        IMClient.getInstance().receiveMsg(reply(4013, 4, new offline_msg_p2p_rsp(page, 5, null)));

        String session = MessageContainer.SESSION.sessionCreator(8, MessageContainer.CHAT_TYPE.SINGLE_CHAT);
        assertEquals(3, MessageDb.getDb(StartTestSupport.app()).getChatListBySession(session, 0, 10).size());
        assertEquals("m30", MessageDb.getDb(StartTestSupport.app()).getLatestMsg(session).getText());
        assertNotNull(ChatSessionManager.getInstance().getSession(session));
    }

    @Test
    public void offlineRequestGivesUpAfterFourFailedAcks() throws Exception {
        IMClient.getInstance().startQueue();
        IMessage request = IMRequestBuilder.buildOfflineP2PMessage(20, 8, 0L, "", callback);
        IMClient.getInstance().sendMessage(request);
        offline_msg_p2p_req_ack failed = new offline_msg_p2p_req_ack(
                new errorinfo(500, ByteString.encodeUtf8("busy"), null), 8, 0L);
        // failures 1-3 resend the request (with the next seqs); the 4th reports the error
        for (int i = 0; i < 3; i++) {
            IMClient.getInstance().receiveMsg(reply(4010, request.getSeq() + i, failed));
            assertNull(results.isEmpty() ? null : results.get(0));
        }
        IMClient.getInstance().receiveMsg(reply(4010, request.getSeq() + 3, failed));
        assertEquals(Arrays.asList("fail 20000"), results);
    }

    private static IMessage reply(int cmd, int seq, Message inner) {
        IMessage message = new IMessage();
        message.setCmd(cmd);
        message.setSeq(seq);
        message.setBody(new MsgBody(ME, ByteString.of(inner.toByteArray())).toByteArray());
        return message;
    }

    private static byte[] frame(int cmd, int seq, Message inner) {
        return reply(cmd, seq, inner).toByte();
    }

    private static <T extends Message> T inner(byte[] body, Class<T> type) throws Exception {
        Wire wire = new Wire();
        MsgBody envelope = wire.parseFrom(body, MsgBody.class);
        return wire.parseFrom(envelope.body.toByteArray(), type);
    }
}
