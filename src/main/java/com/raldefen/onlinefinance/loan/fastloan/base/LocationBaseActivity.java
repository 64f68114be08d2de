/*
 * Provides an abstract activity base that creates a location helper and a subclass callback in
 * onCreate and starts locating at once. The helper reports to a wrapping callback that hides the
 * progress indicator and stops the helper before passing the result on to the subclass callback. A
 * subclass may name a trigger view. A click on it runs the subclass hook and then, if a location
 * permission is missing, opens a dialog leading to the app's settings page. Otherwise, when the
 * network is available, it shows progress and restarts locating. The helper is destroyed in
 * onDestroy.
 */
package com.raldefen.onlinefinance.loan.fastloan.base;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.view.View;

import com.raldefen.onlinefinance.base.BelvoRiaBaseActivity;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.location.provider.HelperFactory;
import com.raldefen.onlinefinance.location.provider.LocationHelper;
import com.raldefen.onlinefinance.util.DialogUtil;
import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.util.Tools;

/**
 * 定位模块基类
 */
public abstract class LocationBaseActivity extends BelvoRiaBaseActivity implements View.OnClickListener {

    /**
     * Created in onCreate by createLocationManager and destroyed in onDestroy; the protected start
     * and stop methods skip the call when it is null.
     */
    private LocationHelper locationManager;
    /**
     * Subclass callback from createLocationCallback; it gets results only after the wrapper
     * installed in startLocation has run.
     */
    private LocationCallback locationCallback;

    /**
     * 已处理定位权限提示的次数
     */
    private int denyCount = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initLocation must run first, because startLocation installs a callback on the helper
        // that forwards to the subclass callback, and both are assigned there.
        initLocation();
        startLocation();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Subclasses may return a view id present in the layout; with the default -1 no view is
        // found and no listener is attached. The listener is reattached on every resume.
        View triggerView = findViewById(getTriggerViewId());
        if (triggerView != null) {
            triggerView.setOnClickListener(this);
        }
    }

    protected LocationHelper createLocationManager() {
        return HelperFactory.createHelper(this);
    }

    /**
     * 是否缺失定位权限
     */
    protected boolean lacksLocationPermission() {
        boolean isCoarse = (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)) ==
                PackageManager.PERMISSION_GRANTED;
        boolean isFine = (PermissionChecker.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)) ==
                PackageManager.PERMISSION_GRANTED;
        // Both permissions are required, so for example coarse granted with fine denied returns
        // true and the settings dialog is shown.
        return !isCoarse || !isFine;
    }

    /**
     * 触发定位的控件id，
     * 您不需要主动添加点击事件，
     * {@link LocationBaseActivity}已经
     * 为您添加了默认的onClick实现
     *
     * @return 默认-1
     */
    protected int getTriggerViewId() {
        return -1;
    }

    /**
     * 重写当触发定位控件点击时的具体实现
     */
    protected void onLocateClicked() {
        // NOOP
    }

    @Override
    public void onClick(View v) {
        // onLocateClicked runs before the permission check, so it fires even when locating does
        // not start.
        if (v.getId() == getTriggerViewId()) {
            onLocateClicked();
            checkPermissionAndLocate();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        releaseLocation();
    }

    private void initLocation() {
        locationManager = createLocationManager();
        locationCallback = createLocationCallback();
    }

    /**
     * 子类可以实现该方法获取定位结果
     */
    protected abstract LocationCallback createLocationCallback();

    private void startLocation() {
        locationManager.setCallback(new LocationCallback() {
            @Override
            public void onSuccess(LocationInfo locationInfo) {
                // Hides the progress shown by requestLocation and stops the helper, so each result
                // ends the current run before the subclass sees it.
                dismissProgress();
                locationManager.onStop();
                locationCallback.onSuccess(locationInfo);
            }

            @Override
            public void onFail(String error) {
                dismissProgress();
                locationManager.onStop();
                locationCallback.onFail(error);
            }
        });
        if (locationManager != null) {
            locationManager.start();
        }
    }

    /**
     * 在需要的时候，请调用该方法进行重新定位
     */
    protected final void startLocating() {
        if (locationManager != null)
            locationManager.restart();
    }

    /**
     * 在需要的时候，请调用该方法进行停止定位
     */
    protected final void stopLocation() {
        if (locationManager != null)
            locationManager.onStop();
    }

    private void releaseLocation() {
        if (locationManager != null)
            locationManager.onDestroy();
    }

    private void requestLocation() {
        // Without network only a toast is shown and the helper is not restarted.
        if (Tools.isNetWorkAvailable()) {
            showProgress("正在获取位置信息...");
            startLocating();
        } else {
            ToastUtil.showToast("请检查网络");
        }
    }

    private void checkPermissionAndLocate() {
        // Either dialog button raises denyCount, so after two dialogs locating is requested
        // without checking permissions at all.
        if (denyCount >= 2) {
            //当提示次数≥2时，不再提示提供权限，直接请求
            requestLocation();
        } else {
            if (lacksLocationPermission()) {
                //未获取定位权限，引导至设置页面
                DialogUtil.showDialogTipsGravityMiddle(this, true, true, "打开定位服务",
                        "在应用权限管理中开启定位服务", "去设置", "取消", new DialogUtil.OnConfirmListener() {
                            @Override
                            public void confirm(String text) {
                                denyCount++;
                                try {
                                    Intent intent = new Intent();
                                    // The new-task flag and the application details action open
                                    // this package's own settings page; any failure to start it is
                                    // only printed.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                                    startActivity(intent);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new DialogUtil.OnConfirmListener() {
                            @Override
                            public void confirm(String text) {
                                denyCount++;
                            }
                        });
            } else {
                requestLocation();
            }
        }
    }
}
