// Stand-in for JCore's obfuscated service binder (cn.jiguang.b.d.o).
package cn.jiguang.b.d;

import android.content.Context;

public class o extends cn.jiguang.android.b {
    public o(Context context) {
        super(context);
    }
}
