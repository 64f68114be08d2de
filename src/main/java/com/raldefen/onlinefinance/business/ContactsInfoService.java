package com.raldefen.onlinefinance.business;

import android.app.IntentService;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.raldefen.onlinefinance.im.model.PhoneContactInfo;
import com.raldefen.onlinefinance.util.ContactInfoUtil;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 在后台读取手机通讯录（每个联系人的姓名和第一个号码），存入 ContactInfoUtil 的缓存后自行结束。
 * 号码去掉空格、横线和 +86 前缀。
 */
@SuppressWarnings("deprecation")
public class ContactsInfoService extends IntentService {

    private static final String TAG = "ContactsInfoService";

    public ContactsInfoService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        List<PhoneContactInfo> contacts = readContacts();
        ContactInfoUtil.setPhoneContactInfos(contacts);
        Logs.v(TAG, "contacts read: " + contacts.size());
    }

    private List<PhoneContactInfo> readContacts() {
        List<PhoneContactInfo> infos = new ArrayList<PhoneContactInfo>();
        ContentResolver resolver = getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER},
                    null, null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " ASC");
            if (cursor == null) {
                return infos;
            }
            String lastContactId = null;
            while (cursor.moveToNext()) {
                String contactId = cursor.getString(0);
                if (contactId != null && contactId.equals(lastContactId)) {
                    continue;
                }
                String number = cursor.getString(2);
                if (number == null) {
                    continue;
                }
                number = number.replace(" ", "").replace("-", "");
                if (number.startsWith("+86")) {
                    number = number.substring(3);
                }
                if (number.isEmpty()) {
                    continue;
                }
                lastContactId = contactId;
                PhoneContactInfo info = new PhoneContactInfo();
                info.setName(cursor.getString(1));
                info.setPhoneNo(number);
                infos.add(info);
            }
        } catch (Exception e) {
            // no permission or no provider: the cache stays empty
            Logs.logE(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return infos;
    }
}
