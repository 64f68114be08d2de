/*
 * Collects user-behaviour records (page visits, events, session starts) into one persisted buffer
 * and hands them to an upload queue once five accumulate or when a three-minute timer fires. A
 * lazily created singleton restores the buffer, user name and location from preferences, then
 * starts a background handler thread that runs the periodic send task. Page calls keep a stack of
 * entered pages whose previous-page links supply the "from" page of each record. Buffer changes
 * and flushes synchronize on the buffer object, so records added from any thread and the timer
 * task do not interleave.
 */
package com.raldefen.onlinefinance.data_point;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.raldefen.onlinefinance.data_point.bean.AbstractPointing;
import com.raldefen.onlinefinance.data_point.bean.AppAccessPointing;
import com.raldefen.onlinefinance.data_point.bean.AppEventPointing;
import com.raldefen.onlinefinance.data_point.bean.AppStartPointing;
import com.raldefen.onlinefinance.data_point.bean.LocationInfo2;
import com.raldefen.onlinefinance.data_point.bean.PageInfo2;
import com.raldefen.onlinefinance.data_point.bean.PointingBatch;
import com.raldefen.onlinefinance.data_point.bean.Session;
import com.raldefen.onlinefinance.data_point.util.CommonUtil;
import com.raldefen.onlinefinance.data_point.util.DateUtil2;
import com.raldefen.onlinefinance.data_point.util.DeviceInfo;
import com.raldefen.onlinefinance.data_point.util.PointingLogger;
import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户行为数据上报
 */
public class PointingManager {
    private static final String TAG = PointingManager.class.getSimpleName();
    /**
     * 客户端暂存数据队列的最大长度
     */
    private static final int maxBatchSize = 5;
    /**
     * 定时发送数据时间,单位：毫秒,每三分钟发送一次
     */
    private static final int sendIntervalMillis = 3 * 60 * 1000;

    private final Application application;
    private final PointingPreferences preferences;
    private final PointingUploadQueue uploader;
    private final PointingBatch pointingBatch;
    private static PointingManager instance;
    /**
     * Set by getInstance from the LogAble metadata flag; when false, page-order checks log errors
     * and trackEvent throws on an invalid status.
     */
    public static boolean production = true;
    private Handler handler;

    private String mUserId;
    private final String channel;//应用渠道号
    private final String deviceId;//设备标识
    private final String appKey;//应用标识


    /**
     * Pages entered but not yet exited, searched linearly by page id; a page leaves the list when
     * it exits.
     */
    private List<PageInfo2> pageStack = new ArrayList<PageInfo2>();
    /**
     * The last page entered; it is not reset on exit, so events keep citing it and the next new
     * page takes it as its previous page.
     */
    private PageInfo2 currentPage = null;
    private LocationInfo2 location;
    private Session session;

    private PointingManager(String account, String deviceid, String appKey, String channel, Context context) {
        PointingLogger.logInfo(TAG, "初始化Saying数据");

        application = (Application) context.getApplicationContext();
        preferences = new PointingPreferences(application);
        uploader = new PointingUploadQueue(application, account);
        // Restores records that were buffered but not yet sent when the process last stopped.
        pointingBatch = preferences.getWaitTempStore();
        location = preferences.getLocation();
        this.channel = channel;
        this.appKey = appKey;
        this.mUserId = preferences.getUsername();
        this.deviceId = deviceid;
        PointingLogger.logInfo(TAG, "初始化Saying数据完成:");
        PointingLogger.logVerbose(TAG, "\n应用渠道标识 = " + this.channel
                + "\n应用代号ID = " + this.appKey + "\n当前登录用户 = "
                + this.mUserId + "\n设备唯一标识 = " + this.deviceId + "  是否是生产环境：" + production);
        // Must run last, because it creates the handler that addPointing and scheduleUpload rely
        // on.
        initTimer();
    }

