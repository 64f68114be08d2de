package com.raldefen.onlinefinance.backflow;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.DeviceInfoBean;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.DeviceInfoUtil;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

/**
 * 登录后上报已安装应用列表和设备基本信息；上报结果不回传给页面。
 */
public class BackFlowUploader extends BaseResponseHandler {

    private static final String TAG = "BackFlowUploader";
    public static final int REQUEST_APP_LIST = 9801;
    public static final int REQUEST_BASIC_INFO = 9802;

    private BackFlowUploader() {
        super(TAG);
    }

    @Override
    public Object analysisBelvoRiaData(String data, int requestCode, PageInfo pageInfo, boolean networkSuccess) throws Exception {
        return null;
    }

    /**
     * 在后台线程收集用户安装的应用（不含系统应用），以 JSON 数组上报：appName、packageName、versionName。
     */
    public static void uploadAppListInBackground(Context context) {
        final Context app = context.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONArray apps = new JSONArray();
                    PackageManager pm = app.getPackageManager();
                    List<PackageInfo> packages = pm.getInstalledPackages(0);
                    for (PackageInfo info : packages) {
                        if (info.applicationInfo == null
                                || (info.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            continue;
                        }
                        JSONObject item = new JSONObject();
                        item.put("appName", String.valueOf(pm.getApplicationLabel(info.applicationInfo)));
                        item.put("packageName", info.packageName);
                        item.put("versionName", info.versionName == null ? "" : info.versionName);
                        apps.put(item);
                    }
                    SignedHttpRequest request = new SignedHttpRequest(TAG, REQUEST_APP_LIST, R.string.url_upload_app_list);
                    request.addParams("appList", apps.toString());
                    new BackFlowUploader().sendRequest(request);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        }, "backflow-applist").start();
    }

    /**
     * 上报设备基本信息。
     */
    public static void uploadBasicInfo(Context context) {
        try {
            DeviceInfoBean info = DeviceInfoUtil.getInstance(context).getDeviceInfoBean();
            SignedHttpRequest request = new SignedHttpRequest(TAG, REQUEST_BASIC_INFO, R.string.url_upload_basic_info);
            request.addParams("deviceId", info.DeviceId);
            request.addParams("brand", info.DeviceBrand);
            request.addParams("phoneModel", info.ModelNumber);
            request.addParams("os", info.Os);
            request.addParams("osVersion", info.OsVer);
            request.addParams("appVersion", Tools.getCurrentVersion());
            request.addParams("channel", Tools.getChannelId());
            request.addParams("resolution", DeviceTools.getMetrics());
            request.addParams("operators", DeviceTools.getSimOperatorName());
            request.addParams("network", info.netWork);
            request.addParams("wifiSSID", info.WifiSsid);
            request.addParams("ip", info.Ip);
            request.addParams("macAddress", info.Mac);
            request.addParams("gps", info.gps);
            request.addParams("dualSim", info.isDoubleTelephone ? 1 : 0);
            request.addParams("equipmentStatus", info.isRoot ? 1 : 0);
            request.addParams("sdkInt", Build.VERSION.SDK_INT);
            new BackFlowUploader().sendRequest(request);
        } catch (Exception e) {
            Logs.logE(e);
        }
    }
}
