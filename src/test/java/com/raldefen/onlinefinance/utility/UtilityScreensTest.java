package com.raldefen.onlinefinance.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvoria.dialog.CommonDialog;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean.ImageBean;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.ui.activity.GalleryActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageActivity;
import com.raldefen.onlinefinance.ui.activity.MyImageDeleteActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.view.dialog.SingleSelectDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import replacement.api.ApiState;

/** Jobs T: the gallery picker, the image viewers (view, delete) and a list picker. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UtilityScreensTest {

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

    private static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    @Test
    public void imageViewerShowsTheFullPictureOfAThumbnailAndPages() {
        servers.api.state().putFile("contract_1.png", png(64, 48, 0xFF208040));
        servers.api.state().putFile("contract_2.png", png(32, 32, 0xFF802040));
        ArrayList<PictureInfo> pictures = new ArrayList<>();
        for (String name : new String[]{"contract_1", "contract_2"}) {
            PictureInfo info = new PictureInfo();
            // the list holds thumbnail addresses; the viewer shows the full picture
            info.setPicServiceUrl("http://" + servers.api.hostAndPort() + "/civet/files/" + name + "_s.png");
            pictures.add(info);
        }
        MyImageActivity viewer = StartTestSupport.start(MyImageActivity.class, new Intent()
                .putExtra("object", (Serializable) pictures).putExtra("position", 1));
        StartTestSupport.settle(1500);

        ViewPager pager = (ViewPager) StartTestSupport.findById(viewer, "viewpager");
        assertEquals(1, pager.getCurrentItem());
        assertNotNull(StartTestSupport.findByText(viewer.getWindow().getDecorView(), "2/2"));
        Bitmap shown = shownBitmap(pager, "contract_2");
        assertNotNull("no picture shown", shown);
        assertEquals(32, shown.getWidth());

        pager.setCurrentItem(0);
        StartTestSupport.settle(1500);
        assertNotNull(StartTestSupport.findByText(viewer.getWindow().getDecorView(), "1/2"));
        assertEquals(64, shownBitmap(pager, "contract_1").getWidth());

        // back hands the list on with the full-size addresses
        viewer.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(viewer.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(viewer).getResultCode());
        @SuppressWarnings("unchecked")
        List<PictureInfo> back = (List<PictureInfo>) shadowOf(viewer).getResultIntent().getSerializableExtra("object");
        assertTrue(back.get(0).getPicServiceUrl().endsWith("/files/contract_1.png"));
    }

    /** The bitmap shown on the pager page of that picture (each page's image is tagged with it). */
    private static Bitmap shownBitmap(ViewPager pager, String name) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = findImage(pager.getChildAt(i));
            if (image != null && image.getTag() instanceof ImageBean
                    && ((ImageBean) image.getTag()).getImageUrl().endsWith("/" + name + ".png")
                    && image.getDrawable() instanceof BitmapDrawable) {
                return ((BitmapDrawable) image.getDrawable()).getBitmap();
            }
        }
        return null;
    }

    private static ImageView findImage(View view) {
        if (view instanceof ImageView) {
            return (ImageView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ImageView found = findImage(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void deletingAnUploadedPictureRemovesItOnTheServerAndInTheViewer() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138301");
        ApiState state = servers.api.state();
        state.putFile("id_front.png", png(40, 30, 0xFF204080));
        state.putFile("id_hand.png", png(40, 30, 0xFF408020));
        ArrayList<PictureInfo> pictures = new ArrayList<>();
        for (ApiState.UploadedFile upload : new ApiState.UploadedFile[]{
                state.addUpload(user.userId, "身份证正面", "id_front.png"),
                state.addUpload(user.userId, "手持照", "id_hand.png")}) {
            PictureInfo info = new PictureInfo();
            info.setFileID(upload.fileId);
            info.setAssortName(upload.assortName);
            info.setPicServiceUrl("http://" + servers.api.hostAndPort() + "/civet/files/" + upload.fileName);
            pictures.add(info);
        }
        MyImageDeleteActivity viewer = StartTestSupport.start(MyImageDeleteActivity.class, new Intent()
                .putExtra("object", (Serializable) pictures).putExtra("position", 1));
        assertNotNull(StartTestSupport.findByText(viewer.getWindow().getDecorView(), "2/2"));

        PersonTaps.tapWord(PersonTaps.screen(viewer), "删除");
        CommonDialog confirm = CommonDialog.getInstance();
        assertEquals("确定要删除该照片吗？", confirm.getContent());
        StartTestSupport.click(confirm.findViewById(com.belvoria.dialog.R.id.okBtn));
        StartTestSupport.waitFor(() -> StartTestSupport.findByText(viewer.getWindow().getDecorView(), "1/1") != null);

        assertEquals(1, state.uploadsOf(user.userId).size());
        assertEquals("身份证正面", state.uploadsOf(user.userId).get(0).assortName);

        // a picture the server no longer holds: refused, the viewer keeps it
        state.removeUpload(user.userId, pictures.get(0).getFileID());
        PersonTaps.tapWord(PersonTaps.screen(viewer), "删除");
        StartTestSupport.click(CommonDialog.getInstance().findViewById(com.belvoria.dialog.R.id.okBtn));
        StartTestSupport.waitFor(() -> "文件不存在或已删除".equals(StartTestSupport.toastText()));
        assertNotNull(StartTestSupport.findByText(viewer.getWindow().getDecorView(), "1/1"));

        viewer.finish();
        Intent result = shadowOf(viewer).getResultIntent();
        assertTrue(result.getBooleanExtra("COMMON_KEY", false));
        assertTrue("the hand-held photo was deleted", result.getBooleanExtra("keyboolean", false));
    }

    /** The device's picture index (MediaStore) as the gallery queries it: _ID and _data rows. */
    public static class DeviceMedia extends StartTestSupport.ReadOnlyProvider {
        public static final List<Object[]> ROWS = new ArrayList<>();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (Object[] row : ROWS) {
                cursor.addRow(row);
            }
            return cursor;
        }
    }

    @Test
    public void galleryListsThePicturesOnTheDeviceAndReturnsThePickedOne() throws Exception {
        Context app = StartTestSupport.app();
        File camera = new File(app.getCacheDir(), "DCIM/Camera");
        camera.mkdirs();
        File older = new File(camera, "IMG_01.jpg");
        File newer = new File(camera, "IMG_02.PNG");
        File notes = new File(camera, "notes.txt");
        for (File file : new File[]{older, newer, notes}) {
            try (FileOutputStream out = new FileOutputStream(file)) {
                out.write(png(8, 8, 0xFF000000));
            }
        }
        DeviceMedia.ROWS.clear();
        DeviceMedia.ROWS.add(new Object[]{4, newer.getAbsolutePath()});
        DeviceMedia.ROWS.add(new Object[]{3, notes.getAbsolutePath()});
        DeviceMedia.ROWS.add(new Object[]{2, new File(camera, "deleted.jpg").getAbsolutePath()});
        DeviceMedia.ROWS.add(new Object[]{1, older.getAbsolutePath()});
        Robolectric.setupContentProvider(DeviceMedia.class, MediaStore.AUTHORITY);

        GalleryActivity gallery = StartTestSupport.start(GalleryActivity.class, null);
        StartTestSupport.settle(1000);
        GridView grid = (GridView) StartTestSupport.findById(gallery, "gridView");
        // the camera tile, then the two readable pictures, newest first
        assertEquals(3, grid.getAdapter().getCount());

        View tile = grid.getAdapter().getView(1, null, grid);
        tile.findViewById(gallery.getResources().getIdentifier("thumbnail_image", "id", gallery.getPackageName())).performClick();
        assertTrue(gallery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(gallery).getResultCode());
        assertEquals(newer.getAbsolutePath(), shadowOf(gallery).getResultIntent().getStringExtra("object"));
    }

    @Test
    public void singleSelectPickerShowsItsItemsAndReportsThePickedOne() {
        Activity screen = StartTestSupport.start(MySettingActivity.class, null);
        final List<Integer> picked = new ArrayList<>();
        SingleSelectDialog picker = SingleSelectDialog.newInstance(screen, "借款期限",
                Arrays.asList("3个月", "6个月", "12个月"), 0);
        picker.setOnItemSelectedListener((dialog, position) -> picked.add(position));
        picker.show();
        StartTestSupport.settle(0);

        List<String> texts = StartTestSupport.visibleTexts(picker.getWindow().getDecorView());
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("借款期限", "3个月", "6个月", "12个月")));
        ListView list = (ListView) picker.findViewById(screen.getResources().getIdentifier("listview", "id", screen.getPackageName()));
        list.performItemClick(list.getChildAt(2), 2, 2);
        StartTestSupport.settle(0);
        assertEquals(Arrays.asList(2), picked);
        assertFalse(picker.isShowing());
    }
}