    /**
     * 获取用户行为数据上报单例
     */
    public static PointingManager getInstance(String account, Context context) {
        // Not synchronized, and only the first call's account and context are used; later calls
        // return the existing instance unchanged.
        if (instance == null) {
            String deviceId = DeviceInfo.getDeviceId(context);
            String appKey = "NW_APP_Test";
            String UMENG_CHANNEL = "unkown";
            try {
                //获取友盟渠道号
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                // If the metadata or key is missing, the exception is caught and the channel stays
                // "unkown".
                UMENG_CHANNEL = appInfo.metaData.getString("UMENG_CHANNEL");
            } catch (Exception e) {
                PointingLogger.logVerbose(TAG, "获取友盟渠道号失败");
            }
            boolean debug = false;
            try {
                //获取是否是生产环境标识
                ApplicationInfo appInfo = context.getPackageManager()
                        .getApplicationInfo(context.getPackageName(),
                                PackageManager.GET_META_DATA);
                debug = appInfo.metaData.getBoolean("LogAble");
            } catch (Exception e) {
                PointingLogger.logVerbose(TAG, "获取生产环境标识失败");
            }
            // LogAble true selects the test app key and marks the build non-production; a missing
            // flag leaves debug false, giving "NW_APP" and production true.
            appKey = debug ? "NW_APP_Test" : "NW_APP";
            production = !debug;
            instance = new PointingManager(account, deviceId, appKey, UMENG_CHANNEL, context);
        }
        return instance;
    }


    /**
     * 初始化定时上报任务
     */
    private void initTimer() {
        HandlerThread handlerThread = new HandlerThread(PointingManager.class.getSimpleName());
        handlerThread.setName("saying timer");
        handlerThread.start();
        // The handler runs on the new thread's looper, so the periodic send task executes off the
        // caller's thread.
        handler = new Handler(handlerThread.getLooper());
        scheduleUpload();
    }


    /**
     * 获取应用代号，用于标识应用
     */
    public String getAppKey() {
        return appKey;
    }

    /**
     * 获取设备标识
     */
    public String getDeviceId() {
        return deviceId;
    }

    /**
     * 改变用户名
     */
    public void changeUserId(String newUserId) {
        // Empty ids are ignored; the stored name is written only when it actually changes.
        if (CommonUtil.isEmpty(newUserId)) {
            return;
        }
        if (!newUserId.equals(mUserId)) {
            this.mUserId = newUserId;
            preferences.saveUsername(this.mUserId);
            PointingLogger.logVerbose(TAG, "changeUserName " + " 用户登录成功：" + mUserId);
        } else {
            PointingLogger.logVerbose(TAG, "changeUserName " + " 用户相同无需改变");
        }
    }

    /**
     * 用户退出登录时，清空用户名
     */
    public void clearUserId() {
        // Stored as an empty string rather than null, so later records carry an empty user id.
        this.mUserId = "";
        preferences.saveUsername(this.mUserId);
        PointingLogger.logVerbose(TAG, "clearUserName " + " 用户退出登录");
    }

    /**
     * 发生改变地理位置
     */
    public void changeLocation(String locationX, String locationY) {
        // Both coordinates must be non-empty; the stored location is replaced only when absent or
        // when either coordinate differs.
        if (CommonUtil.isEmpty(locationX) || CommonUtil.isEmpty(locationY)) {
            return;
        }
        if ((location == null)
                || (!locationX.equals(this.location.getLocationX()) || !locationY
                .equals(this.location.getLocationY()))) {
            this.location = new LocationInfo2(locationX, locationY);
            preferences.saveLocation(this.location);
        } else {
            PointingLogger.logVerbose(TAG, "changeLocation " + " 地理位置相同无需改变");
        }
    }


    /**
     * 记录页面进入行为
     *
     * @param pageId    页面唯一标识
     * @param pageClass 页面类型Class
     */
    public void onPageEnter(String pageId, Class pageClass) {
        if (CommonUtil.isEmpty(pageId)) {//页面标识不能为空
            return;
        }
        // Outside production, entering while another page is still on the stack is logged as a
        // break of strict enter/exit pairing, but the page is still recorded.
        if (!production) {//是生产环境不再验证
            if (pageStack.size() > 0) {
                Logs.logError("pointData ", "页面必须遵循进出进出的原则 " + " 进入页面ID：" + pageId + "   进入页面Class:" + pageClass.getSimpleName() + " " + describePageStack());
            }
        }
        PageInfo2 info = findPage(pageId);
        // A page re-entered while still on the stack keeps its original previous-page link and
        // gets a fresh enter time instead of a duplicate entry.
        if (info != null) {
            info.setEnterTime(System.currentTimeMillis());
        } else {
            info = new PageInfo2(pageId, pageClass.getSimpleName(), currentPage);
            pageStack.add(info);
        }
        currentPage = info;
        // Every enter, new or repeated, produces an access record.
        recordPage(currentPage);
    }


