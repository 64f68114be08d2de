package com.raldefen.onlinefinance;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import replacement.api.ApiServer;
import replacement.im.ImServer;

/**
 * The host's steps shared by the start command and the jobs' tests: replacement servers, the app's
 * own server setting, activities and services as Android would run them, views, clicks, toasts.
 */
public final class StartTestSupport {

    /** The app's AdvancedSP store and the keys its debug screen IPCfgAct writes (ServerConfig). */
    public static final String PREFS = "advanced_sp";
    public static final int SERVER_CUSTOM = 100;
    public static final String IM_SERVICE = "com.raldefen.onlinefinance.im.service.IMService";

    /** The services created for the current application (each test has a new one). */
    private static final Map<Class<?>, ServiceController<? extends Service>> services = new LinkedHashMap<>();
    private static Application servicesApp;
    private static int startId;

    private StartTestSupport() {
    }

    /** The replacement servers on 127.0.0.1. */
    public static final class Servers {
        public final ApiServer api;
        public final int apiHttpsPort;
        public final ImServer im;

        Servers(ApiServer api, int apiHttpsPort, ImServer im) {
            this.api = api;
            this.apiHttpsPort = apiHttpsPort;
            this.im = im;
        }

        public void stop() {
            api.stop();
            im.stop();
        }
    }

