package com.raldefen.onlinefinance.base;

import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 可分享/第三方登录界面的基类：按需创建微信、QQ、微博的接口实例
 */
public class ShareableBaseActivity extends BelvoRiaBaseActivity {

    public static final String WECHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    public static final String QQ_APP_ID = "YOUR_QQ_APP_ID";

    private IWXAPI wxApi;
    private Tencent tencent;
    private WbShareHandler wbShareHandler;

    public IWXAPI getWXAPI() {
        if (wxApi == null) {
            wxApi = WXAPIFactory.createWXAPI(getApplicationContext(), WECHAT_APP_ID, true);
            wxApi.registerApp(WECHAT_APP_ID);
        }
        return wxApi;
    }

    public Tencent getTencentAPI() {
        if (tencent == null) {
            tencent = Tencent.createInstance(QQ_APP_ID, getApplicationContext());
        }
        return tencent;
    }

    public WbShareHandler getWeiboAPI() {
        if (wbShareHandler == null) {
            wbShareHandler = new WbShareHandler(this);
        }
        return wbShareHandler;
    }
}
