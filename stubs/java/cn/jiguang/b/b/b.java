// Stand-in for JCore's obfuscated context holder (cn.jiguang.b.b.b): keeps the application context.
package cn.jiguang.b.b;

import android.content.Context;

public class b {
    public static Context context;

    public static void a(Context c) {
        if (c != null && context == null) {
            context = c.getApplicationContext();
        }
    }
}
