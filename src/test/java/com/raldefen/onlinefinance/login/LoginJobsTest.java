package com.raldefen.onlinefinance.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.ui.activity.LoginActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.ui.activity.MyUpdateLoginPwdActivity;
import com.raldefen.onlinefinance.ui.activity.login.MyBindThirdPlamListActivity;
import com.raldefen.onlinefinance.ui.activity.login.NewForgetPasswordActivity;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.login.RegisterNiwoActivity;
import com.raldefen.onlinefinance.ui.activity.login.TheEndRegisterActivity;
import com.raldefen.onlinefinance.utility.UtilityScreensTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;

/** Jobs C (login, register, passwords) through the app's own screens and controllers. */
@RunWith(RobolectricTestRunner.class)
public class LoginJobsTest {

    private static final String PHONE = "13800138000";
    private static final String PASSWORD = "abc12345";

    private StartTestSupport.Servers servers;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** Register with the SMS code the server issued, then log in on LoginActivity. */
    @Test
    public void registerWithIssuedSmsCodeThenLogIn() {
        RegisterNiwoActivity register = StartTestSupport.start(RegisterNiwoActivity.class, null);
        type(register, "请输入手机号", PHONE);
        PersonTaps.tap(PersonTaps.screen(register), "获取验证码");
        String code = servers.api.lastSmsCode(PHONE);
        assertNotNull("the server issued a code", code);
        waitFor(() -> StartTestSupport.shownToastTexts().contains("验证码已发送到您的手机，请注意查收！"));

        type(register, "请输入短信验证码", code);
        type(register, "请设置登录密码（6-16位字母和数字）", PASSWORD);
        PersonTaps.tap(PersonTaps.screen(register), "我已阅读并同意");
        assertTrue(StartTestSupport.findByText(PersonTaps.screen(register), "注册").isEnabled());
        PersonTaps.tap(PersonTaps.screen(register), "注册");
        waitFor(() -> OnLineApplication.getContext().getUserBasicInfo() != null);

        ApiState.User user = servers.api.state().userByMobile(PHONE);
        assertNotNull("registered on the server", user);
        Intent started = StartTestSupport.nextStarted();
        assertEquals(TheEndRegisterActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(servers.api.state().latestToken(user.userId), OnLineApplication.getContext().getToken().getToken());

        // log out, then log in with the same password on the login screen
        OnLineApplication.getContext().clearAllUserData();
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        type(login, "请输入手机号", PHONE);
        type(login, "请输入登录密码", PASSWORD);
        PersonTaps.tap(PersonTaps.screen(login), "登录");
        waitFor(() -> login.isFinishing() && OnLineApplication.getContext().getUserBasicInfo() != null);

        assertEquals(servers.api.state().latestToken(user.userId), OnLineApplication.getContext().getToken().getToken());
        assertEquals(PHONE, OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
        // the reports after login: app list, device info and the tongdun black box
        waitFor(() -> reportKinds(user.userId).containsAll(java.util.Arrays.asList("appList", "basicInfo", "blackBox")));
    }

    /** A wrong password is refused; the last chance shows the app's own warning. */
    @Test
    public void wrongPasswordIsRefused() {
        ApiState.User user = servers.api.state().createUser(PHONE, PASSWORD);
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        type(login, "请输入手机号", PHONE);
        type(login, "请输入登录密码", "wrong999");
        PersonTaps.tap(PersonTaps.screen(login), "登录");
        waitFor(() -> "登录密码错误，您还有4次机会".equals(StartTestSupport.toastText()));
        assertFalse(OnLineApplication.isBusinessLogin());
        assertFalse(login.isFinishing());

        for (int failures = 2; failures <= 4; failures++) {
            StartTestSupport.idleFor(Duration.ofSeconds(2));
            PersonTaps.tap(PersonTaps.screen(login), "登录");
            int expected = failures;
            waitFor(() -> user.passwordFailures == expected);
        }
        waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        android.app.AlertDialog dialog = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(StartTestSupport.visibleTexts(dialog.getWindow().getDecorView()).toString()
                .contains("密码错误，请重输！您还有1次机会"));
        assertFalse(OnLineApplication.isBusinessLogin());
    }

    /** When the server asks for it, the login screen shows the SMS box and logs in with the code. */
    @Test
    public void loginWithSmsCheck() {
        ApiState.User user = servers.api.state().createUser(PHONE, PASSWORD);
        user.smsLoginRequired = true;
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        assertNull(PersonTaps.field(PersonTaps.screen(login), "请输入短信验证码"));
        type(login, "请输入手机号", PHONE);
        waitFor(() -> PersonTaps.field(PersonTaps.screen(login), "请输入短信验证码") != null);
        assertEquals("138 0013 8000", PersonTaps.field(PersonTaps.screen(login), "请输入手机号").getText().toString());

        PersonTaps.tap(PersonTaps.screen(login), "获取验证码");
        waitFor(() -> servers.api.lastSmsCode(PHONE) != null);
        type(login, "请输入登录密码", PASSWORD);
        View go = StartTestSupport.findByText(PersonTaps.screen(login), "登录");
        assertFalse(go.isEnabled());
        type(login, "请输入短信验证码", servers.api.lastSmsCode(PHONE));
        assertTrue(go.isEnabled());
        PersonTaps.tap(PersonTaps.screen(login), "登录");
        waitFor(login::isFinishing);

        assertEquals(servers.api.state().latestToken(user.userId), OnLineApplication.getContext().getToken().getToken());
        assertFalse(user.smsLoginRequired);
    }

    /** Taps 上传头像 on the last register screen, then the given source under 自定义. */
    private static void chooseAvatarFrom(TheEndRegisterActivity end, String source) {
        PersonTaps.tap(PersonTaps.screen(end), "上传头像");
        View dialogRoot = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        StartTestSupport.click(StartTestSupport.findByText(dialogRoot, "自定义"));
        StartTestSupport.click(StartTestSupport.findByText(dialogRoot, source));
    }

    /** After registering, a picture from the phone's album, cropped, becomes the head image and the nickname is set. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void registrationIsFinishedWithAvatarAndNickname() throws Exception {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        File picture = new File(OnLineApplication.getContext().getCacheDir(), "DCIM/picked.png");
        picture.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (OutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UtilityScreensTest.DeviceMedia.ROWS.clear();
        UtilityScreensTest.DeviceMedia.ROWS.add(new Object[]{1, picture.getAbsolutePath()});
        Robolectric.setupContentProvider(UtilityScreensTest.DeviceMedia.class, MediaStore.AUTHORITY);

        TheEndRegisterActivity end = StartTestSupport.start(TheEndRegisterActivity.class,
                new Intent().putExtra("isRegister", true).putExtra("nickName", ""));
        chooseAvatarFrom(end, "从手机相册选择");
        Intent galleryIntent = StartTestSupport.nextStarted();
        assertEquals(GalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());

        // the album lists the camera tile and the phone's picture; the picked one goes to the crop screen
        Activity gallery = StartTestSupport.start(galleryIntent);
        GridView grid = (GridView) StartTestSupport.findById(gallery, "gridView");
        waitFor(() -> grid.getAdapter().getCount() == 2);
        View tile = grid.getAdapter().getView(1, null, grid);
        StartTestSupport.click(tile.findViewById(gallery.getResources().getIdentifier("thumbnail_image", "id", gallery.getPackageName())));
        Intent cropIntent = StartTestSupport.nextStarted();
        Activity crop = StartTestSupport.start(cropIntent);
        StartTestSupport.click(StartTestSupport.findById(crop, "btn_done"));
        waitFor(crop::isFinishing);
        shadowOf(gallery).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitFor(gallery::isFinishing);
        shadowOf(end).receiveResult(galleryIntent, shadowOf(gallery).getResultCode(), shadowOf(gallery).getResultIntent());
        waitFor(() -> StartTestSupport.shownToastTexts().contains("上传成功"));
        byte[] stored = servers.api.state().file(user.headImage.substring(user.headImage.lastIndexOf('/') + 1));
        int pixel = BitmapFactory.decodeByteArray(stored, 0, stored.length).getPixel(5, 5);
        assertTrue(Integer.toHexString(pixel), Color.red(pixel) > 200 && Color.blue(pixel) < 60);

        type(end, "请输入昵称", "新手小明");
        PersonTaps.tap(PersonTaps.screen(end), "完成");
        waitFor(end::isFinishing);
        assertEquals("新手小明", user.nickName);
    }

    /** Without storage the camera hands its photo back in the intent, and that photo is uploaded as the head image. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraPhotoTakenWithoutStorageBecomesTheHeadImage() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageState(android.os.Environment.MEDIA_UNMOUNTED);
        TheEndRegisterActivity end = StartTestSupport.start(TheEndRegisterActivity.class,
                new Intent().putExtra("isRegister", true).putExtra("nickName", ""));
        chooseAvatarFrom(end, "拍照");
        Intent camera = StartTestSupport.nextStarted();
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        Bitmap photo = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.RED);
        shadowOf(end).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
        waitFor(() -> StartTestSupport.shownToastTexts().contains("上传成功"));
        assertNotNull(user.headImage);
    }

    /** A linked WeChat account is listed and unlinked after the confirm dialog. */
    @Test
    public void linkedAccountIsUnlinked() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        ApiState.ThirdBinding binding = new ApiState.ThirdBinding();
        binding.platformId = 2;
        binding.openId = "wx-open-1";
        binding.thirdNickName = "小明的微信";
        user.thirdBindings.put(2, binding);
        MyBindThirdPlamListActivity list = StartTestSupport.start(MyBindThirdPlamListActivity.class, null);
        waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(list), "解除关联") != null);
        assertTrue(StartTestSupport.visibleTexts(list.getWindow().getDecorView()).toString().contains("小明的微信"));

