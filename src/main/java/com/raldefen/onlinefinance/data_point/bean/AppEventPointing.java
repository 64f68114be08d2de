/*
 * Builds records for clicks and similar events, where eventInfo carries id|description. The page
 * ids contribute only their id part, to the common page and referer fields. The category is passed
 * through and the label is always empty. As with access records, the JSON body adds no keys, so
 * these three fields appear only in toString.
 */
package com.raldefen.onlinefinance.data_point.bean;

import android.content.Context;

import com.raldefen.onlinefinance.data_point.PointingManager;

import org.json.JSONObject;

/**
 * 该类的作用，记录用户点击等事件行为
 */

public class AppEventPointing extends AbstractPointing {

    public static final int FLAG_ENABLED = 1;
    public static final int FLAG_DISABLED = 0;

    private String eventCategory; // 当前事件种类
    private String eventLabel; // 当前事件标签
    private String eventDescription; // 当前事件描述

    public AppEventPointing(String mEventId, String mTime, String mPage, String mRefererPage,
                            String mSessionId, String mUserId, Context context) {
        super(mEventId, mTime, mPage, mRefererPage, mSessionId, mUserId, context);
    }

    public AppEventPointing() {
    }

    /**
     * Example: eventInfo "E7|Submit", pageId "P2|Detail" and previousPageId "" give eventId "E7",
     * eventDescription "Submit", page "P2" and referer "". The event id comes from eventInfo, not
     * from a separate parameter. When the format check fails, the method throws outside production
     * and returns null in production.
     */
    public static AppEventPointing create(String eventCategory, String eventFlag,
                                          String eventInfo, String time,
                                          String pageId, String previousPageId,
                                          String sessionId, String userId, Context context) {

        String[] proCompleteIds = eventInfo.split("\\|");
        String[] pageIds = pageId.split("\\|");
        String[] prePageIds = previousPageId.split("\\|");
        AppEventPointing pointing;

        // A record is built when eventInfo has the expected form and pageId or previousPageId
        // does too; pageId and previousPageId contribute only their first part.
        if (proCompleteIds.length == 2 && (pageIds.length == 2
                || (previousPageId.trim().equals("") || prePageIds.length == 2))) {
            //能加进来的肯定是两种格式  现在是其一
            pointing = new AppEventPointing(proCompleteIds[0], time,
                    pageIds[0], prePageIds[0].equals("") ? "" : prePageIds[0],
                    sessionId, userId, context);
            // The category is stored as given, with no splitting or check.
            pointing.eventCategory = eventCategory;
            pointing.eventLabel = "";
            pointing.eventDescription = proCompleteIds[1];
        } else {
            //能加到这里的都是有问题的,处于测试报错
            if (!PointingManager.production) {
                throw new RuntimeException("数据格式错误，pageId：" + pageId + "   previousPageID:" + previousPageId);
            }
            pointing = null;
        }
        return pointing;
    }

    @Override
    protected JSONObject toJsonBody() throws Exception {
        JSONObject bodyJson = new JSONObject();
        return bodyJson;
    }

    /**
     * Nothing is read back, matching the empty body from toJsonBody.
     */
    @Override
    protected void fillFromJson(JSONObject json) throws Exception {
    }


    @Override
    public String toString() {
        return "PointingAppEvent{" +
                "mEventCategory='" + eventCategory + '\'' +
                ", mEventLabel='" + eventLabel + '\'' +
                ", mEventDescription='" + eventDescription + '\'' +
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
