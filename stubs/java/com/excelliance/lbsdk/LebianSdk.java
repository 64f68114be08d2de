// Stand-in for the Lebian update SDK (com.excelliance.lbsdk.LebianSdk): the update server is not reachable, so a query answers -1 (query failed).
package com.excelliance.lbsdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class LebianSdk {
    public static final int RESULT_QUERY_FAILED = -1;

    public static void queryUpdate(Activity activity, final IQueryUpdateCallback callback, String extra) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onUpdateResult(RESULT_QUERY_FAILED);
            }
        });
    }
}
