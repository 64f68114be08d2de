// Stand-in for JCore's obfuscated service manager (cn.jiguang.b.b.e): keeps the running service; there is no server to connect to.
package cn.jiguang.b.b;

import android.app.Service;
import android.content.Context;

public class e {
    private static final e INSTANCE = new e();
    private Context context;
    private Service service;

    public static e a() {
        return INSTANCE;
    }

    public synchronized void a(Context c) {
        this.context = c.getApplicationContext();
    }

    public synchronized void a(Service s) {
        this.service = s;
    }

    // 服务销毁: forget the service and mark the connection closed.
    public synchronized void c() {
        this.service = null;
        g.a_10.set(0);
    }
}
