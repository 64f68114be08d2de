package com.raldefen.onlinefinance.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.liveness.LivenessNoteActivity;
import com.raldefen.onlinefinance.ui.activity.auth.RealNameAuthActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.credit.CreditInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.identity.IdentityInfoResultActivity;
import com.raldefen.onlinefinance.ui.activity_cg.AuthInfoActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;

/**
 * Identity: the ID card on file, real-name auth's OCR state, the
 * credit-card authorisation page.
 */
@RunWith(RobolectricTestRunner.class)
public class IdentityJobsTest {

    private static final String ID_CARD_NO = "11010119900307459X";

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = state.createUser("13800138071", StartTestSupport.PASSWORD);
    }

    @After
    public void tearDown() {
        servers.stop();
    }

    /** The card as an earlier phone's OCR scan sent it (17005): its fields and both photos. */
    private void cardOnFile() {
        ApiState.IdCard card = new ApiState.IdCard();
        card.sex = 1;
        card.nation = "汉";
        card.birthday = "1990-03-07";
        card.address = "北京市东城区";
        card.signingAuthority = "北京市公安局东城分局";
        card.startDate = "2015-03-01";
        card.endDate = "2035-03-01";
        card.ocrChannel = 1;
        state.putFile("front.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 1, 2, 3});
        state.putFile("back.jpg", new byte[]{(byte) 0xFF, (byte) 0xD8, 4, 5, 6});
        state.identityPhotos.put(user.userId, new String[]{"front.jpg", "back.jpg", null});
        state.recordIdentity(user, "张三", ID_CARD_NO, card);
    }

    /** With the card on file, confirming needs no new scan and goes on to liveness. */
    @Test
    public void identityOnFileIsConfirmedWithoutANewScan() {
        cardOnFile();
        StartTestSupport.signedInAs(servers, user.mobileNo);
        Activity identity = StartTestSupport.start(IdentityInfoActivity.class, new Intent().putExtra("NeedAnimation", false));
        StartTestSupport.waitFor(() -> "张三".equals(text(identity, "name_input")));
        assertEquals(ID_CARD_NO, text(identity, "identity_input"));

        StartTestSupport.click(StartTestSupport.findById(identity, "confirm_button"));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), next);
        assertEquals(LivenessNoteActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A finished identity (card on file, liveness passed) opens its result from the hub. */
    @Test
    public void finishedIdentityOpensItsResult() {
        cardOnFile();
        user.authStatus.put("portrait", 2);
        StartTestSupport.signedInAs(servers, user.mobileNo);
        Activity hub = StartTestSupport.start(CreditInfoActivity.class, null);
        StartTestSupport.settle(500);
        StartTestSupport.click(StartTestSupport.findById(hub, "layout_identity_info"));
        Intent next = StartTestSupport.nextStarted();
        assertNotNull(next);
        assertEquals(IdentityInfoResultActivity.class.getName(), next.getComponent().getClassName());
        Activity result = StartTestSupport.start(next);
        assertEquals("*三", text(result, "tv_identity_name"));
    }

    /** Real-name auth asks the server for its OCR state and gets an answer (no error shown). */
    @Test
    public void realNameAuthGetsTheOcrState() {
        StartTestSupport.signedInAs(servers, user.mobileNo);
        StartTestSupport.start(RealNameAuthActivity.class, null);
        StartTestSupport.settle(800);
        assertFalse(StartTestSupport.shownToastTexts().toString(), String.join(" ", StartTestSupport.shownToastTexts()).contains("错误代码"));
    }

    /** The credit-card authorisation opens the server's authorisation page. */
    @Test
    public void creditCardAuthorisationOpensItsPage() {
        StartTestSupport.signedInAs(servers, user.mobileNo);
        Activity centre = StartTestSupport.start(AuthInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(centre, "cicv_auth_credit_card"));
        StartTestSupport.settle(300);
        Intent web = StartTestSupport.nextStarted();
        assertNotNull(StartTestSupport.shownToastTexts().toString(), web);
        assertEquals(NWWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertTrue(web.getStringExtra("url"), web.getStringExtra("url").endsWith("/civet/h5/auth/creditcard?userId=" + user.userId));
    }

    private static String text(Activity activity, String id) {
        return ((TextView) StartTestSupport.findById(activity, id)).getText().toString();
    }
}
