// Stand-in for android-async-http's TextHttpResponseHandler(Looper), which 1.4.8 lacks: the text handler with its callbacks on the given Looper.
package com.loopj.android.http;

import android.os.Looper;

import org.apache.http.Header;

public abstract class LooperTextHttpResponseHandler extends AsyncHttpResponseHandler {

    public LooperTextHttpResponseHandler(Looper looper) {
        super(looper);
        setCharset(DEFAULT_CHARSET);
    }

    public abstract void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable);

    public abstract void onSuccess(int statusCode, Header[] headers, String responseString);

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        onSuccess(statusCode, headers, TextHttpResponseHandler.getResponseString(responseBytes, getCharset()));
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable throwable) {
        onFailure(statusCode, headers, TextHttpResponseHandler.getResponseString(responseBytes, getCharset()), throwable);
    }
}
