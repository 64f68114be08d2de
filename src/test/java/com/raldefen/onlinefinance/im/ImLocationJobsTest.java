package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.ChatLocationInfoActivity;
import com.raldefen.onlinefinance.im.ui.activity.ChattingAct;
import com.raldefen.onlinefinance.im.ui.activity.ChattingLocationSendActivity;
import com.raldefen.onlinefinance.new_im.bean.MessageContainer;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import replacement.api.ApiState;

/**
 * Sending and showing a location: from the chat's plugin panel the send-location screen lists the
 * places near the device's fix (AMap's place search stand-in), a tapped place is sent as a location
 * message, and its receiver, signed in on the app later, opens it in ChatLocationInfoActivity.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ImLocationJobsTest {

    private StartTestSupport.Servers servers;

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    @Test
    public void placePickedNearTheFixIsSentAndShownToTheReceiver() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        ApiState.User alice = state.createUser("13800000081", StartTestSupport.PASSWORD);
        alice.nickName = "Alice";
        ApiState.User bob = state.createUser("13800000082", StartTestSupport.PASSWORD);
        bob.nickName = "Bob";
        ImTestLogin.appLogsInFromMain(servers, alice);

        ChattingAct chat = openChat(Integer.parseInt(bob.userId), "Bob");
        StartTestSupport.click(StartTestSupport.findByText(root(chat), "更多"));
        StartTestSupport.click(cellIcon(chat, "位置"));
        Intent next = StartTestSupport.nextStarted();
        assertEquals(ChattingLocationSendActivity.class.getName(), next.getComponent().getClassName());
        Activity send = StartTestSupport.start(next);
        // AMap answers the GPS fix, then the place search runs around it
        for (int i = 0; i < 3; i++) {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            StartTestSupport.settle(300);
        }
        List<String> listed = StartTestSupport.visibleTexts(root(send));
        int square = listed.indexOf("人民广场");
        int theatre = listed.indexOf("上海大剧院");
        assertTrue("nearby places listed: " + listed, square > 0 && theatre > 0);
        assertTrue("nearest first: " + listed, listed.indexOf("大世界") < square && square < theatre);
        assertFalse("the Bund is beyond the radius: " + listed, listed.contains("外滩"));

        ListView list = (ListView) StartTestSupport.findById(send, "listview_location");
        View row = StartTestSupport.findByText(root(send), "上海大剧院");
        while (row.getParent() != list) {
            row = (View) row.getParent();
        }
        list.performItemClick(row, list.getPositionForView(row), 0);
        // the map's snapshot is taken when the screen draws its next frame
        StartTestSupport.idleFor(Duration.ofMillis(300));
        drawFrame(send);
        StartTestSupport.waitFor(() -> send.isFinishing()
                && StartTestSupport.visibleTexts(root(chat)).contains("上海市黄浦区人民大道300号"));
        StartTestSupport.settle(1000);
        chat.finish();

        // Alice logs out in the settings; Bob signs in on the app and opens the chat with Alice
        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(settings, "btn_logout"));
        ImTestLogin.appLogsInFromMain(servers, bob);
        ChattingAct bobChat = openChat(Integer.parseInt(alice.userId), "Alice");
        StartTestSupport.waitFor(() -> StartTestSupport.findByText(root(bobChat), "上海市黄浦区人民大道300号") != null);
        View address = StartTestSupport.findByText(root(bobChat), "上海市黄浦区人民大道300号");
        StartTestSupport.click(((View) address.getParent()).findViewById(
                bobChat.getResources().getIdentifier("tv_left_location_image", "id", bobChat.getPackageName())));
        Intent shown = StartTestSupport.nextStarted();
        assertNotNull("the location opens", shown);
        assertEquals(ChatLocationInfoActivity.class.getName(), shown.getComponent().getClassName());
        assertEquals(31.2302, shown.getDoubleExtra("latitude", 0), 1e-6);
        assertEquals(121.4730, shown.getDoubleExtra("longitude", 0), 1e-6);
        Activity info = StartTestSupport.start(shown);
        assertTrue(StartTestSupport.visibleTexts(root(info)).contains("上海市黄浦区人民大道300号"));
    }

    @Test
    public void aSearchWithNoMatchSaysSo() {
        servers = ImTestLogin.servers();
        ApiState.User alice = servers.api.state().createUser("13800000083", StartTestSupport.PASSWORD);
        ApiState.User bob = servers.api.state().createUser("13800000084", StartTestSupport.PASSWORD);
        ImTestLogin.appLogsInFromMain(servers, alice);
        ChattingAct chat = openChat(Integer.parseInt(bob.userId), "Bob");
        StartTestSupport.click(StartTestSupport.findByText(root(chat), "更多"));
        StartTestSupport.click(cellIcon(chat, "位置"));
        Activity send = StartTestSupport.start(StartTestSupport.nextStarted());
        for (int i = 0; i < 3; i++) {
            StartTestSupport.idleFor(Duration.ofSeconds(1));
            StartTestSupport.settle(300);
        }
        assertTrue(StartTestSupport.visibleTexts(root(send)).contains("人民广场"));
        assertFalse("the opening search finds places", ShadowToast.showedToast("未搜索到相关地点"));

        PersonTaps.typeInto(root(send), "搜索地点", "火星基地");
        // the search runs once typing has paused
        StartTestSupport.settle(3000);
        assertEquals("未搜索到相关地点", StartTestSupport.toastText());
    }

    private static ChattingAct openChat(int chatId, String nickName) {
        Intent intent = new Intent();
        intent.putExtra("chatId", chatId);
        intent.putExtra("nickName", nickName);
        intent.putExtra("chatType", MessageContainer.CHAT_TYPE.SINGLE_CHAT.getValue());
        intent.putExtra("userType", EnumDefinition.E_USER_TYPE.TYPE_COMMON_USER.getValue());
        return StartTestSupport.start(ChattingAct.class, intent);
    }

    /** The icon of the plugin panel's cell with that label (its tap target). */
    private static View cellIcon(Activity activity, String label) {
        View name = StartTestSupport.findByText(root(activity), label);
        return ((View) name.getParent()).findViewById(
                activity.getResources().getIdentifier("imageView", "id", activity.getPackageName()));
    }

    private static View root(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** What the phone's display does each frame: the window draws itself. */
    private static void drawFrame(Activity activity) {
        View decor = root(activity);
        Bitmap frame = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(frame));
    }
}
