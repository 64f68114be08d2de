package com.raldefen.onlinefinance.util;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.PictureInfo;
import com.raldefen.onlinefinance.im.model.UserInfo;
import com.raldefen.onlinefinance.im.ui.view.MyFriendIndex;
import com.raldefen.onlinefinance.new_im.util.PinYinUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 杂项工具：身份证校验、好友分组、相机可用性、数字与密码格式等。
 */
public class Utils {

    /** PictureAdapter 的“添加”与“编辑”占位格 */
    private static final int PICTURE_TYPE_ADD = 202;
    private static final int PICTURE_TYPE_EDIT = 303;

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] ID_CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
    private static final Pattern NUMBER = Pattern.compile("^-?\\d+(\\.\\d+)?$");
    private static final Pattern DIGITS = Pattern.compile("^\\d+$");
    /** 登录密码：6-16 位，须同时含字母和数字，只允许可见 ASCII 字符 */
    private static final Pattern SECRET = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,16}$");

    private static long lastClickTime;
    private static final long FAST_CLICK_INTERVAL = 800;

    /**
     * 校验 18 位身份证号（出生日期与校验位）或 15 位旧号码。合法时返回 ""，否则返回错误说明。
     */
    public static String IDCardValidate(String idCard) {
        if (TextUtils.isEmpty(idCard)) {
            return "身份证号码不能为空";
        }
        String id = idCard.trim().toUpperCase();
        if (id.length() != 15 && id.length() != 18) {
            return "身份证号码长度应该为15位或18位";
        }
        String body = id.length() == 18 ? id.substring(0, 17) : id;
        if (!DIGITS.matcher(body).matches()) {
            return "身份证号码除最后一位外都应为数字";
        }
        String birthday = id.length() == 18 ? id.substring(6, 14) : "19" + id.substring(6, 12);
        int year = Integer.parseInt(birthday.substring(0, 4));
        int month = Integer.parseInt(birthday.substring(4, 6));
        int day = Integer.parseInt(birthday.substring(6, 8));
        Calendar now = Calendar.getInstance();
        if (year < 1900 || year > now.get(Calendar.YEAR) || month < 1 || month > 12
                || day < 1 || day > DateUtil.getDaysInMonth(year, month)) {
            return "身份证生日无效";
        }
        Calendar birth = Calendar.getInstance();
        birth.clear();
        birth.set(year, month - 1, day);
        if (birth.after(now)) {
            return "身份证生日不在有效范围";
        }
        if (id.length() == 18) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
            }
            if (ID_CHECK_CODES[sum % 11] != id.charAt(17)) {
                return "身份证无效，不是合法的身份证号码";
            }
        }
        return "";
    }

    /**
     * 身份证号的性别位：奇数为男（0），偶数为女（1）；号码长度不对时为 -1。
     */
    public static int getSexByIdNumber(String idNumber) {
        if (idNumber == null) {
            return -1;
        }
        String id = idNumber.trim();
        char sexChar;
        if (id.length() == 18) {
            sexChar = id.charAt(16);
        } else if (id.length() == 15) {
            sexChar = id.charAt(14);
        } else {
            return -1;
        }
        if (!Character.isDigit(sexChar)) {
            return -1;
        }
        return (sexChar - '0') % 2 == 1 ? 0 : 1;
    }

    /**
     * 拨打客服电话（打开拨号界面）。
     */
    public static void callServerPhone(Activity activity) {
        Tools.dialNumber(activity, activity.getString(R.string.server_phone));
    }

    /**
     * 试着打开相机，能打开即可用。
     */
    @SuppressWarnings("deprecation")
    public static boolean cameraIsCanUse() {
        Camera camera = null;
        try {
            camera = Camera.open();
            if (camera == null) {
                return false;
            }
            camera.setParameters(camera.getParameters());
            return true;
        } catch (Exception e) {
            return false;
        } finally {
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * 按首字母分组：每个字母一个表头（group 标志、只有字母），后接该字母的好友（保持原顺序）。
     * 分组顺序同 MyFriendIndex.LETTERS，不在其中的字母丢弃；传入的旧表头被忽略。
     */
    public static List<UserInfo> getDataByGroup(List<UserInfo> users) {
        if (users == null) {
            return null;
        }
        Map<String, List<UserInfo>> groups = new HashMap<String, List<UserInfo>>();
        for (UserInfo user : users) {
            if (user == null || user.isGroup()) {
                continue;
            }
            String letter = user.getLetter();
            if (TextUtils.isEmpty(letter)) {
                // 缓存里的好友没有首字母时按备注或昵称取
                String name = TextUtils.isEmpty(user.getMarkName()) ? user.getNickName() : user.getMarkName();
                letter = String.valueOf(PinYinUtils.getFirstLetter(name));
                user.setLetter(letter);
            }
            List<UserInfo> list = groups.get(letter);
            if (list == null) {
                list = new ArrayList<UserInfo>();
                UserInfo header = new UserInfo();
                header.setLetter(letter);
                header.setGroup(true);
                list.add(header);
                groups.put(letter, list);
            }
            list.add(user);
        }
        ArrayList<UserInfo> result = new ArrayList<UserInfo>();
        for (String letter : MyFriendIndex.LETTERS) {
            List<UserInfo> list = groups.get(letter);
            if (list != null) {
                result.addAll(list);
            }
        }
        return result;
    }

    /**
     * 好友数：不算表头行，也不算 id 在 exceptionIds 中的行。
     */
    public static int getFriendCount(List<UserInfo> users, int[] exceptionIds) {
        if (users == null) {
            return 0;
        }
        int count = 0;
        for (UserInfo user : users) {
            if (user == null || user.isGroup()) {
                continue;
            }
            boolean excepted = false;
            if (exceptionIds != null) {
                for (int id : exceptionIds) {
                    if (user.getmId() == id) {
                        excepted = true;
                        break;
                    }
                }
            }
            if (!excepted) {
                count++;
            }
        }
        return count;
    }

    /**
     * 去掉“添加”“编辑”占位格后的图片。
     */
    public static ArrayList<PictureInfo> getUseImage(List<PictureInfo> pictures) {
        ArrayList<PictureInfo> result = new ArrayList<PictureInfo>();
        if (pictures == null) {
            return result;
        }
        for (PictureInfo info : pictures) {
            if (info != null && info.getType() != PICTURE_TYPE_ADD && info.getType() != PICTURE_TYPE_EDIT) {
                result.add(info);
            }
        }
        return result;
    }

    /** 屏幕宽高（像素），{宽, 高} */
    public static int[] getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return new int[]{dm.widthPixels, dm.heightPixels};
    }

    /** 整个文本都是汉字 */
    public static boolean isChinese(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeBlock block = Character.UnicodeBlock.of(text.charAt(i));
            if (block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS
                    && block != Character.UnicodeBlock.CJK_UNIFIED_IDEOGRAPHS_EXTENSION_A
                    && block != Character.UnicodeBlock.CJK_COMPATIBILITY_IDEOGRAPHS) {
                return false;
            }
        }
        return true;
    }

    public static boolean isChineseName(String name) {
        return Tools.isChineseName(name);
    }

    /** 整数或小数（可带负号） */
    public static boolean isNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    /** 只含数字 0-9 */
    public static boolean isNumeri(String text) {
        return text != null && DIGITS.matcher(text).matches();
    }

    public static boolean isSecret(String password) {
        return password != null && SECRET.matcher(password).matches();
    }

    /**
     * 距上次点击不足 800 毫秒时为 true；否则记下本次时间并返回 false。
     */
    public static synchronized boolean isFastClick() {
        long now = System.currentTimeMillis();
        if (now - lastClickTime < FAST_CLICK_INTERVAL) {
            return true;
        }
        lastClickTime = now;
        return false;
    }
}
