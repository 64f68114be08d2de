package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Pattern;

/**
 * 手机号、座机、邮箱和昵称的格式校验。
 */
public class ValidateUtil {

    /** 中国大陆手机号：1 开头第二位 3-9，共 11 位 */
    private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");
    /** 座机：区号 3-4 位（0 开头）可带“-”，号码 7-8 位，可带分机 */
    private static final Pattern LANDLINE = Pattern.compile("^0\\d{2,3}-?\\d{7,8}(-\\d{1,6})?$");
    private static final Pattern EMAIL = Pattern.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,}$");
    /** 昵称：汉字、字母、数字、下划线和“-” */
    private static final Pattern NICK = Pattern.compile("^[\\u4e00-\\u9fa5A-Za-z0-9_-]+$");
    private static final int NICK_MIN = 2;
    /** 以英文字符计，汉字算 2 */
    private static final int NICK_MAX = 16;

    public static final int PHONE_VALID = 0;
    public static final int PHONE_BAD_MOBILE = 1;
    public static final int PHONE_BAD_LANDLINE = 2;
    public static final int PHONE_BAD_OTHER = 3;

    public static boolean isValidatePhone(String phone) {
        return phone != null && MOBILE.matcher(phone.trim()).matches();
    }

    public static boolean isValidateEmial(String email) {
        return email != null && EMAIL.matcher(email.trim()).matches();
    }

    /**
     * 手机号或座机。0 合法；以 1 开头但不是合法手机号为 1；以 0 开头或含“-”但不是合法座机为 2；其他为 3。
     */
    public static int validatePhoneNumber(String phone) {
        if (TextUtils.isEmpty(phone)) {
            return PHONE_BAD_OTHER;
        }
        String value = phone.trim().replace(" ", "");
        if (MOBILE.matcher(value).matches() || LANDLINE.matcher(value).matches()) {
            return PHONE_VALID;
        }
        if (value.startsWith("1")) {
            return PHONE_BAD_MOBILE;
        }
        if (value.startsWith("0") || value.contains("-")) {
            return PHONE_BAD_LANDLINE;
        }
        return PHONE_BAD_OTHER;
    }

    /**
     * 昵称 2-16 个字符（汉字算 2），只含汉字、字母、数字、_ 和 -。不合法时提示原因并返回 false。
     * context is not needed for the tip and may be null.
     */
    public static boolean validateNick(String nick, Context context) {
        String tip = null;
        if (StringUtil.isEmpty(nick)) {
            tip = "请输入昵称";
        } else if (!NICK.matcher(nick).matches()) {
            tip = "昵称只能包含汉字、字母、数字、下划线和减号";
        } else {
            int len = StringUtil.engCharactorLength(nick);
            if (len < NICK_MIN || len > NICK_MAX) {
                tip = "昵称长度为2-16个字符";
            }
        }
        if (tip != null) {
            ToastUtil.showToast(tip);
            return false;
        }
        return true;
    }
}
