/*
 * Builds the signed JSON requests for the home screen (pop-up image, banners, activity list,
 * notices, sign-in reminder settings, platform info and page configuration) and turns each
 * response body back into a bean. Every request method tags its SignedHttpRequest with one of the
 * int codes below and passes it to sendRequest. analysisBelvoRiaData switches on those same codes
 * to pick the bean class to parse into. Banner and platform-info bodies are also stored raw in
 * AdvancedSP, under a key built from ServerConfig.getActivityUrl(), before they are parsed.
 */
package com.raldefen.onlinefinance.controller_cg;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.raldefen.onlinefinance.R;
import com.raldefen.onlinefinance.bean.ActiveBean;
import com.raldefen.onlinefinance.bean_cg.operate.ActivityListBean;
import com.raldefen.onlinefinance.bean_cg.operate.HomeItemAndBannerInfoBean;
import com.raldefen.onlinefinance.bean_cg.operate.IndexCopyBean;
import com.raldefen.onlinefinance.bean_cg.operate.NoticeListBean;
import com.raldefen.onlinefinance.bean_cg.operate.PlatformInfoBean;
import com.raldefen.onlinefinance.bean_cg.operate.UserSignWarnBean;
import com.raldefen.onlinefinance.constant.ServerConfig;
import com.raldefen.onlinefinance.net.base.SignedHttpRequest;
import com.raldefen.onlinefinance.util.AdvancedSP;
import com.belvoria.frame.model.request.HTTP_TYPE;
import com.belvoria.frame.model.request.MediaType;
import com.belvoria.frame.model.request.RequestBody;

/**
 * 首页controller
 */
public class HomeController extends BaseController {

    /**
     * These codes are only distinct within this controller. Values 18001 to 18011 here overlap the
     * codes LoanController2 uses for different calls, so a code has meaning only together with the
     * controller that sent it.
     */
    public static final int homeFirstPageImgCode = 18001;
    public static final int activityListCode = 18002;
    public static final int latestNoticeCode = 18003;
    public static final int homepageBannerCode = 18004;
    public static final int noticeListCode = 18005;
    public static final int signWarnSettingCode = 18007;
    public static final int setSignWarnCode = 18008;
    public static final int homePageInfoCode = 18009;
    public static final int homePageBusinessConfigCode = 18011;

    public HomeController(String mediatorName) {
        super(mediatorName);
    }

    /**
     * Maps a response body to a bean by its request code. The latest-notice and set-warn codes
     * (18003, 18008), and any code not listed, fall through with data still null, so null is
     * returned for them.
     */
    @Override
    protected Object analysisBelvoRiaData(String json, int type) {
        Object data = null;
        switch (type) {
            case homeFirstPageImgCode:
                data = JSON.parseObject(json, ActiveBean.class);
                break;
            case activityListCode:
                data = JSON.parseObject(json, ActivityListBean.class);
                break;
            case latestNoticeCode:
                break;
            case homepageBannerCode:
                // 缓存原始响应
                AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233418", json);
                // The raw body is saved before this parse runs, so the stored copy is written even
                // if parsing into the bean throws. The key is the activity URL plus a fixed
                // suffix, so a different activity URL gives a different key.
                data = JSON.parseObject(json, HomeItemAndBannerInfoBean.class);
                break;
            case noticeListCode:
                data = JSON.parseObject(json, NoticeListBean.class);
                break;
            case signWarnSettingCode:
                data = JSON.parseObject(json, UserSignWarnBean.class);
                break;
            case setSignWarnCode:
                break;
            case homePageInfoCode:
                // 缓存原始响应
                AdvancedSP.getInstance().saveStringPref(ServerConfig.getActivityUrl() + "2131233655", json);
                // As with the banner case, the raw body is stored first under the activity URL
                // plus its own fixed suffix, then parsed as PlatformInfoBean.
                data = JSON.parseObject(json, PlatformInfoBean.class);
                break;
            case homePageBusinessConfigCode:
                data = JSON.parseObject(json, IndexCopyBean.class);
                break;
        }
        return data;
    }

