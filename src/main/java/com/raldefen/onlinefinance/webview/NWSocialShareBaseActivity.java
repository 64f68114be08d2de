/*
 * Adds sharing and location reporting to a web activity whose JsWebView a subclass supplies.
 * shareFromJson turns a page's JSON request into a ShareBusinessBean plus a set of platforms, and
 * shows a bottom share dialog. The dialog calls share back: in-app targets go to the posting or
 * chat screens, and other platforms go through a background image download, then SocialShare on
 * the main thread. Replies reach the page through sendToJs, and the bitmap field is written during
 * the download task and read in the posted main-thread task.
 */
package com.raldefen.onlinefinance.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.base.ShareableBaseActivity;
import com.raldefen.onlinefinance.bean.CircleCommonShareBean;
import com.raldefen.onlinefinance.im.ui.activity.RecentChatMsg;
import com.raldefen.onlinefinance.im.ui.activity.circle.CirclePostBaseActivity;
import com.raldefen.onlinefinance.location.LocationManager2;
import com.raldefen.onlinefinance.location.bean.LocationInfo;
import com.raldefen.onlinefinance.location.callback.LocationCallback;
import com.raldefen.onlinefinance.share.MyShareDialog;
import com.raldefen.onlinefinance.share.ShareBusinessBean;
import com.raldefen.onlinefinance.share.SharePlatForm;
import com.raldefen.onlinefinance.share.ShareUtils;
import com.raldefen.onlinefinance.share.SocialShare;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.raldefen.onlinefinance.view.JsWebView;
import com.belvoria.frame.controller.bitmap.bmp.download.SimpleDownloader;
import com.belvoria.frame.controller.interf.ThreadCallBack;
import com.belvoria.frame.util.ThreadUtils;
import com.belvoria.util.log.Logs;
import com.umeng.socialize.ShareAction;

import java.util.HashMap;
import java.util.LinkedHashMap;

public abstract class NWSocialShareBaseActivity extends ShareableBaseActivity implements MyShareDialog.MyShareCallback {

    private ShareAction socialShare;

    public Bitmap bitmap;
    protected ShareBusinessBean shareBean;
    public static final int REQUEST_CODE_FRIEND = 0x02;
    public static final int REQUEST_CODE_CIRCLE = 0x03;

    /***
     * 获取分享实例
     */
    public ShareAction getSocialService() {
        // Each call builds a new ShareAction bound to this activity; nothing is cached.
        return new ShareAction(NWSocialShareBaseActivity.this);
    }

    /**
     * @param data 分享入参
     */
    public void shareFromJson(JSONObject data) {
        try {
            // A request without a type entry shows no dialog. Any exception while parsing, such as
            // a type that is not an array, is swallowed by the catch below with the same result.
            if (!data.containsKey("type"))
                return;
            // The linked map keeps platforms in the order the page listed them, and a repeated
            // type collapses into one entry.
            HashMap<String, Boolean> platformShowCheck = new LinkedHashMap<>();//需要显示的平台
            //生成shareBean
            ShareBusinessBean shareBusinessBean = new ShareBusinessBean();
            if (data.containsKey("title"))
                shareBusinessBean.title = data.getString("title");

            if (data.containsKey("desc"))
                shareBusinessBean.mShareContent = data.getString("desc");

            if (data.containsKey("imgUrl"))
                shareBusinessBean.mShareImageUrl = data.getString("imgUrl");

            if (data.containsKey("link")) {
                shareBusinessBean.mShareUrlView = data.getString("link");
                // The same link fills both mShareUrlView and mShareUrlViewForWecaht.
                shareBusinessBean.mShareUrlViewForWecaht = data.getString("link");
            }

            shareBusinessBean.contentType = 7;

            //设置需要显示的分享平台
            JSONArray typeMenus = data.getJSONArray("type");
            for (int i = 0; i < typeMenus.size(); i++) {
                int shareType = typeMenus.getIntValue(i);
                // Codes for which getShareKey gives an empty name are skipped. For example, with
                // type [1, 99] only the platform for 1 is offered if 99 has no key.
                String sharePlatFormName = ShareUtils.getShareKey(shareType);
                if (!StringUtil.isEmpty(sharePlatFormName))
                    platformShowCheck.put(sharePlatFormName, true);
            }

            showShareDialog(shareBusinessBean, platformShowCheck);

        } catch (Exception e) {
            //shareBean初始化错误
        }
    }

