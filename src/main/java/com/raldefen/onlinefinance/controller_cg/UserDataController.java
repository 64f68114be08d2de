/*
 * Sends the requests behind the user profile screens (profile data, personal and work details, ID
 * card data and pictures, feedback and face verification) and parses the replies that carry data.
 * Each method builds a SignedHttpRequest from the mediator name, a REQ_ constant from 17001 up and
 * a URL resource, marks it POST with API version 1.0.0, and hands it to sendRequest.
 * analysisBelvoRiaData then maps the request type back to a bean; the user data reply is the only
 * one wrapped in a ResponseInfo, and the submit calls come back as null.
 */
package com.raldefen.onlinefinance.controller_cg;

import android.os.Build;

import com.alibaba.fastjson.JSON;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.base.OnLineApplication;
import com.raldefen.onlinefinance.bean_cg.userdata.FeedbackBean;
import com.raldefen.onlinefinance.bean_cg.userdata.IdentityPicBean;
import com.raldefen.onlinefinance.bean_cg.userdata.PortraitAuthBean;
import com.raldefen.onlinefinance.bean_cg.userdata.PortraitResultBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserDataInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserIdentityBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserPersonalInfoBean;
import com.raldefen.onlinefinance.bean_cg.userdata.UserProfessionInfoBean;
import com.raldefen.onlinefinance.data_point.util.DeviceInfo;
import com.raldefen.onlinefinance.im.model.ResponseInfo;
import com.raldefen.onlinefinance.liveness.bean.FaceRequestBean;
import com.raldefen.onlinefinance.liveness.bean.FaceVerificationRequest;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 用户资料基本模块
 */

public class UserDataController extends BaseController {

    /**
     * Codes run from 17001 to 17009 and must stay clear of the 16001–16027 range in
     * UserBasicController.
     */
    public static final int REQ_USER_DATA_INFO = 17001;
    public static final int REQ_POST_PERSONAL_INFO = 17002;
    public static final int REQ_POST_PROFESSION_INFO = 17003;
    public static final int REQ_USER_IDENTITY_INFO = 17004;
    public static final int REQ_POST_IDENTITY_INFO = 17005;
    public static final int REQ_SAVE_FEEDBACK = 17006;
    public static final int REQ_PORTRAIT_AUTH_INFO = 17007;
    public static final int REQ_PORTRAIT_AUTH = 17008;
    public static final int REQ_IDENTITY_PIC_INFO = 17009;

    public UserDataController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * 按请求类型解析返回数据
     */
    @Override
    protected Object analysisBelvoRiaData(String responseData, int requestType) {
        // Request types without a case, such as the personal, profession, identity and feedback
        // submits, return null.
        Object object = null;
        ResponseInfo responseInfo;
        switch (requestType) {
            case REQ_PORTRAIT_AUTH_INFO:
                object = JSON.parseObject(responseData, PortraitAuthBean.class);
                break;
            case REQ_PORTRAIT_AUTH:
                object = JSON.parseObject(responseData, PortraitResultBean.class);
                break;
            // Callers of getUserDataInfo receive a ResponseInfo whose data is the parsed bean,
            // unlike every other case, which returns the bean itself.
            case REQ_USER_DATA_INFO:
                responseInfo = new ResponseInfo();
                responseInfo.setData(JSON.parseObject(responseData, UserDataInfoBean.class));
                object = responseInfo;
                break;
            case REQ_USER_IDENTITY_INFO:
                object = JSON.parseObject(responseData, UserIdentityBean.class);
                break;
            default:
                break;
        }
        return object;
    }

    /**
     * 获取用户个人页面资料
     */
    public void getUserDataInfo() {
        // Neither a media type nor a body is set for this request.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_DATA_INFO,
                R.string.url_user_data_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * 提交个人资料基本信息
     */
    public void postPersonalInfo(UserPersonalInfoBean bean) {
        // The whole bean is serialized by fastjson; the reply is not parsed.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_POST_PERSONAL_INFO,
                R.string.url_post_user_personal_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * 提交个人资料工作信息
     */
    public void postProfessionInfo(UserProfessionInfoBean bean) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_POST_PROFESSION_INFO,
                R.string.url_post_user_profession_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * The reply is parsed into a UserIdentityBean, whose nested UserIdCardInfo is what
     * postIdentityInfo sends back.
     */
    public void getUserIdentity() {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_USER_IDENTITY_INFO,
                R.string.url_user_identity_info);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /**
     * Only the nested UserIdCardInfo is serialized, not the enclosing UserIdentityBean.
     */
    public void postIdentityInfo(UserIdentityBean.UserIdCardInfo bean) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                REQ_POST_IDENTITY_INFO, R.string.url_post_user_identity_info);
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        request.setRequestType(HTTP_TYPE.POST);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * 保存意见反馈
     *
     * @param content 反馈内容
     * @param type    反馈意见类型
     */
    public void saveFeedback(String content, int type) {
        // The device system, app version and device model are filled in here, so callers pass only
        // the text and the type.
        FeedbackBean bean = new FeedbackBean();
        bean.setContent(content);
        bean.setDeviceSystem(Build.VERSION.RELEASE);
        bean.setAppVersion(DeviceInfo.getAppVersion(OnLineApplication.getInstance()));
        bean.setDeviceType(Build.MODEL);
        bean.setType(type);
        // No media type is set on this request, unlike the other submits in this class.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName,
                REQ_SAVE_FEEDBACK, R.string.url_feed_back_save);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        sendRequest(request);
    }

    /**
     * 获取人脸库所需要的参数
     */
    public void getPortraitAuthInfo() {
        // The reply is parsed into a PortraitAuthBean holding the values the face check needs.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_PORTRAIT_AUTH_INFO,
                R.string.url_user_data_portraitAuthInfo);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /**
     * 提交人脸验证
     */
    public void verifyPortrait(FaceVerificationRequest bean) {
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_PORTRAIT_AUTH,
                R.string.url_user_data_portraitAuth);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        // Fields are copied into a FaceRequestBean: imageEnv becomes facePlusEnvImageBase64,
        // imageBest becomes liveImageBase64, and clientType is fixed at 1.
        FaceRequestBean faceRequestBean = new FaceRequestBean();
        faceRequestBean.setClientType(1);
        faceRequestBean.setDelta(bean.getDelta());
        // A channel type of "0" maps to 0 and any other value maps to 1, so "2" is also sent as 1.
        faceRequestBean.setChannel(bean.getFaceVerifyChannelType().equals("0") ? 0 : 1);
        faceRequestBean.setFacePlusEnvImageBase64(bean.getImageEnv());
        faceRequestBean.setLiveImageBase64(bean.getImageBest());
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(faceRequestBean)));
        // The reply is parsed into a PortraitResultBean by the REQ_PORTRAIT_AUTH case.
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    /**
     * The reply to this upload is not parsed in analysisBelvoRiaData, so the caller receives null.
     */
    public void postIdentityPic(IdentityPicBean bean){
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, REQ_IDENTITY_PIC_INFO,
                R.string.url_user_identity_info_pic);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setRequestBody(RequestBody.build()
                .addJSONBody(JSON.toJSONString(bean)));
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }
}