    /**
     * 查询首页弹出图片
     *
     * @param size
     *            图片尺寸
     */
    public void queryFirstPageImg(String size) {
        // The body is {"devType":1,"size":size}, with devType fixed at 1 and size passed through
        // unchanged. The reply under code 18001 is parsed as ActiveBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, homeFirstPageImgCode, R.string.url_get_frist_page_img, true);
        JSONObject object = new JSONObject();
        request.setRequestType(HTTP_TYPE.POST);
        object.put("devType", 1);
        object.put("size", size);
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(object)));
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    public void queryHomepageBanner(String size) {
        // Same body shape as queryFirstPageImg, but under code 18004. The reply is therefore
        // cached raw in AdvancedSP and parsed as HomeItemAndBannerInfoBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, homepageBannerCode, R.string.url_get_homepage_banner, true);
        JSONObject object = new JSONObject();
        request.setRequestType(HTTP_TYPE.POST);
        object.put("devType", 1);
        object.put("size", size);
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(object)));
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    public void queryActivityList(int type, int pageNumber, int pageSize) {
        // The type argument is sent as activityUserType next to the paging pair. For example, (1,
        // 2, 10) posts activityUserType 1, pageNumber 2 and pageSize 10, all as JSON numbers.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, activityListCode, R.string.url_activityList, true);
        request.setRequestType(HTTP_TYPE.POST);
        JSONObject object = new JSONObject();
        object.put("activityUserType", type);
        object.put("pageNumber", pageNumber);
        object.put("pageSize", pageSize);
        request.setApiVersion("1.0.0");
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(object)));
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    public void queryLatestNotice() {
        // Posts a fixed type of 2 and sets no request type. The reply under code 18003 has no
        // parsing case, so analysisBelvoRiaData yields null for it.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, latestNoticeCode, R.string.url_get_latest_notice, true);
        JSONObject object = new JSONObject();
        object.put("type", 2);
        request.setApiVersion("1.0.0");
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(object)));
        request.setMediaType(MediaType.TYPE_JSON);
        sendRequest(request);
    }

    public void querySignWarnSetting() {
        // Sends no body; only the code and API version identify the call. The reply is parsed as
        // UserSignWarnBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, signWarnSettingCode, R.string.url_query_sign_warn_setting,
                true);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    /**
     * @param setting
     *            提醒状态
     */
    public void setSignWarn(int setting) {
        // setting is posted unchanged as warnStatus. The reply under code 18008 is not parsed into
        // any bean.
        JSONObject object = new JSONObject();
        object.put("warnStatus", setting);
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, setSignWarnCode, R.string.url_set_sign_warn, true);
        request.setRequestType(HTTP_TYPE.POST);
        request.setApiVersion("1.0.0");
        request.setMediaType(MediaType.TYPE_JSON);
        request.setRequestBody(RequestBody.build().addJSONBody(object.toJSONString()));
        sendRequest(request);
    }

    /**
     *  查询首页平台信息
     */
    public void setHomePageInfo() {
        // Uses the three-argument SignedHttpRequest constructor and sends no body. The reply under
        // code 18009 is cached raw and parsed as PlatformInfoBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, homePageInfoCode, R.string.url_set_homePageInfo);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

    public void queryNoticeList(int pageNumber, int pageSize) {
        // Uses the three-argument constructor and sets no request type, unlike queryActivityList.
        // pageNumber and pageSize go out as JSON numbers, and the reply is parsed as
        // NoticeListBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, noticeListCode, R.string.url_get_notice_list);
        JSONObject object = new JSONObject();
        object.put("pageNumber", pageNumber);
        object.put("pageSize", pageSize);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        request.setRequestBody(RequestBody.build().addJSONBody(JSON.toJSONString(object)));
        sendRequest(request);
    }

    /**
     *  首页配置项
     */
    public void queryHomePageBusinessConfig() {
        // Bodiless request; the reply under code 18011 is parsed as IndexCopyBean.
        SignedHttpRequest request = new SignedHttpRequest(mediatorName, homePageBusinessConfigCode,
                R.string.url_homePage_business_config, true);
        request.setMediaType(MediaType.TYPE_JSON);
        request.setApiVersion("1.0.0");
        sendRequest(request);
    }

}
