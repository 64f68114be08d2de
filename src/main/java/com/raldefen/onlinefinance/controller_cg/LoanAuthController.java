/*
 * Builds signed POST requests for the fast-loan authorization steps and turns their JSON responses
 * back into typed beans. Each request method creates a SignedHttpRequest from the inherited
 * mediatorName, one of the request-id constants below and an endpoint string resource. It may
 * attach a JSON body of location, device or user data, sets API version 1.0.0 and passes the
 * request to sendRequest. analysisBelvoRiaData uses the same request id to pick the bean class and
 * wraps the parsed result in a ResponseInfo. The speedLoanListener field links
 * requestSpeedLoanCheck and requestSpeedLoanCreditResult to the parser, which forwards their two
 * parsed results to whichever callback was set last.
 */
package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.auth.AuthUrlBean;
import com.raldefen.onlinefinance.bean_cg.auth.ChannelQueryListBean;
import com.raldefen.onlinefinance.bean_cg.auth.CreditCardAuthBean;
import com.raldefen.onlinefinance.bean_cg.auth.FadadaStatusBean;
import com.raldefen.onlinefinance.bean_cg.auth.FastBorrowAccreditCity;
import com.raldefen.onlinefinance.bean_cg.auth.GetSpeedLoanCreditAmountBean;
import com.raldefen.onlinefinance.bean_cg.auth.IntoSpeedLoanCheckBean;
import com.raldefen.onlinefinance.bean_cg.auth.SocialSecurityDetailBean;
import com.raldefen.onlinefinance.bean_cg.auth.SpeedLoanCreditResultBean;
import com.raldefen.onlinefinance.bean_cg.auth.StatisticsBean;
import com.raldefen.onlinefinance.bean_cg.auth.UserZhiMaInfoBean;
import com.raldefen.onlinefinance.bean_cg.loan.AuthStatusBean;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.ui.fragment.loan.FastLoanStarter.SpeedLoanCallback;
import com.raldefen.onlinefinance.util.DateUtil;
import com.raldefen.onlinefinance.util.DeviceTools;
import com.raldefen.onlinefinance.util.SharedPreference;
import com.raldefen.onlinefinance.util.Tools;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.RequestBody;

import java.util.Date;

/**
 * 包含快速借款授权的一些功能
 */
public class LoanAuthController extends BaseController {
    /**
     * The mediator name goes to the base constructor; every request method here then passes the
     * inherited mediatorName into SignedHttpRequest.
     */
    public LoanAuthController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * Each id below needs its own case in analysisBelvoRiaData. An id without one falls through to
     * the default branch and gets the raw response string as its data.
     */
    public static final int speedLoanCheckRequestId = 12010;//立即借款首页判断
    public static final int speedLoanCreditResultRequestId = 12011;//信用评估结果
    public static final int statisticsRequestId = 12012;//数据统计
    public static final int speedLoanCreditAmountRequestId = 12013;//获取信用评估额度
    public static final int userZhiMaInfoRequestId = 12014;//检测芝麻信用
    public static final int zhiMaAuthRequestId = 12015;//芝麻信用认证
    public static final int channelQueryListRequestId = 12016;//渠道商列表
    public static final int addOutDrainageUserRequestId = 12017;//记录被渠道拒绝的用户
    public static final int authStatusRequestId = 12018;//授权状态
    public static final int fadadaStatusRequestId = 12019;//法大大认证状态
    public static final int fadadaAuthRequestId = 12020;//法大大认证
    public static final int operatorAuthRequestId = 12021;//运营商认证
    public static final int socialSecurityAuthRequestId = 12022;//社保公积金认证
    public static final int socialSecurityDetailRequestId = 12023;//社保公积金认证详情
    public static final int fastBorrowAccreditCityRequestId = 12024;//获取可授权城市列表
    public static final int creditCardAuthRequestId = 12025;//获取信用卡授权地址

