/*
 * Logs basic device and app facts through the inherited printLog, between the callback's start and
 * end notifications: the app version code, OS version, brand, model, screen resolution, network
 * type and network availability. All work is synchronous, so onCheckEnd fires before check
 * returns.
 */
package com.raldefen.onlinefinance.util.autocheck;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.data_point.util.DeviceInfo;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckCallback;
import com.raldefen.onlinefinance.util.autocheck.callback.AutoCheckLogCallback;

public class AutoCheckBasic extends AbsctractAutoCheck {

    public AutoCheckBasic(AutoCheckLogCallback callback) {
        super(callback);
    }

    @Override
    public void check(AutoCheckCallback callback) {
        callback.onCheckStart();
        printLog("版本号：" + Tools.getCurrentVersionCode() + "  系统版本号：" + DeviceInfo.getSystemVersion());
        printLog("手机品牌：" + DeviceInfo.getDeviceBrand() + "  手机型号：" + DeviceInfo.getDeviceName());
        printLog("手机分辨率：" + DeviceInfo.getScreenResolution(OnLineApplication.getContext()) + "  联网方式：" + DeviceInfo.getNetworkType(OnLineApplication.getContext()));
        printLog("当前网络环境是否可用：" + (Tools.isNetWorkAvailable() ? "可用":"不可用"));

        callback.onCheckEnd();
    }

    /**
     * No resources are held, so there is nothing to release.
     */
    @Override
    public void onDestory() {

    }
}
