/*
 * Builds and sends the account requests of the app (SMS codes, register, password and third-party
 * login, profile edits, password and deposit settings, auto repayment) and turns their replies
 * back into beans. Each public method creates a SignedHttpRequest from the mediator name, one REQ_
 * constant and a URL string resource, marks it POST with JSON media type, adds a JSON body when
 * there are fields to send, and passes it to sendRequest. analysisBelvoRiaData receives the reply
 * text together with that same request type and picks the bean to parse. Login and bind replies
 * carrying a token, the basic info bean and the index bean are also written into shared
 * application state, so later requests and screens can read them.
 */
package com.raldefen.onlinefinance.controller_cg;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean.AccessToken;
import com.raldefen.onlinefinance.bean_cg.bankcard.DepositPostBean;
import com.raldefen.onlinefinance.bean_cg.deposit.DepositInfoResponseBean;
import com.raldefen.onlinefinance.bean_cg.third.BindThridOpenIdRequestBean;
import com.raldefen.onlinefinance.bean_cg.third.ThirdBindOpenIdResponseBean;
import com.raldefen.onlinefinance.bean_cg.third.ThirdLoginRequestBean;
import com.raldefen.onlinefinance.bean_cg.third.ThirdLoginResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.MyselfIndexBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.NickNameStateResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.PasswordManagementResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.QueryAutoRepaymentInfoBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserBasicInfoResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginRequestBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserLoginResponseBean;
import com.raldefen.onlinefinance.bean_cg.userbasic.UserRegisterRequestBean;
import com.raldefen.onlinefinance.im.controller.cache.UserSaveUtils;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.ui.activity.login.MyBindThirdBean;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 用户基本模块
 */

public class UserBasicController extends BaseController {

    /**
     * Request type codes for this controller lie in 16001–16027, separate from the 17001+ codes in
     * UserDataController. analysisBelvoRiaData switches on these values, so each one must stay
     * unique.
     */
    public static final int REQ_SEND_SMS_CODE = 16001;
    public static final int REQ_USER_REGISTER = 16002;
    public static final int REQ_USER_LOGIN = 16003;
    public static final int REQ_USER_BASIC_INFO = 16004;
    public static final int REQ_SET_HEAD_IMAGE = 16005;
    public static final int REQ_UPDATE_NICK_NAME = 16006;
    public static final int REQ_LOGIN_PWD_SMS_RESET = 16007;
    public static final int REQ_MYSELF_INDEX = 16008;
    public static final int REQ_DEPOSIT_INFO = 16009;
    public static final int REQ_UPDATE_PERSONAL_SIGN = 16010;
    public static final int REQ_NICK_NAME_STATE = 16011;
    public static final int REQ_SMS_STATUS = 16012;
    /**
     * The three third-party codes pair with thirdLogin, bindThirdOpenId and unbindThirdOpenId;
     * only login and bind have parse cases.
     */
    public static final int REQ_THIRD_LOGIN = 16013;
    public static final int REQ_THIRD_BIND_OPEN_ID = 16014;
    public static final int REQ_THIRD_UNBIND_OPEN_ID = 16015;
    public static final int REQ_THIRD_BIND_LIST = 16016;
    public static final int REQ_PASSWORD_MANAGEMENT = 16017;
    public static final int REQ_MODIFY_PASSWORD = 16018;
    public static final int REQ_MODIFY_TRADE_PASSWORD = 16019;
    public static final int REQ_MODIFY_DEPOSIT_MOBILE = 16020;
    /**
     * Enable and disable codes are separate so one method can send either endpoint while the
     * parser still tells the replies apart.
     */
    public static final int REQ_ENABLE_NONE_PASSWORD_INVEST = 16021;
    public static final int REQ_DISABLE_NONE_PASSWORD_INVEST = 16022;
    public static final int REQ_SHOW_WINDOW_CALLBACK = 16023;
    public static final int REQ_USER_FORBIDDEN = 16024;
    public static final int REQ_ENABLE_AUTO_REPAYMENT = 16025;
    public static final int REQ_DISABLE_AUTO_REPAYMENT = 16026;
    public static final int REQ_AUTO_REPAYMENT_INFO = 16027;

