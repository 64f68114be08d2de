package com.raldefen.onlinefinance.base;

import com.umeng.socialize.ShareAction;

/**
 * 带友盟分享的界面基类
 */
public class SocialShareBaseActivity extends ShareableBaseActivity {

    /**
     * 获取分享实例
     */
    public ShareAction getSocialService() {
        return new ShareAction(this);
    }
}
