// Stand-in for JCore's obfuscated heartbeat scheduler (cn.jiguang.e.l): remembers when the next beat is due; no server is reached.
package cn.jiguang.e;

import android.content.Context;

public class l {
    private static long nextBeatAt;

    public static void a(Context context, long delayMs) {
        nextBeatAt = System.currentTimeMillis() + delayMs;
        cn.jiguang.c.d.a("PushService", "heartbeat due at " + nextBeatAt);
    }
}