    /**
     * 记录页面退出行为
     *
     * @param pageId    页面唯一标识
     * @param pageClass 页面类型Class
     */
    public void onPageExit(String pageId, Class pageClass) {
        if (CommonUtil.isEmpty(pageId)) {
            return;
        }
        PageInfo2 info = findPage(pageId);
        // Only the first exit of a page on the stack counts: it stamps the exit time and drops the
        // page, leaving currentPage unchanged.
        if ((info != null) && !info.hasExitTime()) {
            info.setExitTime(System.currentTimeMillis());
            pageStack.remove(info);
        } else {
            if (!production) {
                if (info == null) {
                    Logs.logError("pointData ", "怎么页面进都没进，就调用出？ " + " 退出页面ID：" + pageId + "   退出页面Class:" + pageClass.getSimpleName() + "   " + describePageStack());
                }else {
                    Logs.logError("pointData ","已经退出的页面，怎么还退出一次？ "+ " 退出页面ID：" + pageId + "   退出页面Class:" + pageClass.getSimpleName() + "   " + describePageStack());
                }
            }
        }
    }


    /**
     * 描述当前页面，调试用途
     */
    private String describePageStack() {
        String pages = "";
        for (int n = 0; n < pageStack.size(); n++) {
            pages += "\n" + pageStack.get(n).toString();
        }
        return pages;
    }

    /**
     * 根据唯一标识，查询页面
     */
    private PageInfo2 findPage(String pageId) {
        for (int n = 0; n < pageStack.size(); n++) {
            PageInfo2 info = pageStack.get(n);
            // Returns the first page whose id matches, or null when none does.
            if (info.getPageId().equals(pageId)) {
                return info;
            }
        }
        return null;
    }

    /**
     * 记录用户事件
     *
     * @param clickId  按钮标识
     * @param accessId 页面标识
     * @param title    按钮内容
     * @param status   事件状态  1 成功  0 失败
     */
    public void trackEvent(String clickId, String android, String accessId, String title,
                           int status) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        // Only 0 (failure) and 1 (success) are accepted; other values are dropped in production
        // and throw otherwise.
        if (status == 1 || status == 0) {
            String orderBy = DateUtil2.formatTime(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss");
            String fromAccess = "";
            // The "from" page is the page entered before the current one, or empty when there is
            // none.
            if (currentPage != null) {
                if (currentPage.getPreviousPage() != null
                        && !TextUtils.isEmpty(currentPage.getPreviousPage().getPageId())) {
                    fromAccess = currentPage.getPreviousPage().getPageId();
                }
            }
            // getSessionId may start a new session and add a start record before this event is
            // added.
            AppEventPointing pointing = AppEventPointing.create(clickId, android,
                    accessId, orderBy, title, fromAccess, this.getSessionId(), mUserId, application);
            addPointing(pointing);
        } else {
            if (!production) {
                throw new RuntimeException("sayEvent失败，status " + " 状态 必须是成功或失败中的一个");
            }
        }
    }

    /**
     * 记录APP启动
     */
    public void trackSessionStart() {
        // An active session is kept alive through touch and yields no record; only a missing or
        // inactive session creates a new session id and an ApplicationStart record.
        if ((session != null) && session.isActive()) {
            session.touch();
        } else {// 会话不存在或已失效，新建会话
            session = Session.create();
            String accessId = "ApplicationStart";
            String android = "ApplicationStart";
            String orderBy = DateUtil2.formatTime(System.currentTimeMillis(),
                    "yyyy-MM-dd HH:mm:ss");
            String title = "";
            AppStartPointing pointing = AppStartPointing.create(accessId, orderBy, android,
                    title, session.getSessionId(), mUserId, application);
            addPointing(pointing);
        }
    }

    /**
     * 获取APP启动Id
     */
    public String getSessionId() {
        // Ensures a session exists before its id is read, so the session is never null here.
        trackSessionStart();
        return session.getSessionId();
    }