    /**
     * Maps a response string to a parsed object by the request id it was sent with. The returned
     * ResponseInfo holds one of four things: a bean for object endpoints, a List for the channel
     * and city endpoints, nothing for the rejected-user report, or the raw string for any other
     * id. fastjson parse exceptions are not caught here, so malformed JSON for a typed id
     * propagates out of this method instead of producing a ResponseInfo.
     */
    @Override
    protected Object analysisBelvoRiaData(String resultResponse, int requestId) {
        // A fresh wrapper is built on each call; of the ids handled below, only the rejected-user
        // id leaves its data unset.
        ResponseInfo responseInfo = new ResponseInfo();
        switch (requestId) {
            case speedLoanCheckRequestId://立即借款首页判断
                IntoSpeedLoanCheckBean speedLoanCheckBean = JSON.parseObject(resultResponse, IntoSpeedLoanCheckBean.class);
                responseInfo.setData(speedLoanCheckBean);
                // Only requestSpeedLoanCheck and requestSpeedLoanCreditResult set the listener, so
                // a check response that arrives while it is still null is parsed and returned but
                // not forwarded.
                if (speedLoanListener != null) {
                    speedLoanListener.onCheckResult(speedLoanCheckBean);
                }
                break;
            case speedLoanCreditResultRequestId://信用评估结果
                SpeedLoanCreditResultBean creditResultBean = JSON.parseObject(resultResponse, SpeedLoanCreditResultBean.class);
                responseInfo.setData(creditResultBean);
                // This goes to the same field as the check result. A caller that starts both
                // requests with different callbacks therefore receives both results on the
                // callback passed second.
                if (speedLoanListener != null) {
                    speedLoanListener.onCreditResult(creditResultBean);
                }
                break;
            case statisticsRequestId://数据统计
                responseInfo.setData(JSON.parseObject(resultResponse, StatisticsBean.class));
                break;
            case speedLoanCreditAmountRequestId://获取信用评估额度
                responseInfo.setData(JSON.parseObject(resultResponse, GetSpeedLoanCreditAmountBean.class));
                break;
            case userZhiMaInfoRequestId://检测芝麻信用
                responseInfo.setData(JSON.parseObject(resultResponse, UserZhiMaInfoBean.class));
                break;
            // These three authorization endpoints share one response shape, so their ids fall
            // through to a single AuthUrlBean parse.
            case zhiMaAuthRequestId://芝麻信用认证
            case operatorAuthRequestId://运营商认证
            case socialSecurityAuthRequestId://社保公积金认证
                responseInfo.setData(JSON.parseObject(resultResponse, AuthUrlBean.class));
                break;
            case channelQueryListRequestId://渠道商列表
                // The channel response is a JSON array, so the data is a List of
                // ChannelQueryListBean rather than a single bean; an empty array gives an empty
                // list.
                responseInfo.setData(JSONArray.parseArray(resultResponse, ChannelQueryListBean.class));
                break;
            // The rejected-user report is sent only for its effect on the server. Breaking here
            // keeps it out of the default branch, which would otherwise store the raw string.
            case addOutDrainageUserRequestId://记录被渠道拒绝的用户

                break;
            case authStatusRequestId://授权状态
                responseInfo.setData(JSON.parseObject(resultResponse, AuthStatusBean.class));
                break;
            case fadadaStatusRequestId://法大大认证状态
                responseInfo.setData(JSON.parseObject(resultResponse, FadadaStatusBean.class));
                break;
            // Authorizing and querying the status return the same shape, so both ids parse into
            // FadadaStatusBean.
            case fadadaAuthRequestId://法大大认证
                responseInfo.setData(JSON.parseObject(resultResponse, FadadaStatusBean.class));
                break;
            case socialSecurityDetailRequestId://社保公积金认证详情
                responseInfo.setData(JSON.parseObject(resultResponse, SocialSecurityDetailBean.class));
                break;
            case fastBorrowAccreditCityRequestId://获取可授权城市列表
                // Parsed as an array for the same reason as the channel list, giving a List of
                // FastBorrowAccreditCity.
                responseInfo.setData(JSON.parseArray(resultResponse, FastBorrowAccreditCity.class));
                break;
            case creditCardAuthRequestId:
                responseInfo.setData(JSON.parseObject(resultResponse, CreditCardAuthBean.class));
                break;
            default:
                responseInfo.setData(resultResponse);
                break;
        }
        return responseInfo;
    }

