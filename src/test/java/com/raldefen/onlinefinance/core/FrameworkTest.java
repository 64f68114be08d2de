package com.raldefen.onlinefinance.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvoria.dialog.CommonDialog;
import com.belvoria.dialog.R;
import com.belvoria.dialog.base.CDialogType;
import com.belvoria.dialog.listener.DialogCallback;
import com.belvoria.frame.controller.bitmap.FinalBitmap;
import com.belvoria.frame.view.base.BaseActivity;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.bean_cg.operate.NoticeListBean;
import com.raldefen.onlinefinance.controller_cg.HomeController;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The framework: a controller's request through SignedHttpRequest/HttpTask/Facede to the
 * API replacement server and back to the mediator; the three kinds of CommonDialog; FinalBitmap.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameworkTest {

    /** A framework screen that records what the framework hands back to it. */
    public static class Probe extends BaseActivity {
        final List<Object[]> backs = new ArrayList<>();
        final List<Object[]> errors = new ArrayList<>();

        @Override
        public void onHandBack(Object o, int backCode) {
            backs.add(new Object[]{o, backCode});
        }

        @Override
        public void onException(int commandId, int code, String message, String dataName, String subCode) {
            // HttpFunction passes the server's error code as message and its text as dataName
            errors.add(new Object[]{commandId, code, message, dataName});
        }
    }

    private StartTestSupport.Servers servers;
    private Probe probe;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        probe = Robolectric.buildActivity(Probe.class).setup().get();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private void waitFor(List<?> list) {
        for (int i = 0; i < 150 && list.isEmpty(); i++) {
            StartTestSupport.settle(100);
        }
    }

    @Test
    public void requestReachesServerAndReplyComesBackToMediator() {
        HomeController controller = new HomeController(probe.getMediatorName());
        controller.queryNoticeList(1, 10);
        waitFor(probe.backs);
        assertEquals(1, probe.backs.size());
        assertEquals(HomeController.noticeListCode, probe.backs.get(0)[1]);
        NoticeListBean notices = (NoticeListBean) probe.backs.get(0)[0];
        // the server's two seeded notices, the pinned one first
        assertEquals(2, notices.getMessageList().size());
        assertEquals("关于防范电信诈骗的提示", notices.getMessageList().get(0).getNoticeTitle());

        // a call that needs a login, sent without one: the server refuses, the mediator hears it
        controller.querySignWarnSetting();
        waitFor(probe.errors);
        assertEquals(1, probe.errors.size());
        assertEquals(HomeController.signWarnSettingCode, probe.errors.get(0)[0]);
        assertEquals("BSC10005", probe.errors.get(0)[2]);
        assertEquals("登录已失效，请重新登录", probe.errors.get(0)[3]);
        assertEquals(1, probe.backs.size());
    }

    @Test
    public void commonDialogsOfEachKindShowTextsAndCallBack() {
        final List<String> clicks = new ArrayList<>();
        DialogCallback callback = new DialogCallback() {
            @Override
            public boolean okBtnClick(CommonDialog dialog) {
                clicks.add("ok:" + dialog.getContent());
                return true;
            }

            @Override
            public boolean cancelBtnClick(CommonDialog dialog) {
                clicks.add("cancel");
                return false;
            }
        };

        CommonDialog text = CommonDialog.create(probe, CDialogType.C_TYPE_TEXT).setListener(callback)
                .showWithText("提示", "确认退出登录吗？", "确定", "取消");
        assertTrue(text.isShowing());
        assertEquals("提示", ((TextView) text.findViewById(R.id.titleView)).getText().toString());
        assertEquals("确认退出登录吗？", ((TextView) text.findViewById(R.id.contentTv)).getText().toString());
        text.findViewById(R.id.cancelBtn).performClick();
        assertTrue("cancel returning false keeps it open", text.isShowing());
        text.findViewById(R.id.okBtn).performClick();
        StartTestSupport.settle(0);
        assertFalse(text.isShowing());
        assertNull(CommonDialog.getInstance());

        CommonDialog edit = CommonDialog.create(probe, CDialogType.C_TYPE_EDIT).setListener(callback)
                .showWithText("备注", "", "保存", null);
        ((EditText) edit.findViewById(R.id.contentEv)).setText("  新备注 ");
        assertEquals(View.GONE, edit.findViewById(R.id.cancelBtn).getVisibility());
        edit.findViewById(R.id.okBtn).performClick();
        assertFalse(edit.isShowing());

        final List<Integer> picked = new ArrayList<>();
        CommonDialog list = CommonDialog.create(probe, CDialogType.C_TYPE_LIST).showWithList("选择银行",
                new ArrayAdapter<>(probe, android.R.layout.simple_list_item_1, Arrays.asList("工商银行", "建设银行")),
                (dialog, view, position) -> picked.add(position));
        ListView listView = (ListView) list.findViewById(R.id.list);
        assertEquals("选择银行", ((TextView) list.findViewById(R.id.titleView)).getText().toString());
        assertEquals(2, listView.getAdapter().getCount());
        listView.performItemClick(null, 1, 1);
        assertEquals(Arrays.asList(1), picked);

        assertEquals(Arrays.asList("cancel", "ok:确认退出登录吗？", "ok:新备注"), clicks);
    }

    @Test
    public void finalBitmapShowsAFileAndUsesItsCacheTheSecondTime() throws Exception {
        File file = new File(probe.getCacheDir(), "photo.png");
        Bitmap source = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        source.eraseColor(0xFF3366CC);
        try (FileOutputStream out = new FileOutputStream(file)) {
            source.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        FinalBitmap finalBitmap = FinalBitmap.create(probe);
        final List<String> loaded = new ArrayList<>();

        ImageView first = new ImageView(probe);
        finalBitmap.display(first, file.getAbsolutePath(), finalBitmap.loadDefautConfig(), (url, view) -> loaded.add(url));
        waitFor(loaded);
        Bitmap shown = ((BitmapDrawable) first.getDrawable()).getBitmap();
        assertEquals(40, shown.getWidth());
        assertEquals(0xFF3366CC, shown.getPixel(5, 5));

        // the file is gone: the second view is served from the memory cache, at once
        assertTrue(file.delete());
        ImageView second = new ImageView(probe);
        finalBitmap.display(second, file.getAbsolutePath());
        assertNotNull(second.getDrawable());
        assertSame(shown, ((BitmapDrawable) second.getDrawable()).getBitmap());
    }
}
