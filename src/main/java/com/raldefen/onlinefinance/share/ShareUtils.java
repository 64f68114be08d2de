package com.raldefen.onlinefinance.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.raldefen.onlinefinance.util.ToastUtil;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.share.WbShareHandler;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.List;

/**
 * 各平台分享的工具：平台键、微信、微博、QQ
 */
public class ShareUtils {

    public static final String KEY_WEIXIN_FRIEND = "WEIXIN_FRIEND";
    public static final String KEY_WEIXIN_CIRCLE = "WEIXIN_FRIEND_CIRCLE";
    public static final String KEY_QQ = "qq";
    public static final String KEY_QZONE = "qqzone";
    public static final String KEY_WEIBO = "wei_bo";
    public static final String KEY_SMS = "SMS";
    public static final String KEY_BELVORIA_FRIEND = "belvoria_friend";
    public static final String KEY_BELVORIA_CIRCLE = "belvoria_circle";
    /** 微信朋友圈需要的最低API版本 */
    private static final int TIMELINE_SUPPORTED_SDK_INT = 0x21020001;

    private static ShareUtils instance;

    public static synchronized ShareUtils getIntance() {
        if (instance == null) {
            instance = new ShareUtils();
        }
        return instance;
    }

    /**
     * H5传来的分享类型序号对应的平台键，未知序号为空串
     */
    public static String getShareKey(int type) {
        switch (type) {
            case 1:
                return KEY_WEIXIN_FRIEND;
            case 2:
                return KEY_WEIXIN_CIRCLE;
            case 3:
                return KEY_QQ;
            case 4:
                return KEY_QZONE;
            case 5:
                return KEY_WEIBO;
            case 6:
                return KEY_SMS;
            case 7:
                return KEY_BELVORIA_FRIEND;
            case 8:
                return KEY_BELVORIA_CIRCLE;
            default:
                return "";
        }
    }

    /**
     * 平台键的显示名
     */
    public static String getShareName(String key) {
        if (KEY_WEIXIN_FRIEND.equals(key)) return "微信好友";
        if (KEY_WEIXIN_CIRCLE.equals(key)) return "朋友圈";
        if (KEY_QQ.equals(key)) return "QQ";
        if (KEY_QZONE.equals(key)) return "QQ空间";
        if (KEY_WEIBO.equals(key)) return "新浪微博";
        if (KEY_SMS.equals(key)) return "短信";
        if (KEY_BELVORIA_FRIEND.equals(key)) return "好友";
        if (KEY_BELVORIA_CIRCLE.equals(key)) return "圈子";
        return key;
    }

    public boolean isWXAppInstalledAndSupported(Context context, IWXAPI api) {
        return api != null && api.isWXAppInstalled() && api.getWXAppSupportAPI() > 0;
    }

    /**
     * 分享到微信：timeline 为 true 时到朋友圈，否则到好友会话
     */
    public void shareWeiChat(ShareBusinessBean bean, IWXAPI api, Context context, boolean timeline) {
        if (timeline && api.getWXAppSupportAPI() < TIMELINE_SUPPORTED_SDK_INT) {
            ToastUtil.showToast("当前微信版本不支持分享到朋友圈");
            return;
        }
        WXMediaMessage msg;
        if (!TextUtils.isEmpty(bean.mShareUrlViewForWecaht) || !TextUtils.isEmpty(bean.mShareUrlView)) {
            WXWebpageObject webpage = new WXWebpageObject();
            webpage.webpageUrl = !TextUtils.isEmpty(bean.mShareUrlViewForWecaht) ? bean.mShareUrlViewForWecaht : bean.mShareUrlView;
            msg = new WXMediaMessage(webpage);
            msg.title = bean.title;
            if (bean.mBitmap != null) {
                msg.setThumbImage(bean.mBitmap);
            }
        } else {
            WXTextObject textObject = new WXTextObject();
            textObject.text = bean.mShareContent;
            msg = new WXMediaMessage(textObject);
        }
        msg.description = bean.mShareContent;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = timeline ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * 分享到微博（取第一条内容）
     */
    public void shareWeiBo(List<ShareBusinessBean> list, WbShareHandler handler, Activity activity) {
        if (list == null || list.isEmpty() || handler == null) {
            return;
        }
        ShareBusinessBean bean = list.get(0);
        String text = bean.mShareContent;
        if (!TextUtils.isEmpty(bean.mShareUrlView)) {
            text = (text == null ? "" : text) + " " + bean.mShareUrlView;
        }
        TextObject textObject = new TextObject();
        textObject.text = text;
        WeiboMultiMessage message = new WeiboMultiMessage();
        message.textObject = textObject;
        handler.shareMessage(message, false);
    }

    /**
     * 分享到QQ，结果由 listener 接收
     */
    public void shareToQQ(ShareBusinessBean bean, Tencent tencent, IUiListener listener, Activity activity) {
        Bundle params = new Bundle();
        params.putString("title", TextUtils.isEmpty(bean.title) ? bean.mShareContent : bean.title);
        params.putString("summary", bean.mShareContent);
        params.putString("targetUrl", bean.mShareUrlView);
        params.putString("imageUrl", bean.mShareImageUrl);
        tencent.shareToQQ(activity, params, listener);
    }
}
