// Stand-in for the Weibo SDK (com.sina.weibo.sdk.share.WbShareHandler): there is no Weibo client, so a share only tells the user so.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.widget.Toast;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        Toast.makeText(activity, "微博客户端不可用，无法分享", Toast.LENGTH_SHORT).show();
    }
}
