package com.raldefen.onlinefinance;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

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
    /** The password that signedInAs gives a user it creates. */
    public static final String PASSWORD = "abc12345";
    /** The device's GPS position (People's Square, Shanghai): the phone's input, not an answer. */
    public static final double GPS_LATITUDE = 31.2304;
    public static final double GPS_LONGITUDE = 121.4737;
    /** The device's address book: contact id, name, mobile number. */
    public static final String[][] CONTACTS = {
            {"1", "Bob Li", "13800000062"}, {"2", "Carol", "139 0000 0099"}, {"3", "Dave Wu", "+8613700000077"}};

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
        // In the custom setting the app's behaviour batches reach the business host (ServerConfig.getCollectUrl).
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
                .putString("h5_ip_cfg", "http://" + replacement.web.H5Host.address(servers.api))
                .putString("activity_ip_cfg", "127.0.0.1:" + servers.apiHttpsPort)
                .commit();
        freshProcess();
        givePhone();
    }

    /**
     * Robolectric keeps statics from test to test; a new process of a fresh install has no saved
     * user (its file lies under the first test's cache path) and no cached location fix.
     */
    private static void freshProcess() {
        com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils.getInstance().clearUser();
        forgetCachedLocation();
    }

    /** The phone's camera app, which answers ACTION_IMAGE_CAPTURE. */
    public static void installCameraApp() {
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "com.android.camera";
        camera.activityInfo.name = "com.android.camera.Camera";
        shadowOf(app().getPackageManager())
                .addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
    }

    /**
     * What a phone gives the app: the permissions its user granted, mounted storage, a contacts
     * provider with the address book, AMap's location service and a GPS receiver that reports a
     * fix while it is asked (settle feeds it).
     */
    public static void givePhone() {
        Application app = app();
        // as a phone does, only those that the app's manifest declares can be allowed
        String[] declared = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).requestedPermissions;
        for (String permission : new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.READ_CONTACTS,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_MEDIA_IMAGES}) {
            if (declared != null && Arrays.asList(declared).contains(permission)) {
                shadowOf(app).grantPermissions(permission);
            }
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        Robolectric.buildContentProvider(DeviceContacts.class).create(info);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        bindableService("com.amap.api.location.APSService");
        feedGps();
    }

    /** The GPS receiver's next fix, with its time, accuracy and elapsed-realtime stamp. */
    private static void feedGps() {
        LocationManager manager = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
        if (!manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            return;
        }
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(GPS_LATITUDE);
        fix.setLongitude(GPS_LONGITUDE);
        fix.setAccuracy(10f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
    }

    /** A phone's provider that the app only reads: queries are the subclass's. */
    public abstract static class ReadOnlyProvider extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The contacts provider (authority com.android.contacts) over the device's address book. */
    public static class DeviceContacts extends ReadOnlyProvider {
        /** Contacts (_id, display_name, has_phone_number), or phones (contact_id, display_name, data1); no e-mails. */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            String path = uri.getPath();
            boolean phones = path.startsWith("/data/phones");
            String[] columns = phones ? new String[]{"_id", "contact_id", "display_name", "data1"}
                    : new String[]{"_id", "display_name", "has_phone_number", "data1"};
            MatrixCursor cursor = new MatrixCursor(projection == null ? columns : projection);
            if (path.startsWith("/data/emails")) {
                return cursor;
            }
            for (String[] entry : CONTACTS) {
                // the one selection the app makes: contact_id = ?
                if (selection != null && args != null && args.length > 0 && !entry[0].equals(args[0])) {
                    continue;
                }
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("_id", entry[0]);
                row.put("contact_id", entry[0]);
                row.put("display_name", entry[1]);
                row.put("has_phone_number", 1);
                row.put("data1", phones ? entry[2] : null);
                MatrixCursor.RowBuilder builder = cursor.newRow();
                for (String column : cursor.getColumnNames()) {
                    builder.add(row.get(column));
                }
            }
            return cursor;
        }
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
            // Android gives a resumed activity's window the focus
            Activity activity = Robolectric.buildActivity(cls, intent).setup().windowFocusChanged(true).get();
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
            feedGps();
            shadowOf(Looper.getMainLooper()).idle();
            runStartedServices();
            sleep(20);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Advances the main looper's clock (postDelayed timers, countdowns). */
    public static void idleFor(Duration duration) {
        feedGps();
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** Settles until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            settle(100);
        }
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
     * Test setup for jobs behind the login: the user (registered on the server if new, with
     * PASSWORD) signs in on the app's login screen, which stores what its login stores.
     */
    public static replacement.api.ApiState.User signedInAs(Servers servers, String mobileNo) {
        replacement.api.ApiState state = servers.api.state();
        replacement.api.ApiState.User user = state.userByMobile(mobileNo);
        if (user == null) {
            user = state.createUser(mobileNo, PASSWORD);
        }
        logIn(mobileNo, PASSWORD);
        return user;
    }

    /** Types the number and password on LoginActivity, taps its login button and waits for the login to end. */
    public static void logIn(String mobileNo, String password) {
        com.raldefen.onlinefinance.base.OnLineApplication appContext = com.raldefen.onlinefinance.base.OnLineApplication.getContext();
        Activity login = start(com.raldefen.onlinefinance.ui.activity.LoginActivity.class, null);
        ((com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView) findById(login, "edtLoginAccount"))
                .getEditText().setText(mobileNo);
        ((com.raldefen.onlinefinance.ui.activity.login.view.LoginInputView) findById(login, "edtLoginPwd"))
                .getEditText().setText(password);
        settle(50);
        click(findById(login, "btnLoginGo"));
        waitFor(() -> login.isFinishing() && appContext.getUserBasicInfo() != null
                && mobileNo.equals(appContext.getUserBasicInfo().getMobileNo()));
        while (nextStarted() != null) {
            // screens the login itself opened are not the test's
        }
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
