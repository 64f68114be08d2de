package com.raldefen.onlinefinance.util;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.HttpEntity;

/**
 * 共用的 AsyncHttpClient（android-async-http）。
 */
public class HttpUtils {

    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static AsyncHttpClient getAsyncHttpClient() {
        return client;
    }

    public static RequestHandle post(Context context, String url, HttpEntity entity, String contentType,
                                     ResponseHandlerInterface responseHandler) {
        return client.post(context, url, entity, contentType, responseHandler);
    }
}
