package com.raldefen.onlinefinance.im;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import replacement.api.ApiState;
import replacement.im.ImState;

/**
 * Job M14 (phone contacts: the device's contacts, im_userinfo_by_mobile, follow), with a contacts
 * provider holding the device's address book.
 */
@RunWith(RobolectricTestRunner.class)
public class ImContactsJobsTest {

    /** The device's address book: contact id, name, number. */
    private static final String[][] BOOK = {{"1", "Bob Li", "13800000062"}, {"2", "Carol", "13900000099"}};

    /** Contacts, phones and (no) e-mails of BOOK, as the contacts provider answers them. */
    public static class DeviceContacts extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            if (uri.equals(ContactsContract.Contacts.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{"_id", ContactsContract.Contacts.DISPLAY_NAME,
                        ContactsContract.Contacts.HAS_PHONE_NUMBER});
                for (String[] entry : BOOK) {
                    cursor.addRow(new Object[]{entry[0], entry[1], 1});
                }
                return cursor;
            }
            if (uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI)) {
                MatrixCursor cursor = new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Phone.NUMBER});
                for (String[] entry : BOOK) {
                    if (args != null && args.length > 0 && entry[0].equals(args[0])) {
                        cursor.addRow(new Object[]{entry[2]});
                    }
                }
                return cursor;
            }
            return new MatrixCursor(new String[]{ContactsContract.CommonDataKinds.Email.DATA1});
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private StartTestSupport.Servers servers;
    private ApiState.User alice;
    private ApiState.User bob;

    @Before
    public void setUp() {
        servers = ImTestLogin.servers();
        ApiState state = servers.api.state();
        alice = state.createUser("13800000061", "alice123");
        bob = state.createUser("13800000062", "bob12345");
        bob.nickName = "Bobby";
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(DeviceContacts.class).create(info);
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
