package com.raldefen.onlinefinance.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.im.ui.activity.QrShowAct;
import com.raldefen.onlinefinance.ui.activity.ModifyNickNameActivity;
import com.raldefen.onlinefinance.ui.activity.MultipleEditActivity;
import com.raldefen.onlinefinance.ui.activity.MyPersonalInfoActivity;
import com.raldefen.onlinefinance.ui.activity.MyWritePositionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/** Jobs E (personal info) through the app's own screens and controllers. */
@RunWith(RobolectricTestRunner.class)
public class PersonalInfoJobsTest {

    private static final String PHONE = "13700137000";

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, PHONE);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The nickname is saved on the server; the next visit shows the 180-day wait. */
    @Test
    public void nicknameIsChangedOncePerPeriod() {
        ModifyNickNameActivity modify = open("");
        PersonTaps.typeInto(PersonTaps.screen(modify), "请输入昵称", "小明同学");
        PersonTaps.tap(PersonTaps.screen(modify), "保存");
        waitFor(modify::isFinishing);
        assertEquals("小明同学", user.nickName);

        ModifyNickNameActivity again = open("小明同学");
        waitFor(() -> !StartTestSupport.findById(again, "btn_save").isEnabled());
        assertTrue(warning(again).startsWith("请在 "));
        assertFalse(StartTestSupport.findById(again, "et_nickname").isEnabled());
    }

    /** A nickname with a reserved word is refused with the app's own warning. */
    @Test
    public void reservedWordInNicknameIsRefused() {
        ModifyNickNameActivity modify = open("");
        waitFor(() -> StartTestSupport.findById(modify, "btn_save").isEnabled());
        PersonTaps.typeInto(PersonTaps.screen(modify), "请输入昵称", "官方小明");
        PersonTaps.tap(PersonTaps.screen(modify), "保存");
        waitFor(() -> warning(modify).contains("请重新输入"));

        assertEquals("昵称不能包含 “官方”，请重新输入", warning(modify));
        assertFalse(modify.isFinishing());
        assertEquals("", user.nickName);
    }

    /** The page shows the server's profile; a new signature from the edit screen is saved. */
    @Test
    public void personalInfoShowsProfileAndSavesSignature() {
        user.nickName = "小明";
        user.personalSign = "稳健理财";
        user.gender = 1;
        MyPersonalInfoActivity info = StartTestSupport.start(MyPersonalInfoActivity.class, null);
        waitFor(() -> "小明".equals(text(info, "tvName")));
        assertEquals("稳健理财", text(info, "tv_my_signature"));
        assertEquals("男", text(info, "tv_my_sex"));
        assertEquals(user.belvoriaCode, text(info, "tvAccount"));

        PersonTaps.tap(PersonTaps.screen(info), "个性签名");
        Intent edit = StartTestSupport.nextStarted();
        assertEquals(MultipleEditActivity.class.getName(), edit.getComponent().getClassName());
        shadowOf(info).receiveResult(edit, Activity.RESULT_OK, new Intent().putExtra("text", "长期投资"));
        waitFor(() -> "长期投资".equals(user.personalSign));
    }

    /** The personal page opens my QR card with my nickname and a generated code. */
    @Test
    public void myQrCardIsShown() {
        user.nickName = "小明";
        MyPersonalInfoActivity info = StartTestSupport.start(MyPersonalInfoActivity.class, null);
        waitFor(() -> "小明".equals(text(info, "tvName")));
        PersonTaps.tap(PersonTaps.screen(info), "我的二维码");
        Intent[] qr = new Intent[1];
        waitFor(() -> (qr[0] = StartTestSupport.nextStarted()) != null);
        assertEquals(QrShowAct.class.getName(), qr[0].getComponent().getClassName());

        QrShowAct card = (QrShowAct) StartTestSupport.start(qr[0]);
        assertEquals("小明", text(card, "nameTv"));
        assertTrue(((android.widget.ImageView) StartTestSupport.findById(card, "qrImg")).getDrawable() != null);
    }

    /** The chosen industry and the typed position are saved as the user's info items. */
    @Test
    public void industryAndPositionAreSaved() {
        MyWritePositionActivity write = StartTestSupport.start(MyWritePositionActivity.class,
                new Intent().putExtra("industryTypeId", 7).putExtra("industry", "金融业"));
        assertEquals("已选公司行业：金融业", text(write, "tvTips"));
        PersonTaps.typeInto(PersonTaps.screen(write), "请输入职位（最多10个字）", "产品经理");
        PersonTaps.tap(PersonTaps.screen(write), "提交");
        waitFor(() -> "产品经理".equals(user.myInfoItems.get(5)));
        assertEquals("7", user.myInfoItems.get(4));
    }

    /** A position over 10 characters is refused on the screen and nothing is saved. */
    @Test
    public void longPositionIsRefused() {
        MyWritePositionActivity write = StartTestSupport.start(MyWritePositionActivity.class,
                new Intent().putExtra("industryTypeId", 7).putExtra("industry", "金融业"));
        PersonTaps.typeInto(PersonTaps.screen(write), "请输入职位（最多10个字）", "高级资深产品经理兼技术总监");
        PersonTaps.tap(PersonTaps.screen(write), "提交");
        assertEquals("最多可输入10个字符", StartTestSupport.toastText());
        StartTestSupport.settle(300);
        assertTrue(user.myInfoItems.isEmpty());
    }

    private static String text(Activity activity, String idName) {
        return ((TextView) StartTestSupport.findById(activity, idName)).getText().toString();
    }

    private ModifyNickNameActivity open(String current) {
        return StartTestSupport.start(ModifyNickNameActivity.class, new Intent().putExtra("default", current));
    }

    private static String warning(ModifyNickNameActivity activity) {
        return ((TextView) StartTestSupport.findById(activity, "tv_warning")).getText().toString();
    }

    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }
}
