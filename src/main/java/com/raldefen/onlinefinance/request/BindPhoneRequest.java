/*
 * Sends the two bind-phone calls, one asking for a verification code and one verifying it, as
 * signed version 1.0 requests tagged 704 and 705. Responses for both tags are wrapped the same
 * way, with no parsing by tag.
 */
package com.raldefen.onlinefinance.request;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.response.PageInfo;

/**
 * analysisBelvoRiaData always returns null, so both tags only report success or failure.
 */
public class BindPhoneRequest extends BaseResponseHandler {

    public static final int BIND_PHONE_CODE_REQUEST = 704;
    public static final int VERIFY_PHONE_REQUEST = 705;

    public BindPhoneRequest(String className) {
        super(className);
    }

    /**
     * Ignores tag and pageInfo: the raw response text becomes the Data of a ResultInfo marked
     * RESULT_OK, so callers must parse content themselves.
     */
    @Override
    public Object analysisBelvoRiaData(String content, int tag, PageInfo pageInfo, boolean isRefreshRequst) throws Exception {
        // LoginBindPhoneActivity reads a ResultInfo (result, and Data as text)
        com.raldefen.onlinefinance.bean.ResultInfo info = new com.raldefen.onlinefinance.bean.ResultInfo();
        info.setResult(com.raldefen.onlinefinance.bean.ResultInfo.RESULT_OK);
        info.setData(content);
        return info;
    }


    /**
     * The type argument is not sent; only UserId and Phone go into the request.
     */
    public void sendBindPhoneCode(int type, String mobile, String userId){

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, BIND_PHONE_CODE_REQUEST, R.string.url_login_bind_phone_get_code);
        request.setApiVersion("1.0");
        request.addParams("UserId", userId);
        request.addParams("Phone", mobile);
        sendRequest(request);
    }

    /**
     * Tag 705 is what tells this response apart from the code request's 704; the phone goes under
     * TelNo and the code under TelAuthenCode.
     */
    public void verifyBindPhone(int type, String phone, String code, String userId){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, VERIFY_PHONE_REQUEST, R.string.url_login_bind_phone_get_code);
        request.setApiVersion("1.0");
        request.addParams("UserId", userId);
        request.addParams("TelAuthenCode", code);
        request.addParams("TelNo", phone);
        sendRequest(request);

    }
}
