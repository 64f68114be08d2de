/*
 * Chooses the base address for each backend the app calls (business API, IM, behaviour collection,
 * H5 pages, forum and two activity services) from build flags, the "LogAble" manifest meta-data
 * and a server type persisted through AdvancedSP. Every public getter first re-reads LogAble into
 * the static isLogAble and then takes one of three paths. With LogAble set it uses the stored
 * type, defaulting to SERVER_TEST. In a release build it returns production. Otherwise it uses the
 * stored type, defaulting to SERVER_TIYAN for pre-release builds and SERVER_DEFAULT for dev
 * builds. saveServerConfig writes the values those paths read, and appendEnvSuffix labels titles
 * with the active environment.
 */
package com.raldefen.onlinefinance.constant;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.raldefen.onlinefinance.BuildConfig;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.util.log.Logs;

public class ServerConfig {

    private static final String HTTP = "http://";
    /**
     * saveServerConfig persists these SERVER_* numbers under KEY_SERVER_CONFIG and every getter
     * switches on them, so changing a value remaps choices already saved on devices. An unknown
     * stored number falls to the production branch of each switch.
     */
    public static final int SERVER_DEFAULT = 0;
    public static final int SERVER_TEST = 1;
    public static final int SERVER_TEST_ALT = 2;
    public static final int SERVER_TIYAN = 3;
    public static final int SERVER_CUSTOM = 100;
    public static final int FLAG_ONE = 1;
    public static final int FLAG_TWO = 2;
    //活动接口地址
    private static final String ACTIVITY_HOST = "activity-api.lendapp.example";
    //H5地址
    private static final String H5_TEST_URL = "https://testh5.lendapp.example";
    private static final String H5_TEST_URL_ALT = "https://testh5.lendapp.example";
    private static final String H5_TIYAN_URL = "https://tiyanh5.lendapp.example";
    private static final String H5_PROD_URL = "https://www.lendapp.example";
    //行为采集服务器
    private static final String COLLECT_TEST_HOST = "test.lendapp.example:17037/";
    private static final String COLLECT_HOST = "collect.lendapp.example/";
    //论坛地址
    private static final String BBS_TEST_URL = "https://test.lendapp.example:5009/forum.php";
    private static final String BBS_TEST_URL_ALT = "https://test.lendapp.example:5009/forum.php";
    private static final String BBS_PROD_URL = "https://bbs.lendapp.example/forum.php";
    private static final String BBS_PROD_URL_ALT = "https://bbs.lendapp.example/forum.php";
    //活动地址
    private static final String HD_ACTIVITY_TEST_URL = "https://test.lendapp.example:5016/activity-api/";
    private static final String HD_ACTIVITY_URL = "https://hd.lendapp.example/activity-api/";
    private static final String HD_ACTIVITY_TIYAN_URL = "https://tiyan.lendapp.example:4003/activity-api/";
    private static final String DEV_BUSINESS_HOST = "192.168.18.73:8080";
    private static final String CUSTOM_ACTION_HOST = "203.0.113.50:5012";
    private static final String ACTION_TEST_URL = "https://test.lendapp.example:5012";


    /**
     * These strings name the persisted entries. saveServerConfig writes KEY_SERVER_CONFIG and the
     * four *_IP_CFG hosts, while KEY_ACTION_SERVER is only read here, by buildApiUrl and
     * resolveBbsUrl.
     */
    public static final String KEY_SERVER_CONFIG = "server_config";
    public static final String KEY_IM_IP_CFG = "im_ip_cfg";
    public static final String KEY_BUSINESS_IP_CFG = "business_ip_cfg";
    public static final String KEY_H5_IP_CFG = "h5_ip_cfg";
    public static final String KEY_ACTIVITY_IP_CFG = "activity_ip_cfg";
    public static final String KEY_ACTION_SERVER = "action_server";

