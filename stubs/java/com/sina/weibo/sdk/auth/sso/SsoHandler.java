// Stand-in for the Weibo SDK (com.sina.weibo.sdk.auth.sso.SsoHandler): no Weibo client, so an SSO reply never carries a token.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
