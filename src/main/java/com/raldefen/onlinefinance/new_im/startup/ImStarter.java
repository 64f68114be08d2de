/*
 * Starts the IM connection from server-provided configuration and, as a BaseResponseHandler, also
 * parses HTTP responses. initUserAndStart builds the IM user and the server address, saves both
 * through AccountUtil and reopens all databases. It then calls startImServer, which connects
 * IMClient and restarts the NewIMServer service when the connection attempt fails.
 */
package com.raldefen.onlinefinance.new_im.startup;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.ProjectInfo;
import com.raldefen.onlinefinance.im.model.IMConfigMdl;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.new_im.IMClient;
import com.raldefen.onlinefinance.new_im.NewIMServer;
import com.raldefen.onlinefinance.new_im.bean.CfgBean;
import com.raldefen.onlinefinance.new_im.bean.IMUser;
import com.raldefen.onlinefinance.new_im.db.core.DBManager;
import com.raldefen.onlinefinance.new_im.util.AccountUtil;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

/**
 * im启动相关信息
 */
public class ImStarter extends BaseResponseHandler {
    public ImStarter(String tag) {
        super(tag);
    }

    @Override
    public Object analysisBelvoRiaData(String tag, int response_code, PageInfo pageInfo, boolean issucces) throws Exception {
        Object data = null;
        switch (response_code) {
            case 501:// 详情
                data = new Gson().fromJson(tag, ProjectInfo.class);
                break;
        }

        return data;
    }

    /**
     * 初始化用户信息，并且开始登陆中间件
     */
    public void initUserAndStart(Context context, IMConfigMdl configMdl) {
        IMUser user = new IMUser();
        // 设置信息
        user.setAccountId(configMdl.getImId());
        user.setImAccount(configMdl.getAccount());
        // Avatar and nickname are copied only when getUser_2 is non-null; otherwise the user is
        // saved without them.
        if (OnLineApplication.getUser_2() != null) {
            user.setAvatar(OnLineApplication.getContext().getUserBasicInfo().getHeadImage());
            user.setNickName(OnLineApplication.getContext().getUserBasicInfo().getNickName());
        }
        // 设置服务器信息
        CfgBean cfgBean = new CfgBean();
        cfgBean.setImIp(configMdl.getIp());
        cfgBean.setImPort(configMdl.getPort());
        Logs.v("--IM--", "IM配置信息获取成功:准备启动IM服务器");
        // 重新初始化用户信息
        AccountUtil.getInstance().saveUser(user);
        AccountUtil.getInstance().saveCfgBean(cfgBean);
        // All databases are closed and reopened after the new user and server settings are saved,
        // and before the connection is attempted.
        DBManager.getInstance().closeAllDb(OnLineApplication.getContext());
        DBManager.getInstance().openAllDb(OnLineApplication.getContext());
        this.startImServer(context, cfgBean);
    }

    /**
     * 启动IM服务
     */
    public void startImServer(Context context, CfgBean cfgBean) {
        // A null cfgBean makes this method do nothing.
        if (null != cfgBean) {
            boolean bstart = IMClient.getInstance().connectTo(cfgBean.getImIp(), cfgBean.getImPort());
            // 连接失败时重启IM服务
            if (!bstart) {
                Logs.v("--IM--", "绑定IM进程启动IM服务失败");
                Intent intent = new Intent(context, NewIMServer.class);
                // When the connection fails, the service is stopped and then started again.
                context.stopService(intent);
                context.startService(intent);
            }
        }
    }

}
