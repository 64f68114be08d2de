package com.raldefen.onlinefinance.new_im.util;

import android.text.TextUtils;

import com.raldefen.onlinefinance.im.model.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人搜索
 */
public class ContactSearchUtils {

    /**
     * 昵称或备注名包含关键字(不分大小写)的联系人
     */
    public static List<UserInfo> searchKeyword(String keyword, List<UserInfo> users) {
        List<UserInfo> result = new ArrayList<UserInfo>();
        if (users == null || TextUtils.isEmpty(keyword)) {
            return result;
        }
        String key = keyword.toLowerCase();
        for (UserInfo user : users) {
            if (contains(user.getNickName(), key) || contains(user.getMarkName(), key)) {
                result.add(user);
            }
        }
        return result;
    }

    private static boolean contains(String text, String key) {
        return text != null && text.toLowerCase().contains(key);
    }
}
