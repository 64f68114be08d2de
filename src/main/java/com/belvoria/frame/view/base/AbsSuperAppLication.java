/*
 * Keeps a static, synchronized list of live activities in creation order, filled and drained by
 * lifecycle callbacks registered in onCreate, and offers static lookup and finish helpers over it.
 * The last entry is treated as the top, most recently created activity. The application context is
 * also exposed statically once onCreate has run. finishAllKeepMain spares activities whose simple
 * class name equals the one passed to setMainSimpleName.
 */
package com.belvoria.frame.view.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvoria.util.log.Logs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class AbsSuperAppLication extends Application {
    /**
     * The synchronized wrapper guards only single calls, so check-then-get sequences and iteration
     * lock the list explicitly.
     */
    private static List<Activity> mActivitys = Collections.synchronizedList(new LinkedList<Activity>());
    /**
     * Null until onCreate runs.
     */
    protected static Context context;
    private static String mainSimpleName;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before callbacks are registered so getContext works from the first activity onward.
        context = getApplicationContext();
        registerActivityListener();
    }

    public static Context getContext() {
        return context;
    }

    /**
     * 把正在创建的Activity添加进列表（在onCreate中调用）
     */
    public void pushActivity(Activity act) {
        mActivitys.add(act);
        Logs.logD("absApplication ", "activityList:size:" + mActivitys.size());
    }

    /**
     * 把即将销毁的Activity 移除列表（在onDestroy中调用）
     */
    public void popActivity(Activity act) {
        mActivitys.remove(act);
        Logs.logD("absApplication ", "activityList:size:" + mActivitys.size());
    }

    /**
     *  获取目前前台显示的Activity
     */
    public static Activity currentActivity() {
        // Holding the lock keeps the empty check and the get atomic against concurrent removal.
        synchronized (mActivitys) {
            if (mActivitys == null || mActivitys.isEmpty()) {
                return null;
            }
            /** 取mActivitys中的最后一个(也就是最近创建的Activity) */
            Activity act = mActivitys.get(mActivitys.size() - 1);
            return act;
        }
    }

    /**
     * The lock is released before finishActivity, so finish runs outside it.
     */
    public static void finishCurrentActivity() {
        Activity act;
        synchronized (mActivitys) {
            if (mActivitys == null || mActivitys.isEmpty()) {
                return;
            }
            act = mActivitys.get(mActivitys.size() - 1);
        }
        finishActivity(act);
    }

    /**
     * Removes before finishing, so the later onActivityDestroyed finds nothing to pop.
     */
    public static void finishActivity(Activity act) {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        if (act == null) {
            return;
        }
        mActivitys.remove(act);
        act.finish();
    }

    /**
     * Matches the exact class only, not subclasses, and finishes every instance of it.
     */
    public static void finishActivity(Class<?> activityCls) {
        if (mActivitys == null || mActivitys.isEmpty()) {
            return;
        }
        // iterate over a copy, finishActivity removes from the list
        for (Activity act : new ArrayList<>(mActivitys)) {
            if (act.getClass().equals(activityCls)) {
                finishActivity(act);
            }
        }
    }

    /**
     * Returns the oldest matching instance, since the list is in creation order.
     */
    public static Activity findActivity(Class<?> activityClass) {
        if (mActivitys == null) {
            return null;
        } else {
            synchronized (mActivitys) {
                Iterator iterator = mActivitys.iterator();

                Activity act;
                do {
                    if (!iterator.hasNext()) {
                        return null;
                    }
                    act = (Activity) iterator.next();
                } while (!act.getClass().equals(activityClass));
                return act;
            }
        }
    }

    /**
     * Same result as currentActivity, but as an instance method.
     */
    public Activity getTopActivity() {
        synchronized (mActivitys) {
            int count = mActivitys.size() - 1;
            return count < 0 ? null : mActivitys.get(count);
        }
    }

    public String getTopActivityName() {
        synchronized (mActivitys) {
            int count = mActivitys.size() - 1;
            if (count < 0) {
                return null;
            } else {
                Activity activity = mActivitys.get(count);
                return activity.getClass().getName();
            }
        }
    }

    public static void finishAllActivity() {
        try {
            Logs.logError("absApplication ", "finish all activity");
            if (mActivitys != null) {
                // finish only requests destruction, so the list is cleared explicitly afterwards;
                // any exception is swallowed.
                for (Activity act : mActivitys) {
                    act.finish();
                }
                mActivitys.clear();
            }
        } catch (Exception e) {

        }
    }

    /**
     * 销毁所有的Activity 保留主Activity。
     */
    public static void finishAllKeepMain() {
        try {
            Logs.logError("absApplication ", "finish all keep main");
            if (mActivitys != null) {
                // iterate over a copy, entries are removed inside the loop
                for (Activity act : new ArrayList<>(mActivitys)) {
                    // When no main name is set, every activity is finished; matching by simple
                    // name also keeps same-named classes from other packages.
                    if (!TextUtils.isEmpty(mainSimpleName) && act.getClass().getSimpleName().equals(mainSimpleName)) {
                        continue;
                    }
                    act.finish();
                    mActivitys.remove(act);
                }
            }
        } catch (Exception e) {

        }
    }

    public static void setMainSimpleName(String mainSimpleName) {
        AbsSuperAppLication.mainSimpleName = mainSimpleName;
    }

    private void registerActivityListener() {
        // Lifecycle callbacks need API 14; below that the list fills only through direct
        // pushActivity calls.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
                @Override
                public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                    pushActivity(activity);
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
                    if (mActivitys != null || !mActivitys.isEmpty()) {
                        // Activities already removed by finishActivity fail this check, so
                        // popActivity is not called twice for them.
                        if (mActivitys.contains(activity)) {
                            popActivity(activity);
                        }
                    }
                }
            });
        }
    }

}
