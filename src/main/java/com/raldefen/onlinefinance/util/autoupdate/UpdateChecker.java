/*
 * A view-less fragment that asks the server for the latest app version and, if it is newer than
 * the installed versionCode, reports it one of three ways: an update dialog, a system notification
 * that starts DownloadService, or a caller's callback. A static checkFor method adds the fragment
 * with the notice type in its arguments. onAttach then reads that type and the host activity, and
 * onCreate registers a mediator and asks HomeController for the version. The reply reaches the
 * mediator's onHandBack as command 18003 JSON, and command 5034 feeds download progress into the
 * open dialog.
 */
package com.raldefen.onlinefinance.util.autoupdate;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.BelvoRiaBaseFragment;
import com.raldefen.onlinefinance.bean_cg.operate.AppVersionInfo;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.controller_cg.HomeController;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.frame.model.command.ICommand;
import com.belvoria.frame.view.base.BaseApplication;
import com.belvoria.frame.view.interf.IMediator;
import com.belvoria.util.log.Logs;

/**
 * 更新检测类
 */
public class UpdateChecker extends BelvoRiaBaseFragment {

    private static String KEY_REQUEST_DID = "did";
    private static String KEY_REQUEST_CHANNEL_ID = "channelId";
    private static String KEY_REQUEST_MAC = "mac";
    private static String KEY_REQUEST_ANDROID_ID = "androidId";

    /**
     * 请求入参，键
     */
    private static final String PARAM_STR = "jsonString";
    private static final String PARAM_CURRENT_VERSION = "current_version";
    private static final String PARAM_USERTOKEN = "userToken";
    private static final String PARAM_DEVICTYPE = "devicType";
    private static final String PARAM_DEVICEMODELNUMBER = "deviceModelNumber";// 设备型号
    private static final String PARAM_DEVICEBRAND = "deviceBrand";// 设备品牌

    /**
     * 通知的类型的key
     */
    private static final String NOTICE_TYPE_KEY = "type";
    /**
     * 弹出dialog通知
     */
    private static final int NOTICE_DIALOG = 1;
    /**
     * 弹出notification通知
     */
    private static final int NOTICE_NOTIFICATION = 2;
    /**
     * 弹出callback通知
     */
    private static final int NOTICE_CALLBACK = 3;


    /**
     * 结果
     */
    public static final String KEY_RESULT = "Result";
    /**
     * 消息
     */
    public static final String KEY_DESC = "Desc";
    /**
     * newapk  webserver url
     */
    public static final String KEY_URL = "Url";
    /**
     * name
     */
    public static final String KEY_NAME = "Name";
    /**
     * version code
     */
    public static final String KEY_VERSION = "Version";

    /**
     * 是否强制更新
     */
    public static final String KEY_ISFORCE_UPDATE = "IsForceUpdate";

    /**
     * 数据
     */
    public static final String KEY_DATA = "Data";

    /**
     * The dialog currently shown. It is replaced on each showUpdateDialog and receives progress in
     * onHandCommand.
     */
    private UpdateDialog dialog2;

    /**
     * Used only in callback mode; if it is null there, a found version is not reported.
     */
    private CheckerCallback mCallBack;

    public void setCheckCallback(CheckerCallback callback) {
        this.mCallBack = callback;
    }

    private FragmentActivity mContext;

    /**
     * Holds NOTICE_DIALOG, NOTICE_NOTIFICATION or NOTICE_CALLBACK, read from the arguments in
     * onAttach and used to choose every user-visible reaction.
     */
    private int mTypeOfNotice;

    /**
     * Adds the fragment with no container and no tag; the check starts as the fragment is created.
     * Dialog mode also shows toasts when no update exists or the check fails.
     */
    public static void checkForDialog(FragmentActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        UpdateChecker checker = new UpdateChecker();
        Bundle bundle = new Bundle();
        bundle.putInt(NOTICE_TYPE_KEY, NOTICE_DIALOG);
        checker.setArguments(bundle);
        transaction.add(checker, null).commit();
    }

    /**
     * Notification mode shows no toast when no update or an error is found.
     */
    public static void checkForNotification(FragmentActivity context) {
        FragmentManager fm = context.getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        UpdateChecker checker = new UpdateChecker();
        Bundle bundle = new Bundle();
        bundle.putInt(NOTICE_TYPE_KEY, NOTICE_NOTIFICATION);
        checker.setArguments(bundle);
        transaction.add(checker, null).commit();
    }

