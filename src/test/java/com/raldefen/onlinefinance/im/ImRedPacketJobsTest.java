package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.bean.IMessage;
import com.raldefen.onlinefinance.im.controller.http.redpackage.RedPkgController;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.redpkg.PrepareRedPkgAct;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.new_im.pb.chat_msg.msg_p2p_recv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * Red packets: from the chat with a friend, the chat's red-packet config request
 * (8025) opens PrepareRedPkgAct, which sends the packet with the trade password (8026, paid
 * from the balance); the chat then sends the red-packet message to the friend. Too little
 * balance asks for a top-up instead.
 */
@RunWith(RobolectricTestRunner.class)
public class ImRedPacketJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000031", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        bob = state.createUser("13800000032", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
        ImState im = servers.im.state();
        im.setBits(im.userOfGuid(alice.userId), Integer.parseInt(bob.userId), ImState.REL_FRIENDS, true);
        im.setBits(im.userOfGuid(bob.userId), Integer.parseInt(alice.userId), ImState.REL_FRIENDS, true);
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void redPacketIsPaidAndReachesTheFriend() throws Exception {
        int bobId = Integer.parseInt(bob.userId);
        try (PlainImClient bobClient = new PlainImClient("127.0.0.1", servers.im.port())) {
            assertEquals(0, bobClient.login(bobId, servers.api.state().login(bob, "dev-b").token));
            servers.api.state().setPayPassword(alice, "123456");
            ImTestLogin.appLogsIn(servers, alice);
            alice.balanceAmount = 100;

            ChattingAct chat = openChat(bobId);
            PrepareRedPkgAct prepare = openRedPacketScreen(chat);
            ((EditText) StartTestSupport.findById(prepare, "et_pkg_money")).setText("8.88");
            ((EditText) StartTestSupport.findById(prepare, "et_message")).setText("恭喜发财");
            StartTestSupport.click(StartTestSupport.findById(prepare, "submitBtn"));
            Dialog password = ShadowDialog.getLatestDialog();
            assertNotNull("no trade password prompt", password);
            ((EditText) password.findViewById(id(prepare, "edtEnterPasswordPayment"))).setText("123456");
            StartTestSupport.click(password.findViewById(id(prepare, "btnOk")));
            StartTestSupport.waitFor(prepare::isFinishing);

            assertEquals(91.12, alice.balanceAmount, 0.001);
            assertEquals(Activity.RESULT_OK, shadowOf(prepare).getResultCode());
            // the chat screen gets the packet back and sends its message to Bob
            shadowOf(chat).receiveResult(new Intent(chat, PrepareRedPkgAct.class), Activity.RESULT_OK,
                    shadowOf(prepare).getResultIntent());
            IMessage got = bobClient.await(4003, 5000);
            assertNotNull("Bob got no red packet", got);
            msg_p2p_recv recv = PlainImClient.inner(got, msg_p2p_recv.class);
            List<ApiState.RedPacket> packets = servers.api.state().redPackets();
            assertEquals(1, packets.size());
            assertEquals(packets.get(0).id, (int) recv.msg.redpkt.red_pkg_id);
            assertEquals("恭喜发财", packets.get(0).desc);
        }
    }

    @Test
    public void tooLittleBalanceAsksForATopUp() {
        ImTestLogin.appLogsIn(servers, alice);
        alice.balanceAmount = 5;
        ChattingAct chat = openChat(Integer.parseInt(bob.userId));
        PrepareRedPkgAct prepare = openRedPacketScreen(chat);
        ((EditText) StartTestSupport.findById(prepare, "et_pkg_money")).setText("8.88");
        StartTestSupport.click(StartTestSupport.findById(prepare, "submitBtn"));
        Dialog tips = ShadowDialog.getLatestDialog();
        assertNotNull(tips);
        String texts = String.join(" ", StartTestSupport.visibleTexts(tips.getWindow().getDecorView()));
        assertTrue(texts, texts.contains("您当前账户余额不足"));
        assertTrue(servers.api.state().redPackets().isEmpty());
        assertEquals(5, alice.balanceAmount, 0.001);
    }

    private ChattingAct openChat(int chatId) {
        Intent intent = new Intent();
        intent.putExtra("chatId", chatId);
        intent.putExtra("nickName", "Bobby");
        intent.putExtra("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        intent.putExtra("userType", EnumDefinition.E_USER_TYPE.TYPE_COMMON_USER.getValue());
        return StartTestSupport.start(ChattingAct.class, intent);
    }

    /**
     * What the chat's red-packet plugin does (ChattingAct.onEvent; the first commit's plugin list
     * does not offer it): the config request of the chat screen, whose reply opens PrepareRedPkgAct.
     */
    private PrepareRedPkgAct openRedPacketScreen(ChattingAct chat) {
        new RedPkgController(chat.getMediatorName()).getRedPkgCfg();
        StartTestSupport.settle(500);
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the red packet screen did not open", next);
        assertEquals(PrepareRedPkgAct.class.getName(), next.getComponent().getClassName());
        return (PrepareRedPkgAct) StartTestSupport.start(next);
    }

    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
