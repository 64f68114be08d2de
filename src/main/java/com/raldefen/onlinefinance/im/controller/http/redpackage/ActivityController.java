/*
 * Sends the signed POST for request 8031 with API version 2.0 and no parameters. It decodes the
 * reply into a FindActivity wrapped in a ResponseInfo. Any JSON parse failure is thrown out of
 * analysisBelvoRiaData rather than caught.
 */
package com.raldefen.onlinefinance.im.controller.http.redpackage;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.bean.FindActivity;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

import org.json.JSONObject;

public class ActivityController extends BaseResponseHandler {
    private final static String apiVersion = "2.0";

    public ActivityController(String name) {
        super(name);
    }

    @Override
    public Object analysisBelvoRiaData(String convert, int type, PageInfo pageInfo, boolean needUb) throws Exception {
        ResponseInfo res = new ResponseInfo();
        // Other request ids return a ResponseInfo without data.
        if (type == 8031) {
            FindActivity info = new FindActivity();
            info.decode(new JSONObject(convert));
            res.setData(info);
        }
        return res;
    }


    /**
     * 发送活动热点
     */
    public void sendActivityHashot() {
        // The request carries no parameters; the reply comes back through analysisBelvoRiaData
        // under id 8031.
        SignedHttpRequest req = new SignedHttpRequest(mediatorName, 8031, R.string.url_sent_activity_hashot);
        req.setApiVersion(apiVersion);
        req.setRequestType(HTTP_TYPE.POST);
        sendRequest(req);
    }
}
