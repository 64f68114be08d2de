/*
 * Checks whether the app can read the device address book and holds a process-wide cached contact
 * list. checkReadContactsPermissionGranted tests access by actually querying contacts. Without
 * access, it shows a dialog whose confirm action opens the app's system settings page. With
 * access, it starts ContactsInfoService when the cache is null or empty. setPhoneContactInfos
 * replaces the shared cache, and getPhoneContactInfos creates an empty list when none is set.
 */
package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.business.ContactsInfoService;
import com.raldefen.onlinefinance.im.model.PhoneContactInfo;

import java.util.ArrayList;
import java.util.List;

public class ContactInfoUtil {

    /**
     * Static cache shared by all callers; the permission check treats both null and an empty list
     * as not yet loaded.
     */
    public static List<PhoneContactInfo> phoneContactInfos = null;

    public static boolean checkReadContactsPermissionGranted(final Activity context) {
        boolean isGranted = checkContactPermission(context);
        if (!isGranted) {
            // The method returns false right after showing this dialog, so what the user picks
            // never changes the return value.
            DialogUtil.showDialogTipsGravityMiddle(context, false, false, "", "您好，示例应用需要读取您的通讯录，请允许示例应用访问您的通讯录", "去授权", "关闭", new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String param) {
                    try {
                        Intent intent = new Intent();
                        // Opens the system app-details screen for this package, where access can
                        // be granted; a failure to launch it is caught and only logged.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                        intent.setData(Uri.fromParts("package",context.getPackageName(), null));
                        context.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, new DialogUtil.OnConfirmListener() {
                @Override
                public void confirm(String param) {

                }
            });
        } else {
            if(phoneContactInfos==null || phoneContactInfos.size()==0){
                // The service is started only while nothing is cached, so repeated checks do not
                // restart it once the list has entries.
                context.startService(new Intent(context, ContactsInfoService.class));
            }
        }
        return isGranted ;
    }


    public static List<PhoneContactInfo> getPhoneContactInfos() {
        // Returns an empty list instead of null, and later calls get that same shared instance.
        if (phoneContactInfos == null) {
            phoneContactInfos = new ArrayList<>();
        }
        return phoneContactInfos;
    }

    public static void setPhoneContactInfos(List<PhoneContactInfo> phoneContactInfos) {
        ContactInfoUtil.phoneContactInfos = phoneContactInfos;
    }

    /**
     * 判断权限
     */
    public static boolean checkContactPermission(Context context) {

        int targetSdkVersion;
        try {
            final PackageInfo info = context.getPackageManager().getPackageInfo(
                            context.getPackageName(), 0);
            targetSdkVersion = info.applicationInfo.targetSdkVersion;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The answer comes from trying a real contacts query, not from a permission lookup.
        return checkAddressCanGet();
    }


    /**
     * 检查能否读取通讯录
     */
    public static boolean checkAddressCanGet() {
        try {
            // Asks only for display_name and limits the sort clause to one row, so the check reads
            // at most one contact; a refused query throws and is caught below as false.
            Cursor contact = OnLineApplication.getContext().getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_URI, new String[]{"display_name"}, null, null, " display_name asc limit 1 ");
            if (contact != null) {
                try {

                    // A query that returns a cursor means access, even when the address book is empty.
                    if (contact.moveToNext()) {
                        return true;
                    }
                    // Returning true either way means any cursor counts as access, even an empty
                    // one.
                    return true;
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                } finally {
                    // Closes the cursor on every path, including the early returns inside the try.
                    if (contact != null) {
                        contact.close();
                    }
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

}
