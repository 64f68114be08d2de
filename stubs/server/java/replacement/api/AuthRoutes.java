package replacement.api;

import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * Auth centre (LoanAuthController, UserDataController): authorisation states, the social-security
 * authorisation page, the portrait (liveness) settings. States live in User.authStatus.
 */
final class AuthRoutes {

    /** 0 未授权, 1 已授权, 2 认证成功, 3 授权过期 */
    static final String OPERATOR = "telOperator";
    static final String SOCIAL = "socialSecurity";
    static final String CREDIT_CARD = "creditCard";
    /** 借款个人资料 (basic + job) submitted: 1 */
    static final String PERSONAL_INFO = "personalInfo";
    /** The social-security data source: 0 usable, 3 the last query failed, 5 out of service. */
    static final String SOCIAL_DATA = "socialSecurityData";
    /** 0 closed, 1 Face++, 2 Linkface */
    /** 芝麻信用: 0 未授权, 1 授权失败, 2 授权成功, 3 获取失败, 4 分数不足 */
    static final String SESAME = "sesame";
    static final String SESAME_SCORE = "sesameScore";
    /** 0 closed, 1 Face++, 2 Linkface */
    static final String PORTRAIT_CHANNEL = "portraitChannel";
    static final String PORTRAIT_TIMES_LEFT = "portraitTimesLeft";
    /** 0 passed liveness not yet, 1 passed */
    static final String PORTRAIT = "portrait";
    /** ID card OCR channel: 0 none (photos), 1/3 Face++, 2/4 Linkface */
    static final String OCR_CHANNEL = "ocrIdCardChannel";

    private AuthRoutes() {
    }

    static int status(ApiState.User user, String key, int defaultValue) {
        Integer value = user.authStatus.get(key);
        return value == null ? defaultValue : value;
    }

