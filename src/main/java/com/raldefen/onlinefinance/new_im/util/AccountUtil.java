package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.new_im.bean.CfgBean;
import com.raldefen.onlinefinance.new_im.bean.IMUser;

/**
 * 当前IM用户和IM服务器配置，保存在 SharedPreferences 中(IM服务与界面共用)
 */
public class AccountUtil {
    private static final String PREF_NAME = "new_im_account";

    private static AccountUtil instance;

    private IMUser user;
    private CfgBean cfgBean;

    public static synchronized AccountUtil getInstance() {
        if (instance == null) {
            instance = new AccountUtil();
        }
        return instance;
    }

    private AccountUtil() {
    }

    private SharedPreferences prefs() {
        return OnLineApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * 从不返回null：没有登录用户时返回一个无效用户(accountId为0)
     */
    public synchronized IMUser getUser() {
        if (user == null) {
            SharedPreferences sp = prefs();
            user = new IMUser();
            user.setAccountId(sp.getInt("imid", 0));
            user.setImAccount(sp.getString("im_account", null));
            user.setAvatar(sp.getString("avatar", null));
            user.setNickName(sp.getString("nick_name", null));
        }
        return user;
    }

    public synchronized void saveUser(IMUser user) {
        this.user = user;
        prefs().edit()
                .putInt("imid", user.getAccountId())
                .putString("im_account", user.getImAccount())
                .putString("avatar", user.getAvatar())
                .putString("nick_name", user.getNickName())
                .commit();
    }

    public synchronized void clearUser() {
        this.user = new IMUser();
        prefs().edit().remove("imid").remove("im_account").remove("avatar").remove("nick_name")
                .remove("login_prompt").commit();
    }

    /**
     * 从不返回null：没有配置时返回无效配置
     */
    public synchronized CfgBean getCfgBean() {
        if (cfgBean == null) {
            SharedPreferences sp = prefs();
            cfgBean = new CfgBean();
            cfgBean.setImIp(sp.getString("im_ip", null));
            cfgBean.setImPort(sp.getInt("im_port", 0));
        }
        return cfgBean;
    }

    public synchronized void saveCfgBean(CfgBean cfgBean) {
        this.cfgBean = cfgBean;
        prefs().edit().putString("im_ip", cfgBean.getImIp()).putInt("im_port", cfgBean.getImPort()).commit();
    }

    /**
     * 登录返回的提示标志(ulogin_ack.login_prompt)
     */
    public synchronized void setLoginPrompt(int loginPrompt) {
        prefs().edit().putInt("login_prompt", loginPrompt).commit();
    }
}
