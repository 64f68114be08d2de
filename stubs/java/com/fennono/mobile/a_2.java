// Stand-in for the fennono agent's obfuscated entry (com.fennono.mobile.a): hands on to BrAgent.
package com.fennono.mobile;

import android.content.Context;

import com.fennono.mobile.model.BaseInfo;
import com.fennono.mobile.util.a;

public class a_2 {

    /** 设置 APICode (BrAgent.onPause) */
    public static void e(Context context, String apiCode) {
        BrAgent.onPause(context, apiCode);
    }

    /** 数据上报 (BrAgent.uploadInfo) */
    public static void a(Context context, BaseInfo info, a callback) {
        BrAgent.uploadInfo(context, info, callback);
    }
}
