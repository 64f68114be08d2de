/*
 * Sends the two Fadada signing requests, automatic (request code 804) and manual (805), as version
 * 3.0 signed POSTs with the same project, type, amount and pay password parameters. Replies reach
 * analysisBelvoRiaData after BaseResponseHandler has removed the envelope. The request code chosen
 * here decides how the payload is read: 804 becomes an AutoResult bean, and 805 yields only the
 * ExtSignUrl string. Any other code returns null.
 */
package com.raldefen.onlinefinance.fadada;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.guarantee_cpy.AutoResult;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.StringUtil;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

import org.json.JSONObject;

/**
 * 法大大自动签章与手动签章请求
 */

public class FadadaSignatureController extends BaseResponseHandler {

    public static final int PAGE_SIZE = 10;

    public FadadaSignatureController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    public Object analysisBelvoRiaData(String data, int requestCode, PageInfo pageInfo, boolean isErrorReported) throws Exception {
        Object result = null;
        switch (requestCode) {
            case 804:
                result = mGson.fromJson(data, AutoResult.class);

                break;
            case 805:
                // getString throws when ExtSignUrl is missing or when the payload is not JSON
                // object text, and analysisData then reports the reply as a data parse error.
                result = new JSONObject(data).getString("ExtSignUrl");
                break;

        }
        return result;
    }

    public void requestAutoSignature(String projectId, int type, String amount, String payPwd) {

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 804, R.string.url_post_fadada_auto_signature);
        request.setApiVersion(VERSION_3_0);
        request.addParams("ProjectId", projectId);
        request.addParams("Type", type);
        request.addParams("Amount", amount);
        request.addParams("PayPwd", StringUtil.doEmpty(payPwd, ""));
        request.setRequestType(HTTP_TYPE.POST);

        sendRequest(request);
    }


    public void requestManualSignature(String projectId, int type, String amount, String payPwd) {

        SignedHttpRequest request = new SignedHttpRequest(mediatorName, 805, R.string.url_post_fadada_manual_signature);
        request.setApiVersion(VERSION_3_0);
        request.addParams("ProjectId", projectId);
        request.addParams("Type", type);
        request.addParams("Amount", amount);
        request.addParams("PayPwd", StringUtil.doEmpty(payPwd, ""));
        // FromSource 0 is sent only with the manual request; the automatic request otherwise
        // carries the same parameters.
        request.addParams("FromSource", 0);
        request.setRequestType(HTTP_TYPE.POST);

        sendRequest(request);
    }

}
