// Stand-in for JCore's obfuscated device helper (cn.jiguang.e.a): p keeps the application context for later use.
package cn.jiguang.e;

import android.content.Context;

public class a {
    private static Context context;

    public static void p(Context c) {
        context = c;
    }
}
