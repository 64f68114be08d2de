/*
 * Requests a customer-service account under request code 8003 and decodes the reply into a
 * Qx2Info. requestQx2 posts the JSON body, and analysisBelvoRiaData returns the decoded object, or
 * null for a failed decode or any other code.
 */
package com.raldefen.onlinefinance.im.controller.http;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.raldefen.onlinefinance.net.request.ResponseAnalyzer;
import com.raldefen.onlinefinance.im.model.Qx2Info;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONObject;

/**
 * 聊天页面逻辑
 *
 */
public class ChattingController extends ResponseAnalyzer {

    /**
     * 构造函数
     * @param mediatorName
     */
    public ChattingController(String mediatorName) {
        super(mediatorName);
    }


    @Override
    public Object analysisBelvoRiaData(String jsonData, int requestCode, PageInfo object, boolean isCache) throws Exception {

        Qx2Info qx2Info =null;
        switch (requestCode)
        {
            case 8003:
                qx2Info = new Qx2Info();
                try{
                    qx2Info.decode(jsonData);
                }catch (Exception e)
                {
                    Logs.logE(e);
                    // A decode failure is logged and reported as null instead of returning a
                    // half-filled object.
                    qx2Info = null;
                }

                break;
        }
        return qx2Info;
    }

    /**
     * 请求分配钱小二账号
     *
     */
    public void requestQx2(int id)
    {
        ApiRequest reqst = new ApiRequest(mediatorName, 8003, R.string.im_get_qx2info);
        Logs.v("HTTP","请求分配钱小二");
        reqst.setRequestType(HTTP_TYPE.POST);
        reqst.setMediaType(MediaType.TYPE_JSON);

        RequestBody rqtBody = RequestBody.build();
        JSONObject object = new JSONObject();
        try
        {
            // "type" is always 1; "customer_service_id" is added only for a positive id, so an id
            // of 0 sends {"type":1}.
            object.put("type", 1);
            if(id > 0)
            {
                object.put("customer_service_id", id);
            }
        }
        catch (Exception e)
        {
            Logs.logE(e);
        }


        rqtBody.addJSONBody(object);
        reqst.setRequestBody(rqtBody);
        sendRequest(reqst);
    }
}
