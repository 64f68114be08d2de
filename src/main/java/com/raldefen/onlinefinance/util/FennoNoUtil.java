/*
 * Passes the context and a fixed code string to a library call, and forwards a c object to another
 * call whose callback reads the boolean "code" of the JSON it gets, then acts on neither outcome.
 */
package com.raldefen.onlinefinance.util;

import android.content.Context;

import com.fennono.mobile.model.c;
import com.fennono.mobile.a_2;
import com.fennono.mobile.util.a;

import org.json.JSONObject;

public class FennoNoUtil {

    public  static void init(Context context) {
        a_2.e(context, "YOUR_FENNONO_API_CODE");
    }

    public static void onFraud( Context context,c info) {
        a_2.a(context, info, new a() {
            @Override
            public void message(JSONObject jsonObject) {
                if (jsonObject.optBoolean("code")) {
                }
            }
        });
    }
}