    public static Servers startServers() {
        ApiServer api = ApiServer.start(0);
        int httpsPort = api.startHttps(0);
        api.trustInThisJvm();
        // IM users are the API server's users; the IM login config hands the app the socket port.
        ImServer im = ImServer.start(0, api.state());
        // In the custom setting the app's IM-HTTP calls reach the business host (ServerConfig.getImUrl).
        api.setFallback(im::handle);
        return new Servers(api, httpsPort, im);
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Points the app at the servers as IPCfgAct does (server_config = SERVER_CUSTOM, the four
     * address prefs), and makes the manifest's LogAble meta-data read true, which ServerConfig needs
     * to honour the custom setting.
     */
    public static void pointApp(Servers servers) {
        Application app = app();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        for (ApplicationInfo each : new ApplicationInfo[]{info, app.getApplicationInfo()}) {
            if (each.metaData == null) {
                each.metaData = new Bundle();
            }
            each.metaData.putBoolean("LogAble", true);
        }
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putInt("server_config", SERVER_CUSTOM)
                .putString("business_ip_cfg", servers.api.hostAndPort())
                .putString("im_ip_cfg", servers.im.httpHostAndPort())
                .putString("h5_ip_cfg", "http://" + servers.api.hostAndPort())
                .putString("activity_ip_cfg", "127.0.0.1:" + servers.apiHttpsPort)
                .commit();
    }

    /** Creates the app's service and registers its onBind() binder, so that bindService reaches it. */
    public static Service bindableService(String className) {
        Application app = app();
        ServiceController<? extends Service> controller = service(className, null);
        Intent intent = new Intent().setClassName(app, className);
        IBinder binder = controller.get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, className), binder);
        return controller.get();
    }

    /** Runs the services that were started (startService), as Android would. */
    public static void runStartedServices() {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            if (intent.getComponent() != null) {
                service(intent.getComponent().getClassName(), intent).startCommand(0, ++startId);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static ServiceController<? extends Service> service(String className, Intent intent) {
        try {
            Class<? extends Service> cls = (Class<? extends Service>) Class.forName(className);
            if (servicesApp != app()) {
                services.clear();
                servicesApp = app();
            }
            ServiceController<? extends Service> controller = services.get(cls);
            if (controller == null) {
                controller = Robolectric.buildService(cls, intent).create();
                services.put(cls, controller);
            } else if (intent != null) {
                controller.withIntent(intent);
            }
            return controller;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(className + " is not in the build", e);
        }
    }

    /** The manifest's launcher activity, created and resumed. */
    public static Activity startLauncher() {
        Application app = app();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (launch == null) {
            throw new IllegalStateException("the manifest declares no launcher activity");
        }
        return start(launch);
    }

    /** Creates and resumes the activity that the intent names (its extras reach getIntent()). */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            settle(200);
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(intent.getComponent().getClassName() + " is not in the build", e);
        }
    }

    public static <T extends Activity> T start(Class<T> cls, Intent intent) {
        Intent full = intent == null ? new Intent() : intent;
        full.setComponent(new ComponentName(app(), cls));
        return cls.cast(start(full));
    }

    /** The next activity that was started (startActivity), or null. */
    public static Intent nextStarted() {
        return shadowOf(app()).getNextStartedActivity();
    }

    /** Runs what the main looper holds, started services, and waits for the servers' replies. */
    public static void settle(long realMillis) {
        long end = System.currentTimeMillis() + realMillis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock (postDelayed timers, countdowns). */
    public static void idleFor(Duration duration) {
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The view with that id name, a shown one first (several pages may hold the same id). */
    public static View findById(Activity activity, String idName) {
        int id = activity.getResources().getIdentifier(idName, "id", activity.getPackageName());
        View shown = id == 0 ? null : findShown(activity.getWindow().getDecorView(), id);
        return shown != null || id == 0 ? shown : activity.findViewById(id);
    }

    private static View findShown(View view, int id) {
        if (view.getId() == id && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findShown(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The first shown view whose text equals the given text. */
    public static View findByText(View root, String text) {
        if (root instanceof TextView && root.isShown() && text.contentEquals(((TextView) root).getText())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findByText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static void click(View view) {
        view.performClick();
        settle(300);
    }

    /** Texts of the TextViews that are shown and on screen, in tree order. */
    public static List<String> visibleTexts(View root) {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString().trim();
            if (!text.isEmpty()) {
                texts.add(text.replace('\n', ' '));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    public static String latestToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    public static boolean showedToast(String text) {
        return ShadowToast.showedToast(text);
    }

    /** Draws the activity's window into a PNG (needs graphicsMode NATIVE). */
    public static File savePng(Activity activity, File file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        if (decor.getWidth() == 0 || decor.getHeight() == 0) {
            int w = activity.getResources().getDisplayMetrics().widthPixels;
            int h = activity.getResources().getDisplayMetrics().heightPixels;
            decor.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            decor.layout(0, 0, w, h);
        }
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * Test setup for jobs behind the login: the user (created on the server if new) is logged in
     * on the server, and the app holds what its login stores: token, user, basic info.
     */
    public static replacement.api.ApiState.User signedInAs(Servers servers, String mobileNo) {
        replacement.api.ApiState state = servers.api.state();
        replacement.api.ApiState.User user = state.userByMobile(mobileNo);
        if (user == null) {
            user = state.createUser(mobileNo, "abc12345");
        }
        replacement.api.ApiState.Session session = state.login(user, null);
        com.raldefen.onlinefinance.base.OnLineApplication appContext = com.raldefen.onlinefinance.base.OnLineApplication.getContext();
        appContext.setToken(new com.raldefen.onlinefinance.bean.AccessToken(session.token, "", user.userId));
        com.raldefen.onlinefinance.bean.LoginResponse login = new com.raldefen.onlinefinance.bean.LoginResponse();
        login.setUserId(user.userId);
        login.setMobileNo(user.mobileNo);
        login.setToken(session.token);
        com.raldefen.onlinefinance.base.OnLineApplication.setUser(login);
        com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean basic =
                new com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean();
        basic.setUserId(user.userId);
        basic.setMobileNo(user.mobileNo);
        basic.setDepositInfo(user.depositInfo);
        appContext.setUserBasicInfo(basic);
        return user;
    }

    /** The latest toast's text, for a plain toast or one with its own view (the app's CustToast). */
    public static String toastText() {
        android.widget.Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        String text = ShadowToast.getTextOfLatestToast();
        if (text == null && toast.getView() != null) {
            List<String> texts = new ArrayList<>();
            collectAll(toast.getView(), texts);
            text = texts.isEmpty() ? null : String.join(" ", texts);
        }
        return text;
    }

    private static void collectAll(View view, List<String> texts) {
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectAll(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
    /** Texts of every toast shown so far, plain or with a custom view (CustToast, ToastUtil). */
    public static List<String> shownToastTexts() {
        List<String> texts = new ArrayList<>();
        if (ShadowToast.getTextOfLatestToast() != null) {
            texts.add(ShadowToast.getTextOfLatestToast());
        }
        for (android.widget.Toast toast : shadowOf(app()).getShownToasts()) {
            if (toast.getView() != null) {
                collectAll(toast.getView(), texts);
            }
        }
        return texts;
    }


    /** LocationManager2 caches a fix for the whole process; a new process has none. */
    public static void forgetCachedLocation() {
        try {
            java.lang.reflect.Field cached = com.raldefen.onlinefinance.location.LocationManager2.class.getDeclaredField("cachedLocation");
            cached.setAccessible(true);
            cached.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
