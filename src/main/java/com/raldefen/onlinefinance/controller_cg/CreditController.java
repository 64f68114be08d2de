package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.invest.AuthHistoryListBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 授权记录
 */
public class CreditController extends BaseController {

    public static final int authHistoryCode = 24009;
    public static final int PAGE_SIZE = 10;

    public CreditController(String mediatorName) {
        super(mediatorName);
    }

    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        ResponseInfo info = new ResponseInfo();
        switch (type) {
            case authHistoryCode:
                info.setData(JSON.parseObject(json, AuthHistoryListBean.class));
                break;
        }
        return info;
    }

    /**
     * 授权记录
     *
     * @param authType 1 自动投资，2 批量投资
     */
    public void loadAuthHistory(int pageNumber, String authType) {
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", PAGE_SIZE);
        object.put("authType", authType);
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, authHistoryCode, R.string.url_auth_history);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion(VERSION_1_0_0);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }
}