    /**
     * A null callback still adds the checker, but a newer version then goes unreported, because
     * onHandBack needs mCallBack.
     */
    public static void checkForCallback(FragmentActivity context, CheckerCallback callback) {
        FragmentManager fm = context.getSupportFragmentManager();
        // 开启一个Fragment事务
        FragmentTransaction transaction = fm.beginTransaction();
        UpdateChecker checker = new UpdateChecker();
        if (callback != null) {
            checker.setCheckCallback(callback);
        }
        Bundle bundle = new Bundle();
        bundle.putInt(NOTICE_TYPE_KEY, NOTICE_CALLBACK);
        checker.setArguments(bundle);
        transaction.add(checker, null).commit();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FragmentActivity. Arguments must already be set, as each checkFor
        // method does; without them getArguments returns null and this line throws.
        mContext = (FragmentActivity) activity;
        mTypeOfNotice = getArguments().getInt(NOTICE_TYPE_KEY);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onAttach runs before onCreate, so mContext and mTypeOfNotice are set before the query is
        // sent.
        checkForUpdates();
    }

    private void checkForUpdates() {
        Log.i("HT_TP", "checkForUpdates_start");
        CheckForUpdatesMediator checkForUpdatesOnLine = new CheckForUpdatesMediator();
        // The mediator is registered with the application, and its name is given to
        // HomeController, which ties the query's reply to onHandBack.
        BaseApplication.getInstance().registIMeditor(checkForUpdatesOnLine);
        HomeController homeController =
                new HomeController(checkForUpdatesOnLine.getMediatorName());
        homeController.queryLatestNotice();
    }


    public void showUpdateDialog(String msg, String downLoadPath, boolean isForceUpdate, int newVersion, String apkName) {
        // Dismisses an open dialog first, so only one update dialog is on screen at a time.
        if (dialog2 != null && dialog2.isShowing()) {
            dialog2.dismiss();
        }
        dialog2 = UpdateDialog.getInstance(msg, downLoadPath, isForceUpdate, newVersion, apkName);
        dialog2.show(mContext.getSupportFragmentManager());
    }

