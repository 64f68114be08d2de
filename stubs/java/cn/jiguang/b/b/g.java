// Stand-in for JCore's obfuscated connection state (cn.jiguang.b.b.g): a_10 is the connection state, 0 while not connected.
package cn.jiguang.b.b;

import java.util.concurrent.atomic.AtomicInteger;

public class g {
    public static final AtomicInteger a_10 = new AtomicInteger(0);
}
