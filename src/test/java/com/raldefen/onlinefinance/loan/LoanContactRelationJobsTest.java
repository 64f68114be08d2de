package com.raldefen.onlinefinance.loan;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.AddPhoneContactActivity;
import com.raldefen.onlinefinance.ui.activity.fastloan.FastLoanPersonInfoActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import replacement.api.ApiState;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** Loan personal info: an emergency contact's relation, picked from the list, is stored as its code. */
@RunWith(RobolectricTestRunner.class)
public class LoanContactRelationJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState state;
    private ApiState.User user;

    @Before
    public void setUp() {
        servers = StartTestSupport.startServers();
        StartTestSupport.pointApp(servers);
        state = servers.api.state();
        user = StartTestSupport.signedInAs(servers, "13800138121");
        // the basic part saved before (contacts: 父亲, 母亲)
        state.personalInfos.put(user.userId, JSON.parseObject("{\"educationLevel\":3,\"maritalStatus\":1,"
                + "\"livingProvince\":\"广东省\",\"livingCity\":\"深圳市\",\"livingArea\":\"南山区\","
                + "\"livingAddress\":\"科技园一路1号\",\"email\":\"lisi@example.com\",\"linkManInfoList\":["
                + "{\"linkManId\":11,\"relation\":2,\"name\":\"张大\",\"mobileNo\":\"13900000001\"},"
                + "{\"linkManId\":12,\"relation\":3,\"name\":\"王二\",\"mobileNo\":\"13900000002\"}]}"));
    }

    @After
    public void tearDown() {
        servers.stop();
        StartTestSupport.forgetCachedLocation();
    }

    @Test
    public void pickedRelationIsStoredByItsCode() {
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(info, "bn_tab1"));
        StartTestSupport.click(StartTestSupport.findById(info, "view_contact1"));

        Dialog relations = ShadowDialog.getLatestDialog();
        ListView list = findList(relations.getWindow().getDecorView());
        List<String> names = StartTestSupport.visibleTexts(list);
        assertTrue(names.toString(), names.contains("兄弟"));
        int position = names.indexOf("兄弟");
        list.performItemClick(list.getChildAt(position), position, position);

        // the contact page the pick opens: choose Bob from the address book
        Intent pick = StartTestSupport.nextStarted();
        assertEquals(AddPhoneContactActivity.class.getName(), pick.getComponent().getClassName());
        Activity contacts = StartTestSupport.start(pick);
        StartTestSupport.settle(1500);
        ListView people = (ListView) StartTestSupport.findById(contacts, "listView");
        View bob = null;
        for (int row = 0; row < people.getAdapter().getCount() && bob == null; row++) {
            View each = people.getAdapter().getView(row, null, people);
            if (texts(each).stream().anyMatch(text -> text.startsWith("Bob Li"))) {
                bob = each.findViewById(contacts.getResources().getIdentifier("phoneName", "id", contacts.getPackageName()));
            }
        }
        StartTestSupport.click(bob);
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(contacts).getResultIntent());
        StartTestSupport.settle(200);
        ((android.widget.EditText) StartTestSupport.findById(info, "et_name1")).setText("李小弟");

        StartTestSupport.click(StartTestSupport.findById(info, "submit"));
        StartTestSupport.settle(300);
        JSONObject saved = state.personalInfos.get(user.userId).getJSONArray("linkManInfoList").getJSONObject(0);
        assertEquals(StartTestSupport.shownToastTexts().toString(), "13800000062", saved.getString("mobileNo"));
        assertEquals("兄弟 is UserPersonalInfoBean.Relation 4", 4, saved.getIntValue("relation"));
    }

    /** A relation picked for contact two stays with contact two when contact one's number is then chosen. */
    @Test
    public void contactOnesNumberChosenAfterContactTwosRelationKeepsContactOnesRelation() {
        FastLoanPersonInfoActivity info = StartTestSupport.start(FastLoanPersonInfoActivity.class, null);
        StartTestSupport.click(StartTestSupport.findById(info, "bn_tab1"));
        StartTestSupport.click(StartTestSupport.findById(info, "view_contact2"));
        ListView list = findList(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        int position = StartTestSupport.visibleTexts(list).indexOf("兄弟");
        list.performItemClick(list.getChildAt(position), position, position);
        chooseContact(info, "Bob Li");
        ((android.widget.EditText) StartTestSupport.findById(info, "et_name2")).setText("李小弟");

        StartTestSupport.click(StartTestSupport.findById(info, "et_phone1"));
        chooseContact(info, "Dave Wu");
        ((android.widget.EditText) StartTestSupport.findById(info, "et_name1")).setText("吴大");

        StartTestSupport.click(StartTestSupport.findById(info, "submit"));
        StartTestSupport.settle(300);
        com.alibaba.fastjson.JSONArray saved = state.personalInfos.get(user.userId).getJSONArray("linkManInfoList");
        assertEquals(StartTestSupport.shownToastTexts().toString(), "13800000062", saved.getJSONObject(1).getString("mobileNo"));
        assertEquals("contact two is 兄弟", 4, saved.getJSONObject(1).getIntValue("relation"));
        assertEquals("contact one stays 父亲", 2, saved.getJSONObject(0).getIntValue("relation"));
    }

    /** On the contact page that the last pick opened, chooses the address-book row whose name starts so. */
    private void chooseContact(Activity info, String name) {
        Intent pick = StartTestSupport.nextStarted();
        assertEquals(AddPhoneContactActivity.class.getName(), pick.getComponent().getClassName());
        Activity contacts = StartTestSupport.start(pick);
        StartTestSupport.settle(1500);
        ListView people = (ListView) StartTestSupport.findById(contacts, "listView");
        View row = null;
        for (int each = 0; each < people.getAdapter().getCount() && row == null; each++) {
            View view = people.getAdapter().getView(each, null, people);
            if (texts(view).stream().anyMatch(text -> text.startsWith(name))) {
                row = view.findViewById(contacts.getResources().getIdentifier("phoneName", "id", contacts.getPackageName()));
            }
        }
        StartTestSupport.click(row);
        Shadows.shadowOf(info).receiveResult(pick, Activity.RESULT_OK, Shadows.shadowOf(contacts).getResultIntent());
        StartTestSupport.settle(200);
    }

    private static List<String> texts(View view) {
        List<String> texts = new java.util.ArrayList<>();
        if (view instanceof android.widget.TextView) {
            texts.add(((android.widget.TextView) view).getText().toString());
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((android.view.ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    private ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((android.view.ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
