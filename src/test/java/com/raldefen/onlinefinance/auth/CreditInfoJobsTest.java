package com.raldefen.onlinefinance.auth;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.fastloan.credit.CreditInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoNoOCRActivity;
import com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/** The credit-info hub and identity by photos. */
@RunWith(RobolectricTestRunner.class)
public class CreditInfoJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        ApiState.User created = servers.api.state().createUser("13800138051", "abc12345");
        servers.api.openDepositAccount(created.userId, "李四", "110101199003071234", "6222021234567890", "13800138051");
        user = StartTestSupport.signedInAs(servers, "13800138051");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    @Test
    public void hubShowsTheDoneStepsAndOpensIdentityByPhotos() {
        user.authStatus.put("ocrIdCardChannel", 0);
        Activity hub = StartTestSupport.start(CreditInfoActivity.class, null);
        assertEquals("bank card bound", View.VISIBLE, StartTestSupport.findById(hub, "small_bank_card_rela_suc").getVisibility());
        assertEquals("personal info not yet", View.GONE, StartTestSupport.findById(hub, "little_personal_information_rela_suc").getVisibility());

        PersonTaps.tap(PersonTaps.screen(hub), "身份信息");
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(IdentityInfoNoOCRActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void authorisationBeforeTheEarlierStepsTellsWhatIsMissing() {
        user.bankCardNo = null;
        Activity hub = StartTestSupport.start(CreditInfoActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(hub), "授权信息");
        java.util.List<String> toasts = StartTestSupport.shownToastTexts();
        assertTrue(toasts.toString(), toasts.contains("请先绑定银行卡"));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull("the step still opens", next);
        assertEquals(AuthInfoActivity.class.getName(), next.getComponent().getClassName());
    }

    private String photo(String name) throws Exception {
        java.io.File file = new java.io.File(StartTestSupport.app().getCacheDir(), name);
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(64, 40, android.graphics.Bitmap.Config.ARGB_8888);
        try (java.io.OutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file.getAbsolutePath();
    }

    private static final String[] SLOTS = {"身份证正面", "身份证反面", "手持身份证正面照"};

    /** Taps the photo slot, then "拍照" in the menu the slot opens. */
    private void chooseCamera(IdentityInfoNoOCRActivity photos, int type) {
        PersonTaps.tap(PersonTaps.screen(photos), SLOTS[type]);
        android.widget.PopupWindow menu = org.robolectric.Shadows.shadowOf(StartTestSupport.app()).getLatestPopupWindow();
        assertTrue("the slot opens its photo menu", menu != null && menu.isShowing());
        PersonTaps.tap(menu.getContentView(), "拍照");
    }

    private IdentityInfoNoOCRActivity photosScreen() {
        // the phone's back camera
        android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
        back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
        org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
        return StartTestSupport.start(IdentityInfoNoOCRActivity.class, new Intent()
                .putExtra(IdentityInfoNoOCRActivity.EXTRA_USER_IDENTITY_INFO, new com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean()));
    }

    @Test
    public void identityPhotosAreTakenWithTheCardCameraAndUploaded() throws Exception {
        IdentityInfoNoOCRActivity photos = photosScreen();
        for (int type = 0; type < 3; type++) {
            chooseCamera(photos, type);
            Intent camera = StartTestSupport.nextStarted();
            assertNotNull(camera);
            assertEquals(com.raldefen.onlinefinance.ui.activity.auth.IdCardCameraActivity.class.getName(), camera.getComponent().getClassName());
            assertEquals(type == 2, camera.getBooleanExtra("isShouChi", false));
            org.robolectric.Shadows.shadowOf(photos).receiveResult(camera, Activity.RESULT_OK,
                    new Intent().putExtra("cameraPath", photo("side" + type + ".jpg")));
        }
        PersonTaps.tap(PersonTaps.screen(photos), "确定");
        StartTestSupport.settle(300);
        String[] stored = servers.api.state().identityPhotos.get(user.userId);
        assertNotNull("the three photos reach the server", stored);
        for (String name : stored) {
            assertTrue(name, servers.api.state().file(name).length > 0);
        }
        assertTrue(photos.isFinishing());
    }

    @Test
    public void aPhotoTakenWithThePhoneTurnedSidewaysIsKept() throws Exception {
        IdentityInfoNoOCRActivity photos = photosScreen();
        chooseCamera(photos, 0);
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        org.robolectric.Shadows.shadowOf(photos).receiveResult(StartTestSupport.nextStarted(), Activity.RESULT_OK,
                new Intent().putExtra("cameraPath", photo("side0.jpg")));
        PersonTaps.tap(PersonTaps.screen(photos), "确定");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("请拍摄身份证背面照"));
    }

    @Test
    public void identityPhotosWithoutTheHandHeldOneAreNotSent() throws Exception {
        IdentityInfoNoOCRActivity photos = photosScreen();
        for (int type = 0; type < 2; type++) {
            chooseCamera(photos, type);
            org.robolectric.Shadows.shadowOf(photos).receiveResult(StartTestSupport.nextStarted(), Activity.RESULT_OK,
                    new Intent().putExtra("cameraPath", photo("side" + type + ".jpg")));
        }
        PersonTaps.tap(PersonTaps.screen(photos), "确定");
        assertTrue(StartTestSupport.shownToastTexts().toString(), StartTestSupport.shownToastTexts().contains("请拍摄手持身份证正面照"));
        assertTrue(servers.api.state().identityPhotos.isEmpty());
    }
}
