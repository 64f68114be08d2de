/*
 * Restarts the IM connection and its background service from the saved configuration, but only
 * when the client is not already running and that configuration is valid.
 */
package com.raldefen.onlinefinance.new_im.util;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;

import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.NewIMServer;
import com.raldefen.onlinefinance.new_im.bean.CfgBean;
import com.belvoria.util.log.Logs;

/**
 * 根据已保存的IM配置信息重启IM服务的工具类
 */
public class IMReLogin {
    private static IMReLogin mIMReLogin;

    private IMReLogin() {
    }

    /**
     * Created on the first call and reused afterwards, with no locking around the creation.
     */
    public static IMReLogin getmInstance() {
        if (mIMReLogin == null) {
            mIMReLogin = new IMReLogin();
        }
        return mIMReLogin;
    }

    /**
     * 试圖重啓IM服務
     */
    public void tryRestartIM(@NonNull Context context) {
        if (!IMClient.getInstance().isRunning()) {
            CfgBean cfgBean = AccountUtil.getInstance().getCfgBean();
            if (cfgBean.isValid()) {
                // Connects the client to the saved IP and port first, then starts NewIMServer with
                // the given context.
                IMClient.getInstance().connectTo(cfgBean.getImIp(), cfgBean.getImPort());
                Logs.v("--IM--", "绑定IM进程启动IM服务失败--IMReLogin");
                Intent intentService = new Intent(context, NewIMServer.class);
                context.startService(intentService);
            }
        }
    }
}