    private void showShareDialog(ShareBusinessBean shareBusinessBean, HashMap<String, Boolean> platformShowCheckedList) {
        // 分享自定义弹框
        MyShareDialog dialog = new MyShareDialog(NWSocialShareBaseActivity.this, NWSocialShareBaseActivity.this, platformShowCheckedList, shareBusinessBean);
        // The dialog sits at the bottom and spans the full screen width. It has no title but has a
        // cancel button, and it closes on a tap outside it.
        dialog.setGravity(Gravity.BOTTOM); // 设置弹框在界面所在的位置
        // 按屏幕宽度设置弹框的宽
        dialog.setAttribute(Tools.getScreenPixelsWidth(NWSocialShareBaseActivity.this), 0);
        dialog.isShowTitle(false);// 是否显示标题
        dialog.isShowCancle(true);
        dialog.setCanceledOnTouchOutside(true); // 设置点击空白处关闭弹框
        dialog.show(); // 显示弹框
    }

    @Override
    public void share(SharePlatForm sharePlatForm, ShareBusinessBean shareBusinessBean) {
        // Kept in the shareBean field so the chosen content outlives this call, for example while
        // the circle or friend screen is open.
        shareBean = shareBusinessBean;

        if ("belvoria_circle".equals(sharePlatForm.platForm)) {//分享到圈子
            // Both in-app targets need a signed-in user; an empty user id sends the user to login
            // instead.
            if (TextUtils.isEmpty(OnLineApplication.getCurrentUser().getUserId())) {
                gotoLogin();
            } else {
                CircleCommonShareBean sharebean = new CircleCommonShareBean();
                sharebean.imageUrl = shareBusinessBean.mShareImageUrl;
                sharebean.linkUrl = shareBusinessBean.mShareUrlView;
                sharebean.shareTitle = shareBusinessBean.title;
                // The circle bean and type 5 go to the post screen, and its result comes back
                // under REQUEST_CODE_CIRCLE.
                Intent intent = new Intent(NWSocialShareBaseActivity.this, CirclePostBaseActivity.class);
                intent.putExtra("object", sharebean);
                intent.putExtra("type", 5);
                startActivityForResult(intent, REQUEST_CODE_CIRCLE);
            }
        } else if ("belvoria_friend".equals(sharePlatForm.platForm)) {//分享给好友
            if (TextUtils.isEmpty(OnLineApplication.getCurrentUser().getUserId())) {
                gotoLogin();
            } else {
                Intent intent = new Intent(this, RecentChatMsg.class);
                startActivityForResult(intent, REQUEST_CODE_FRIEND);
            }
        } else {
            // For external platforms the image download starts in the background, and the page is
            // told at once through setShare with the platform key, before the share itself has
            // run.
            ShareRequest request = new ShareRequest();
            request.platform = sharePlatForm;
            request.shareBean = shareBusinessBean;
            prepareShare(request);
            HashMap<String, Object> args = new HashMap<>();
            args.put("type",sharePlatForm.platForm);
            if (getWebView()!=null)
                getWebView().sendToJs("setShare", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "success", args));
        }

    }

    /**
     * Pairs the content with the chosen platform for the hand-off from the dialog through the
     * download to doShare.
     */
    private class ShareRequest {
        public ShareBusinessBean shareBean;
        public SharePlatForm platform;
    }

    /**
     * 分享之前执行
     */
    private void prepareShare(final ShareRequest request) {
        // The progress shown here is dismissed only in doShare, after the download step posts
        // back.
        showProgress("正在准备分享数据....");
        ThreadUtils.getInstance().runChildThreadInPool(new ThreadCallBack() {

            @Override
            public void prepareTask(Object shareRequest) {
                onPrepare((ShareRequest) shareRequest);
            }

            @Override
            public void doTask(Object shareRequest) {
                downloadImage((ShareRequest) shareRequest);
            }

            @Override
            public void endTask(Object shareRequest) {
                onFinish((ShareRequest) shareRequest);
            }

            public void onPrepare(ShareRequest shareRequest) {
            }

            public void downloadImage(ShareRequest shareRequest) {
                // Reset first, so a thumbnail left from an earlier share is not reused when this
                // URL is empty or fails to load.
                bitmap = null;
                try {
                    SimpleDownloader downloader = new SimpleDownloader();
                    // Uses the captured request, the same object passed in as shareRequest. A
                    // decode that yields null leaves bitmap null; a successful one is scaled to 96
                    // by 96 pixels.
                    if (!StringUtil.isEmpty(request.shareBean.mShareImageUrl)) {
                        byte[] bytes = downloader.download(request.shareBean.mShareImageUrl);
                        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                        if (bitmap != null)
                            bitmap = Bitmap.createScaledBitmap(bitmap, 96, 96, true);
                    }
                } catch (Exception e) {
                    // Download and decode errors are only logged, and the default thumbnail below
                    // covers them.
                    Logs.logE(e);
                }

                // The bundled share image is decoded every time, even when a download succeeded,
                // so the fallback is ready for the posted task.
                final Bitmap defaultBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ano_loan_share);
                Handler handler = new Handler(Looper.getMainLooper());
                // doShare touches the UI, so it is posted to the main looper and runs on the UI
                // thread, whichever thread runs this task.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (bitmap != null) {
                            doShare(request, bitmap);
                        } else {
                            doShare(request, defaultBitmap);
                        }
                    }
                });
            }

            public void onFinish(ShareRequest shareRequest) {
            }
        }, request);
    }

    /**
     * 分享数据
     *
     * @param shareRequest 分享平台及内容
     * @param bitmap       分享缩略图
     */
    public void doShare(ShareRequest shareRequest, Bitmap bitmap) {
        // Ends the progress started in prepareShare and attaches the chosen thumbnail to the bean.
        // It then hands platform and content to SocialShare, with a fresh ShareAction and the
        // page's web view.
        dismissProgress();
        ShareBusinessBean shareBox = shareRequest.shareBean;
        SharePlatForm platForm = shareRequest.platform;
        shareBox.mBitmap = bitmap;
        new SocialShare(getSocialService(),getWebView()).share(this, platForm, shareBox);
    }

    /**
     * Subclasses supply this; the setShare and getPosition replies go through it.
     */
    public abstract JsWebView getWebView();

    /**
     * 获取当前位置信息
     */
    public void requestLocation() {
        // Both outcomes reply under getPosition. Success carries the coordinates and address
        // parts; failure carries OTHER_ERRORS_CODE, the failure message and no data.
        LocationCallback callback = new LocationCallback() {

            @Override
            public void onSuccess(LocationInfo location) {
                HashMap<String, Object> args = new HashMap<>();
                args.put("latitude", location.getLatitude());
                args.put("longitude", location.getLongitude());
                args.put("province", location.getProvince());
                args.put("city", location.getCity());
                args.put("district", location.getDistrict());
                args.put("address", location.getAddress());
                getWebView().sendToJs("getPosition", JsResponseBuilder.buildMessageResult(JsResponseBuilder.SUCCESS_CODE, "获取定位信息成功", args));
            }

            @Override
            public void onFail(String msg) {
                getWebView().sendToJs("getPosition", JsResponseBuilder.buildMessageResult(JsResponseBuilder.OTHER_ERRORS_CODE, msg, (HashMap<String, Object>) null));
            }
        };
        LocationManager2.loadLocation(OnLineApplication.getContext(), callback);
    }
}