    /**
     * The name is handed to the base class and reused as the first argument of each
     * SignedHttpRequest built below.
     */
    public UserBasicController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * 按请求类型解析返回数据，登录成功时保存token
     */
    @Override
    protected Object analysisBelvoRiaData(String responseData, int requestType) {
        // Request types with no case below return null. That covers SMS, register,
        // nick name update, password changes, the disable toggles and the other write calls, so
        // their callers must not expect a parsed bean.
        Object object = null;
        switch (requestType) {
            // A token is stored only when the parsed bean exists and its token is non-empty, so a
            // reply without a token leaves the current AccessToken in place; for token "t1" and
            // userId 42 the stored AccessToken holds "t1", an empty second value and 42.
            case REQ_USER_LOGIN:
                UserLoginResponseBean responseBean = JSON.parseObject(responseData, UserLoginResponseBean.class);
                object = responseBean;
                if (responseBean != null && !TextUtils.isEmpty(responseBean.getToken())) {
                    OnLineApplication.getContext().setToken(
                            new AccessToken(responseBean.getToken(), "", responseBean.getUserId()));
                }
                break;
            // The same bean is returned to the caller, set on the application context and saved
            // through UserSaveUtils, so the screen and the cached copy come from one reply.
            case REQ_USER_BASIC_INFO:
                UserBasicInfoResponseBean bean = JSON.parseObject(responseData, UserBasicInfoResponseBean.class);
                object = bean;
                OnLineApplication.getContext().setUserBasicInfo(bean);
                UserSaveUtils.saveBasicInfo(bean);
                break;
            case REQ_THIRD_LOGIN:
                object = JSON.parseObject(responseData, ThirdLoginResponseBean.class);
                // The cast after the parse keeps object and thirdLoginBean pointing at the same
                // instance. The token handling matches the password login case.
                ThirdLoginResponseBean thirdLoginBean = (ThirdLoginResponseBean) object;
                if (thirdLoginBean != null && !TextUtils.isEmpty(thirdLoginBean.getToken())) {
                    OnLineApplication.getContext().setToken(
                            new AccessToken(thirdLoginBean.getToken(), "", thirdLoginBean.getUserId()));
                }
                break;
            // Binding an open id can return a token too, and it is stored the same way as after a
            // password login, so a successful bind also leaves the user logged in.
            case REQ_THIRD_BIND_OPEN_ID:
                ThirdBindOpenIdResponseBean openIdResponseBean = JSON.parseObject(responseData, ThirdBindOpenIdResponseBean.class);
                object = openIdResponseBean;
                if (openIdResponseBean != null && !TextUtils.isEmpty(openIdResponseBean.getToken())) {
                    OnLineApplication.getContext().setToken(
                            new AccessToken(openIdResponseBean.getToken(), "", openIdResponseBean.getUserId()));
                }
                break;
            // Only the headImage field of the reply is read, so the caller receives a String here,
            // not a bean.
            case REQ_SET_HEAD_IMAGE:
                // 新头像的地址
                object = JSON.parseObject(responseData).getString("headImage");
                break;
            case REQ_PASSWORD_MANAGEMENT:
                object = JSON.parseObject(responseData, PasswordManagementResponseBean.class);
                break;
            // Trade password and deposit mobile changes both reply with data turned into a
            // DepositPostBean, built with the same false flag as the other deposit-style replies
            // in this switch.
            case REQ_MODIFY_TRADE_PASSWORD:
                object = DepositPostBean.getDepositPostBean(responseData, false);
                break;
            case REQ_MODIFY_DEPOSIT_MOBILE:
                object = DepositPostBean.getDepositPostBean(responseData, false);
                break;
            case REQ_NICK_NAME_STATE:
                object = JSON.parseObject(responseData, NickNameStateResponseBean.class);
                break;
            // parseArray yields a List of MyBindThirdBean, so the caller must treat this result as
            // a list rather than a single bean.
            case REQ_THIRD_BIND_LIST:
                object = JSON.parseArray(responseData, MyBindThirdBean.class);
                break;
            // The index bean is also kept statically on OnLineApplication, where other screens can
            // read it without a new request.
            case REQ_MYSELF_INDEX:
                MyselfIndexBean indexBean = JSON.parseObject(responseData, MyselfIndexBean.class);
                object = indexBean;
                OnLineApplication.setMyselfIndexBean(indexBean);
                break;
            case REQ_DEPOSIT_INFO:
                object = JSON.parseObject(responseData, DepositInfoResponseBean.class);
                break;
            case REQ_ENABLE_NONE_PASSWORD_INVEST:
                object = DepositPostBean.getDepositPostBean(responseData, false);
                break;
            // Only the enable reply is parsed; a disable auto repayment reply falls to default and
            // reaches the caller as null.
            case REQ_ENABLE_AUTO_REPAYMENT:
                object = DepositPostBean.getDepositPostBean(responseData, false);
                break;
            case REQ_AUTO_REPAYMENT_INFO:
                object = JSON.parseObject(responseData,QueryAutoRepaymentInfoBean.class);
                break;
            default:
                break;
        }
        // Null is returned for every request type without a case, and for any case whose parse
        // gave null.
        return object;
    }


