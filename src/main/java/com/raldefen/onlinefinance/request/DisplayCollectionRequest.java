/*
 * Requests repayment details for a single project and hands the raw response text back wrapped in
 * a ResponseInfo.
 */
package com.raldefen.onlinefinance.request;

import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.belvoria.frame.model.response.PageInfo;

/**
 * 查看回款信息请求控制器
 * 
 */
public class DisplayCollectionRequest extends BaseResponseHandler {

    /**
     * 回款信息
     */
    public static final int REQUEST_CHECK_DISPLAY_COLLENCTION = 1012;

    public DisplayCollectionRequest(String name) {
        super(name);
    }

    @Override
    public Object analysisBelvoRiaData(String json, int requestCode, PageInfo pageInfo, boolean networkSuccess)
            throws Exception {
        ResponseInfo info = new ResponseInfo();
        // Only the collection request code stores the raw JSON string; any other code yields a
        // ResponseInfo with no data set.
        switch (requestCode) {
            case REQUEST_CHECK_DISPLAY_COLLENCTION:
                info.setData(json);
                break;
        }
        return info;
    }

    /**
     * Sends nothing when projectId is null or empty. Otherwise it posts ProjectId under the
     * collection request code with API version 3.6.
     */
    public void checkDisplayCollection(String projectId) {
        if (!TextUtils.isEmpty(projectId)) {
            SignedHttpRequest doRequest = new SignedHttpRequest(mediatorName, REQUEST_CHECK_DISPLAY_COLLENCTION,
                    R.string.url_CHECK_DISPLAY_COLLENCTION);
            doRequest.setApiVersion("3.6");
            doRequest.addParams("ProjectId", projectId);
            sendRequest(doRequest);
        }
    }
}
