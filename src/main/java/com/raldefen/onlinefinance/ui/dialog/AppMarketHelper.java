/*
 * Supplies a single shared helper with two independent lookups: a fresh map from channel keys to
 * app-store package names, and the package name of the activity at the top of the current running
 * task. The methods share no state, and the one instance only groups them.
 */
package com.raldefen.onlinefinance.ui.dialog;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;

import java.util.HashMap;
import java.util.List;

public class AppMarketHelper {
    private static AppMarketHelper instance = null;

    /**
     * The instance is created on the first call and returned on every later call. The inner null
     * check stops a second thread that also passed the outer check from building another instance.
     */
    public static AppMarketHelper getInstance() {
        if (instance == null) {
            synchronized (AppMarketHelper.class) {
                if (instance == null) {
                    instance = new AppMarketHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Each call builds a new map, so callers may change it freely. The keys belvoria and belvoria_yyb
     * map to the same package.
     */
    public HashMap<String, String> getMarketPackages() {
        HashMap<String, String> markets = new HashMap<String, String>();
        markets.put("belvoria", "com.tencent.android.qqdownloader");// 应用宝
        markets.put("belvoria_yyb", "com.tencent.android.qqdownloader");// 应用宝
        markets.put("belvoria_kk", "com.oppo.market");// OPPO应用商店
        markets.put("belvoria_vivo", "com.bbk.appstore");// vivo应用商店
        markets.put("belvoria_hw", "com.huawei.appmarket"); // 华为应用商店
        markets.put("belvoria_xm", "com.xiaomi.market");// 小米应用商店
        markets.put("belvoria_bd", "com.baidu.appsearch");// 百度应用商店
        markets.put("belvoria_360", "com.qihoo.appstore"); // 360应用商店
        markets.put("belvoria_mz", "com.meizu.mstore"); // 魅族应用商店
        markets.put("belvoria_wdj", "com.wandoujia.phoenix2");// 豌豆荚应用商店
        markets.put("belvoria_tb", "com.taobao.appcenter");// 淘宝应用商店
        return markets;
    }

    /**
     * Asks the activity manager for at most one running task and reads that task's top activity.
     * It expects a non-empty list, because get(0) throws on an empty one.
     */
    public String getTopPackage(BelvoRiaBaseActivity activity) {
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> runningTaskInfo = manager.getRunningTasks(1);
        ComponentName componentName = runningTaskInfo.get(0).topActivity;
        return componentName.getPackageName();
    }
}
