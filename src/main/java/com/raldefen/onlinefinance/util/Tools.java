package com.raldefen.onlinefinance.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.WebStorage;
import android.webkit.WebView;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.constant.OnlineConstant;
import com.raldefen.onlinefinance.ui.activity.CustomerServiceActivity;
import com.raldefen.onlinefinance.ui.activity.MyLoanIndexActivity;
import com.raldefen.onlinefinance.ui.activity.MySettingActivity;
import com.raldefen.onlinefinance.webview.NWWebViewActivity;

import java.io.File;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.security.MessageDigest;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * 常用工具：尺寸换算、数字格式、摘要、设备与网络信息等。
 */
public class Tools {

    /** 渠道号在清单 meta-data 中的键，缺省时为 DEFAULT_CHANNEL */
    private static final String CHANNEL_META_KEY = "UMENG_CHANNEL";
    private static final String DEFAULT_CHANNEL = "official";
    private static final Pattern CHINESE_NAME = Pattern.compile("^[\\u4e00-\\u9fa5]+([·•][\\u4e00-\\u9fa5]+)*$");

    private static Context context() {
        return OnLineApplication.getContext();
    }

    /* ---------------- 尺寸 ---------------- */

    public static int dip2px(float dpValue) {
        float scale = context().getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    public static int px2dip(float pxValue) {
        float scale = context().getResources().getDisplayMetrics().density;
        return (int) (pxValue / scale + 0.5f);
    }

    public static int sp2px(float spValue) {
        float scale = context().getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * scale + 0.5f);
    }

