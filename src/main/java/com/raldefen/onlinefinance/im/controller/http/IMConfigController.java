/*
 * Fetches the IM login configuration under request code 8004 and decodes it into an IMConfigMdl.
 * getImLoginConfig sends guid and token as JSON only when both are non-empty. On a successful
 * decode, analysisBelvoRiaData stores the public key in IMRequestBuilder.PUBLIC_KEY, then notifies
 * the single registered callback, then returns the model. A failed decode returns null and the
 * callback is not called.
 */
package com.raldefen.onlinefinance.im.controller.http;

import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.raldefen.onlinefinance.im.model.IMConfigMdl;
import com.raldefen.onlinefinance.new_im.message.IMRequestBuilder;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

/**
 * im登录获取数据返回
 */
public class IMConfigController extends ResponseAnalyzer {

    /**
     * The token argument pwd is sent under this key.
     */
    private static final String PARAM_KEY = "business_token";

    /**
     * Only one listener is held; each addCallback replaces the previous one, and null clears it.
     */
    private preLoginCallback callback;

    /**
     * 构造函数
     */
    public IMConfigController(String mediatorName) {
        super(mediatorName);
    }

    public void addCallback(preLoginCallback callback) {
        this.callback = callback;
    }

    @Override
    public Object analysisBelvoRiaData(String jsonData, int requestCode, PageInfo object, boolean isCache) {
        switch (requestCode) {
            case 8004:
                try {
                    IMConfigMdl mdl = new IMConfigMdl();
                    mdl.decode(jsonData);
                    // The public key is set globally before the callback runs, so code reacting to
                    // the callback already sees the new key.
                    IMRequestBuilder.PUBLIC_KEY = mdl.getPublic_key();
                    if (callback != null) {
                        callback.getConfigSuccess(mdl);
                    }
                    return mdl;
                } catch (Exception e) {
                    Logs.logE(e);
                }

                break;
        }
        return null;
    }

    /**
     * 获取im登录参数
     *
     * @param guid 业务账户
     * @param pwd  token
     */
    public void getImLoginConfig(String guid, String pwd) {
        /* 1.请求 */
        ApiRequest reqst = new ApiRequest(mediatorName, 8004, R.string.im_login_config);
        reqst.setMediaType(MediaType.TYPE_JSON);
        /* 2.请求参数 */
        RequestBody rqtBody = RequestBody.build();
        try {
            // If guid or pwd is empty, no request is sent and the callback never fires.
            if (!TextUtils.isEmpty(guid) && !TextUtils.isEmpty(pwd)) {
                JSONObject object = new JSONObject();
                object.put(PARAM_KEY, pwd);
                object.put("guid", guid);
                rqtBody.addJSONBody(object);
                reqst.setRequestBody(rqtBody);
                sendRequest(reqst);
            }
        } catch (Exception e) {
            Logs.logE(e);
        }
    }

    public interface preLoginCallback {
        void getConfigSuccess(IMConfigMdl mdl);
    }
}
