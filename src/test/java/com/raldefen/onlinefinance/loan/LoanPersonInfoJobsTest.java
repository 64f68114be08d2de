package com.raldefen.onlinefinance.loan;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.PersonTaps;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;
import com.raldefen.onlinefinance.ui.fragment.FastLoanPersonInfoBasicFragment;
import com.raldefen.onlinefinance.ui.fragment.FastLoanPersonInfoJobFragment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Loan personal info: the job part after the saved basic part; the basic part's contact rule. */
@RunWith(RobolectricTestRunner.class)
public class LoanPersonInfoJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138061");
    }

    @After
    public void tearDown() throws Exception {
        servers.stop();
        StartTestSupport.forgetCachedLocation();
    }

    private void storedBasicInfo(String contactMobile) {
        state.personalInfos.put(user.userId, JSON.parseObject("{\"educationLevel\":3,\"maritalStatus\":1,"
                + "\"livingProvince\":\"广东省\",\"livingCity\":\"深圳市\",\"livingArea\":\"南山区\","
                + "\"livingAddress\":\"科技园一路1号\",\"email\":\"lisi@example.com\",\"linkManInfoList\":["
                + "{\"linkManId\":11,\"relation\":2,\"name\":\"张大\",\"mobileNo\":\"" + contactMobile + "\"},"
                + "{\"linkManId\":12,\"relation\":3,\"name\":\"王二\",\"mobileNo\":\"13900000002\"}]}"));
    }

    private <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type) {
        for (Fragment each : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(each)) {
                return type.cast(each);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }


    @Test
    public void afterTheBasicPartTheJobPartIsFilledAndSaved() {
        storedBasicInfo("13900000001");
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        assertTrue("with the basic part saved the job part opens", fragment(info, FastLoanPersonInfoJobFragment.class).isVisible());

        android.view.View screen = PersonTaps.screen(info);
        PersonTaps.type(screen, "公司名称", "深圳某某科技有限公司");
        PersonTaps.tap(screen, "公司地区");
        android.content.Intent picker = StartTestSupport.nextStarted();
        assertEquals(com.raldefen.onlinefinance.ui.activity.AreaSelectionActivity.class.getName(), picker.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(info).receiveResult(picker, android.app.Activity.RESULT_OK, new android.content.Intent()
                .putExtra("province_name", "广东省").putExtra("city_name", "深圳市").putExtra("area_name", "南山区"));
        PersonTaps.type(screen, "公司地址", "科技园二路2号");
        PersonTaps.type(screen, "公司电话", "13912345678");
        PersonTaps.type(screen, "部门", "研发部");
        PersonTaps.type(screen, "职务", "工程师");
        PersonTaps.tap(screen, "提交");
        StartTestSupport.waitFor(info::isFinishing);

        JSONObject saved = state.professionInfos.get(user.userId);
        assertTrue(StartTestSupport.shownToastTexts().toString(), saved != null);
        assertEquals("深圳某某科技有限公司", saved.getString("companyName"));
        assertEquals("南山区", saved.getString("companyArea"));
        assertEquals("personal info is done", Integer.valueOf(1), user.authStatus.get("personalInfo"));
    }

    @Test
    public void theGuideClosedWithTheBackKeyDoesNotShowAgain() {
        storedBasicInfo("13900000001");
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        StartTestSupport.waitFor(() -> fragment(info, FastLoanPersonInfoJobFragment.class).isVisible());
        StartTestSupport.idleFor(java.time.Duration.ofMillis(100));
        assertTrue("the job part shows its guide", latestPopup() != null && latestPopup().isShowing());
        android.widget.PopupWindow guide = latestPopup();
        android.view.View window = guide.getContentView().getRootView();
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
        window.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
        assertFalse("the back key closes the guide", guide.isShowing());

        FastLoanPersonInfoActivity again = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        StartTestSupport.waitFor(() -> fragment(again, FastLoanPersonInfoJobFragment.class).isVisible());
        StartTestSupport.idleFor(java.time.Duration.ofMillis(100));
        assertTrue("the guide the user closed does not come back", latestPopup() == guide);
    }

    private android.widget.PopupWindow latestPopup() {
        return org.robolectric.Shadows.shadowOf(StartTestSupport.app()).getLatestPopupWindow();
    }

    @Test
    public void withoutTheLivingRegionTheBasicPartOpens() {
        storedBasicInfo("13900000001");
        state.personalInfos.get(user.userId).keySet().removeAll(java.util.Arrays.asList("livingProvince", "livingCity", "livingArea"));
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        StartTestSupport.waitFor(() -> fragment(info, FastLoanPersonInfoBasicFragment.class).isVisible()
                || fragment(info, FastLoanPersonInfoJobFragment.class).isVisible());
        assertTrue("the basic part opens", fragment(info, FastLoanPersonInfoBasicFragment.class).isVisible());
    }

    @Test
    public void ownNumberAsEmergencyContactIsRefused() {
        storedBasicInfo(user.mobileNo);
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        PersonTaps.tap(PersonTaps.screen(info), "基本信息");
        PersonTaps.tap(PersonTaps.screen(info), "下一步");
        StartTestSupport.waitFor(() -> StartTestSupport.shownToastTexts().contains("紧急联系人不能是本人"));
        assertTrue(fragment(info, FastLoanPersonInfoBasicFragment.class).isVisible());
    }
}
