/*
 * Defines the base analytics record shared by the access, event and start records, and converts
 * records to and from JSON. Each subclass supplies its own fields through toJsonBody and
 * fillFromJson. toJson wraps that body with the common fields, and for storage it also writes a
 * numeric point_type. parse later reads that number to choose which subclass to instantiate, so
 * parse and toJson must agree on the type numbers.
 */
package com.raldefen.onlinefinance.data_point.bean;

import android.content.Context;

import com.raldefen.onlinefinance.data_point.util.DeviceInfo;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;

import org.json.JSONObject;

/**
 * 打点数据的抽象类,被各种打点数据的子类继承
 */

public abstract class AbstractPointing {

    private static final String TAG = AbstractPointing.class.getSimpleName();

    //打点类型
    private static final int POINT_TYPE_ACCESS = 1;
    private static final int POINT_TYPE_EVENT = 2;
    private static final int POINT_TYPE_START = 3;
    /**
     * These numbers are written into stored JSON under this key, so changing one would make
     * previously saved records parse as another type or be rejected.
     */
    private static final String KEY_POINT_TYPE = "point_type";

    //所有子类都会用到的公有属性
    protected String eventId;     // 打点事件id号
    protected String time;        // 打点行为触发时间
    protected String page;        // 当前页面ID
    protected String referer;     // 上一个页面ID
    protected String mSessionId;  // 用户本次应用SessionId
    protected String mUserId;     // 当前访问用户的userId
    protected String deviceId;    // 设备ID
    protected String mChannel;    // 渠道ID
    protected String appVersion;// App版本

    //key
    private static final String KEY_EVENT_ID = "event_id";
    private static final String KEY_TIME = "time";
    private static final String KEY_PAGE = "page";
    private static final String KEY_REFERER = "referer";
    private static final String KEY_SESSION_ID = "session_id";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_CHANNEL = "channel";
    private static final String KEY_APP_VERSION = "app_version";


    /**
     * Device id, channel and app version are read from DeviceInfo once, here, so each record
     * carries the values current when it was created; the other fields come from the caller.
     */
    public AbstractPointing(String eventId, String time, String page, String referer,
                            String sessionId, String userId, Context context) {
        this.eventId = eventId;
        this.time = time;
        this.page = page;
        this.referer = referer;
        this.mSessionId = sessionId;
        this.mUserId = userId;
        this.deviceId = DeviceInfo.getDeviceId(context);
        this.mChannel = DeviceInfo.getChannel(context);
        this.appVersion = DeviceInfo.getAppVersion(context);
    }

    /**
     * Leaves every field null; parse uses it and fills the fields from JSON afterwards.
     */
    public AbstractPointing() {
    }

    /**
     * 解析持久化的数据
     *
     * @param xmlNode 持久化的json字符串
     * @return AbstractPointing，pointing的bean对象
     */
    public static AbstractPointing parse(String xmlNode) {
        AbstractPointing result = null;
        AbstractPointing pointing;
        JSONObject json;
        int pointType;
        try {
            json = new JSONObject(xmlNode);
            // getInt throws when point_type is missing or not convertible to a number, as in JSON
            // built with SEND_REQUEST, and the catch below then makes parse return null.
            pointType = json.getInt(KEY_POINT_TYPE);
            if (pointType == POINT_TYPE_ACCESS) {
                pointing = new AppAccessPointing();
            } else if (pointType == POINT_TYPE_EVENT) {
                pointing = new AppEventPointing();
            } else if (pointType == POINT_TYPE_START) {
                pointing = new AppStartPointing();
            } else {
                PointingLogger.logError(TAG, "在对持久化的数据转换bean的时候，发现无法识别的类型，被篡改了数据？   pointType：" + pointType);
                return null;
            }
            // Subclass fields are filled first, then the common fields; optString turns a missing
            // key into an empty string rather than null.
            pointing.fillFromJson(json);
            pointing.eventId = json.optString(KEY_EVENT_ID);
            pointing.time = json.optString(KEY_TIME);
            pointing.page = json.optString(KEY_PAGE);
            pointing.referer = json.optString(KEY_REFERER);
            pointing.mSessionId = json.optString(KEY_SESSION_ID);
            pointing.mUserId = json.optString(KEY_USER_ID);
            pointing.deviceId = json.optString(KEY_DEVICE_ID);
            pointing.mChannel = json.optString(KEY_CHANNEL);
            pointing.appVersion = json.optString(KEY_APP_VERSION);
            result = pointing;
        } catch (Exception e) {
            // Malformed JSON or any exception from fillFromJson ends here, and the caller gets
            // null.
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 转换为Json，SAVE_XML用于文件存储(带打点类型),SEND_REQUEST用于发送网络请求
     *
     * @param forWhat 转换的用途
     * @return JSONObject，转换的数据结果
     */
    public JSONObject toJson(ParsingForWhat forWhat) {
        JSONObject json;
        try {
            //填充bean信息
            json = toJsonBody();
            // The common fields are added onto the subclass body, so a subclass key with one of
            // these names would be overwritten.
            json.put(KEY_EVENT_ID, eventId);
            json.put(KEY_TIME, time);
            json.put(KEY_PAGE, page);
            json.put(KEY_REFERER, referer);
            json.put(KEY_SESSION_ID, mSessionId);
            json.put(KEY_USER_ID, mUserId);
            json.put(KEY_DEVICE_ID, deviceId);
            json.put(KEY_CHANNEL, mChannel);
            json.put(KEY_APP_VERSION, appVersion);

            //填充类型用于解析
            if (forWhat == ParsingForWhat.SEND_REQUEST) {
            } else if (forWhat == ParsingForWhat.SAVE_XML) {
                // For SAVE_XML the type tag is added so parse can restore the subclass, while
                // SEND_REQUEST leaves it out. A null forWhat reaches the final branch; like the
                // unknown-class throw, it is caught below, so toJson returns null.
                if (this instanceof AppAccessPointing) {
                    json.put(KEY_POINT_TYPE, POINT_TYPE_ACCESS);
                } else if (this instanceof AppStartPointing) {
                    json.put(KEY_POINT_TYPE, POINT_TYPE_START);
                } else if (this instanceof AppEventPointing) {
                    json.put(KEY_POINT_TYPE, POINT_TYPE_EVENT);
                } else {
                    throw new RuntimeException("无法识别的数据结构" + this.getClass().getSimpleName());
                }

            } else {
                PointingLogger.logError(TAG, "无法识别的ForWhat类型 ：" + forWhat);
                throw new RuntimeException("无法识别的ForWhat类型");
            }
        } catch (Exception e) {
            // Every failure, including a JSONException from put, is logged and turned into a null
            // result instead of propagating.
            PointingLogger.logError(TAG, forWhat + "：将数据转换成Json报错  " + e.toString());
            PointingLogger.logException(e);
            return null;
        }
        return json;
    }

    /**
     * json数据的真实内容转换
     *
     * @return JSONObject
     * @throws Exception 异常抛出
     */
    protected abstract JSONObject toJsonBody() throws Exception;

    /**
     * 从json中填充数据
     *
     * @param json json数据
     * @throws Exception 抛出异常
     */
    protected abstract void fillFromJson(JSONObject json) throws Exception;

    /**
     * 针对不同的存储环境实现的枚举类
     */
    public enum ParsingForWhat {
        SEND_REQUEST,
        SAVE_XML
    }
}
