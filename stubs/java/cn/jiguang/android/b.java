// Stand-in for JCore's obfuscated binder base (cn.jiguang.android.b): a local Binder that hands back its service context.
package cn.jiguang.android;

import android.content.Context;
import android.os.Binder;

public class b extends Binder {
    private final Context context;

    public b(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