    /**
     * 记录用户的页面行为
     */
    private void recordPage(PageInfo2 currentPage) {
        if (currentPage != null) {
            String accessId = currentPage.getPageId();
            String android = currentPage.getPageId();
            // Uses the page's enter time, not the current time, as the record timestamp.
            String orderBy = DateUtil2.formatTime(currentPage.getEnterTime(), "yyyy-MM-dd HH:mm:ss");
            String fromAccess = "";
            if (currentPage.getPageId() != null) {
                if (currentPage.getPreviousPage() != null) {
                    fromAccess = currentPage.getPreviousPage().getPageId();
                }
            }
            // Argument evaluation calls getSessionId first, so a needed session-start record lands
            // in the buffer ahead of this access record.
            AppAccessPointing pointing = AppAccessPointing.create(accessId, orderBy,
                    android, fromAccess, getSessionId(), mUserId, application);
            addPointing(pointing);
        }
    }


    /**
     * 添加Pointing到缓存区
     */
    private void addPointing(AbstractPointing pointing) {
        // The lock is reentrant, so the nested addPointing reached through getSessionId and the
        // flush call below run without blocking.
        synchronized (pointingBatch) {
            if (pointing != null) {
                PointingLogger.logVerbose(TAG, "添加一条用户行为记录：" + pointing.toString());
                pointingBatch.add(pointing);
                // Persisting after every add keeps the buffer recoverable if the process dies
                // before a send.
                preferences.saveStore(pointingBatch);
                // Passing false sends only when the buffer has reached five records; a send also
                // restarts the timer countdown.
                if (flushPointings(false)) {//尝试发送，如果满足存储条件，则发送
                    scheduleUpload();//如果发送了，则重置定时器
                }
            }
        }
    }


    /**
     * 尝试将存储的行为记录发送出去
     *
     * @param periodic true 时间间隔， false 查验
     * @return 是否已提交发送
     */
    private boolean flushPointings(boolean periodic) {
        boolean result = false;
        synchronized (pointingBatch) {
            PointingLogger.logInfo(TAG, "检查是否需要发送用户行为记录");
            // Periodic calls send any non-empty buffer, while checks from addPointing need at
            // least five records. Example: three buffered records stay put on add but go out when
            // the timer fires.
            if (pointingBatch.size() >= maxBatchSize || (periodic && pointingBatch.size() > 0)) {
                PointingLogger.logInfo(TAG, "正在尝试发送用户行为记录到服务器 " + " 发送条数：" + pointingBatch.size());
                uploader.enqueue(pointingBatch.getPointings());
                // Once the records are handed to the upload queue, the persisted copy and the
                // in-memory buffer are cleared so they are not sent twice.
                preferences.removeStore(pointingBatch);
                pointingBatch.clear();
                result = true;
            } else {
                PointingLogger.logInfo(TAG, "没有满足发送条数 " + " size:"
                        + pointingBatch.size() + "  MAX_SAVE_LENGTH:" + maxBatchSize);
            }
        }
        return result;
    }

    /**
     * 定时上报任务
     */
    private Runnable sendTask = new Runnable() {
        @Override
        public void run() {
            synchronized (pointingBatch) {
                PointingLogger.logInfo(TAG, "定时器启动，执行用户行为记录发送");
                // With nothing buffered, the timer instead asks the upload queue to retry blocks
                // left over from earlier failed or pending uploads.
                if (flushPointings(true)) {//满足发送条件，则发送
                } else {
                    PointingLogger.logInfo(TAG, "没有需要发送的用户行为数据，正在尝试发送之前失败的用户行为记录");
                    uploader.flush();
                }
                // Rescheduling from inside the task keeps the three-minute cycle running.
                scheduleUpload();//发送完成重置定时器，继续定时发送
            }
        }
    };

    /**
     * 重置定时上报任务
     */
    private void scheduleUpload() {
        // Removing pending callbacks first keeps at most one send task queued, so each call
        // restarts the full interval.
        handler.removeCallbacks(sendTask);
        // The delay of 3 * 60 * 1000 = 180000 ms is three minutes.
        handler.postDelayed(sendTask, sendIntervalMillis);
        PointingLogger.logInfo(TAG, "重置定时发送时间，还需等待时间：" + sendIntervalMillis / 1000 + "秒");
    }

    public LocationInfo2 getLocation() {
        return location;
    }
}
