/*
 * Builds the app-start record, which adds device and environment details to the common fields.
 * create fills location, screen size, network type and carrier from the running app and
 * DeviceInfo. Manufacturer, model, OS and OS version come from field defaults read from Build.
 * toJsonBody writes all twelve fields and fillFromJson reads the same keys back, so a start record
 * keeps its details through storage.
 */
package com.raldefen.onlinefinance.data_point.bean;

import android.content.Context;
import android.os.Build;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.data_point.util.DeviceInfo;

import org.json.JSONObject;

/**
 * 该类的作用为应用启动或用户进入页面的行为所触发的事件。
 */

public class AppStartPointing extends AbstractPointing {

    private String location; // 经度,纬度
    /**
     * These defaults are set whenever an instance is built, including the empty one parse uses;
     * fillFromJson then overwrites them with the stored values.
     */
    private String manufacturer = Build.MANUFACTURER; // 设备厂商
    private String model = Build.MODEL;        // 机型

    private String screenHeight;    //屏幕高度
    private String screenWidth;    //屏幕宽度
    private String networkType;       // 访问网络的方式
    private String carrier;           // 网络运营商
    private String ip;                // 用户IP地址
    private String os = "Android";    // OS
    private String osVersion = Build.VERSION.RELEASE;
    private String browser = "";
    private String browserVersion = "";


    //key
    private static final String KEY_LOCATION = "location";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_MODEL = "model";
    private static final String KEY_HEIGHT = "screen_height";
    private static final String KEY_WIDTH = "screen_width";
    private static final String KEY_NETWORK_TYPE = "network_type";
    private static final String KEY_CARRIER = "carrier";
    private static final String KEY_IP = "ip";
    private static final String KEY_OS = "os";
    private static final String KEY_OS_VERSION = "os_version";
    private static final String KEY_BROWSER = "browser";
    private static final String KEY_BROWSER_VERSION = "browser_version";

    public AppStartPointing() {
    }


    public AppStartPointing(String eventId, String time, String page, String referer, String sessionId, String userId, Context context) {
        super(eventId, time, page, referer, sessionId, userId, context);
    }

    public static AppStartPointing create(String eventId,
                                          String time, String pageId, String previousPageId,
                                          String sessionId, String userId, Context context) {
        // The superclass constructor sets the common fields, including device id, channel and app
        // version, before the start details below are added.
        AppStartPointing pointing =
                new AppStartPointing(eventId, time, pageId, previousPageId, sessionId, userId, context);
        // A LocationInfo2 with x "12.5" and y "45.25" gives "12.5,45.25"; with no location the
        // field is just the separator ",".
        LocationInfo2 currentInfo = OnLineApplication.getPointingControl().getLocation();
        if (currentInfo != null) {
            pointing.location = currentInfo.getLocationX() + "," + currentInfo.getLocationY();
        } else {
            pointing.location = ",";
        }
        // 屏幕尺寸格式为 宽*高
        String deviceInfo = DeviceInfo.getScreenSize(context);
        // A size such as "1080*1920" yields width "1080" and height "1920". Any other shape leaves
        // both fields null; toJsonBody's put of null then drops those keys, so a parsed copy reads
        // them back as empty strings.
        String[] split = deviceInfo.split("\\*");
        if (split != null && split.length == 2) {
            pointing.screenHeight = split[1];
            pointing.screenWidth = split[0];
        }
        pointing.networkType = DeviceInfo.getNetworkType(context);
        pointing.carrier = DeviceInfo.getCarrier(context);

        // The IP is not looked up here, so records made by create always carry an empty ip.
        pointing.ip = "";
        return pointing;
    }


    /**
     * Any field that is null is left out of the body, because org.json put with a null value
     * removes the key.
     */
    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject bodyJson = new JSONObject();
        bodyJson.put(KEY_LOCATION, location);
        bodyJson.put(KEY_MANUFACTURER, manufacturer);
        bodyJson.put(KEY_MODEL, model);
        bodyJson.put(KEY_HEIGHT, screenHeight);
        bodyJson.put(KEY_WIDTH, screenWidth);
        bodyJson.put(KEY_NETWORK_TYPE, networkType);
        bodyJson.put(KEY_CARRIER, carrier);
        bodyJson.put(KEY_IP, ip);
        bodyJson.put(KEY_OS, os);
        bodyJson.put(KEY_OS_VERSION, osVersion);
        bodyJson.put(KEY_BROWSER, browser);
        bodyJson.put(KEY_BROWSER_VERSION, browserVersion);
        return bodyJson;
    }

    /**
     * optString gives "" for absent keys, so defaults such as os "Android" are replaced by empty
     * text when a stored record lacks them.
     */
    @Override
    protected void fillFromJson(JSONObject json) throws Exception {
        location = json.optString(KEY_LOCATION);
        manufacturer = json.optString(KEY_MANUFACTURER);
        model = json.optString(KEY_MODEL);
        screenHeight = json.optString(KEY_HEIGHT);
        screenWidth = json.optString(KEY_WIDTH);
        networkType = json.optString(KEY_NETWORK_TYPE);
        carrier = json.optString(KEY_CARRIER);
        ip = json.optString(KEY_IP);
        os = json.optString(KEY_OS);
        osVersion = json.optString(KEY_OS_VERSION);
        browser = json.optString(KEY_BROWSER);
        browserVersion = json.optString(KEY_BROWSER_VERSION);
    }

    @Override
    public String toString() {
        return "PointingAppStart{" +
                "mLocation='" + location + '\'' +
                ", mManufacturer='" + manufacturer + '\'' +
                ", mModel='" + model + '\'' +
                ", mHeight='" + screenHeight + '\'' +
                ", mWidth='" + screenWidth + '\'' +
                ", mNetworkType='" + networkType + '\'' +
                ", mCarrier='" + carrier + '\'' +
                ", mIp='" + ip + '\'' +
                ", mOs='" + os + '\'' +
                ", mOsVersion='" + osVersion + '\'' +
                ", mBrowser='" + browser + '\'' +
                ", mBrowserVersion='" + browserVersion + '\'' +
                ", mEventId='" + eventId + '\'' +
                ", mTime='" + time + '\'' +
                ", mPage='" + page + '\'' +
                ", mRefererPage='" + referer + '\'' +
                ", mSessionId='" + mSessionId + '\'' +
                ", mUserId='" + mUserId + '\'' +
                ", mDeviceId='" + deviceId + '\'' +
                ", mChannel='" + mChannel + '\'' +
                ", mAppVersion='" + appVersion + '\'' +
                '}';
    }

}
