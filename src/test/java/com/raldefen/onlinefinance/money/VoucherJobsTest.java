package com.raldefen.onlinefinance.money;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.CostVoucherUploadActivity;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUnderReviewFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUpLoadFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUploadFailFragment;
import com.raldefen.onlinefinance.ui.activity.voucher.fragment.CostVoucherUploadSuccessFragment;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import android.widget.GridView;
import android.widget.TextView;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Area K: a loan's cost voucher: upload, submit, under review. */
@RunWith(RobolectricTestRunner.class)
public class VoucherJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.Loan loan;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138021");
        loan = servers.api.state().addLoan(user, "装修借款", 5000, 3, System.currentTimeMillis());
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private CostVoucherUploadActivity open() {
        Intent intent = new Intent().putExtra("projectId", String.valueOf(loan.projectId))
                .putExtra("BorrowerUserId", loan.userId);
        CostVoucherUploadActivity activity = StartTestSupport.start(CostVoucherUploadActivity.class, intent);
        StartTestSupport.settle(800);
        return activity;
    }

    private static Fragment shown(FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(
                activity.getResources().getIdentifier("fragment_container", "id", activity.getPackageName()));
    }

    /** A picture from the gallery is uploaded, the voucher submitted, then shown as under review. */
    @Test
    public void uploadAndSubmitVoucher() throws Exception {
        CostVoucherUploadActivity activity = open();
        assertTrue(shown(activity) instanceof CostVoucherUpLoadFragment);

        File picture = new File(activity.getCacheDir(), "invoice.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        StartTestSupport.click(StartTestSupport.findById(activity, "imgPic"));
        Intent gallery = StartTestSupport.nextStarted();
        assertEquals(GalleryActivity.class.getName(), gallery.getComponent().getClassName());
        ArrayList<String> chosen = new ArrayList<>();
        chosen.add(picture.getAbsolutePath());
        shadowOf(activity).receiveResult(gallery, Activity.RESULT_OK, new Intent().putExtra("object", chosen));
        StartTestSupport.settle(1500);

        ((EditText) StartTestSupport.findById(activity, "et_content")).setText("装修材料发票");
        StartTestSupport.click(StartTestSupport.findById(activity, "right_btn"));
        StartTestSupport.waitFor(() -> "提交成功".equals(StartTestSupport.toastText()));
        assertTrue(activity.isFinishing());
        ApiState.CostVoucher voucher = servers.api.state().costVoucher(loan.projectId);
        assertEquals(1, voucher.auditStatus);
        assertEquals(1, voucher.images.size());
        assertEquals("装修材料发票", voucher.loanDesc);

        assertTrue(shown(open()) instanceof CostVoucherUnderReviewFragment);
    }

    /** Submitting without an uploaded picture is refused on the screen. */
    @Test
    public void submitWithoutPicture() {
        CostVoucherUploadActivity activity = open();
        StartTestSupport.click(StartTestSupport.findById(activity, "right_btn"));
        assertEquals("没有上传有效图片，无法提交", StartTestSupport.toastText());
        assertNull(servers.api.state().costVoucher(loan.projectId));
    }

    /** A refused voucher shows the reason and can be sent again with its pictures. */
    @Test
    public void resubmitRefusedVoucher() {
        String name = servers.api.state().putVoucherImage(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        String url = "http://" + servers.api.hostAndPort() + "/civet/files/" + name;
        servers.api.state().submitCostVoucher(loan, "装修发票", Collections.singletonList(new String[]{url, url}));
        servers.api.state().auditCostVoucher(loan.projectId, false, "发票不清晰");

        CostVoucherUploadActivity activity = open();
        assertTrue(shown(activity) instanceof CostVoucherUploadFailFragment);
        assertEquals("借款凭证审核失败原因：发票不清晰",
                ((TextView) StartTestSupport.findById(activity, "tv_fail_reason")).getText().toString());
        StartTestSupport.click(StartTestSupport.findById(activity, "right_btn"));
        StartTestSupport.settle(600);
        assertEquals(1, servers.api.state().costVoucher(loan.projectId).auditStatus);
        assertEquals("装修发票", servers.api.state().costVoucher(loan.projectId).loanDesc);
    }

    /** A passed voucher shows its pictures; a picture opens the image viewer. */
    @Test
    public void passedVoucherShowsPictures() {
        String name = servers.api.state().putVoucherImage(new byte[]{(byte) 0xFF, (byte) 0xD8, (byte) 0xFF});
        String url = "http://" + servers.api.hostAndPort() + "/civet/files/" + name;
        servers.api.state().submitCostVoucher(loan, "装修发票", Collections.singletonList(new String[]{url, url}));
        servers.api.state().auditCostVoucher(loan.projectId, true, "");

        CostVoucherUploadActivity activity = open();
        assertTrue(shown(activity) instanceof CostVoucherUploadSuccessFragment);
        GridView grid = (GridView) StartTestSupport.findById(activity, "gv_imgs");
        assertEquals(1, grid.getAdapter().getCount());
        grid.performItemClick(null, 0, 0);
        Intent viewer = StartTestSupport.nextStarted();
        assertEquals(MyImageActivity.class.getName(), viewer.getComponent().getClassName());
    }
}
