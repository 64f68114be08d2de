package com.raldefen.onlinefinance.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.raldefen.onlinefinance.Browser;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.AboutActivity;
import com.raldefen.onlinefinance.ui.activity.MainActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.ui.activity.MyTopUpNoBankCardActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import replacement.api.ApiState;

/** The platform's content pages as the app opens them. */
@RunWith(RobolectricTestRunner.class)
public class WebPageJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    private static Intent nextStarted(Class<?> screen) {
        Intent next = StartTestSupport.nextStarted();
        while (next != null && !screen.getName().equals(next.getComponent().getClassName())) {
            next = StartTestSupport.nextStarted();
        }
        assertTrue(screen.getSimpleName() + " was not started", next != null);
        return next;
    }

    /** The title of the page the screen that was started shows. */
    private static String pageTitle(Class<? extends Activity> screen) {
        Browser.Page page = Browser.load(StartTestSupport.start(nextStarted(screen)));
        assertEquals(page.url + ": " + page.text(), 200, page.status);
        return page.title();
    }

    /** Each content page the app opens loads from the h5 host. */
    @Test
    public void contentPagesLoad() {
        StartTestSupport.signedInAs(servers, "13800138071");
        MainActivity main = StartTestSupport.start(MainActivity.class, null);
        List<String> titles = new ArrayList<>();
        StartTestSupport.click(StartTestSupport.findById(main, "rly_newshouketang"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "mRlyPartner"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "il_qiandao"));
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_find"));
        PersonTaps.tap(PersonTaps.screen(main), "青禾社区");
        titles.add(pageTitle(NWWebViewActivity.class));
        StartTestSupport.click(StartTestSupport.findById(main, "main_tab_my"));
        StartTestSupport.click(StartTestSupport.findById(main, "rl_score"));
        titles.add(pageTitle(NWWebViewActivity.class));

        MySettingActivity settings = StartTestSupport.start(MySettingActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(settings, "item_about"));
        titles.add(pageTitle(AboutActivity.class));

        MyTopUpNoBankCardActivity topUp = StartTestSupport.start(MyTopUpNoBankCardActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(topUp, "right_btn"));
        Browser.Page limits = Browser.load(StartTestSupport.start(nextStarted(NWWebViewActivity.class)));
        titles.add(limits.title());

        assertEquals("[新手课堂, 安全保障, 签到有礼, 青禾社区, 信用分, 关于我们, 银行限额说明]", titles.toString());
        // the banks the deposit account supports
        assertTrue(limits.text(), limits.text().contains("工商银行：单笔充值100元至500000元，支持代扣还款"));
    }
}
