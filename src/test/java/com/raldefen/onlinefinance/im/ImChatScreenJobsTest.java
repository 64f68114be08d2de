package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.new_im.bean.ChatMessage;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.db.MessageDb;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import replacement.api.ApiState;

/**
 * The chat screen: the texts sent and received show in the message list, and each cell
 * of the plugin panel opens its screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImChatScreenJobsTest {

    private StartTestSupport.Servers servers;

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void messagesShowAndPluginCellsOpenTheirScreens() throws Exception {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        ApiState.User alice = state.createUser("13800000091", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        ApiState.User bob = state.createUser("13800000092", StartTestSupport.PASSWORD);
        bob.nickName = "Bob";
        String bobToken = state.login(bob, "dev-b").token;
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(Integer.parseInt(bob.userId), bobToken));
            ImTestLogin.appLogsInFromMain(servers, alice);
            StartTestSupport.installCameraApp();
            Intent intent = new Intent();
            intent.putExtra("chatId", Integer.parseInt(bob.userId));
            intent.putExtra("nickName", "Bob");
            intent.putExtra("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
            intent.putExtra("userType", EnumDefinition.E_USER_TYPE.TYPE_COMMON_USER.getValue());
            ChattingAct chat = StartTestSupport.start(ChattingAct.class, intent);
            View root = chat.getWindow().getDecorView();

            ((EditText) StartTestSupport.findById(chat, "editText")).setText("hello bob");
            StartTestSupport.click(StartTestSupport.findByText(root, "发送"));
            IMessage got = bobClient.await(4003, 5000);
            assertNotNull("Bob got no message", got);
            bobClient.send(IMRequestBuilder.buildTextMessage(Integer.parseInt(alice.userId), "hi alice", false));
            StartTestSupport.waitFor(() -> StartTestSupport.visibleTexts(root).contains("hi alice"));
            List<String> texts = StartTestSupport.visibleTexts(root);
            assertTrue(texts.toString(), texts.indexOf("hello bob") >= 0 && texts.indexOf("hello bob") < texts.indexOf("hi alice"));

            String[][] cells = {{"照片", Intent.ACTION_PICK}, {"拍照", MediaStore.ACTION_IMAGE_CAPTURE},
                    {"位置", "com.raldefen.onlinefinance.im.ui.activity.ChattingLocationSendActivity"},
                    {"名片", "com.raldefen.onlinefinance.im.ui.activity.MyFriendActivity"}};
            Intent camera = null;
            for (String[] cell : cells) {
                StartTestSupport.click(StartTestSupport.findByText(root, "更多"));
                View name = StartTestSupport.findByText(root, cell[0]);
                assertNotNull(cell[0] + " cell shown", name);
                StartTestSupport.click(((View) name.getParent()).findViewById(
                        chat.getResources().getIdentifier("imageView", "id", chat.getPackageName())));
                Intent next = StartTestSupport.nextStarted();
                assertNotNull(cell[0] + " opens a screen", next);
                assertEquals(cell[1], next.getComponent() != null ? next.getComponent().getClassName() : next.getAction());
                camera = "拍照".equals(cell[0]) ? next : camera;
            }

            // the camera answers with only a small bitmap in "data": Bob gets one picture, not two
            shadowOf(chat).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("data", Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888)));
            String session = MessageContainer.SESSION.sessionCreator(Integer.parseInt(bob.userId), MessageContainer.CHAT_TYPE.SINGLE_CHAT);
            StartTestSupport.waitFor(() -> {
                ChatMessage sent = MessageDb.getDb(chat).getLatestMsg(session);
                return sent.getMessageType() == EnumDefinition.E_CHAT_TYPE.TYPE_CHAT_PIC.getValue()
                        && sent.getSendState() == MessageContainer.MESSAGE_SEND_STATE.SEND_SUCCESSFUL.getValue();
            });
            StartTestSupport.settle(2000);
            IMessage picture = bobClient.await(4003, 1000);
            assertNotNull("Bob got no picture", picture);
            assertNotNull(PlainImClient.inner(picture, msg_p2p_recv.class).msg.picture);
            assertNull("Bob got the picture twice", bobClient.await(4003, 3000));
        }
    }
}
