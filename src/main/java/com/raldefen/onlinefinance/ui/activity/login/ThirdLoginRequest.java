/*
 * Builds signed POST requests for third-party login, account binding, bind status, the platform
 * list and mobile binding, and parses their replies. Each request method creates a
 * SignedHttpRequest with the handler's mediatorName, a numeric code and a URL resource, sets
 * VERSION_NAME as the API version, adds parameters and passes it to sendRequest.
 * analysisBelvoRiaData switches on accessProtocol, whose cases use those same codes, and stores
 * the parsed result as the data of a new ResponseInfo. Login and bind replies are decoded into a
 * LoginResponse; the other replies are kept as the raw string.
 */
package com.raldefen.onlinefinance.ui.activity.login;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.LoginResponse;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.BaseResponseHandler;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.StringUtil;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.response.PageInfo;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ThirdLoginRequest extends BaseResponseHandler {

    /**
     * Parameter names used in the request bodies below; VERSION_NAME is not a parameter name but
     * the value every request passes to setApiVersion.
     */
    public final static String MAC_ADDRESS = "mac";
    public final static String ANDROID_ID = "androidId";
    public final static String DEVICE_ID = "did";
    public final static String CHANNEL_ID = "channelId";
    public final static String PLATFORM = "Platform";
    public final static String OPEN_ID = "OpenId";
    public final static String ACCESS_TOKEN = "AccessToken";
    public final static String USER_NAME = "UserName";
    public final static String NICK_NAME = "NickName";
    public final static String HEAD_IMAGE = "HeadImage";
    public final static String DEV_TYPE = "DevType";
    public final static String REGISTRATION_ID = "RegistrationId";
    public final static String MSG_CODE = "MsgCode";
    public final static String PHONE = "Phone";
    public final static String PASSWORD = "Password";
    public final static String LONGITUDE = "Longitude";
    public final static String LATITUDE = "Latitude";
    public final static String VERSION_NAME = "2.8";
    /**
     * JSON keys in login and bind replies: userKey names the nested user object, read back as JSON
     * text, and tokenKey names the token stored on the LoginResponse.
     */
    String userKey = "user";
    String tokenKey = "userToken";

    public ThirdLoginRequest(String mediatorName) {
        super(mediatorName);
    }

    @Override
    public Object analysisBelvoRiaData(String result, int accessProtocol, PageInfo pageInfo, boolean getDataSuccess)
            throws Exception {
        ResponseInfo responseInfo = new ResponseInfo();
        // The codes match those set by the request methods: 8690 bind status, 8691 bind, 8692
        // login, 8693 platform list, 8695 bind mobile.
        switch (accessProtocol) {
            case 8690:
                responseInfo.setData(result);
                break;
            case 8691:
            case 8692:
                // The reply is a JSON object; the token and project id are read first, because
                // result is then replaced by the text of the nested user object.
                JSONObject jsonObject = new JSONObject(result);
                String token = jsonObject.optString(tokenKey);
                // A missing or non-numeric ProjectId becomes -1.
                int projectId = jsonObject.optInt("ProjectId", -1);
                result = jsonObject.optString(userKey);
                // If the user key is absent, optString gives "" and Gson returns null for it, so
                // the ResponseInfo carries null and the token and project id are dropped.
                LoginResponse response = new Gson().fromJson(result, LoginResponse.class);
                if (response != null) {
                    response.setProjectId(projectId);
                    response.setToken(token);
                }
                responseInfo.setData(response);
                break;
            case 8693:
                List<MyBindThirdBean> beans = new ArrayList<>();
                // If the reply is not a JSON array, the exception is swallowed and the
                // ResponseInfo is returned without data.
                try {
                    JSONArray jsonArray = new JSONArray(result);
                    if (jsonArray != null && jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {

                        }
                    }
                    responseInfo.setData(beans);
                } catch (Exception e) {
                }
                break;
            case 8695:
                responseInfo.setData(result);
                break;
            case 8697:
                responseInfo.setData(result);
                break;
            // Any other code yields a ResponseInfo with no data set.
            default:
                break;
        }
        return responseInfo;

    }

    /**
     * 第三方平台登录
     */
    public void loginThirdPlatform(LoginThirdPlamBean bean) {
        // Code 8692 means the reply is decoded into a LoginResponse by the 8691/8692 branch above.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, 8692, R.string.url_external_user_login);
        httpRequest.setApiVersion(VERSION_NAME);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        // With a null bean the request is built but never sent, and the caller gets no reply.
        if (bean != null) {
            httpRequest.addParams(PLATFORM, bean.getPlatform());
            httpRequest.addParams(OPEN_ID, bean.getOpenId());
            httpRequest.addParams(ACCESS_TOKEN, bean.getAccessToken());
            httpRequest.addParams(DEV_TYPE, bean.getDevType());
            httpRequest.addParams(REGISTRATION_ID, bean.getRegistrationId());
            httpRequest.addParams(LONGITUDE, bean.getLongitude()); // 用户的经度,选填
            httpRequest.addParams(LATITUDE, bean.getLatitude()); // 用户的纬度,选填
            sendRequest(httpRequest);
        }

    }

    /**
     * 第三方用户登录绑定
     */
    public void bindThirdPlatform(LoginThirdPlamBean bean) {
        // Uses code 8691, so the reply is parsed exactly like a login reply.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, 8691, R.string.url_external_user_bind);
        httpRequest.setApiVersion(VERSION_NAME);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        if (bean != null) {
            httpRequest.addParams(PLATFORM, bean.getPlatform()); // 平台类型
            httpRequest.addParams(OPEN_ID, bean.getOpenId()); // 平台标识id
            httpRequest.addParams(ACCESS_TOKEN, bean.getAccessToken()); // 平台令牌
            httpRequest.addParams(USER_NAME, bean.getUserName()); // 用户名
            httpRequest.addParams(NICK_NAME, bean.getNickName()); // 昵称
            httpRequest.addParams(HEAD_IMAGE, bean.getHeadImage()); // 用户头像
            httpRequest.addParams(DEV_TYPE, bean.getDevType()); // 设备类型
            httpRequest.addParams(REGISTRATION_ID, bean.getRegistrationId()); // 推送设备id

            // Password, phone and message code are optional and added only when non-empty; for
            // example a bean with phone "" and a null message code sends neither key.
            if (!TextUtils.isEmpty(bean.getPassword())) {
                httpRequest.addParams(PASSWORD, bean.getPassword());
            }
            if (!TextUtils.isEmpty(bean.getPhone())) {
                httpRequest.addParams(PHONE, bean.getPhone());
            }
            if (!TextUtils.isEmpty(bean.getMsgCode())) {
                httpRequest.addParams(MSG_CODE, bean.getMsgCode());
            }

            // After the bean fields, the request carries device identifiers, the channel id and
            // device and location details, each location string passed through StringUtil.doEmpty
            // with "" as fallback.
            httpRequest.addParams(DEVICE_ID, Tools.getDeviceId(OnLineApplication.getContext()));
            httpRequest.addParams(CHANNEL_ID, Tools.getChannelId());
            httpRequest.addParams(MAC_ADDRESS, Tools.getMacAddress());
            httpRequest.addParams(ANDROID_ID, Tools.getAndroidId());
            httpRequest.addParams("DevType", StringUtil.doEmpty(DeviceTools.getDeviceType(), "")); // 设备类型
            httpRequest.addParams("DeviceId", StringUtil.doEmpty(DeviceTools.getDeviceId(), "")); // 设备唯一标识
            httpRequest.addParams("DeviceBrand", StringUtil.doEmpty(DeviceTools.getDeviceBrand(), "")); // 设备品牌
            httpRequest.addParams("ModelNumber", StringUtil.doEmpty(DeviceTools.getModelNumber(), "")); // 设备型号
            // The coordinates are converted to text with String.valueOf before that fallback is
            // applied.
            httpRequest.addParams("Longitude", StringUtil.doEmpty(String.valueOf(DeviceTools.getLocationLongitude()), "")); // 用户的经度,选填
            httpRequest.addParams("Latitude", StringUtil.doEmpty(String.valueOf(DeviceTools.getLocationLatitude()), "")); // 用户的纬度,选填
            httpRequest.addParams("LocalName", StringUtil.doEmpty(DeviceTools.getLocationAddress(), "")); // 设备定位名称
            httpRequest.addParams("Province", StringUtil.doEmpty(DeviceTools.getLocationProvince(), "")); // 省份
            httpRequest.addParams("City", StringUtil.doEmpty(DeviceTools.getLocationCity(), "")); // 城市
            httpRequest.addParams("Area", StringUtil.doEmpty(DeviceTools.getLocationDistrict(), "")); // 区域
            sendRequest(httpRequest);
        }
    }

    /**
     * 第三方平台列表
     */
    public void getPlatformList() {
        // Sends no parameters; the reply is handled by the 8693 branch, which expects a JSON
        // array.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, 8693, R.string.url_external_platform_list);
        httpRequest.setApiVersion(VERSION_NAME);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        sendRequest(httpRequest);
    }

    /**
     * 绑定状态
     */
    public void queryBindStatus(LoginThirdPlamBean bean) {
        // The reply for code 8690 is stored in the ResponseInfo as the raw string.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, 8690, R.string.url_external_bind_status);
        httpRequest.setApiVersion(VERSION_NAME);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        if (bean != null) {
            httpRequest.addParams(PLATFORM, bean.getPlatform());
            httpRequest.addParams(OPEN_ID, bean.getOpenId());
            sendRequest(httpRequest);
        }
    }

    /**
     * 微信，微博，QQ绑定手机号
     */
    public void bindMobile(String phone, String password, String code) {
        // Unlike the bean-based methods, this always sends, adding all three parameters whatever
        // their values; the 8695 reply is kept as the raw string.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, 8695,
                R.string.url_external_bind_mobile);
        httpRequest.setApiVersion(VERSION_NAME);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.addParams(PHONE, phone);
        httpRequest.addParams(PASSWORD, password);
        httpRequest.addParams(MSG_CODE, code);
        sendRequest(httpRequest);
    }
}