    /** 借款个人资料 counts as done (1) once both parts were posted. */
    private static void markPersonalInfo(ApiState state, ApiState.User user) {
        boolean done = state.personalInfos.containsKey(user.userId) && state.professionInfos.containsKey(user.userId);
        user.authStatus.put(PERSONAL_INFO, done ? 1 : 0);
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 12018 授权状态 (AuthStatusBean)
        server.route("url_get_auth_status", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("telOperatorAuthStatus", status(call.user, OPERATOR, 0));
                data.put("socialSecurityStatus", status(call.user, SOCIAL, 0));
                data.put("creditCardStatus", status(call.user, CREDIT_CARD, 0));
            }
            return Reply.ok(data);
        });

        // 12022 社保公积金认证 (AuthUrlBean): the authorisation page, or the data source's state
        server.route("url_social_security_auth", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int social = status(call.user, SOCIAL, 0);
                if (social == 1 || social == 2) {
                    return Reply.fail("AUT12022", "社保已授权");
                }
                int dataStatus = status(call.user, SOCIAL_DATA, 0);
                data.put("userDataStatus", dataStatus);
                data.put("url", dataStatus == 3 || dataStatus == 5 ? ""
                        : call.origin() + "/civet/h5/auth/social?userId=" + call.user.userId);
            }
            return Reply.ok(data);
        });

        // 12021 运营商认证页 (AuthUrlBean)
        server.route("url_operator_auth", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int operator = status(call.user, OPERATOR, 0);
                if (operator == 1 || operator == 2) {
                    return Reply.fail("AUT12021", "已完成运营商认证");
                }
                data.put("url", call.origin() + "/civet/h5/auth/operator?mobileNo=" + call.user.mobileNo);
                data.put("userDataStatus", operator);
            }
            return Reply.ok(data);
        });

        // 12014 芝麻信用状态 (UserZhiMaInfoBean)
        server.route("url_user_zhi_ma_info", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int status = status(call.user, SESAME, 0);
                data.put("authStatus", status);
                data.put("failMsg", status == 1 ? "芝麻信用授权失败，请重新授权"
                        : status == 3 ? "获取芝麻信用分失败，请重新获取"
                        : status == 4 ? "芝麻信用分暂不满足要求" : "");
                data.put("zhimaScore", status == 2 ? status(call.user, SESAME_SCORE, 0) : 0);
                data.put("authTime", status == 2 && call.user.sesameAuthTime > 0
                        ? new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date(call.user.sesameAuthTime)) : "");
            }
            return Reply.ok(data);
        });

        // 12015 芝麻信用授权页 (AuthUrlBean)
        server.route("url_zhi_ma_auth", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("url", call.origin() + "/civet/h5/auth/zhima?userId=" + call.user.userId);
                data.put("userDataStatus", status(call.user, SESAME, 0));
            }
            return Reply.ok(data);
        });

        // 17004 身份信息 (UserIdentityBean): the deposit account's verified name and ID lock the
        // inputs (twoFactorStatus 1); ID card photos are scanned on the phone (ocrStatus 0)
        server.route("url_user_identity_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                boolean verified = user.realName != null && user.idCardNo != null;
                data.put("twoFactorStatus", verified ? 1 : 0);
                data.put("ocrStatus", 0);
                data.put("orcIdCardChannel", status(user, OCR_CHANNEL, 1));
                data.put("lastOCRIdCardChannel", 0);
                data.put("orcBankCardChannel", 1);
                data.put("portraitStatus", status(user, PORTRAIT, 0));
                data.put("idCardExpiredStatus", 0);
                data.put("identityAuthForbidStatus", user.forbidden ? 1 : 0);
                data.put("name", verified ? user.realName : "");
                data.put("idCard", verified ? user.idCardNo : "");
                data.put("bankCardNo", user.bankCardNo == null ? "" : user.bankCardNo);
                data.put("bankCardMobileNo", user.bankCardMobileNo == null ? "" : user.bankCardMobileNo);
            }
            return Reply.ok(data);
        });

        // 17007 肖像认证配置 (PortraitAuthBean)
        server.route("url_user_data_portraitAuthInfo", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("portraitAuthChannel", status(call.user, PORTRAIT_CHANNEL, 1));
                data.put("detectBlink", 1);
                data.put("detectNodHead", 1);
                data.put("detectOpenMouth", 0);
                data.put("leftPortraitAuthTimes", status(call.user, PORTRAIT_TIMES_LEFT, 3));
                data.put("bioassayDifficulty", 2);
            }
            return Reply.ok(data);
        });

        // 17009 身份证照片 (IdentityPicBean): each of front, back, hand-held as a new Base64 image
        // or the id of the photo already stored
        server.route("url_user_identity_info_pic", Style.CG, Auth.REQUIRED, call -> {
            String[] slots = {"front", "back", "hand"};
            String[] names = {"身份证正面照", "身份证背面照", "手持身份证照"};
            synchronized (state) {
                String[] stored = state.identityPhotos.get(call.user.userId);
                String[] photos = new String[3];
                for (int i = 0; i < 3; i++) {
                    String base64 = call.text(slots[i] + "PhotoByte");
                    String id = call.text(slots[i] + "PhotoId");
                    if (!base64.isEmpty()) {
                        byte[] image;
                        try {
                            image = java.util.Base64.getMimeDecoder().decode(base64);
                        } catch (IllegalArgumentException e) {
                            return Reply.fail("USR17009", names[i] + "无法识别");
                        }
                        photos[i] = "idcard_" + call.user.userId + "_" + slots[i] + "_" + state.now() + ".jpg";
                        state.putFile(photos[i], image);
                    } else if (stored != null && id.equals(stored[i])) {
                        photos[i] = stored[i];
                    } else {
                        return Reply.fail("USR17009", "请上传" + names[i]);
                    }
                }
                state.identityPhotos.put(call.user.userId, photos);
            }
            return Reply.ok();
        });

        // 17001 借款个人资料 (UserDataInfoBean): what was posted by 17002 / 17003
        server.route("url_user_data_info", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("userPersonalInfo", state.personalInfos.get(call.user.userId));
                data.put("userProfessionInfo", state.professionInfos.get(call.user.userId));
            }
            return Reply.ok(data);
        });

        // 17002 基本资料 (UserPersonalInfoBean): two emergency contacts with different numbers
        server.route("url_post_user_personal_info", Style.CG, Auth.REQUIRED, call -> {
            com.alibaba.fastjson.JSONArray linkMen = call.array("linkManInfoList");
            if (linkMen == null || linkMen.size() < 2) {
                return Reply.fail("USR17002", "请填写两位紧急联系人");
            }
            for (int i = 0; i < linkMen.size(); i++) {
                String mobile = linkMen.getJSONObject(i).getString("mobileNo");
                if (mobile == null || !mobile.replace(" ", "").matches("1\\d{10}")) {
                    return Reply.fail("USR17002", "紧急联系人手机号有误");
                }
                if (mobile.replace(" ", "").equals(call.user.mobileNo)) {
                    return Reply.fail("USR17002", "紧急联系人不能是本人");
                }
            }
            synchronized (state) {
                state.personalInfos.put(call.user.userId, new JSONObject(call.params));
                markPersonalInfo(state, call.user);
            }
            return Reply.ok();
        });

        // 17003 职业资料 (UserProfessionInfoBean)
        server.route("url_post_user_profession_info", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (!state.personalInfos.containsKey(call.user.userId)) {
                    return Reply.fail("USR17003", "请先填写基本资料");
                }
                state.professionInfos.put(call.user.userId, new JSONObject(call.params));
                markPersonalInfo(state, call.user);
            }
            return Reply.ok();
        });

        // 4 推送设备 (UserId, RegistrationId, DeviceType, IsOnline "True"/"False") or the caller's
        // location (longitude, latitude, province, city, area, address)
        server.route("url_push_save_user_device_data", Style.LEGACY, Auth.OPTIONAL, call -> {
            synchronized (state) {
                if (call.has("RegistrationId")) {
                    ApiState.User user = state.user(call.text("UserId"));
                    if (user == null || call.text("RegistrationId").isEmpty()) {
                        return Reply.fail("PSH00004", "设备信息不完整");
                    }
                    ApiState.PushDevice device = new ApiState.PushDevice();
                    device.registrationId = call.text("RegistrationId");
                    device.deviceType = call.text("DeviceType");
                    device.online = "True".equalsIgnoreCase(call.text("IsOnline"));
                    state.pushDevices.put(user.userId, device);
                } else {
                    if (call.user == null) {
                        return Reply.fail("PSH00004", "请先登录");
                    }
                    state.reportedLocations.put(call.user.userId, java.util.Arrays.asList(call.text("longitude"),
                            call.text("latitude"), call.text("province"), call.text("city"), call.text("area"), call.text("address")));
                }
            }
            return Reply.ok();
        });
    }
}
