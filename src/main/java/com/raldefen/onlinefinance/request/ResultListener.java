/*
 * Callback contract for request results, keyed by the request tag: success with a parsed object,
 * failure with a message, a ResultInfo with or without a message, and paged data.
 */
package com.raldefen.onlinefinance.request;

import com.raldefen.onlinefinance.bean.ResultInfo;

public abstract class ResultListener {
    public abstract void onSuccess(int tag, Object responseInfo);
    public abstract void onFailure(int tag, String message);
    public abstract void onResult(int tag, ResultInfo resultInfo);
    public abstract void onResultWithMessage(int tag, ResultInfo resultInfo, String message);
    public abstract void onDataReceived(int tag, int pageNo, Object data);
}
