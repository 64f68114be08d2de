// Stand-in for JCore's obfuscated action dispatcher (cn.jiguang.b.d.m): actions sent to the push service are logged, none needs a server here.
package cn.jiguang.b.d;

import android.content.Context;
import android.os.Bundle;

public class m {
    private static final m INSTANCE = new m();

    public static m a() {
        return INSTANCE;
    }

    public void a(Context context, String action, Bundle bundle) {
        cn.jiguang.c.d.c("PushService", "action " + action + " " + bundle);
    }
}