        PersonTaps.tap(PersonTaps.screen(list), "解除关联");
        View dialogRoot = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartTestSupport.visibleTexts(dialogRoot).contains("确定解除关联微信账号？"));
        StartTestSupport.click(StartTestSupport.findByText(dialogRoot, "解除关联"));
        waitFor(() -> StartTestSupport.findByText(PersonTaps.screen(list), "暂无关联的第三方账户") != null);
        assertTrue(user.thirdBindings.isEmpty());
    }

    /** QQ login stops at the SDK stand-in (no QQ installed) with the app's own dialog. */
    @Test
    public void qqLoginWithoutQqInstalledIsRefused() {
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(login), "QQ");
        View dialogRoot = org.robolectric.shadows.ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(StartTestSupport.visibleTexts(dialogRoot).contains("您还没有安装QQ，请选择其他登录方式。"));
        assertFalse(OnLineApplication.isBusinessLogin());
    }

    /** From the login screen's 忘记密码, reset the login password with the SMS code the server issued. */
    @Test
    public void forgottenPasswordIsResetWithSmsCode() {
        ApiState.User user = servers.api.state().createUser(PHONE, PASSWORD);
        LoginActivity login = StartTestSupport.start(LoginActivity.class, null);
        type(login, "请输入手机号", PHONE);
        PersonTaps.tap(PersonTaps.screen(login), "忘记密码");
        NewForgetPasswordActivity forget = (NewForgetPasswordActivity) StartTestSupport.start(StartTestSupport.nextStarted());
        // the number typed on the login screen is prefilled
        assertEquals("138 0013 8000", PersonTaps.field(PersonTaps.screen(forget), "请输入手机号").getText().toString());
        PersonTaps.tap(PersonTaps.screen(forget), "获取验证码");
        waitFor(() -> servers.api.lastSmsCode(PHONE) != null);
        type(forget, "请输入短信验证码", servers.api.lastSmsCode(PHONE));
        type(forget, "请设置新的登录密码（6-16位字母和数字）", "newpass88");
        assertTrue(StartTestSupport.findByText(PersonTaps.screen(forget), "确认修改").isEnabled());
        PersonTaps.tap(PersonTaps.screen(forget), "确认修改");
        waitFor(forget::isFinishing);

        assertTrue(StartTestSupport.shownToastTexts().contains("设置密码成功"));
        assertTrue(servers.api.state().checkPassword(user, "newpass88"));
        assertFalse(servers.api.state().checkPassword(user, PASSWORD));
    }

    /** Change the login password; the app keeps the new password's local hash. */
    @Test
    public void loginPasswordIsChanged() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        MyUpdateLoginPwdActivity update = StartTestSupport.start(MyUpdateLoginPwdActivity.class, null);
        fill(update, "abc12345", "newpass88", "newpass88");
        PersonTaps.tap(PersonTaps.screen(update), "确定");
        waitFor(update::isFinishing);

        assertTrue(StartTestSupport.shownToastTexts().contains("修改成功，请牢记新密码"));
        assertTrue(servers.api.state().checkPassword(user, "newpass88"));
        assertFalse(AdvancedSP.getInstance().loadStringPref("niwopassword" + user.userId, "").isEmpty());
    }

    /** A wrong current password is refused with the server's reason, nothing changes. */
    @Test
    public void wrongCurrentPasswordIsRefused() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        MyUpdateLoginPwdActivity update = StartTestSupport.start(MyUpdateLoginPwdActivity.class, null);
        fill(update, "notmine11", "newpass88", "newpass88");
        PersonTaps.tap(PersonTaps.screen(update), "确定");
        waitFor(() -> "原登录密码错误".equals(StartTestSupport.toastText()));

        assertFalse(update.isFinishing());
        assertTrue(servers.api.state().checkPassword(user, PASSWORD));
    }

    /** Logging out on the settings screen ends the session on this device. */
    @Test
    public void logoutClearsTheSession() {
        ApiState.User user = StartTestSupport.signedInAs(servers, PHONE);
        AdvancedSP.getInstance().saveStringPref("lastuserid", user.userId);
        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(settings), "退出登录");

        assertTrue(settings.isFinishing());
        assertFalse(OnLineApplication.isBusinessLogin());
        assertEquals("", AdvancedSP.getInstance().loadStringPref("lastuserid", ""));
        assertTrue(AdvancedSP.getInstance().loadBooleanPref("is_welcome", false));
    }

    private static void fill(Activity activity, String old, String fresh, String again) {
        type(activity, "请输入原登录密码", old);
        type(activity, "请输入新登录密码（6-16位字母和数字）", fresh);
        type(activity, "请再次输入新登录密码", again);
    }

    private List<String> reportKinds(String userId) {
        List<String> kinds = new ArrayList<>();
        for (ApiState.DeviceReport report : servers.api.state().deviceReports()) {
            if (userId.equals(report.userId)) {
                kinds.add(report.kind);
            }
        }
        return kinds;
    }

    /** Settles until the condition holds (the app's HTTP runs on its own threads). */
    private static void waitFor(java.util.function.BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            StartTestSupport.settle(100);
        }
    }

    /** Types into the field whose hint reads so. */
    private static void type(Activity activity, String hint, String text) {
        PersonTaps.typeInto(PersonTaps.screen(activity), hint, text);
    }
}