    /**
     * Set by requestSpeedLoanCheck and requestSpeedLoanCreditResult and read in
     * analysisBelvoRiaData. Each of those calls overwrites the previous callback and nothing in
     * this class resets it, so the last one set keeps receiving both kinds of result.
     */
    private SpeedLoanCallback speedLoanListener;

    /**
     * 立即借款首页判断
     */
    public void requestSpeedLoanCheck(SpeedLoanCallback callback) {
        // The callback is stored before the request is sent so the parser can find it when the
        // check response comes back.
        speedLoanListener = callback;
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, speedLoanCheckRequestId, R.string.url_into_speed_loan_check);
        // Location values are read from SharedPreference at send time. If building the body
        // throws, the exception is swallowed and the request is still sent with no body set here.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("city", SharedPreference.getInstance().getLocationCityName());
            jsonObject.put("fromSource", 1);
            // Coordinates are sent as strings: a latitude stored as the double 31.2 goes out as
            // "31.2".
            jsonObject.put("latitude", String.valueOf(SharedPreference.getInstance().getLatitude()));
            jsonObject.put("longitude", String.valueOf(SharedPreference.getInstance().getLongitude()));
            jsonObject.put("province", SharedPreference.getInstance().getLocationProvince());
            httpRequest.setRequestBody(RequestBody.build().addJSONBody(jsonObject.toJSONString()));
        } catch (Exception ex) {
        }
        // Type and version are set after the try block, so they still apply when body construction
        // failed.
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 获取可授权城市列表
     */
    public void requestFastBorrowAccreditCity() {
        // Sent with no body; the parser returns the cities as a List.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, fastBorrowAccreditCityRequestId, R.string.url_fast_borrow_accredit_city);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 信用评估结果
     */
    public void requestSpeedLoanCreditResult(SpeedLoanCallback callback) {
        // Replaces any callback left by an earlier requestSpeedLoanCheck, so the credit result
        // goes to this one.
        speedLoanListener = callback;
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, speedLoanCreditResultRequestId, R.string.url_speed_loan_credit_result);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 数据统计
     */
    public void requestStatistics() {
        // Sent with no body; the response parses into StatisticsBean.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, statisticsRequestId, R.string.url_statistics);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 获取信用评估额度
     */
    public void requestSpeedLoanCreditAmount() {
        // Sends device and location data with the amount request. Every value is read at call
        // time, and an exception while collecting any of them leaves the body unset but still
        // sends the request.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, speedLoanCreditAmountRequestId, R.string.url_get_speed_loan_credit_amount);
        try {
            JSONObject jsonObject = new JSONObject();
            // The app version in the body is the literal 1.0.0, the same string as the API version
            // set below.
            jsonObject.put("appVersion", "1.0.0");//APP版本
            jsonObject.put("brand", DeviceTools.getDeviceBrand());//机器品牌
            jsonObject.put("caller", 1);//来源
            jsonObject.put("deviceId", DeviceTools.getDeviceId());//设备ID
            jsonObject.put("downChannel", Tools.getChannelId());//APP的渠道号
            // Boolean device checks are sent as integers: a dual-SIM phone gives dualSim 1 and a
            // single-SIM phone 0. equipmentStatus follows the same 1/0 rule for isRoot.
            jsonObject.put("dualSim", DeviceTools.isDoubleTelephone() ? 1 : 0);//双卡
            jsonObject.put("equipmentStatus", DeviceTools.isRoot() ? 1 : 0);//是否root
            jsonObject.put("latitude", String.valueOf(SharedPreference.getInstance().getLatitude()));//纬度
            jsonObject.put("longitude", String.valueOf(SharedPreference.getInstance().getLongitude()));//经度
            jsonObject.put("macAddress", Tools.getMacAddress());//MAC地址
            jsonObject.put("mapType", 0);//经纬度定位来源
            jsonObject.put("operators", DeviceTools.getSimOperatorName());//运营商
            jsonObject.put("os", DeviceTools.getDeviceType());//系统类型
            jsonObject.put("osVersion", Tools.getDeviceInfo());//系统版本
            jsonObject.put("phoneModel", DeviceTools.getModelNumber());//手机型号
            jsonObject.put("resolution", DeviceTools.getMetrics());//分辨率
            jsonObject.put("simMobilePhone", Tools.getMyMobilePhone(OnLineApplication.getContext()));//SIM卡绑定的手机号
            jsonObject.put("wifiSSID", DeviceTools.getConnectWifiSsid());//当前连接的wifi名称
            // Reached only if every getter above returned without throwing; the whole object is
            // serialized with fastjson's toJSONString.
            httpRequest.setRequestBody(RequestBody.build().addJSONBody(jsonObject.toJSONString()));
        } catch (Exception ex) {
        }
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 检测芝麻信用
     */
    public void requestUserZhiMaInfo() {
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, userZhiMaInfoRequestId, R.string.url_user_zhi_ma_info);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 芝麻信用认证
     */
    public void requestZhiMaAuth() {
        // Body-less request; its response parses into AuthUrlBean, the same type as the operator
        // and social-security authorization requests.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, zhiMaAuthRequestId, R.string.url_zhi_ma_auth);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 运营商认证
     */
    public void requestOperatorAuth() {
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, operatorAuthRequestId, R.string.url_operator_auth);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 社保公积金认证
     */
    public void requestSocialSecurityAuth() {
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, socialSecurityAuthRequestId, R.string.url_social_security_auth);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 渠道商列表
     */
    public void requestQueryOutDrainageChannelList() {
        // Uses the four-argument SignedHttpRequest constructor with true, as
        // requestAddOutDrainageUser does; the other requests here use the three-argument form.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, channelQueryListRequestId, R.string.url_query_out_drainge_channel_list, true);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 法大大认证状态
     */
    public void requestFadadaStatus() {
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, fadadaStatusRequestId, R.string.url_get_fadada_status);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 法大大认证
     */
    public void requestFadadaAuth() {
        // Its response parses into FadadaStatusBean, the same type as requestFadadaStatus.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, fadadaAuthRequestId, R.string.url_fadada_auth);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 授权状态
     */
    public void requestAuthStatus() {
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, authStatusRequestId, R.string.url_get_auth_status);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 社保公积金认证详情
     */
    public void requestSocialSecurityDetail() {
        // Body-less; the response parses into SocialSecurityDetailBean.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, socialSecurityDetailRequestId, R.string.url_get_social_security_detail);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 记录被渠道拒绝的用户
     */
    public void requestAddOutDrainageUser(String channelId, String tip) {
        // Reports that a channel rejected the user. The response carries no parsed data; see
        // addOutDrainageUserRequestId in analysisBelvoRiaData.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, addOutDrainageUserRequestId, R.string.url_add_out_drainge_user, true);
        // The body is attached only inside the user-info null check below. When no user basic info
        // is loaded, the request goes out without a body, and an exception while building it is
        // swallowed the same way.
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("channelId", channelId);//渠道标识
            // The creation time is the current device clock, formatted by DateUtil.date2Str with a
            // null pattern argument.
            jsonObject.put("createTime", DateUtil.date2Str(new Date(), null));//创建时间
            jsonObject.put("rejectReason", tip);//拒绝原因
            if (OnLineApplication.getContext().getUserBasicInfo() != null) {
                jsonObject.put("mobileNo", OnLineApplication.getContext().getUserBasicInfo().getMobileNo());
                jsonObject.put("userId", OnLineApplication.getContext().getUserBasicInfo().getUserId());
                jsonObject.put("userName", OnLineApplication.getContext().getUserBasicInfo().getNickName());
                httpRequest.setRequestBody(RequestBody.build().addJSONBody(jsonObject.toJSONString()));
            }
        } catch (Exception e) {
        }
        // Set after the try block so the request is POST with version 1.0.0 whether or not a body
        // was attached.
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }

    /**
     * 获取信用卡授权地址
     */
    public void requestCreditCardAuthUrl() {
        // Body-less; the response parses into CreditCardAuthBean.
        SignedHttpRequest httpRequest = new SignedHttpRequest(mediatorName, creditCardAuthRequestId, R.string.url_get_credit_card_auth_url);
        httpRequest.setRequestType(HTTP_TYPE.POST);
        httpRequest.setApiVersion("1.0.0");
        sendRequest(httpRequest);
    }
}
