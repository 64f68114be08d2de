package com.raldefen.onlinefinance.ui.activity.face.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Face++ ID-card OCR web API: no request leaves the device. The app holds no
 * API key for that service, so every recognition request is refused (onFailure with 401), as the
 * service answers a request without a valid key.
 */
public class FaceIDCardRecognizer {

    /**
     * 服务拒绝（无有效 API key）
     */
    public static final int ERROR_AUTHENTICATION = 401;
    /**
     * 没有图片
     */
    public static final int ERROR_NO_IMAGE = -1;

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * 识别身份证两面
     *
     * @param url         识别服务地址
     * @param frontImage  正面图片
     * @param backImage   反面图片，可为 null
     * @param requestCode 原样回传
     */
    public void recognizeIdCard(String url, byte[] frontImage, byte[] backImage, int requestCode, IDCardCallback callback) {
        boolean hasImage = (frontImage != null && frontImage.length > 0) || (backImage != null && backImage.length > 0);
        request(hasImage, requestCode, callback);
    }

    /**
     * 识别身份证一面
     *
     * @param side 1 正面，2 反面；其他值按图片内容
     */
    public void recognizeSingleSide(String url, byte[] image, int side, int requestCode, IDCardCallback callback) {
        request(image != null && image.length > 0, requestCode, callback);
    }

    private void request(final boolean hasImage, final int requestCode, final IDCardCallback callback) {
        if (callback == null) {
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onPre(requestCode);
                if (!hasImage) {
                    callback.onFailure(requestCode, ERROR_NO_IMAGE, "没有身份证图片", null);
                } else {
                    callback.onFailure(requestCode, ERROR_AUTHENTICATION, "身份证识别服务未授权", null);
                }
            }
        });
    }
}
