package com.raldefen.onlinefinance.controller_cg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.common.CommonResponse;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.controller.HttpController;
import com.belvoria.frame.model.request.HttpRequest;
import com.belvoria.frame.model.response.HttpResponse;
import com.belvoria.frame.model.response.PageInfo;

/**
 * Unwraps the common reply envelope and hands its data to the subclass by request code. All
 * requests pass through the network and token checks here.
 */
public abstract class BaseController extends HttpController {

    protected String mediatorName;

    protected static final String VERSION_1_0_0 = "1.0.0";

    public BaseController(String mediatorName) {
        this.mediatorName = mediatorName;
    }

    @Override
    public Object[] analysisData(String result, int requestCode, PageInfo pageInfo, HttpResponse response) {
        // Slot 0 holds the success flag. Slot 1 holds the parsed data, or the raw data string.
        Object[] objects = new Object[2];

        CommonResponse commonResponse = JSON.parseObject(result, CommonResponse.class);
        // True only when respCode is exactly "0000". A null code counts as failure.
        objects[0] = "0000".equals(commonResponse.getRespCode());

        Object object = null;

        // Subclasses see only non-empty data. Empty or null data is passed through as is.
        if (!TextUtils.isEmpty(commonResponse.getData())) {
            object = analysisBelvoRiaData(commonResponse.getData(), requestCode);
        }
        // A null result from the subclass falls back to the raw data string.
        if (object == null) {
            objects[1] = commonResponse.getData();
        } else {
            objects[1] = object;
        }
        return objects;
    }

    @Override
    public void sendRequest(com.belvoria.frame.model.request.HttpRequest request) {
        // When offline, the request fails at once with code -911 and is never sent.
        if (!Tools.isNetWorkAvailable()) {
            netError(request);
            return;
        }
        AccessToken accessToken = OnLineApplication.getContext().getToken();
        // The token header is added only when a token is present. getToken() must not return null.
        if (!TextUtils.isEmpty(accessToken.getToken())) {
            request.addHeader("token", accessToken.getToken());
        }
        super.sendRequest(request);
    }

    protected abstract Object analysisBelvoRiaData(String result, int requestCode);

    /**
     * Reports a failure through onFailure with -911 set as both the string and the int code, so a
     * check on either one matches.
     */
    private void netError(HttpRequest request) {
        HttpResponse httpResponse = new HttpResponse(request.getMediatorName());
        httpResponse.setErrorCode(String.valueOf(-911));
        httpResponse.setCode(-911);
        httpResponse.setErrorMsg("当前网络不可用，请检查网络");
        httpResponse.setRequestId(request.getRequestID());
        httpResponse.setRequestUrl(request.getUrl());
        onFailure(httpResponse);
    }
}
