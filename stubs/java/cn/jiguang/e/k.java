// Stand-in for JCore's obfuscated timing tracer (cn.jiguang.e.k): logs a message with the milliseconds since it was made.
package cn.jiguang.e;

import android.os.SystemClock;

public class k {
    private final long start = SystemClock.elapsedRealtime();

    public void a(String tag, String message) {
        cn.jiguang.c.d.a(tag, message + " " + (SystemClock.elapsedRealtime() - start) + "ms");
    }
}
