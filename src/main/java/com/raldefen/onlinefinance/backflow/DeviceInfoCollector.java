package com.raldefen.onlinefinance.backflow;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 登录、注册时随请求上报的设备信息。
 */
public class DeviceInfoCollector {

    public static String getLocalIpAddress() {
        return Tools.getLocalIpAddress();
    }

    public static String getDeviceId() {
        return Tools.getDeviceId(OnLineApplication.getContext());
    }

    /** 1 已 root，0 未 root */
    public static int getEquipmentStatus() {
        return DeviceTools.isRoot() ? 1 : 0;
    }

    public static String getMacAddress() {
        return Tools.getMacAddress();
    }

    /** SIM 卡绑定的手机号，读不到时为 "" */
    public static String getSimMobilePhone() {
        return Tools.getMyMobilePhone(OnLineApplication.getContext());
    }

    public static String getWifiSSID() {
        return DeviceTools.getConnectWifiSsid();
    }

    /** 运营商名称 */
    public static String getOperators() {
        return DeviceTools.getSimOperatorName();
    }
}
