package com.raldefen.onlinefinance.base;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.belvoria.frame.view.base.AbsSuperAppLication;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.data_point.PointingManager;
import com.raldefen.onlinefinance.im.controller.cache.CacheManager;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.raldefen.onlinefinance.util.AccessTokenHelper;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.raldefen.onlinefinance.util.FennoNoUtil;
import com.sobot.chat.SobotApi;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import cn.jpush.android.api.JPushInterface;
import cn.tongdun.android.shell.FMAgent;

/**
 * 应用入口：全局的登录状态（token、用户、基本信息）和各SDK的初始化
 */
public class OnLineApplication extends BaseApplication {

    private static final String TAG = "OnLineApplication";
    /** 基本信息的缓存键（json） */
    private static final String KEY_USER_BASIC_INFO = "user_basic_info";
    private static final String KEY_LAST_USER_ID = "lastuserid";
    /** 消息设置里的系统通知开关（MessageSettingActivity） */
    private static final String KEY_NOTICE_SYSTEM = "notice_system";

    private static OnLineApplication instance;
    private static MyselfIndexBean myselfIndexBean;
    private static PointingManager pointingManager;

    private UserBasicInfoResponseBean userBasicInfo;
    /** 按创建顺序记录的界面，removeExcept 用 */
    private final List<Activity> liveActivities = Collections.synchronizedList(new ArrayList<Activity>());

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        AbsSuperAppLication.setMainSimpleName("MainActivity");
        registerActivityLifecycleCallbacks(new SimpleLifecycle());
        initSdk();
    }

    private void initSdk() {
        boolean logAble = isLogAble();
        // 友盟统计
        MobclickAgent.setDebugMode(logAble);
        MobclickAgent.setScenarioType(this, MobclickAgent.EScenarioType.E_UM_NORMAL);
        // 极光推送：启动推送服务，按用户的系统通知开关恢复或停止
        JPushInterface.init(this);
        String userId = AdvancedSP.getInstance().loadStringPref(KEY_LAST_USER_ID, "");
        if (AdvancedSP.getInstance().loadBooleanPref(KEY_NOTICE_SYSTEM + userId, true)) {
            JPushInterface.resumePush(this);
        } else {
            JPushInterface.stopPush(this);
        }
        // 智齿客服
        SobotApi.initSobotChannel(this);
        // 同盾设备指纹
        try {
            FMAgent.init(this, FMAgent.ENV_PRODUCTION);
        } catch (Exception e) {
            Logs.logE(e);
        }
        // 百融
        FennoNoUtil.init(this);
        // 行为数据
        getPointingControl();
        if (isBusinessLogin()) {
            getPointingControl().changeUserId(getCurrentUser().getUserId());
        }
    }

    private boolean isLogAble() {
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            return appInfo.metaData != null && appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            return false;
        }
    }

    public static OnLineApplication getContext() {
        return instance;
    }

    public static OnLineApplication getInstance() {
        return instance;
    }

    // ---------------- token ----------------

    /**
     * 当前的token，不会返回null
     */
    public AccessToken getToken() {
        AccessToken token = AccessTokenHelper.getToken();
        return token != null ? token : new AccessToken();
    }

    public void setToken(AccessToken token) {
        AccessTokenHelper.saveToken(token != null ? token : new AccessToken());
        if (token != null && !TextUtils.isEmpty(token.getToken())) {
            Logs.v(TAG, "token saved");
        }
    }

    public void clearToken() {
        AccessTokenHelper.saveToken(new AccessToken());
    }

    /**
     * 业务登录：有token即已登录
     */
    public static boolean isBusinessLogin() {
        return instance != null && !TextUtils.isEmpty(instance.getToken().getToken());
    }

    /**
     * 业务登录且IM用户有效
     */
    public static boolean isLoginSuccess() {
        return isBusinessLogin() && AccountUtil.getInstance().getUser() != null
                && AccountUtil.getInstance().getUser().isValid();
    }

    // ---------------- user ----------------

    /**
     * 登录用户（未登录时为只带 lastuserid 的空用户），不会返回null
     */
    public static LoginResponse getUser_2() {
        LoginResponse user = UserSaveUtils.getInstance().getUser();
        // the login screen's login keeps the number only where its basic info put it (UserSaveUtils.saveBasicInfo)
        if (TextUtils.isEmpty(user.getMobileNo())) {
            user.setMobileNo(AdvancedSP.getInstance().loadStringPref("mobileNo" + user.getUserId(), null));
        }
        return user;
    }

    public static LoginResponse getCurrentUser() {
        return getUser_2();
    }

    public static LoginResponse getLoginUser() {
        return getUser_2();
    }

    public static void setUser(LoginResponse user) {
        UserSaveUtils.getInstance().saveUser(user);
    }

    public UserBasicInfoResponseBean getUserBasicInfo() {
        if (userBasicInfo == null) {
            String json = AdvancedSP.getInstance().loadStringPref(KEY_USER_BASIC_INFO, "");
            if (!TextUtils.isEmpty(json)) {
                try {
                    userBasicInfo = JSON.parseObject(json, UserBasicInfoResponseBean.class);
                } catch (Exception e) {
                    Logs.logE(e);
                }
            }
        }
        // Most callers read it unchecked: with nothing stored (not logged in) an empty bean.
        return userBasicInfo != null ? userBasicInfo : new UserBasicInfoResponseBean();
    }

    public void setUserBasicInfo(UserBasicInfoResponseBean info) {
        userBasicInfo = info;
        AdvancedSP.getInstance().saveStringPref(KEY_USER_BASIC_INFO, info == null ? "" : JSON.toJSONString(info));
        if (info != null && !TextUtils.isEmpty(info.getUserId())) {
            getPointingControl().changeUserId(info.getUserId());
        }
    }

    public static MyselfIndexBean getMyselfIndexBean() {
        return myselfIndexBean;
    }

    public static void setMyselfIndexBean(MyselfIndexBean bean) {
        myselfIndexBean = bean;
    }

    /**
     * 退出登录：清除token、用户、基本信息和IM数据
     */
    public void clearAllUserData() {
        clearToken();
        UserSaveUtils.getInstance().clearUser();
        userBasicInfo = null;
        AdvancedSP.getInstance().saveStringPref(KEY_USER_BASIC_INFO, "");
        AdvancedSP.getInstance().saveStringPref(KEY_LAST_USER_ID, "");
        myselfIndexBean = null;
        getPointingControl().clearUserId();
        clearIMData();
    }

    /**
     * 清除IM账户与缓存，并停掉IM服务
     */
    public void clearIMData() {
        AccountUtil.getInstance().clearUser();
        IMClient.getInstance().shutdown();
        CacheManager.clearAllCache();
        IMClient.getInstance().stopServices(this);
    }

    // ---------------- misc ----------------

    public static PointingManager getPointingControl() {
        if (pointingManager == null) {
            pointingManager = PointingManager.getInstance(instance.getPackageName(), instance);
        }
        return pointingManager;
    }

    public String getAppVersion() {
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), 0);
            return info.versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 外部缓存目录，不可用时用内部缓存目录
     */
    public String getExtenalCachePath() {
        File dir = getExternalCacheDir();
        if (dir == null) {
            dir = getCacheDir();
        }
        return dir.getAbsolutePath();
    }

    public static String getLocalPath() {
        return instance.getExtenalCachePath();
    }

    /**
     * 关闭除 mediator 所在界面外的所有界面
     */
    public void removeExcept(IMediator mediator) {
        List<Activity> copy;
        synchronized (liveActivities) {
            copy = new ArrayList<>(liveActivities);
        }
        for (Activity act : copy) {
            if (act != mediator) {
                finishActivity(act);
            }
        }
    }

    private class SimpleLifecycle implements ActivityLifecycleCallbacks {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            liveActivities.add(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            liveActivities.remove(activity);
        }
    }
}