    private static final String SCHEME_HTTPS = "https://";
    private static final String PATH_IM = "/im/";
    private static final String PATH_CIVET = "/civet/";
    private static final String PATH_ACTIVITY = "/activity/";
    private static final String PATH_IM_ALT = "/im/";
    //IM服务器
    private static final String DEV_IM_HOST = "192.168.18.78:15007";
    private static final String IM_TEST_HOST = "test.lendapp.example:15221";
    private static final String IM_TIYAN_HOST = "tiyan-ms.lendapp.example";
    private static final String IM_HOST = "ms.lendapp.example";
    private static final String IM_TEST_HOST_ALT = "test.lendapp.example:15221";
    private static final String IM_TIYAN_HOST_ALT = "tiyan-ms.lendapp.example";
    public static final String IM_PROD_HOST = "ms.lendapp.example";
    //civet
    private static final String CIVET_TEST_HOST = "test-civet-api.lendapp.example";
    private static final String CIVET_TEST_HOST_ALT= "test-civet-api.lendapp.example";
    private static final String CIVET_TIYAN_HOST= "tiyan-civet-api.lendapp.example";
    private static final String CIVET_HOST = "civet-api.lendapp.example";
    private static final String ACTIVITY_TEST_HOST= "test-activity-api.lendapp.example";
    private static final String ACTIVITY_TEST_HOST_ALT= "test-activity-api.lendapp.example";
    private static final String ACTIVITY_TIYAN_HOST= "tiyan-activity-api.lendapp.example";

    /**
     * Holds the LogAble flag read by the most recent getter call. saveServerConfig consults it, so
     * until some getter has run it is still false.
     */
    private static boolean isLogAble = false;
    /** 1.https 0.http **/
    private static int useHttps = 1;
    /** 是否启用前台的服务器地址配置 **/
    private static boolean actionServerEnabled = false;

    /**
     * Both flags come from BuildConfig and are public and non-final, so code elsewhere may change
     * which branch the getters take. With both false and LogAble off, every getter returns its
     * production address without reading preferences.
     */
    public static boolean isPreRelease = BuildConfig.ENABLE_CRASH_REPORT;//是否是预发布包
    public static boolean isDevBuild = BuildConfig.ENABLE_STATS;//是否是测试包（可配置服务器）

    /**
     * Builds the business API base URL through buildApiUrl with isIm and isCollect false. The
     * ternary on useHttps is just useHttps == 1, which holds because the field is never reassigned
     * here, so the scheme is https unless buildApiUrl hard-codes http for the chosen type.
     */
    public static String getApiBaseUrl() {
        isLogAble = false;
        // Any failure here is caught and leaves isLogAble false: no context, package not found, or
        // no meta-data bundle so that metaData is null. The method then falls through to the
        // build-flag branches instead of crashing.
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }

