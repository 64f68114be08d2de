/*
 * Sends payment-related calls through ProjectBusiness, passing the inherited callback so that each
 * reply reaches the caller's Handler under the matching request code. Guarantee pay sends
 * name-value pairs, while project payment and password verification send a JSON string.
 */
package com.raldefen.onlinefinance.request;

import android.content.Context;
import android.os.Handler;

import com.raldefen.onlinefinance.business.ProjectBusiness;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付请求控制器
 * 
 */
public class PaymentRequest extends BaseRequest {

    /**
     * 担保支付
     */
    public static final int REQUEST_GUARANTEE_PAY = 446;
    
    public static final int REQUEST_CODE_422 = 422;
    
    /**
     * 项目支付
     */
    public static final int REQUEST_PROJECT_PAYMENT = 449;
    /**
     * 抢标提交
     */
    public static final int REQUEST_GRAB_INVEST = 450;
    /**
     * 验证支付密码
     */
    public static final int REQUEST_PAY_PASSWORD = 459;
    
    public static final int REQUEST_CODE_460 = 460;
    
    public PaymentRequest(Context context, Handler handler) {
        super(context, handler);
    }

    /**
     * 担保支付请求
     * 
     * @param userId
     *            用户ID
     * @param projectId
     *            项目ID
     * @param guaranteeOrderId
     *            担保方订单号
     * @param payPwd
     *            密码
     */
    public void requestGuaranteePay(String userId, String projectId, String guaranteeOrderId, String payPwd) {
        try {
            List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
            paramsList.add(new BasicNameValuePair("UserId", userId));
            paramsList.add(new BasicNameValuePair("ProjectId", projectId));
            paramsList.add(new BasicNameValuePair("GuaranteeOrderId", guaranteeOrderId));
            paramsList.add(new BasicNameValuePair("PayPwd", payPwd));
            ProjectBusiness.getInstance().requestImmediateAdvance(REQUEST_GUARANTEE_PAY,
                    paramsList, callback);
        } catch (Exception e) {
            // Any exception while building or sending the request is only printed, and this method
            // posts nothing to the handler for it.
            e.printStackTrace();
        }
    }
	
	/**
	 * 发送用户与项目编号的项目支付请求
	 */
	public void verifyProjectPayment(String userId, String projectId){
		try {
			JSONObject object = new JSONObject(); 
			object.put("UserId", userId);
			object.put("ProjectId", projectId);
			// Both IDs are sent as a single JSON object string, for example
			// {"UserId":"u1","ProjectId":"p9"}.
			ProjectBusiness.getInstance().requestProjectDetails(REQUEST_PROJECT_PAYMENT, object.toString(), callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

    /**
     * 验证支付密码是否正确
     * @param payPwd
     */
    public void verifyPayPassword(String payPwd) {
        JSONObject object = new JSONObject();
        try {
            object.put("PayPwd", payPwd);
        } catch (JSONException e) {
            // A failed put is only printed, and the request below is still sent with whatever the
            // object holds.
            e.printStackTrace();
        }
        ProjectBusiness.getInstance().requestOpenFreePwdInvest(REQUEST_PAY_PASSWORD, object.toString(), callback);
    }
}