    public void showNotification(String text, String downloadUrl) {
        // Tapping the notification starts DownloadService with the URL. With request code 0 and
        // FLAG_UPDATE_CURRENT, a later notice updates the same pending intent's URL extra.
        Intent intenttt = new Intent(mContext, DownloadService.class);
        intenttt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intenttt.putExtra("url", downloadUrl);
        PendingIntent pendingIntent =
                PendingIntent.getService(mContext, 0, intenttt,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        int iconID = mContext.getApplicationInfo().icon;
        NotificationCompat.Builder builder = new NotificationCompat.Builder(mContext).
                setTicker(getString(R.string.newUpdateAvailable)).
                setContentTitle(getString(R.string.newUpdateAvailable)).
                setContentText(text).
                setSmallIcon(iconID).setContentIntent(pendingIntent);
        Notification notification = builder.build();
        // Assignment replaces any other flags; auto-cancel removes the notice once it is tapped.
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        NotificationManager notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        // Fixed id 0, so a newer notice replaces the previous one.
        notificationManager.notify(0, notification);
    }

    @Override
    public int[] registerReceiveCmdId() {
        // Subscribes this fragment to command 5034, the download progress messages.
        return new int[] {5034};
    }

    @Override
    public void onHandCommand(int commandId, Object message) {
        super.onHandCommand(commandId, message);
        switch (commandId) {
            case 5034:
                // Progress is passed on only while the dialog is showing and the message is
                // non-null; the message is cast to UpdateCont.
                if (dialog2 != null && dialog2.isShowing() && message != null) {
                    dialog2.updateGress((UpdateCont) message);
                }
                break;
            default:
                break;
        }
    }

    private class CheckForUpdatesMediator implements IMediator {
        @Override
        public void initView(View fragmentView, Bundle bundle) {

        }

        @Override
        public int[] registerReceiveCmdId() {
            return new int[0];
        }

        @Override
        public void onHandBack(Object message, int commandId) {
            // Defaults used when no reply arrives; they stay in place if parsing fails partway.
            int versionNum = 0;
            String versionName = "";
            String downLoadUrl = "";
            String md5 = "";
            String desc = "";
            boolean forceUpdate = false;
            try {
                // Only command 18003 is handled; other ids do nothing.
                if (commandId == 18003) {
                    AppVersionInfo versionInfo = null;
                    if (message != null) {
                        versionInfo = JSON.parseObject((String)message, AppVersionInfo.class);
                        // Dots are removed before parsing, so "2.1.3" becomes 213, which is
                        // compared with the integer versionCode. A null or non-numeric version
                        // throws and ends up in the catch below.
                        if (versionInfo.version.contains(".")) {
                            versionNum = Integer.parseInt(versionInfo.version.replace(".", ""));
                        } else {
                            versionNum = Integer.parseInt(versionInfo.version);
                        }

                        Log.i("HT_TP", "onHandBack-checkForUpdates1:" + versionInfo.version);
                        versionName = versionInfo.versionName;
                        downLoadUrl = versionInfo.downUrl;
                        desc = versionInfo.desc;
                        md5 = versionInfo.md5;
                        if (!TextUtils.isEmpty(desc)) {
                            // The "||" separators become line breaks, so "a||b" reads "a", new
                            // line, "b".
                            desc = String.valueOf(desc.replace("||", "\n"));
                        }
                        forceUpdate = versionInfo.forceUpdate == 1;
                        // Only a strictly greater version is reported. An equal or lower one shows
                        // the no-update toast in dialog mode only.
                        if (versionNum > mContext.getPackageManager().getPackageInfo(
                                mContext.getPackageName(), 0).versionCode) {
                            if (mTypeOfNotice == NOTICE_NOTIFICATION) {
                                showNotification(versionNum+"\n" + desc, downLoadUrl);
                            } else if (mTypeOfNotice == NOTICE_DIALOG) {
                                // Dialog mode always passes false for force update, whatever the
                                // server flag says.
                                showUpdateDialog(desc, downLoadUrl, false,
                                        versionNum, versionName);
                            } else if (mTypeOfNotice == NOTICE_CALLBACK && mCallBack != null) {
                                // Forced updates skip the three-day limit and are reported on
                                // every check.
                                if (versionInfo.forceUpdate == 1) {
                                    mCallBack.onNewVersionFounded(UpdateChecker.this, versionNum,
                                            desc, downLoadUrl, forceUpdate, versionNum, versionName, md5);
                                } else {
                                    // The key joins the activity URL, the numeric resource id of
                                    // update_login_page (an int, so its number rather than its
                                    // text is appended) and the version number. Each version
                                    // therefore has its own timer, and a missing entry reads as 0.
                                    long lastShowTime = AdvancedSP.getInstance().loadLongPref(ServerConfig.getActivityUrl() + R.string.update_login_page + versionNum, 0L);
                                    // 3 × 24 × 60 × 60 × 1000 = 259,200,000 ms, which is three
                                    // days. A stored 0 means the first sighting always passes, and
                                    // the time is saved only after the callback has run.
                                    if (System.currentTimeMillis() - lastShowTime > 3 * 24 * 60 * 60 * 1000L) {
                                        mCallBack.onNewVersionFounded(UpdateChecker.this, versionNum,
                                                desc, downLoadUrl, forceUpdate, versionNum, versionName, md5);
                                        AdvancedSP.getInstance().saveLongPref(ServerConfig.getActivityUrl() + R.string.update_login_page + versionNum, System.currentTimeMillis());
                                    }
                                }
                            }
                        } else if (mTypeOfNotice == NOTICE_DIALOG) {
                            showToast(mContext.getString(R.string.app_no_new_update));
                        }
                    } else {
                        // A null reply counts as no update.
                        if (mTypeOfNotice == NOTICE_DIALOG) {
                            showToast(mContext.getString(R.string.app_no_new_update));
                        }
                    }
                }
            } catch (Exception e) {
                // Bad JSON, a missing or non-numeric version, or a failed package lookup all land
                // here; only dialog mode tells the user.
                if (mTypeOfNotice == NOTICE_DIALOG) {
                    showToast("数据异常");
                }
                Log.i("HT_TP", "onHandBack-checkForUpdates3");
                Logs.logE(e);
            }
        }

        @Override
        public void onHandCommand(int commandId, Object message) {

        }

        @Override
        public void onException(int commandId, int error, String switchcode) {

        }

        @Override
        public void onException(int commandId, int error, String switchcode, String errMsg) {

        }

        @Override
        public void onException(int commandId, int error, String switchcode,
                                String errMsg, String errDetail) {
            // The server error is shown only in dialog mode; the two shorter onException overloads
            // ignore errors.
            if (mTypeOfNotice == NOTICE_DIALOG) {
                showToast(errMsg);
            }
            Log.i("HT_TP", "CheckForUpdates_error:" + switchcode + "  " + errMsg);
        }

        @Override
        public void doWithAction(int[] actionIds, Object message) {

        }

        @Override
        public String getMediatorName() {
            // This name is passed to HomeController in checkForUpdates.
            return "CheckForUpdatesMediator_18003";
        }

        @Override
        public void sendCommand(ICommand command) {

        }

        @Override
        public void sendCommands(ICommand... commands) {

        }

        @Override
        public void createMediatorName() {

        }
    }

    @Override
    public void loadData() {

    }

    /**
     * Implemented by callers of checkForCallback. In onHandBack, versionCode and versionNumber
     * receive the same parsed number, and forceUpdate is true only when the server's flag equals
     * 1.
     */
    public interface CheckerCallback {

        /**
         * 已发现有新版本
         *
         * @param checker
         * @param versionCode
         * @param desc
         * @param downUrl
         * @param forceUpdate
         * @param versionNumber
         * @param versionName
         * @param md5
         */
        public void onNewVersionFounded(UpdateChecker checker, int versionCode, String desc, String downUrl, boolean forceUpdate, int versionNumber, String versionName, String md5);
    }
}
