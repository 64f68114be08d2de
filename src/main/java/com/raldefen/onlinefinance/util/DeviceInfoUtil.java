package com.raldefen.onlinefinance.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import com.raldefen.onlinefinance.bean.DeviceInfoBean;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.LocationManager2;

import cn.tongdun.android.shell.FMAgent;

/**
 * 汇总设备信息为 DeviceInfoBean（每次调用重新采集）。
 */
public class DeviceInfoUtil {

    private static DeviceInfoUtil instance;

    private final Context mContext;

    private DeviceInfoUtil(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DeviceInfoUtil getInstance(Context context) {
        if (instance == null) {
            instance = new DeviceInfoUtil(context);
        }
        return instance;
    }

    public DeviceInfoBean getDeviceInfoBean() {
        DeviceInfoBean bean = new DeviceInfoBean();
        String deviceId = Tools.getDeviceId(mContext);
        bean.ProjectId = "";
        bean.DeviceType = DeviceTools.getDeviceType();
        bean.DeviceId = deviceId;
        bean.DeviceFirm = Build.MANUFACTURER;
        bean.DeviceBrand = Build.BRAND;
        bean.ModelNumber = Build.MODEL;
        bean.IMEI = deviceId;
        bean.Os = "Android";
        bean.OsVer = Build.VERSION.RELEASE;
        bean.FactoryTime = String.valueOf(Build.TIME);
        bean.AccessHistory = "";
        bean.AppName = appName();
        bean.WifiSsid = DeviceTools.getConnectWifiSsid();
        bean.Ip = Tools.getLocalIpAddress();
        bean.Mac = Tools.getMacAddress();
        bean.netWork = networkType();
        LocationInfo location = LocationManager2.getLocationInfo();
        bean.gps = location == null ? "" : location.getLongitude() + "," + location.getLatitude();
        bean.blackBox = FMAgent.onEvent(mContext);
        bean.isDoubleTelephone = DeviceTools.isDoubleTelephone();
        bean.isRoot = DeviceTools.isRoot();
        return bean;
    }

    private String appName() {
        ApplicationInfo info = mContext.getApplicationInfo();
        CharSequence label = mContext.getPackageManager().getApplicationLabel(info);
        return label == null ? "" : label.toString();
    }

    /** WIFI、MOBILE 或 NONE */
    @SuppressWarnings("deprecation")
    private String networkType() {
        ConnectivityManager cm = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
    }
}
