// Stand-in for tongdun device fingerprint (cn.tongdun.android.shell.FMAgent): the blackBox is a digest of the device's own traits, made locally.
package cn.tongdun.android.shell;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.Base64;

import java.security.MessageDigest;

public class FMAgent {
    public static final String ENV_SANDBOX = "sandbox";
    public static final String ENV_PRODUCTION = "product";

    private static String env = ENV_PRODUCTION;

    public static void init(Context context, String environment) {
        env = environment;
    }

    public static String onEvent(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String traits = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT
                + "|" + context.getPackageName() + "|" + env;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(traits.getBytes("UTF-8"));
            return Base64.encodeToString(digest, Base64.NO_WRAP);
        } catch (Exception e) {
            return "";
        }
    }
}