    public static int getScreenPixelsWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getStatusBarHeight(Window window) {
        int resId = window.getContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? window.getContext().getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 按新宽度等比算出的高度。
     */
    public static float getHeightByNewWidth(float newWidth, int width, int height) {
        if (width <= 0) {
            return 0;
        }
        return newWidth * height / width;
    }

    /**
     * 图片的宽高（只读边界，不解码像素），读不到时为 {0, 0}。
     */
    public static int[] getBitmapSize(String path) {
        int[] size = new int[]{0, 0};
        if (TextUtils.isEmpty(path)) {
            return size;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        size[0] = Math.max(options.outWidth, 0);
        size[1] = Math.max(options.outHeight, 0);
        return size;
    }

    /* ---------------- 数字格式 ---------------- */

    /**
     * 四舍五入保留 scale 位小数，不加千分位。例：1234.567, 2 → "1234.57"。
     */
    public static String formatNumber(double number, int scale) {
        return new BigDecimal(Double.toString(number)).setScale(Math.max(scale, 0), RoundingMode.HALF_UP).toPlainString();
    }

    public static String formatNumber(double number) {
        return formatNumber(number, 2);
    }

    /**
     * 千分位并保留两位小数。例：1234567.8 → "1,234,567.80"。
     */
    public static String formatNumberSplit(double number) {
        DecimalFormat format = new DecimalFormat("#,##0.00", DecimalFormatSymbols.getInstance(Locale.US));
        format.setRoundingMode(RoundingMode.HALF_UP);
        return format.format(new BigDecimal(Double.toString(number)));
    }

    public static String formatNumberSplit(BigDecimal number) {
        return formatNumberSplit(number == null ? 0d : number.doubleValue());
    }

    /**
     * Text that is not a number is returned unchanged.
     */
    public static String formatNumberSplit(String number) {
        if (TextUtils.isEmpty(number)) {
            return formatNumberSplit(0d);
        }
        try {
            return formatNumberSplit(Double.parseDouble(number.replace(",", "")));
        } catch (NumberFormatException e) {
            return number;
        }
    }

    /**
     * 亿以上显示为“x.xx亿”，万以上为“x.xx万”，其余原值两位小数。
     */
    public static String getYiWan(double amount) {
        if (Math.abs(amount) >= 100000000d) {
            return formatNumber(amount / 100000000d, 2) + "亿";
        } else if (Math.abs(amount) >= 10000d) {
            return formatNumber(amount / 10000d, 2) + "万";
        }
        return formatNumber(amount, 2);
    }

    /**
     * 以英文字符计的长度，中文算 2。
     */
    public static int String_length(String value) {
        return StringUtil.engCharactorLength(value);
    }

    /* ---------------- 二进制标志位 ---------------- */

    public static String toBinaryString(int value) {
        return Integer.toBinaryString(value);
    }

    /**
     * position 从 1 开始、从右（最低位）数起；超出长度的位为 0。
     */
    public static boolean binaryIsOneByPosition(int position, String binary) {
        if (TextUtils.isEmpty(binary) || position < 1 || position > binary.length()) {
            return false;
        }
        return binary.charAt(binary.length() - position) == '1';
    }

    /* ---------------- 摘要 ---------------- */

    public static String md5(String text) {
        return digest("MD5", text);
    }

    public static String SHA1(String text) {
        return digest("SHA-1", text);
    }

    private static String digest(String algorithm, String text) {
        if (text == null) {
            text = "";
        }
        try {
            MessageDigest md = MessageDigest.getInstance(algorithm);
            byte[] bytes = md.digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /* ---------------- 应用与设备 ---------------- */

    public static String getCurrentVersion() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionName == null ? "" : info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressWarnings("deprecation")
    public static int getCurrentVersionCode() {
        try {
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return info.versionCode;
        } catch (Exception e) {
            return 0;
        }
    }

    /** 接口上报的版本号，同 versionName */
    public static String getVersion() {
        return getCurrentVersion();
    }

    public static String getChannelId() {
        try {
            ApplicationInfo info = context().getPackageManager().getApplicationInfo(context().getPackageName(),
                    PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                Object channel = info.metaData.get(CHANNEL_META_KEY);
                if (channel != null && !TextUtils.isEmpty(channel.toString())) {
                    return channel.toString();
                }
            }
        } catch (Exception e) {
            // fall through
        }
        return DEFAULT_CHANNEL;
    }

    /** 系统版本，例 "Android 14" */
    public static String getDeviceInfo() {
        return "Android " + Build.VERSION.RELEASE;
    }

    public static String getUserAgentString() {
        return "OnlineFinance/" + getCurrentVersion() + " (Android " + Build.VERSION.RELEASE + "; " + Build.MODEL + ")";
    }

    public static String getAndroidId() {
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 设备标识：有电话权限时取 IMEI，否则取 ANDROID_ID。
     */
    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getDeviceId(Context context) {
        String deviceId = null;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        } catch (Exception e) {
            deviceId = null;
        }
        if (TextUtils.isEmpty(deviceId)) {
            String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            deviceId = androidId == null ? "" : androidId;
        }
        return deviceId;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getMyMobilePhone(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String number = tm == null ? null : tm.getLine1Number();
            if (number == null) {
                return "";
            }
            return number.startsWith("+86") ? number.substring(3) : number;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 第一个非回环网卡的 MAC 地址（形如 aa:bb:cc:dd:ee:ff），取不到时为 ""。
     */
    public static String getMacAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                byte[] mac = nif.getHardwareAddress();
                if (mac == null || mac.length == 0 || nif.isLoopback()) {
                    continue;
                }
                StringBuilder sb = new StringBuilder();
                for (byte b : mac) {
                    if (sb.length() > 0) {
                        sb.append(':');
                    }
                    sb.append(String.format("%02x", b & 0xff));
                }
                return sb.toString();
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    /**
     * 第一个非回环的 IPv4 地址，取不到时为 ""。
     */
    public static String getLocalIpAddress() {
        try {
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : interfaces) {
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (Exception e) {
            // ignore
        }
        return "";
    }

    @SuppressWarnings("deprecation")
    public static boolean isNetWorkAvailable() {
        Context context = context();
        if (context == null) {
            return false;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * 当前应用是否在前台，且该 Activity 是前台任务的顶部页面。
     */
    @SuppressWarnings("deprecation")
    public static boolean isForeground(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return false;
        }
        try {
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks != null && !tasks.isEmpty() && tasks.get(0).topActivity != null) {
                return activity.getClass().getName().equals(tasks.get(0).topActivity.getClassName());
            }
        } catch (Exception e) {
            // fall through
        }
        return activity.hasWindowFocus();
    }

    /* ---------------- 文本与校验 ---------------- */

    /**
     * 2 个及以上汉字，可含间隔号（如少数民族姓名）。
     */
    public static boolean isChineseName(String name) {
        return name != null && name.length() >= 2 && CHINESE_NAME.matcher(name).matches();
    }

    /**
     * 在地址后追加一个查询参数，按是否已有 ? 选用 ? 或 &。
     */
    public static String getUrl(String url, String param) {
        if (TextUtils.isEmpty(url)) {
            return url;
        }
        if (TextUtils.isEmpty(param)) {
            return url;
        }
        if (url.contains("?")) {
            return url.endsWith("?") || url.endsWith("&") ? url + param : url + "&" + param;
        }
        return url + "?" + param;
    }

    public static void copeString(String text, Context context) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("text", text == null ? "" : text));
        }
    }

    public static void hideSoftKeyboard(View view) {
        if (view == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /* ---------------- 系统动作 ---------------- */

    /**
     * 打开拨号界面（不直接呼出）。
     */
    public static void dialNumber(Context context, String number) {
        if (context == null || TextUtils.isEmpty(number)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 打开短信编辑界面，收件人与内容已填好。
     */
    public static void sendSMS(Context context, String number, String content) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + (number == null ? "" : number)));
        intent.putExtra("sms_body", content);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    /**
     * 清除 WebView 的缓存、Cookie 和网页存储。
     */
    public static void clearWebViewCache(Context context) {
        try {
            WebView webView = new WebView(context);
            webView.clearCache(true);
            webView.clearHistory();
            webView.destroy();
        } catch (Exception e) {
            // no WebView available
        }
        try {
            CookieManager.getInstance().removeAllCookies(null);
            WebStorage.getInstance().deleteAllData();
        } catch (Exception e) {
            // ignore
        }
        deleteFoder(new File(context.getCacheDir(), "webviewCache"));
        context.deleteDatabase("webview.db");
        context.deleteDatabase("webviewCache.db");
    }

    /**
     * 递归删除文件或目录。
     */
    public static void deleteFoder(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFoder(child);
                }
            }
        }
        file.delete();
    }

    /**
     * 登录成功后打开登录前点的入口，enterType 为“我的”页菜单 id（与 MyFragment 的跳转一致），其他值不跳转。
     */
    public static void showNextViewWithLoginSuccess(Activity activity, int enterType) {
        Intent intent = null;
        switch (enterType) {
            case 257:
                intent = new Intent(activity, MyLoanIndexActivity.class);
                break;
            case 261:
                intent = new Intent(activity, CustomerServiceActivity.class);
                break;
            case 262:
                intent = new Intent(activity, NWWebViewActivity.class);
                intent.putExtra("url", OnlineConstant.H5Urls.URL_BELVORIA_SCORE);
                break;
            case 264:
                intent = new Intent(activity, MySettingActivity.class);
                break;
            default:
                break;
        }
        if (intent != null) {
            intent.putExtra("back_text", "返回");
            activity.startActivity(intent);
        }
    }
}
