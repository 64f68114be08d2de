/*
 * Requests the repayment schedule for a given loan amount and term and parses the reply array into
 * RepaymentPlanBean objects. requestRepaymentPlan sends a signed JSON POST, and
 * analysisBelvoRiaData maps the reply back by repaymentPlanRequestId.
 */
package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean_cg.loan.RepaymentPlanBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款计划Controller
 */
public class RepaymentPlanController extends BaseController {
    public RepaymentPlanController(String mediatorName) {
        super(mediatorName);
    }
    /**
     * Must match the case label in analysisBelvoRiaData, or the response comes back as a
     * ResponseInfo with no data set.
     */
    public static final int repaymentPlanRequestId = 14002;
    /**
     * The reply is a JSON array, so the data is a List of RepaymentPlanBean with one element per
     * array entry.
     */
    @Override
    protected Object analysisBelvoRiaData(String resultResponse, int requestId) {
        ResponseInfo responseInfo = new ResponseInfo();
        switch (requestId) {
            case repaymentPlanRequestId://还款计划
                responseInfo.setData(JSON.parseArray(resultResponse, RepaymentPlanBean.class));
                break;
        }
        return responseInfo;
    }
    public void requestRepaymentPlan(double loanAmount,int loanTerm){
        SignedHttpRequest httpRequest=new SignedHttpRequest(mediatorName,repaymentPlanRequestId,R.string.url_get_repayment_plan);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        // The media type is set explicitly to JSON, and the body below is built with org.json
        // rather than fastjson.
        httpRequest.setMediaType(MediaType.TYPE_JSON);
        httpRequest.setApiVersion("1.0.0");
        JSONObject jsonObject=new JSONObject();
        try {
            //借款金额
            jsonObject.put("loanAmount",loanAmount);
            //借款期限
            jsonObject.put("loanTerm", loanTerm);
            // Reached only after both puts succeed. org.json rejects a loanAmount of NaN or
            // infinity with a JSONException, which skips this line, and the request is then sent
            // without a body.
            httpRequest.setRequestBody(RequestBody.build().addJSONBody(jsonObject));
        } catch (JSONException e) {
        }
        sendRequest(httpRequest);
    }
}
