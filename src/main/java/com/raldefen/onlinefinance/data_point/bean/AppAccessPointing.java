/*
 * Builds page-visit records from page ids written as id|description. The id goes into the common
 * page fields and the description stays in this class. The JSON body is empty and fillFromJson
 * reads nothing, so the stored and sent forms hold only the shared fields.
 */
package com.raldefen.onlinefinance.data_point.bean;

import android.content.Context;

import com.raldefen.onlinefinance.data_point.PointingManager;

import org.json.JSONObject;

/**
 * 该类主要记录app的页面轨迹
 */

public class AppAccessPointing extends AbstractPointing {

    private String pageDescription;    // 当前页面的中文描述
    private String refererDescription;  // 上一个页面的中文描述

    public AppAccessPointing(String mEventId, String mTime, String mPage, String mRefererPage, String mSessionId, String mUserId, Context context) {
        super(mEventId, mTime, mPage, mRefererPage, mSessionId, mUserId, context);
    }

    public AppAccessPointing() {
    }

    /**
     * Example: pageId "P2|Detail" with previousPageId "P1|Home" gives eventId and page "P2",
     * referer "P1", and descriptions "Detail" and "Home". A blank previousPageId splits to one
     * empty part, so referer becomes "" and refererDescription stays null. Input of any other
     * shape throws outside production and returns null in production, so callers must handle null.
     */
    public static AppAccessPointing create(String eventId,
                                           String time, String pageId, String previousPageId,
                                           String sessionId, String userId, Context context) {

        String[] pageIds = pageId.split("\\|");
        String[] prePageIds = previousPageId.split("\\|");
        AppAccessPointing pointing;

        //验证数据的正确性
        if (pageIds.length == 2 && (previousPageId.trim().equals("") || prePageIds.length == 2)) {
            //能加进来的肯定是两种格式  现在是其一
            pointing = new AppAccessPointing(pageIds[0], time, pageIds[0]
                    , prePageIds[0].equals("") ? "" : prePageIds[0]
                    , sessionId, userId, context);
            pointing.pageDescription = pageIds[1];
            // Set only when the previous id had a description part; otherwise it keeps its null
            // default.
            if (prePageIds.length == 2) {
                pointing.refererDescription = prePageIds[1].equals("") ? "" : prePageIds[1];
            }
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

    @Override
    protected void fillFromJson(JSONObject json) throws Exception {
    }


    @Override
    public String toString() {
        return "PointingAppAccess{" +
                "mPageDescription='" + pageDescription + '\'' +
                ", mRefererDescription='" + refererDescription + '\'' +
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
