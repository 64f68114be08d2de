package com.raldefen.onlinefinance.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;

import java.io.File;

/**
 * 设备信息（品牌、型号、运营商、wifi、root）、上次定位结果和权限检查。
 */
public class DeviceTools {

    private static final String[] SU_PATHS = {"/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su", "/su/bin/su"};

    private static Context context() {
        return OnLineApplication.getContext();
    }

    public static String getDeviceBrand() {
        return Build.BRAND;
    }

    public static String getModelNumber() {
        return Build.MODEL;
    }

    public static String getDeviceType() {
        return "Android";
    }

    public static String getDeviceId() {
        return Tools.getDeviceId(context());
    }

    /** 分辨率，宽*高 */
    public static String getMetrics() {
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public static String getSimOperatorName() {
        TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
        String name = tm == null ? null : tm.getSimOperatorName();
        return name == null ? "" : name;
    }

    /** 双卡设备 */
    public static boolean isDoubleTelephone() {
        try {
            TelephonyManager tm = (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
            return tm != null && tm.getPhoneCount() > 1;
        } catch (Exception e) {
            return false;
        }
    }

    /** 当前连接的 wifi 名称（去掉引号），未连接时为 "" */
    @SuppressWarnings("deprecation")
    public static String getConnectWifiSsid() {
        try {
            WifiManager wm = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wm == null ? null : wm.getConnectionInfo();
            if (info == null || info.getSSID() == null || "<unknown ssid>".equals(info.getSSID())) {
                return "";
            }
            return info.getSSID().replace("\"", "");
        } catch (Exception e) {
            return "";
        }
    }

    /** 系统中能找到 su 时视为已 root */
    public static boolean isRoot() {
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return true;
            }
        }
        return Build.TAGS != null && Build.TAGS.contains("test-keys");
    }

    /* ---------------- 上次定位结果 ---------------- */

    private static LocationInfo location() {
        LocationInfo info = LocationManager2.getLocationInfo();
        return info == null ? new LocationInfo() : info;
    }

    public static String getLocationProvince() {
        return location().getProvince();
    }

    public static String getLocationCity() {
        return location().getCity();
    }

    public static String getLocationDistrict() {
        return location().getDistrict();
    }

    public static String getLocationAddress() {
        return location().getAddress();
    }

    public static double getLocationLatitude() {
        return location().getLatitude();
    }

    public static double getLocationLongitude() {
        return location().getLongitude();
    }

    /* ---------------- 权限 ---------------- */

    /**
     * 是否已允许读取通讯录；未允许且 showTip 时提示去设置中开启。
     */
    public static boolean isRedContacts(Context context, boolean showTip) {
        boolean granted = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED;
        if (!granted && showTip) {
            ToastUtil.showToast("请在系统设置中允许访问通讯录");
        }
        return granted;
    }

    /**
     * 是否已允许读取相册图片。
     */
    public static boolean isRedImg(Context context) {
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
                : Manifest.permission.READ_EXTERNAL_STORAGE;
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