    /**
     * 请求验证码
     *
     * @param phoneNumber 手机号码
     * @param bizType     业务类型
     */
    public void requestSmsCode(String phoneNumber, int bizType) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_SEND_SMS_CODE, R.string.url_user_basic_sms);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // bizType is written as a bare number and the phone number is quoted and escaped by
        // toJSONString; bizType 1 and phone "123" give {"bizType":1, "loginMobileNo":"123"}.
        String jsonStr = "{\"bizType\":" + bizType + ", \"loginMobileNo\":" + JSON.toJSONString(phoneNumber) + "}";
        request.setRequestBody(RequestBody.build()
                .addJSONBody(jsonStr));


        sendRequest(request);
    }

    /**
     * The whole bean is serialized by fastjson, so the JSON field names come from its getters; the
     * reply is not parsed here.
     */
    public void register(UserRegisterRequestBean bean) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_REGISTER, R.string.url_user_register);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * The reply goes through the REQ_USER_LOGIN case, which stores the token that later requests
     * depend on.
     */
    public void login(UserLoginRequestBean bean) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_LOGIN, R.string.url_user_login);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * No body is set; the reply is parsed and stored by the REQ_USER_BASIC_INFO case.
     */
    public void getBasicInfo() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_BASIC_INFO, R.string.url_user_basic_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /***
     * 设置用户头像
     *
     * @param headImage 用户头像
     */
    public void setHeadImage(String headImage) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_SET_HEAD_IMAGE, R.string.url_user_set_head_image);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // The value is quoted and escaped by toJSONString; the reply is reduced to the new
        // headImage string.
        request.setRequestBody(RequestBody.build().addJSONBody("{\"headImage\":" + JSON.toJSONString(headImage) + "}"));
        sendRequest(request);
    }

    /***
     * 更新用户昵称
     *
     * @param nickName   昵称
     * @param updateType 更新类型
     */
    public void updateNickName(String nickName, int updateType) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_UPDATE_NICK_NAME, R.string.url_user_update_nick_name);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{\"nickName\":" + JSON.toJSONString(nickName) + ",\"updateType\":\"" + updateType + "\"}"));
        sendRequest(request);
    }

    /***
     * 获取用户昵称状态
     */
    public void getNickNameState() {
        // The reply is parsed into a NickNameStateResponseBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_NICK_NAME_STATE, R.string.url_user_get_nick_name_state);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /***
     * 更新用户签名
     *
     * @param personalSign 用户签名
     */
    public void updatePersonalSign(String personalSign) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_UPDATE_PERSONAL_SIGN, R.string.url_user_update_personal_sign);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // Only personalSign is sent, escaped by toJSONString; the reply is not parsed.
        request.setRequestBody(RequestBody.build().addJSONBody("{\"personalSign\":" + JSON.toJSONString(personalSign) + "}"));
        sendRequest(request);
    }

    /**
     * 忘记登录密码，重置登陆密码
     *
     * @param phoneNumber 手机号码
     * @param password    重置密码
     * @param smsCode     验证码
     */

    public void resetLoginPassword(String phoneNumber, String password, String smsCode) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_LOGIN_PWD_SMS_RESET, R.string.url_login_pwd_sms_reset);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // Each of the three values goes through toJSONString, so a quote or backslash inside the
        // password is escaped instead of breaking the JSON.
        String jsonStr = "{\"loginMobileNo\":" + JSON.toJSONString(phoneNumber) + ",\"password\":" + JSON.toJSONString(password) + ",\"smsCode\":" + JSON.toJSONString(smsCode) + "}";
        request.setRequestBody(RequestBody.build()
                .addJSONBody(jsonStr));


        sendRequest(request);
    }

    public void getMyselfIndex() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_MYSELF_INDEX, R.string.url_myself_index);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // This is the only request in this class that sets an API version; the reply is parsed and
        // stored by the REQ_MYSELF_INDEX case.
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * 获取开户信息
     */
    public void getDepositInfo() {
        // No body is sent; the reply is parsed into a DepositInfoResponseBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_DEPOSIT_INFO, R.string.url_deposit_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }



    /**
     * 获取短信发送状态
     *
     * @param phoneNumber 手机号码
     */
    public void getSmsStatus(String phoneNumber) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_SMS_STATUS, R.string.url_get_sms_status);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // The reply is not parsed, so the caller gets null and must rely on the request outcome
        // alone.
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{\"loginMobileNo\":" + JSON.toJSONString(phoneNumber) + "}"));
        sendRequest(request);
    }

    /**
     * 第三方登录
     */
    public void thirdLogin(ThirdLoginRequestBean bean) {
        // The reply goes through the REQ_THIRD_LOGIN case, which stores a token the same way a
        // password login does.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_THIRD_LOGIN, R.string.url_third_login);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * 绑定第三方openId
     */
    public void bindThirdOpenId(BindThridOpenIdRequestBean bean) {
        // The whole bean is serialized; a reply with a token is stored as the login token by the
        // REQ_THIRD_BIND_OPEN_ID case.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_THIRD_BIND_OPEN_ID, R.string.url_third_bind_open_id);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    public void unbindThirdOpenId(String openId, int platformId) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_THIRD_UNBIND_OPEN_ID, R.string.url_third_unbind_open_id);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{\"openId\": " + JSON.toJSONString(openId) + ",\"platformId\": " + platformId + "}"));
        sendRequest(request);
    }

    public void getThirdBindList() {
        // The reply is a JSON array, parsed by parseArray in the REQ_THIRD_BIND_LIST case.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_THIRD_BIND_LIST, R.string.url_third_get_bind_list);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    public void getPasswordManagement() {
        // The reply is parsed into a PasswordManagementResponseBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_PASSWORD_MANAGEMENT, R.string.url_password_management);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    public void modifyPassword(String oldPassword, String newPassword) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_MODIFY_PASSWORD, R.string.url_modify_password);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{\"newPassword\": " + JSON.toJSONString(newPassword) + ",\"newPasswordTwice\": " + JSON.toJSONString(newPassword) + ",\"oldPassword\": " + JSON.toJSONString(oldPassword) + "}"));
        sendRequest(request);
    }

    public void modifyTradePassword() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_MODIFY_TRADE_PASSWORD, R.string.url_modify_trade_password);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // An empty JSON object is sent as the body; the reply is parsed into a DepositPostBean.
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{}"));
        sendRequest(request);
    }

    public void modifyDepositMobile() {
        // Same shape as modifyTradePassword: empty body, reply parsed into a DepositPostBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_MODIFY_DEPOSIT_MOBILE, R.string.url_modify_deposit_mobile);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody("{}"));
        sendRequest(request);
    }

    /**
     * 设置投资是否需要交易密码
     *
     * @param enable true 不需要交易密码 false 需要交易密码
     */
    public void setNoPasswordInvest(boolean enable) {
        // The flag selects both the endpoint and the request type. Only the enable reply is parsed
        // in analysisBelvoRiaData, so a disable reply reaches the caller as null. No body is sent
        // either way.
        SignedHttpRequest request = null;
        if (enable) {
            request = new SignedHttpRequest(mediatorName, REQ_ENABLE_NONE_PASSWORD_INVEST, R.string.url_enable_none_password_invest);
        } else {
            request = new SignedHttpRequest(mediatorName, REQ_DISABLE_NONE_PASSWORD_INVEST, R.string.url_disable_none_password_invest);
        }
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /**
     * 弹窗展示回调
     */
    public void showWindowCallback() {
        // No body is sent and the reply is not parsed, so the caller gets null.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_SHOW_WINDOW_CALLBACK, R.string.url_show_window_callback);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    public void forbidUser(String forbidType) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_FORBIDDEN, R.string.url_user_forbidden);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        // forbidType is quoted and escaped by toJSONString; the reply is not parsed.
        request.setRequestBody(RequestBody.build().addJSONBody("{\"forbidType\":" + JSON.toJSONString(forbidType) + "}"));
        sendRequest(request);
    }

    /**
     * 设置自动还款服务开关
     *
     * @param enable true 自动还款服务打开 false 自动还款服务关闭
     */
    public void setAutoRepayment(boolean enable) {
        SignedHttpRequest request = null;
        // As in setNoPasswordInvest, the flag chooses both endpoint and request type, no body is
        // sent, and only the enable reply is parsed.
        if (enable) {
            request = new SignedHttpRequest(mediatorName, REQ_ENABLE_AUTO_REPAYMENT, R.string.url_enable_auto_repayment);
        } else {
            request = new SignedHttpRequest(mediatorName, REQ_DISABLE_AUTO_REPAYMENT, R.string.url_disable_auto_repayment);
        }
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /**
     * 获取自动还款服务状态
     */
    public void getAutoRepaymentInfo() {
        // The reply is parsed into a QueryAutoRepaymentInfoBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_AUTO_REPAYMENT_INFO, R.string.url_auto_repatment_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }
}
