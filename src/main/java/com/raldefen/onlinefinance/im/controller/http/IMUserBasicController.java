/*
 * Fetches a user's basic IM info through the BaseController pipeline: getUserBasicData posts a
 * signed JSON request under ID 50000, and analysisBelvoRiaData decodes the reply into
 * BasicInfoData.
 */
package com.raldefen.onlinefinance.im.controller.http;

import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.controller_cg.BaseController;
import com.raldefen.onlinefinance.im.model.BasicInfoData;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

public class IMUserBasicController extends BaseController {
    public static final int HTTS_IM_USERINFO_BASIC = 50000;

    public IMUserBasicController(String tag) {
        super(tag);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int requestId) {
        Object obj = null;
        switch (requestId) {
            case HTTS_IM_USERINFO_BASIC:
                BasicInfoData list = new BasicInfoData();
                list.decodeByJson(json);
                obj = list;
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * Sends userId as a field of a JSON POST, built with fastjson and attached as text; the reply
     * returns to analysisBelvoRiaData under HTTS_IM_USERINFO_BASIC.
     */
    public void getUserBasicData(String userId) {
        SignedHttpRequest request = new SignedHttpRequest(
                mediatorName, HTTS_IM_USERINFO_BASIC,
                R.string.url_im_user_info);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestType(HTTP_TYPE.POST);
        JSONObject jsonObj = new JSONObject();
        jsonObj.put("userId", userId);
        request.setRequestBody(RequestBody.build().addJSONBody(jsonObj.toString()));
        sendRequest(request);
    }
}
