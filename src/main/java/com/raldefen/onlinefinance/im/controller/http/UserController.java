/*
 * Sends user-related requests: nickname and company-name updates, location uploads, profile
 * lookups by business ID, IM ID or phone numbers, and the 8038 lookup. analysisBelvoRiaData
 * decodes each reply by request ID. The two rename calls use SignedHttpRequest with named
 * parameters and an API version, while the remaining calls build ApiRequest objects, most of them
 * with JSON bodies. Replies the switch does not handle come back as null, and 8023 comes back as
 * raw text.
 */
package com.raldefen.onlinefinance.im.controller.http;

import android.text.TextUtils;

import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.SensitiveResponseBean;
import com.raldefen.onlinefinance.im.model.NewUserDetailInfo;
import com.raldefen.onlinefinance.im.model.circle.ServiceNoMdl;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.net.http.request.ApiController;
import com.raldefen.onlinefinance.net.request.ApiRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;
import com.belvoria.frame.model.response.PageInfo;
import com.belvoria.util.log.Logs;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserController extends ApiController {
    /**
     * Request IDs of the two rename calls; their replies are read through the Result and Message
     * fields.
     */
    public static final int HTTP_BELVORIA_SENSITIVE_GUARANTEE = 10005;
    public static final int HTTP_BELVORIA_SENSITIVE_NICKNAME = 10006;

    public UserController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * For the two rename IDs, the reply is parsed before the switch, and invalid JSON throws out
     * of the method. Each rename ID yields a SensitiveResponseBean with Result as statusCode and
     * Message as msg. 8015 decodes a NewUserDetailInfo and 8038 a ServiceNoMdl.
     */
    @Override
    public Object analysisBelvoRiaData(String json, int requestId, PageInfo pageInfo, boolean next) throws Exception {
        Object obj = null;
        String result = null;
        String message = null;

        if (requestId == HTTP_BELVORIA_SENSITIVE_GUARANTEE || requestId == HTTP_BELVORIA_SENSITIVE_NICKNAME) {
            JSONObject jsonObject = new JSONObject(json);
            result = jsonObject.optString("Result");
            message = jsonObject.optString("Message");
        }
        SensitiveResponseBean sensitiveResponseBean = null;

        switch (requestId) {
            case 8023:
                obj = json;
                break;
            case 8015:
                NewUserDetailInfo info = new NewUserDetailInfo();
                info.decode(json);
                obj = info;
                break;
            case HTTP_BELVORIA_SENSITIVE_NICKNAME:
                Logs.logD("sensitive", "NICKNAME_CODE " + json.toString());
                sensitiveResponseBean = new SensitiveResponseBean();
                sensitiveResponseBean.msg = message;
                sensitiveResponseBean.statusCode = result;
                obj = sensitiveResponseBean;
                break;
            case HTTP_BELVORIA_SENSITIVE_GUARANTEE:
                Logs.logD("sensitive", "GUARANTEE " + json.toString());
                sensitiveResponseBean = new SensitiveResponseBean();
                sensitiveResponseBean.msg = message;
                sensitiveResponseBean.statusCode = result;
                obj = sensitiveResponseBean;
                break;
            case 8038:
                JSONObject dataObject = new JSONObject(json);
                ServiceNoMdl mdl = new ServiceNoMdl();
                mdl.decode(dataObject);
                obj = mdl;
                break;
            default:
                break;
        }
        return obj;
    }

    /**
     * Signed request with API version 1.0 that sends the user ID and new nickname as parameters;
     * the reply returns as a SensitiveResponseBean under ID 10006.
     */
    public void postUpdateName(String mUserId, String name) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, HTTP_BELVORIA_SENSITIVE_NICKNAME, R.string.url_update_nickname);
        request.setApiVersion("1.0");
        request.addParams("UserId", mUserId);
        request.addParams("NickName", name);
        sendRequest(request);
    }

    /**
     * Same shape as postUpdateName, but with version 3.7, parameter NewCompanyName and ID 10005.
     */
    public void postUpdateGuaranteeName(String mUserId, String guaranteeNameString) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, HTTP_BELVORIA_SENSITIVE_GUARANTEE, R.string.url_update_company_name);
        request.setApiVersion("3.7");
        request.addParams("UserId", mUserId);
        request.addParams("NewCompanyName", guaranteeNameString);
        sendRequest(request);
    }

    /**
     * A personal upload is a group upload with group ID 0, which leaves group_id out of the body.
     */
    public void uploadLocation(double longitude, double latitude) {
        uploadGroupLoacation(0, longitude, latitude);
    }

    /**
     * Posts under ID 8012, whose reply falls to the default case, so the caller receives null. A
     * group ID of 0 means no group; any other value, including a negative one, is sent as
     * group_id. A non-finite coordinate makes org.json throw; the error is logged and the body
     * lacks that coordinate and any field after it.
     */
    public void uploadGroupLoacation(int groupId, double longitude, double latitude) {
        ApiRequest request = new ApiRequest(mediatorName, 8012, R.string.upload_location);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody body = RequestBody.build();
        JSONObject json = new JSONObject();
        try {
            if (groupId != 0) {
                json.put("group_id", groupId);
            }
            json.put("longitude", longitude);
            json.put("latitude", latitude);
        } catch (Exception e) {
            Logs.logE(e);
        }
        body.addJSONBody(json);
        request.setRequestBody(body);
        sendRequest(request);
    }

    /**
     * Looks up a detail profile under ID 8015. A non-empty business ID is sent as guid and the IM
     * ID is then not sent; otherwise obj_imid is sent. Caching is switched off for this call,
     * unlike getServiceNoInfo.
     */
    public void getUserInfoByBusinessId(String businessId, int imid) {
        ApiRequest request = new ApiRequest(mediatorName, 8015, R.string.im_userinfo_detail);
        request.setMediaType(MediaType.TYPE_JSON);
        RequestBody body = RequestBody.build();
        JSONObject json = new JSONObject();
        try {
            if (!TextUtils.isEmpty(businessId)) {
                json.put("guid", businessId);
            } else {
                json.put("obj_imid", imid);
            }
        } catch (Exception e) {
            Logs.logE(e);
        }
        body.addJSONBody(json);
        request.setRequestBody(body);
        request.setCache(false);
        sendRequest(request);
    }

    /**
     * The caller's type doubles as the request ID, so analysisBelvoRiaData handles the reply under
     * that ID. The comma-separated numbers become the mobile_list array, e.g. "a,b" gives
     * ["a","b"]. split drops trailing empty parts, and an empty string still yields one empty
     * entry. A null string throws inside the try, so the error is printed and nothing is sent.
     */
    public void getUserInfoByMobileNo(int type, String mobileNo) {
        ApiRequest request = null;
        try {
            request = new ApiRequest(mediatorName, type,
                    R.string.im_userinfo_by_mobile);
            request.setRequestType(HTTP_TYPE.POST);
            request.setMediaType(MediaType.TYPE_JSON);
            String mobiles[] = mobileNo.split(",");
            // Reached when the input holds only commas: ",," splits into no parts, so no request
            // is sent.
            if (mobiles == null || mobiles.length <= 0) {
                return;
            }
            RequestBody body = RequestBody.build();
            JSONObject json = new JSONObject();
            JSONArray array = new JSONArray();
            for (int i = 0; i < mobiles.length; i++) {
                array.put(mobiles[i]);
            }
            json.put("mobile_list", array);
            body.addJSONBody(json);
            request.setRequestBody(body);
            sendRequest(request);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取公众号信息
     */
    public void getServiceNoInfo(long userId) {
        // Sends userId as a Long parameter under ID 8038 with caching on; the reply is decoded
        // into a ServiceNoMdl.
        ApiRequest request = new ApiRequest(mediatorName, 8038,
                R.string.service_no_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.addParams("userId", Long.valueOf(userId));
        request.setCache(true);
        sendRequest(request);
    }
}
