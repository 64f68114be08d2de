package com.raldefen.onlinefinance.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.ui.activity.AboutActivity;
import com.raldefen.onlinefinance.ui.activity.IPCfgAct;
import com.raldefen.onlinefinance.ui.activity.MyFeedBackActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.ui.activity_cg.MessageSettingActivity;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.autoupdate.UpdateDialog;
import com.raldefen.onlinefinance.view.TitleView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import replacement.api.ApiState;

/** Jobs O: settings (clear cache, message settings, logout), update check, feedback. */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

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

    @Test
    public void feedbackIsSavedOnTheServerAndCannotBeSentEmpty() {
        ApiState.User user = StartTestSupport.signedInAs(servers, "13800138101");
        MyFeedBackActivity screen = StartTestSupport.start(MyFeedBackActivity.class, null);

        // nothing typed: the submit button stays off
        assertFalse(StartTestSupport.findByText(PersonTaps.screen(screen), "提交").isEnabled());

        PersonTaps.tap(PersonTaps.screen(screen), "功能建议");
        EditText content = PersonTaps.field(PersonTaps.screen(screen), "请输入您的意见或建议");
        content.setText("希望增加夜间模式");
        PersonTaps.tap(PersonTaps.screen(screen), "提交");
        StartTestSupport.waitFor(() -> "谢谢您的宝贵意见".equals(StartTestSupport.latestToast()));

        assertEquals("", content.getText().toString());
        List<ApiState.Feedback> saved = servers.api.state().feedbacks();
        assertEquals(1, saved.size());
        assertEquals(user.userId, saved.get(0).userId);
        assertEquals(2, saved.get(0).type);
        assertEquals("希望增加夜间模式", saved.get(0).content);
    }

    /** An older release (8.8.0) is not offered to the app (8.8.1); a newer one opens the update dialog, whose 下载 fetches it. */
    @Test
    public void updateCheckOffersOnlyANewerRelease() {
        ApiState.AppRelease release = new ApiState.AppRelease();
        release.version = "8.8.0";
        release.versionName = "8.8.0";
        release.downUrl = "http://" + servers.api.hostAndPort() + "/civet/files/app.apk";
        release.desc = "修复已知问题||优化借款流程";
        servers.api.state().setAppRelease(release);
        servers.api.state().putFile("app.apk", new byte[20480]);

        MySettingActivity screen = StartTestSupport.start(MySettingActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(screen), "检查更新");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains(screen.getString(com.raldefen.onlinefinance.R.string.app_no_new_update)));
        assertNull(updateDialog(screen));

        release.version = "8.9.0";
        release.versionName = "8.9.0";
        PersonTaps.tap(PersonTaps.screen(screen), "检查更新");
        StartTestSupport.waitFor(() -> updateDialog(screen) != null);
        UpdateDialog dialog = updateDialog(screen);
        assertNotNull("no update dialog", dialog);
        assertTrue(dialog.getDialog().isShowing());
        List<String> texts = StartTestSupport.visibleTexts(dialog.getDialog().getWindow().getDecorView());
        assertTrue(texts.toString(), texts.contains("8.9.0"));
        assertTrue(texts.toString(), texts.contains("优化借款流程"));

        // 下载 sits inside the window; the app fetches the package and hands it to the installer
        PersonTaps.tap(PersonTaps.screen(dialog.getDialog()), "下载");
        Intent install = null;
        for (int i = 0; i < 50 && install == null; i++) {
            StartTestSupport.settle(100);
            install = StartTestSupport.nextStarted();
        }
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertFalse(dialog.isShowing());
    }

    private static UpdateDialog updateDialog(MySettingActivity screen) {
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof UpdateDialog) {
                return (UpdateDialog) fragment;
            }
        }
        return null;
    }

    @Test
    public void settingsClearTheCacheOpenMessageSettingsAndLogOut() throws Exception {
        StartTestSupport.signedInAs(servers, "13800138102");
        MySettingActivity screen = StartTestSupport.start(MySettingActivity.class, null);
        File cached = new File(screen.getExternalCacheDir(), "page.html");
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[4096]);
        }

        PersonTaps.tap(PersonTaps.screen(screen), "清除缓存");
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(StartTestSupport.visibleTexts(confirm.getWindow().getDecorView()).contains("确定删除缓存文件？"));
        PersonTaps.tap(PersonTaps.screen(confirm), "确定");
        StartTestSupport.waitFor(() -> "缓存清除成功".equals(StartTestSupport.latestToast()));
        assertFalse(cached.exists());
        assertNotNull(StartTestSupport.findByText(screen.getWindow().getDecorView(), "0 KB"));

        PersonTaps.tap(PersonTaps.screen(screen), "消息设置");
        Intent next = StartTestSupport.nextStarted();
        assertEquals(MessageSettingActivity.class.getName(), next.getComponent().getClassName());

        PersonTaps.tap(PersonTaps.screen(screen), "退出登录");
        assertFalse(OnLineApplication.isBusinessLogin());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aboutPageAndTheServerSwitchThatRefusesAnEmptyAddress() {
        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(settings), "关于我们");
        Intent about = StartTestSupport.nextStarted();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        String url = about.getStringExtra("url");
        assertTrue(url, url.endsWith("/h5/about.html"));
        AboutActivity page = (AboutActivity) StartTestSupport.start(about);
        assertEquals(url, shadowOf(page.getWebView()).getLastLoadedUrl());
        assertEquals("关于我们", ((TitleView) StartTestSupport.findById(page, "titleView")).getTitleString());

        // the debug switch shows the custom setting the app runs on
        IPCfgAct switcher = StartTestSupport.start(IPCfgAct.class, null);
        assertTrue(((RadioButton) StartTestSupport.findByText(PersonTaps.screen(switcher), "自定义")).isChecked());
        assertEquals(java.util.Arrays.asList("业务地址", servers.api.hostAndPort()), PersonTaps.row(PersonTaps.screen(switcher), "业务地址"));
        PersonTaps.type(PersonTaps.screen(switcher), "业务地址", "  ");
        PersonTaps.tap(PersonTaps.screen(switcher), "保存地址");
        assertEquals("业务地址设置不是规范的IP地址", StartTestSupport.toastText());
        assertEquals(servers.api.hostAndPort(),
                AdvancedSP.getInstance().loadStringPref("business_ip_cfg", ""));
    }

    /** The debug switch shows the IM address the IM calls go to: the custom IM host, not the business one. */
    @Test
    public void serverSwitchShowsTheImAddress() {
        IPCfgAct switcher = StartTestSupport.start(IPCfgAct.class, null);
        assertEquals("IM地址:http://" + servers.im.httpHostAndPort() + "/im/",
                ((android.widget.TextView) StartTestSupport.findById(switcher, "im_api")).getText().toString());
    }
}
