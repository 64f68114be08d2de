// Stand-in for JCore's obfuscated state holder (cn.jiguang.b.a): c_3 tells whether init has run.
package cn.jiguang.b;

public class a_2 {
    public static boolean c_3 = false;
}
