package com.raldefen.onlinefinance.base;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 一组流程界面（设置支付密码、充值、修改登录密码）的登记表
 */
public class ActivityManager {

    private static final List<Activity> activityList = new ArrayList<>();

    public static synchronized void addActivityToList(Activity activity) {
        if (activity != null && !activityList.contains(activity)) {
            activityList.add(activity);
        }
    }

    public static synchronized void removeActivityFromList(Activity activity) {
        activityList.remove(activity);
    }
}
