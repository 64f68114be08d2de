package com.raldefen.onlinefinance.share;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.raldefen.onlinefinance.util.ToastUtil;
import com.raldefen.onlinefinance.view.JsWebView;
import com.raldefen.onlinefinance.webview.JsResponseBuilder;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;

/**
 * 通过友盟分享（短信走系统短信）
 */
public class SocialShare {

    private final ShareAction shareAction;
    private final JsWebView webView;

    public SocialShare(ShareAction shareAction) {
        this(shareAction, null);
    }

    public SocialShare(ShareAction shareAction, JsWebView webView) {
        this.shareAction = shareAction;
        this.webView = webView;
    }

    public void share(Activity activity, SharePlatForm platForm, ShareBusinessBean bean) {
        String text = buildText(bean);
        if (ShareUtils.KEY_SMS.equals(platForm.platForm)) {
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
            intent.putExtra("sms_body", text);
            try {
                activity.startActivity(intent);
            } catch (Exception e) {
                onFail("没有可用的短信应用");
            }
            return;
        }
        SHARE_MEDIA media = toMedia(platForm.platForm);
        if (media == null) {
            onFail("不支持的分享平台");
            return;
        }
        shareAction.setPlatform(media).withText(text).setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtil.showToast("分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                onFail("分享失败");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
            }
        }).share();
    }

    private static String buildText(ShareBusinessBean bean) {
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(bean.title)) {
            sb.append(bean.title).append(' ');
        }
        if (!TextUtils.isEmpty(bean.mShareContent)) {
            sb.append(bean.mShareContent);
        }
        if (!TextUtils.isEmpty(bean.mShareUrlView)) {
            sb.append(' ').append(bean.mShareUrlView);
        }
        return sb.toString().trim();
    }

    private static SHARE_MEDIA toMedia(String key) {
        if (ShareUtils.KEY_WEIXIN_FRIEND.equals(key)) return SHARE_MEDIA.WEIXIN;
        if (ShareUtils.KEY_WEIXIN_CIRCLE.equals(key)) return SHARE_MEDIA.WEIXIN_CIRCLE;
        if (ShareUtils.KEY_QQ.equals(key)) return SHARE_MEDIA.QQ;
        if (ShareUtils.KEY_QZONE.equals(key)) return SHARE_MEDIA.QZONE;
        if (ShareUtils.KEY_WEIBO.equals(key)) return SHARE_MEDIA.SINA;
        return null;
    }

    private void onFail(String msg) {
        ToastUtil.showToast(msg);
        if (webView != null) {
            webView.sendToJs("setShare", JsResponseBuilder.buildMessageResult(JsResponseBuilder.OTHER_ERRORS_CODE, msg, (HashMap<String, Object>) null));
        }
    }
}
