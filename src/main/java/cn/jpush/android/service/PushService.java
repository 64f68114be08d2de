/*
 * An Android Service that runs JCoreInterface.init with false and, once that succeeds, hands each
 * start intent's action and extras to m.a(). onCreate builds the IBinder that onBind returns and
 * passes the service to cn.jiguang.b.b.e.a(), and onDestroy calls c() on what that same accessor
 * returns. onCreate, onStartCommand and onBind each call cn.jiguang.b.b.b.a(this). Every message
 * argument comes from the strings table that the static initializer builds.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import cn.jiguang.api.JCoreInterface;
import cn.jiguang.b.a_2;
import cn.jiguang.b.b.g;
import cn.jiguang.b.d.m;
import cn.jiguang.b.d.o;
import cn.jiguang.e.k;
import cn.jiguang.e.l;

public class PushService extends Service {
    /**
     * Fifteen values filled once by the static initializer. Index 5 is the first argument of every
     * cn.jiguang.c.d call and every tracer.a call here, and the other indexes supply the second
     * argument or are concatenated into it.
     */
    private static final String[] strings;
    /**
     * Stays null until init succeeds in onCreate. onBind returns it as it is, so a bind after a
     * failed init receives null.
     */
    private cn.jiguang.android.b binder = null;
    private long ownerThreadId;

    // Decodes the obfuscated string table: each char is XORed with a five-value key.
    static {
        // Slots fill in order 0 to 14. state starts at -1, so the default branch runs first and
        // writes slot 0. States 0 to 12 then each write slot state+1 and advance, and state 13
        // writes slot 14 and leaves the loop.
        String[] decoded = new String[15];
        int state = -1;
        int index = 0;
        String encoded = "";
        decode:
        while (true) {
            char[] chars = encoded.toCharArray();
            int length = chars.length;
            int keyIndex = 0;
            for (int pos = 0; length > pos; pos++) {
                int key = 72;
                // The key repeats every five characters: 90, 64, 72, 60, 92. Case 2 keeps the
                // initial 72, and the sixth character uses 90 again.
                switch (keyIndex % 5) {
                    case 0:
                        key = 90;
                        break;
                    case 1:
                        key = 64;
                        break;
                    case 2:
                        break;
                    case 3:
                        key = 60;
                        break;
                    default:
                        key = 92;
                        break;
                }
                chars[pos] = (char) (chars[pos] ^ key);
                keyIndex++;
            }
            // intern() makes equal results share one String instance.
            String value = new String(chars).intern();
            switch (state) {
                case 0:
                    decoded[index] = value;
                    index = 2;
                    encoded = "";
                    state = 1;
                    continue;
                case 1:
                    decoded[index] = value;
                    index = 3;
                    encoded = "";
                    state = 2;
                    continue;
                case 2:
                    decoded[index] = value;
                    index = 4;
                    encoded = "";
                    state = 3;
                    continue;
                case 3:
                    decoded[index] = value;
                    index = 5;
                    encoded = "";
                    state = 4;
                    continue;
                case 4:
                    decoded[index] = value;
                    index = 6;
                    encoded = "";
                    state = 5;
                    continue;
                case 5:
                    decoded[index] = value;
                    index = 7;
                    encoded = "";
                    state = 6;
                    continue;
                case 6:
                    decoded[index] = value;
                    index = 8;
                    encoded = "";
                    state = 7;
                    continue;
                case 7:
                    decoded[index] = value;
                    index = 9;
                    encoded = "";
                    state = 8;
                    continue;
                case 8:
                    decoded[index] = value;
                    index = 10;
                    encoded = "";
                    state = 9;
                    continue;
                case 9:
                    decoded[index] = value;
                    index = 11;
                    encoded = "";
                    state = 10;
                    continue;
                case 10:
                    decoded[index] = value;
                    index = 12;
                    encoded = "";
                    state = 11;
                    continue;
                case 11:
                    decoded[index] = value;
                    index = 13;
                    encoded = "";
                    state = 12;
                    continue;
                case 12:
                    decoded[index] = value;
                    index = 14;
                    encoded = "";
                    state = 13;
                    continue;
                case 13:
                    decoded[index] = value;
                    break decode;
                default:
                    decoded[index] = value;
                    index = 1;
                    encoded = "";
                    state = 0;
                    continue;
            }
        }
        strings = decoded;
    }

    /**
     * init runs before most other work. When it returns false, the method returns at once after
     * the call in the failure branch, leaving binder null.
     */
    @Override
    public void onCreate() {
        cn.jiguang.c.d.e(strings[5], strings[4]);
        cn.jiguang.c.d.a(strings[5], strings[3] + Thread.currentThread().getId());
        // Created at entry, but its a() runs only at the end of a successful onCreate.
        k tracer = new k();
        if (!JCoreInterface.init(this, false)) {
            cn.jiguang.c.d.h(strings[5], strings[1]);
            return;
        }
        cn.jiguang.b.b.b.a(this);
        this.ownerThreadId = Thread.currentThread().getId();
        this.binder = new o(this);
        cn.jiguang.e.a.p(getApplicationContext());
        cn.jiguang.b.b.e.a().a((Context) this);
        cn.jiguang.b.b.e.a().a(this);
        // An OutOfMemoryError thrown by l.a is caught and passed to the strings[0] call, so the
        // tracer call and super.onCreate() still run.
        try {
            l.a(getApplicationContext(), 0L);
        } catch (OutOfMemoryError error) {
            cn.jiguang.c.d.g(strings[5], strings[0]);
        }
        tracer.a(strings[5], strings[2]);
        super.onCreate();
    }

    /**
     * init is repeated on every start command. Dispatch to m.a() happens only when init succeeds
     * and the intent carries both an action and extras.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action;
        Bundle bundle;
        cn.jiguang.c.d.d(strings[5], strings[11] + intent + strings[14] + a_2.c_3 + strings[10] + g.a_10.get());
        k tracer = new k();
        cn.jiguang.b.b.b.a(this);
        if (JCoreInterface.init(this, false)) {
            // The system may pass a null intent when it restarts a sticky service. In that case
            // action and bundle both stay null and nothing is dispatched.
            action = null;
            if (intent != null) {
                action = intent.getAction();
                bundle = intent.getExtras();
            } else {
                bundle = null;
            }
            if (bundle != null) {
                cn.jiguang.c.d.a(strings[5], strings[12] + bundle.toString());
            }
            if (!(action == null || bundle == null)) {
                m.a().a(this, action, bundle);
            }
            tracer.a(strings[5], strings[13]);
        } else {
            cn.jiguang.c.d.h(strings[5], strings[9]);
        }
        // 1 is Service.START_STICKY. If the process is killed, the system recreates the service
        // and calls this again, possibly with a null intent.
        return 1;
    }

    /**
     * super runs first, then c() on the object from cn.jiguang.b.b.e.a(), the same accessor that
     * onCreate passes this service to.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        cn.jiguang.c.d.c(strings[5], strings[8] + android.os.Process.myPid());
        cn.jiguang.b.b.e manager = cn.jiguang.b.b.e.a();
        getApplicationContext();
        manager.c();
    }

    /**
     * Returns the binder made in onCreate, which is null when init failed there.
     */
    @Override
    public IBinder onBind(Intent intent) {
        cn.jiguang.c.d.c(strings[5], strings[6]);
        cn.jiguang.b.b.b.a(this);
        return this.binder;
    }

    /**
     * Returns super's result, which is false, so the system will not call onRebind for later
     * binds.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        cn.jiguang.c.d.i(strings[5], strings[7]);
        return super.onUnbind(intent);
    }
}