        // LogAble takes precedence over the build flags. Its stored-type default is SERVER_TEST,
        // so a LogAble build with nothing saved talks to the test servers.
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            return buildApiUrl(type, false, useHttps != 1 ? false : true, false);

        } else if (!isDevBuild && !isPreRelease) {
            return buildApiUrl(SERVER_DEFAULT, false, useHttps != 1 ? false : true, false);
        } else {
            // When no type has been saved, pre-release builds default to SERVER_TIYAN and dev
            // builds to SERVER_DEFAULT. Example: a pre-release build with nothing stored resolves
            // type 3 and gets CIVET_TIYAN_HOST followed by PATH_CIVET.
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_DEFAULT);
            return buildApiUrl(type, false, useHttps != 1 ? false : true, false);
        }
    }

    /**
     * 获取活动地址
     *
     * @return
     */
    public static String getActivityUrl() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }

        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TEST);

            // Both switches in this method map types the same way. SERVER_CUSTOM uses the
            // KEY_ACTIVITY_IP_CFG value, the fourth entry saved by saveServerConfig, and falls
            // back to ACTIVITY_HOST when nothing is stored.
            switch (type) {
                case SERVER_TEST:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TEST_HOST + PATH_ACTIVITY;
                case SERVER_TEST_ALT:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TEST_HOST_ALT + PATH_ACTIVITY;
                case SERVER_TIYAN:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TIYAN_HOST + PATH_ACTIVITY;
                case SERVER_CUSTOM:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_ACTIVITY_IP_CFG, ACTIVITY_HOST) + PATH_ACTIVITY;
                case SERVER_DEFAULT:
                default:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_HOST + PATH_ACTIVITY;
            }
        } else if (!isDevBuild && !isPreRelease) {
            return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_HOST + PATH_ACTIVITY;
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            switch (type) {
                case SERVER_TEST:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TEST_HOST + PATH_ACTIVITY;
                case SERVER_TEST_ALT:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TEST_HOST_ALT + PATH_ACTIVITY;
                case SERVER_TIYAN:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_TIYAN_HOST + PATH_ACTIVITY;
                case SERVER_CUSTOM:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_ACTIVITY_IP_CFG, ACTIVITY_HOST) + PATH_ACTIVITY;
                case SERVER_DEFAULT:
                default:
                    return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + ACTIVITY_HOST + PATH_ACTIVITY;
            }
        }
    }

    public static String getH5Url() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            return resolveH5Url(type);
        } else if (!isDevBuild && !isPreRelease) {
            return H5_PROD_URL;
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);
            return resolveH5Url(type);
        }
    }

    /**
     * The custom H5 value is returned exactly as stored, with no scheme or path added, so the
     * third entry given to saveServerConfig must be a full base URL.
     */
    private static String resolveH5Url(int type) {
        switch (type) {
            case SERVER_TEST:
                return H5_TEST_URL;
            case SERVER_TEST_ALT:
                return H5_TEST_URL_ALT;
            case SERVER_TIYAN:
                return H5_TIYAN_URL;
            case SERVER_CUSTOM:
                return AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_H5_IP_CFG, H5_PROD_URL);
            case SERVER_DEFAULT:
            default:
                return H5_PROD_URL;
        }
    }

    /**
     * 获取论坛地址
     *
     * @return
     */
    public static String getBbsUrl() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            return resolveBbsUrl(type);

        } else if (!isDevBuild && !isPreRelease) {
            return BBS_PROD_URL;
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            return resolveBbsUrl(type);
        }
    }

    public static String getHdActivityUrl() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            return resolveHdActivityUrl(type);

        } else if (!isDevBuild && !isPreRelease) {
            return HD_ACTIVITY_URL;
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            return resolveHdActivityUrl(type);
        }
    }

    /**
     * Returns full URLs that already carry their path. Only the custom case builds one: the
     * business host from KEY_BUSINESS_IP_CFG over http with PATH_CIVET, so a custom setup points
     * this service at the same host as the API.
     */
    private static String resolveHdActivityUrl(int type) {
        switch (type) {
            case SERVER_TEST:
            case SERVER_TEST_ALT:
                return HD_ACTIVITY_TEST_URL;
            case SERVER_TIYAN:
                return HD_ACTIVITY_TIYAN_URL;
            case SERVER_CUSTOM:
                return HTTP + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_BUSINESS_IP_CFG, CIVET_HOST) + PATH_CIVET;
            case SERVER_DEFAULT:
            default:
                return HD_ACTIVITY_URL;
        }
    }

    /**
     * When KEY_ACTION_SERVER is true, ACTION_TEST_URL is returned for every type. Only the LogAble
     * and non-release branches reach this, so release builds get BBS_PROD_URL directly.
     * SERVER_TIYAN maps to the production forum and SERVER_CUSTOM to the forum of the custom H5
     * host.
     */
    private static String resolveBbsUrl(int type) {
        actionServerEnabled = AdvancedSP.getInstance().loadBooleanPref(ServerConfig.KEY_ACTION_SERVER, false);
        //当启用前台……时
        if (actionServerEnabled) {
            return ACTION_TEST_URL;
        } else {
            switch (type) {
                case SERVER_TEST:
                    return BBS_TEST_URL;
                case SERVER_TEST_ALT:
                    return BBS_TEST_URL_ALT;
                case SERVER_TIYAN:
                    return BBS_PROD_URL;
                case SERVER_CUSTOM:
                    return AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_H5_IP_CFG, H5_PROD_URL) + "/forum.php";
                case SERVER_DEFAULT:
                default:
                    return BBS_PROD_URL;
            }
        }
    }

    /**
     * 获取IM地址
     *
     * @return
     */
    public static String getImUrl() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }

        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            // In buildApiUrl, IM for SERVER_TEST forces https on IM_TEST_HOST and SERVER_TEST_ALT
            // uses http on DEV_IM_HOST; only SERVER_TIYAN and SERVER_DEFAULT follow useHttps.
            // Example: stored type 3 with useHttps 1 yields SCHEME_HTTPS + IM_TIYAN_HOST +
            // PATH_IM.
            return buildApiUrl(type, true, useHttps == 1, false);

        } else if (!isDevBuild && !isPreRelease) {
            return buildApiUrl(SERVER_DEFAULT, true, useHttps == 1, false);
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            return buildApiUrl(type, true, useHttps == 1, false);
        }
    }

    /**
     * 获取采集地址
     *
     * @return
     */
    public static String getCollectUrl() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            // Collection URLs get no PATH_* suffix, because their host constants already end in a
            // slash. SERVER_TIYAN collection goes to the production COLLECT_HOST. SERVER_TEST_ALT
            // and SERVER_CUSTOM ignore isCollect and return their business API URL.
            return buildApiUrl(type, false, useHttps == 1, true);

        } else if (!isDevBuild && !isPreRelease) {
            return buildApiUrl(SERVER_DEFAULT, false, useHttps == 1, true);
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            return buildApiUrl(type, false, useHttps == 1, true);
        }
    }

    /**
     * Builds the IM URL through resolveImUrl rather than buildApiUrl. For SERVER_TEST_ALT it
     * therefore gives IM_TEST_HOST instead of DEV_IM_HOST, and for SERVER_TEST it follows useHttps
     * instead of forcing https.
     */
    public static String getImUrlPlain() {
        isLogAble = false;
        try {
            ApplicationInfo appInfo = OnLineApplication.getContext().getPackageManager().getApplicationInfo(OnLineApplication.getContext().getPackageName(), PackageManager.GET_META_DATA);
            isLogAble = appInfo.metaData.getBoolean("LogAble");
        } catch (Exception e) {
            Logs.logE(e);
            isLogAble = false;
        }
        if (OnLineApplication.getContext() != null && isLogAble) {
            int type = AdvancedSP.getInstance().loadIntegerPref(ServerConfig.KEY_SERVER_CONFIG, SERVER_TEST);
            return resolveImUrl(type);

        } else if (!isDevBuild && !isPreRelease) {
            return resolveImUrl(SERVER_DEFAULT);
        } else {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            return resolveImUrl(type);
        }
    }

    /**
     * One switch serves API, IM and collection, and isIm is checked before isCollect, so passing
     * both true yields the IM URL. KEY_ACTION_SERVER is re-read into actionServerEnabled on each
     * call and only matters for the non-collection API case of SERVER_TEST and the non-IM case of
     * SERVER_TEST_ALT.
     */
    private static String buildApiUrl(int type, boolean isIm, boolean isHttps, boolean isCollect) {
        String scheme = "";
        actionServerEnabled = AdvancedSP.getInstance().loadBooleanPref(ServerConfig.KEY_ACTION_SERVER, false);
        if (isHttps) {
            scheme = SCHEME_HTTPS;
        } else {
            scheme = HTTP;
        }

        // Each case returns on every path, so no case falls through into the next.
        switch (type) {
            case SERVER_TEST:
                if (isIm) {
                    return SCHEME_HTTPS + IM_TEST_HOST + PATH_IM;
                } else {
                    if (isCollect) {
                        return scheme + COLLECT_TEST_HOST;
                    } else {
                        //当启用前台……时
                        if (actionServerEnabled) {
                            // With the action server enabled, SERVER_TEST API calls go over https
                            // to CUSTOM_ACTION_HOST whatever isHttps says.
                            return SCHEME_HTTPS + CUSTOM_ACTION_HOST + PATH_CIVET;
                        } else {
                            return scheme + CIVET_TEST_HOST + PATH_CIVET;
                        }

                    }
                }
            case SERVER_TEST_ALT:
                if (isIm) {
                    // SERVER_TEST_ALT always uses plain HTTP, ignoring isHttps, and has no
                    // collection branch.
                    return HTTP + DEV_IM_HOST + PATH_IM;
                } else {
                    //当启用前台……时
                    if (actionServerEnabled) {
                        return HTTP + DEV_BUSINESS_HOST + PATH_CIVET;
                    } else {
                        return HTTP + CIVET_TEST_HOST_ALT + PATH_CIVET;
                    }
                }
            case SERVER_TIYAN:
                if (isIm) {
                    return (isHttps ? SCHEME_HTTPS : HTTP) + IM_TIYAN_HOST + PATH_IM;
                } else if (!isCollect) {
                    return (isHttps ? SCHEME_HTTPS : HTTP) + CIVET_TIYAN_HOST + PATH_CIVET;
                }
                // Reached only when isCollect is true, which sends experience-environment
                // collection to the production COLLECT_HOST.
                return scheme + COLLECT_HOST;
            case SERVER_CUSTOM:
                if (isIm) {
                    // The custom hosts are saveServerConfig's first (IM) and second (business)
                    // entries, always prefixed with HTTP. The production hosts apply when no
                    // custom value was stored.
                    return HTTP + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_IM_IP_CFG, IM_HOST) + PATH_IM;
                } else {
                    return HTTP + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_BUSINESS_IP_CFG, CIVET_HOST) + PATH_CIVET;
                }
            case SERVER_DEFAULT:
            default:
                if (isIm) {
                    return scheme + IM_HOST + PATH_IM;
                } else {
                    if (isCollect) {
                        return scheme + COLLECT_HOST;
                    } else {
                        return scheme + CIVET_HOST + PATH_CIVET;
                    }
                }
        }
    }

    /**
     * scheme is derived from useHttps in the same way as the inline ternary in the SERVER_TIYAN
     * case, so both give the same prefix.
     */
    private static String resolveImUrl(int type) {
        String scheme = "";
        if (useHttps == 1) {
            scheme = SCHEME_HTTPS;
        } else {
            scheme = HTTP;
        }

        switch (type) {
            case SERVER_TEST:
            case SERVER_TEST_ALT:
                return scheme + IM_TEST_HOST + PATH_IM;
            case SERVER_TIYAN:
                return (useHttps == 1 ? SCHEME_HTTPS : HTTP) + IM_TIYAN_HOST + PATH_IM;
            case SERVER_CUSTOM:
                return HTTP + AdvancedSP.getInstance().loadStringPref(ServerConfig.KEY_IM_IP_CFG, IM_HOST) + PATH_IM;
            case SERVER_DEFAULT:
            default:
                return scheme + IM_HOST + PATH_IM;
        }
    }


    /**
     * 是否本应用服务器（API、H5、论坛、活动）的地址：主机与端口相同即是
     */
    public static boolean isOwnUrl(String url) {
        // getAuthority returns the host plus any port, so the same host on a different port does
        // not match. A null url, or one without an authority such as a bare path, returns false
        // before any getter runs.
        String authority = url == null ? null : Uri.parse(url).getAuthority();
        if (authority == null) {
            return false;
        }
        // Each candidate comes from a full getter call, so every check re-reads the LogAble
        // meta-data and the stored preferences; IM and collection addresses are not in the list.
        // Matching ignores case. A candidate whose authority parses as null, such as a custom H5
        // value saved without a scheme, never matches.
        for (String own : new String[]{getApiBaseUrl(), getH5Url(), getBbsUrl(), getHdActivityUrl(), getActivityUrl()}) {
            if (authority.equalsIgnoreCase(Uri.parse(own).getAuthority())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 保存服务器配置
     *
     * @param type
     * @param ipConfigs
     * @return
     */
    public static boolean saveServerConfig(int type, String ipConfigs[]) {
        boolean isSuccess = false;
        try {
            // Clearing alone would let the getters fall back to SERVER_TEST under LogAble or to
            // SERVER_TIYAN in a pre-release build. In those builds type 0 is therefore stored
            // explicitly to keep production selected. A plain release build only clears, since its
            // getters ignore the stored type.
            if (type == SERVER_DEFAULT) {
                AdvancedSP.getInstance().delIntegerPref(KEY_SERVER_CONFIG);
                AdvancedSP.getInstance().delStringArrayPref(KEY_IM_IP_CFG);
                AdvancedSP.getInstance().delStringArrayPref(KEY_BUSINESS_IP_CFG);
                AdvancedSP.getInstance().delStringArrayPref(KEY_H5_IP_CFG);
                AdvancedSP.getInstance().delStringArrayPref(KEY_ACTIVITY_IP_CFG);
                if (isLogAble || isPreRelease || isDevBuild) {
                    AdvancedSP.getInstance().saveIntegerPref(KEY_SERVER_CONFIG, type);
                }
            } else if (type == SERVER_CUSTOM && ipConfigs != null && ipConfigs.length == 4) {
                if (ipConfigs[0] != null && ipConfigs[1] != null && ipConfigs[2] != null && ipConfigs[3] != null) {
                    AdvancedSP.getInstance().saveIntegerPref(KEY_SERVER_CONFIG, type);
                    AdvancedSP.getInstance().saveStringPref(KEY_IM_IP_CFG, ipConfigs[0]);
                    AdvancedSP.getInstance().saveStringPref(KEY_BUSINESS_IP_CFG, ipConfigs[1]);
                    AdvancedSP.getInstance().saveStringPref(KEY_H5_IP_CFG, ipConfigs[2]);
                    AdvancedSP.getInstance().saveStringPref(KEY_ACTIVITY_IP_CFG, ipConfigs[3]);
                } else {
                    return false;
                }
            } else {
                // Any other type stores only the type, including SERVER_CUSTOM with a null or
                // wrong-length array. The custom getters then keep any earlier hosts or use their
                // defaults.
                AdvancedSP.getInstance().saveIntegerPref(KEY_SERVER_CONFIG, type);
            }
            // true means every write ran without an exception; a thrown exception is logged and
            // false is returned.
            isSuccess = true;
        } catch (Exception e) {
            Logs.logE(e);
        }
        return isSuccess;
    }
    /**
     * 在标题加上当前环境类型
     *
     * @param title
     * @return
     */

    public static String appendEnvSuffix(String title) {
        // Unlike the getters, this ignores LogAble and checks only the build flags, so a release
        // build never gets a suffix. Example: "Home" in a dev build with type 1 stored becomes
        // "Home-(测试环境)", while type 0 or an unknown type leaves the title unchanged.
        if (isDevBuild || isPreRelease) {
            int type = isPreRelease ?
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_TIYAN) :
                    AdvancedSP.getInstance().loadIntegerPref(KEY_SERVER_CONFIG, SERVER_DEFAULT);

            switch (type) {
                case SERVER_TEST_ALT:
                case SERVER_TEST:
                    title += "-(测试环境)";
                    break;
                case SERVER_TIYAN:
                    title += "-(体验环境)";

                    break;
                case SERVER_CUSTOM:
                    title += "-(自我配置)";
                    break;
                case SERVER_DEFAULT:
                default:
            }
        }
        return title;
    }
}
