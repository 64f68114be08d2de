package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raldefen.onlinefinance.StartTestSupport;
import com.raldefen.onlinefinance.im.ui.activity.AddPhoneContactActivity;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * Phone contacts (the device's contacts, im_userinfo_by_mobile, follow); the phone's
 * address book (StartTestSupport.CONTACTS) holds Bob Li.
 */
@RunWith(RobolectricTestRunner.class)
public class ImContactsJobsTest {

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000061", StartTestSupport.PASSWORD);
        bob = state.createUser("13800000062", StartTestSupport.PASSWORD);
        bob.nickName = "Bobby";
    }

    @After
    public void tearDown() {
        ImTestReset.reset();
        servers.stop();
    }

    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void aContactWhoUsesTheAppCanBeFollowed() {
        ImTestLogin.appLogsIn(servers, alice);
        // as the add-friends screen opens it
        AddPhoneContactActivity contacts = StartTestSupport.start(AddPhoneContactActivity.class,
                new Intent().putExtra(AddPhoneContactActivity.KEY_TYPE_FUNCTION, 2));
        StartTestSupport.settle(2000);

        ListView list = (ListView) StartTestSupport.findById(contacts, "listView");
        ListAdapter adapter = list.getAdapter();
        View bobRow = null;
        List<String> all = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            View row = adapter.getView(i, null, list);
            List<String> texts = texts(row);
            all.addAll(texts);
            if (texts.contains("Bob Li")) {
                bobRow = row;
            }
        }
        assertNotNull(all.toString(), bobRow);
        View follow = bobRow.findViewById(contacts.getResources().getIdentifier("btnStatus", "id", contacts.getPackageName()));
        StartTestSupport.click(follow);
        StartTestSupport.settle(800);
        ImState im = servers.im.state();
        assertTrue("the follow did not reach the server",
                im.userOfGuid(alice.userId).follows.contains(im.userOfGuid(bob.userId).imid));
    }
}
