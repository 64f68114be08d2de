package com.raldefen.onlinefinance.ocr;

import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the LinkFace cloud card-parse API: no request leaves the device. The app holds no
 * valid app id/secret for that service, so every parse request is refused, as the service refuses
 * unknown credentials.
 */
public class LFHttpRequestUtils {

    /**
     * 服务拒绝时的状态码
     */
    public static final int STATUS_UNAUTHORIZED = 401;

    private static String baseUrl;

    public static void initClient(String url) {
        baseUrl = url;
    }

    /**
     * 提交 SDK 的识别结果请求解析；结果在主线程回调
     */
    public static void postDecodeCard(String appId, String appSecret, byte[] cardResult, final LFNetworkCallback callback) {
        if (callback == null) {
            return;
        }
        final String message = baseUrl == null ? "未初始化解析服务" : "解析服务未授权";
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.failed(STATUS_UNAUTHORIZED, message);
            }
        });
    }
}
