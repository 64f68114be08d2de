package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean_cg.bankcard.BankTypeBean;
import com.raldefen.onlinefinance.ui.activity_cg.BankUploadMaterialActivity;
import com.raldefen.onlinefinance.ui.activity_cg.ChangeBankCardActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositInfoActivity;
import com.raldefen.onlinefinance.ui.activity_cg.DepositSuccessActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MyBankCardActivity;
import com.raldefen.onlinefinance.ui.activity_cg.SupportBankActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area F: deposit account info, my bank card, supported banks. */
@RunWith(RobolectricTestRunner.class)
public class BankCardJobsTest {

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

    private static String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }

    /** The deposit info page shows the masked account; its card row opens my bank card, which offers the card change. */
    @Test
    public void depositInfoLeadsToMyBankCard() {
        ApiState.User user = servers.api.state().createUser("13800138001", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "张三丰", "420101199001011234",
                "6222021234567890", "13800138001"));
        StartTestSupport.signedInAs(servers, "13800138001");

        DepositInfoActivity info = StartTestSupport.start(DepositInfoActivity.class, null);
        StartTestSupport.waitFor(() -> "张**".equals(text(info, "tv_name")));
        assertEquals("6222********7890", text(info, "tv_bank_card"));
        assertEquals("138****8001", text(info, "tv_mobile"));

        PersonTaps.tap(PersonTaps.screen(info), "银行卡");
        Intent next = StartTestSupport.nextStarted();
        assertEquals(MyBankCardActivity.class.getName(), next.getComponent().getClassName());
        Activity card = StartTestSupport.start(next);
        StartTestSupport.waitFor(() -> "6222".equals(text(card, "tv_card_num_front")));
        assertEquals("7890", text(card, "tv_card_num_end"));
        assertEquals("工商银行", text(card, "tv_bank_name"));
        PersonTaps.tap(PersonTaps.screen(card), "更换银行卡");
        Intent change = StartTestSupport.nextStarted();
        assertTrue(change.getComponent().getClassName().endsWith(".ChangeBankCardActivity"));
        assertNotNull(change.getSerializableExtra("user_bankcard_info"));
    }

    /** Without a deposit account, a card change is refused by the server and the screen shows its message. */
    @Test
    public void myBankCardWithoutDepositAccount() {
        StartTestSupport.signedInAs(servers, "13800138002");
        StartTestSupport.start(MyBankCardActivity.class, null);
        StartTestSupport.waitFor(() -> "您尚未开通存管账户".equals(StartTestSupport.toastText()));
    }

    /** Choosing a bank from the supported list returns it to the caller. */
    @Test
    public void chooseSupportedBank() {
        StartTestSupport.signedInAs(servers, "13800138003");
        Intent intent = new Intent().putExtra(SupportBankActivity.KEY_TYPE, SupportBankActivity.TYPE_CHOOSE);
        SupportBankActivity activity = StartTestSupport.start(SupportBankActivity.class, intent);
        StartTestSupport.waitFor(() -> ((ListView) StartTestSupport.findById(activity, "lv_support_bank")).getAdapter().getCount() == 6);
        ListView list = (ListView) StartTestSupport.findById(activity, "lv_support_bank");
        shadowOf(list).performItemClick(2);
        StartTestSupport.settle(100);
        assertTrue(activity.isFinishing());
        Intent result = shadowOf(activity).getResultIntent();
        BankTypeBean bank = (BankTypeBean) result.getSerializableExtra(SupportBankActivity.KEY_BANK_CODE);
        assertNotNull(bank);
        assertEquals("中国银行", bank.bankName);
    }

    /** Changing the reserved mobile opens the bank's page; its success shows the result page. */
    @Test
    public void changeReservedMobile() {
        ApiState.User user = servers.api.state().createUser("13800138004", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "赵六", "420101199001011234",
                "6222021234567890", "13800138004"));
        StartTestSupport.signedInAs(servers, "13800138004");
        DepositInfoActivity info = StartTestSupport.start(DepositInfoActivity.class, null);
        StartTestSupport.settle(600);
        PersonTaps.tap(PersonTaps.screen(info), "修改");
        StartTestSupport.settle(600);
        Intent bank = StartTestSupport.nextStarted();
        assertEquals("key_modify_deposit_mobile", bank.getStringExtra("key_type"));
        assertTrue(bank.getStringExtra("key_params").contains("mobile=13800138004"));

        shadowOf(info).receiveResult(bank, Activity.RESULT_OK, new Intent());
        Intent done = StartTestSupport.nextStarted();
        assertEquals("预留手机号修改成功", done.getStringExtra("info"));
    }

    /** Taps the material screen's add item and returns the camera it starts. */
    private static Intent openCamera(BankUploadMaterialActivity material) {
        ViewGroup grid = (ViewGroup) StartTestSupport.findById(material, "svgv_choose_pic");
        int imgPic = material.getResources().getIdentifier("imgPic", "id", material.getPackageName());
        // the grid's add item (the others open a picture or switch to edit mode)
        Intent camera = null;
        for (int i = 0; i < grid.getChildCount() && camera == null; i++) {
            StartTestSupport.click(grid.getChildAt(i).findViewById(imgPic));
            for (Intent started; (started = StartTestSupport.nextStarted()) != null; ) {
                if (MediaStore.ACTION_IMAGE_CAPTURE.equals(started.getAction())) {
                    camera = started;
                }
            }
        }
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        return camera;
    }

    /** Takes a photo for the material screen: the camera writes a JPEG where the screen asked. */
    private static void takePhoto(BankUploadMaterialActivity material, int color) throws Exception {
        Intent camera = openCamera(material);
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        new java.io.File(output.getPath()).getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(material).receiveResult(camera, Activity.RESULT_OK, null);
        StartTestSupport.settle(800);
    }

    /** A card change with the two ID photos and a note goes to the platform's audit. */
    @Test
    public void changeCardWithMaterial() throws Exception {
        ApiState.User user = servers.api.state().createUser("13800138005", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "钱七", "420101199001011234",
                "6222021234567890", "13800138005"));
        StartTestSupport.signedInAs(servers, "13800138005");
        ChangeBankCardActivity change = StartTestSupport.start(ChangeBankCardActivity.class, null);
        StartTestSupport.settle(600);

        PersonTaps.tap(PersonTaps.screen(change), "上传换卡资料（手持身份证正反面照片及说明）");
        Intent materialIntent = StartTestSupport.nextStarted();
        BankUploadMaterialActivity material = (BankUploadMaterialActivity) StartTestSupport.start(materialIntent);
        takePhoto(material, Color.RED);
        takePhoto(material, Color.GREEN);
        PersonTaps.typeInto(PersonTaps.screen(material), "请说明更换银行卡的原因", "旧卡已注销");
        PersonTaps.tap(PersonTaps.screen(material), "保存");
        assertTrue(material.isFinishing());
        shadowOf(change).receiveResult(materialIntent, Activity.RESULT_OK, shadowOf(material).getResultIntent());

        PersonTaps.typeInto(PersonTaps.screen(change), "请输入新的银行卡号", "6228481234567890");
        PersonTaps.typeInto(PersonTaps.screen(change), "请输入银行预留手机号", "13800138005");
        PersonTaps.tap(PersonTaps.screen(change), "提交");
        StartTestSupport.settle(600);
        assertEquals(DepositSuccessActivity.class.getName(), StartTestSupport.nextStarted().getComponent().getClassName());
        ApiState.RebindApply apply = servers.api.state().lastRebindApply(user.userId);
        assertEquals("6228481234567890", apply.bankCardNo);
        assertEquals("旧卡已注销", apply.userDesc);
        assertEquals(2, apply.fileUrls.size());
        assertTrue(user.hasRebindApply);
    }

    /** A camera that answers without writing the photo leaves the material screen up. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void cameraWithoutPhotoLeavesTheScreenUp() {
        StartTestSupport.signedInAs(servers, "13800138007");
        BankUploadMaterialActivity material = StartTestSupport.start(BankUploadMaterialActivity.class, null);
        shadowOf(material).receiveResult(openCamera(material), Activity.RESULT_OK, null);
        StartTestSupport.settle(800);
        assertFalse(material.isFinishing());
    }

    /** The material is not saved with a single photo. */
    @Test
    public void materialNeedsBothPhotos() throws Exception {
        ApiState.User user = servers.api.state().createUser("13800138006", "abc12345");
        assertTrue(servers.api.openDepositAccount(user.userId, "孙八", "420101199001011234",
                "6222021234567890", "13800138006"));
        StartTestSupport.signedInAs(servers, "13800138006");
        BankUploadMaterialActivity material = StartTestSupport.start(BankUploadMaterialActivity.class, null);
        takePhoto(material, Color.RED);
        PersonTaps.typeInto(PersonTaps.screen(material), "请说明更换银行卡的原因", "旧卡已注销");
        PersonTaps.tap(PersonTaps.screen(material), "保存");
        assertEquals("请上传本人手持身份证正面和反面照片", StartTestSupport.toastText());
    }
}
