package com.raldefen.onlinefinance.personal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.GridView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.MyPersonalInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import replacement.api.ApiState;

/** The avatar: a picture from the default library, cropped, becomes the user's head image. */
@RunWith(RobolectricTestRunner.class)
public class AvatarJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        user = StartTestSupport.signedInAs(servers, "13800138081");
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The cropped picture is uploaded, and the new head image is kept on the phone. */
    @Test
    public void newAvatarIsUploadedAndKept() {
        MyPersonalInfoActivity info = StartTestSupport.start(MyPersonalInfoActivity.class, null);
        StartTestSupport.settle(500);
        StartTestSupport.click(StartTestSupport.findById(info, "rlyAvatar"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        GridView library = dialog.findViewById(info.getResources().getIdentifier("rig_dia_grid", "id", info.getPackageName()));
        library.performItemClick(library.getAdapter().getView(0, null, library), 0, 0);

        // the crop screen, as Android runs it for the result
        Intent cropIntent = StartTestSupport.nextStarted();
        assertNotNull(cropIntent);
        assertNotNull("the crop screen is declared", info.getPackageManager().resolveActivity(cropIntent, 0));
        Activity crop = StartTestSupport.start(cropIntent);
        StartTestSupport.click(StartTestSupport.findById(crop, "btn_done"));
        StartTestSupport.waitFor(crop::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        shadowOf(info).receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        StartTestSupport.waitFor(() -> !user.headImage.isEmpty());
        assertTrue(user.headImage, servers.api.state().file(user.headImage.substring(user.headImage.lastIndexOf('/') + 1)).length > 0);
        StartTestSupport.waitFor(() -> user.headImage.equals(info.getSharedPreferences("user_headImage", Context.MODE_PRIVATE)
                .getString("headimage", null)));
        assertEquals(user.headImage, OnLineApplication.getUser_2().getHeadImage());
    }
}
