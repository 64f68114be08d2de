package com.raldefen.onlinefinance.ui.dialog;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MarketHelper {

    private static MarketHelper instance;

    /**
     * Double-checked creation: the unlocked null test skips the lock once the instance exists, and
     * the second test inside the lock stops two racing threads from each creating one.
     */
    public static MarketHelper getInstance() {
        if (instance == null)
            synchronized (MarketHelper.class) {
                if (instance == null)
                    instance = new MarketHelper();
            }
        return instance;
    }

    /**
     * 获取所有已安装的apps的包名
     */
    private List<String> getInstalledPackageNames(Context ctx) {
        List<String> packageNames = new ArrayList<String>();
        PackageManager packageManager = ctx.getPackageManager();
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        // A null or empty package list yields an empty list rather than null, so callers only have
        // to check its size.
        if (packageInfos != null && packageInfos.size() > 0) {
            for (PackageInfo packageInfo : packageInfos) {
                packageNames.add(packageInfo.packageName);
            }
        }
        return packageNames;
    }

    /**
     * 过滤出来以安装的market
     */
    private HashMap<String, String> filterInstalledChannels(Context ctx) {
        HashMap<String, String> allChannels = AppMarketHelper.getInstance().getMarketPackages();
        List<String> installedPackageNames = getInstalledPackageNames(ctx);
        HashMap<String, String> installedChannels = new HashMap<>();
        // With nothing installed, no channel can match, so the scan is skipped.
        if (installedPackageNames == null || installedPackageNames.size() == 0) {
            return installedChannels;
        }
        // Each channel whose store package equals an installed package name is kept. For example,
        // with channels {a: p1, b: p2} and only p2 installed, the result is {b: p2}.
        for (String channel : allChannels.keySet()) {
            for (String packageName : installedPackageNames) {
                if (packageName.equals(allChannels.get(channel))) {
                    installedChannels.put(channel, allChannels.get(channel));
                }
            }
        }
        return installedChannels;
    }

    /**
     * 获取渠道Key
     */
    private String getUmengChannel(BelvoRiaBaseActivity context) {
        // Stays null when the manifest has no meta-data bundle or the app's own package lookup
        // fails.
        String channel = null;
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            if (info.metaData != null) {
                channel = info.metaData.getString("UMENG_CHANNEL");
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channel;
    }

    public String getMarketPackageName(BelvoRiaBaseActivity context) {
        String channel = getUmengChannel(context);
        HashMap<String, String> hashMap = filterInstalledChannels(context);
        // No channel, or no installed store for any channel, means there is nothing to pin the
        // intent to.
        if (TextUtils.isEmpty(channel) || hashMap == null
                || hashMap.size() == 0) {
            return null;
        }
        // A lookup by the channel key: it returns that channel's installed store package, or null
        // when the channel is not among the installed ones.
        for (String key : hashMap.keySet()) {
            if (key.equals(channel)) {
                return hashMap.get(key);
            }
        }
        return null;
    }

    /**
     * 启动应用商店
     *
     * @param packageName
     * @param marketPackageName
     * @param context
     */
    public void openAppMarket(String packageName, String marketPackageName,
                              Context context) {
        try {
            if (!TextUtils.isEmpty(packageName)) {
                // Without a target package nothing is started.
                Uri uri = Uri.parse("market://details?id=" + packageName);
                final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                // With no store package the system resolves the market URI itself, possibly via a
                // chooser.
                if (!TextUtils.isEmpty(marketPackageName)) {
                    intent.setPackage(marketPackageName);
                }
                // Lets the caller pass a non-Activity context, which cannot start an activity
                // without a new task.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
