// Stand-in for the fennono agent's missing worker (com.fennono.mobile.AgentThread): the device key is made locally; events wait in a local cache, and an upload, which needs the vendor's server, answers with code false.
package com.fennono.mobile;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.Settings;
import android.util.Log;

import com.fennono.mobile.model.BaseInfo;
import com.fennono.mobile.util.MessageCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;

final class AgentThread extends HandlerThread {
    private final Handler handler;
    private final List<String[]> cache = new ArrayList<String[]>();
    private String apiCode;
    private String userId;
    private int connectTimeout;
    private long resumedAt;

    private AgentThread() {
        super(BrAgent.TAG);
        start();
        handler = new Handler(getLooper());
    }

    static AgentThread create() {
        return new AgentThread();
    }

    /** SHA-256 hex of the device's ANDROID_ID and build traits. */
    String getDeviceKey(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String traits = androidId + "|" + Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.FINGERPRINT;
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(traits.getBytes("UTF-8"));
            StringBuilder builder = new StringBuilder();
            for (byte b : digest) {
                builder.append(String.format("%02x", b & 0xff));
            }
            return builder.toString();
        } catch (Exception e) {
            return "";
        }
    }

    synchronized void setApiCode(Context context, String apiCode) {
        this.apiCode = apiCode;
    }

    synchronized void onResume(Context context) {
        if (AgentConfig.getInstance().isActivityDurationTrack()) {
            resumedAt = System.currentTimeMillis();
        }
    }

    synchronized void flushCache(Context context, String event, String content) {
        cache.add(new String[]{event, content});
    }

    void reportEvent(Context context, final BaseInfo info, final MessageCallback callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                JSONObject answer = new JSONObject();
                try {
                    answer.put("code", false);
                    answer.put("message", "no report server");
                } catch (JSONException ignored) {
                }
                log("report not sent: " + info);
                if (callback != null) {
                    callback.message(answer);
                }
            }
        });
    }

    synchronized void setConnectTimeout(int time) {
        this.connectTimeout = time;
    }

    synchronized void onEvent(Context context, String apiCode, String label) {
        cache.add(new String[]{apiCode, label});
    }

    synchronized void startPage(Context context, String userId) {
        this.userId = userId;
    }

    synchronized void endPage(Context context, String idCard, String realName, String loanId) {
        cache.add(new String[]{"lend", loanId});
    }

    synchronized void startCrashReport(Context context) {
        log("cached events: " + cache.size());
    }

    private void log(String message) {
        if (AgentConfig.getInstance().isLogEnabled()) {
            Log.i(BrAgent.TAG, message);
        }
    }
}
