package replacement.api;

import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * Auth centre (LoanAuthController, UserDataController): authorisation states, the social-security
 * authorisation page, the portrait (liveness) settings. States live in User.authStatus.
 */
public final class AuthRoutes {

    /** 0 未授权, 1 已授权, 2 认证成功, 3 授权过期 */
    public static final String OPERATOR = "telOperator";
    public static final String SOCIAL = "socialSecurity";
    public static final String CREDIT_CARD = "creditCard";
    /** 借款个人资料 (basic + job) submitted: 1 */
    static final String PERSONAL_INFO = "personalInfo";
    /** The social-security data source: 0 usable, 3 the last query failed, 5 out of service. */
    static final String SOCIAL_DATA = "socialSecurityData";
    /** 0 closed, 1 Face++, 2 Linkface */
    /** 芝麻信用: 0 未授权, 1 授权失败, 2 授权成功, 3 获取失败, 4 分数不足 */
    public static final String SESAME = "sesame";
    public static final String SESAME_SCORE = "sesameScore";
    /** 0 closed, 1 Face++, 2 Linkface */
    static final String PORTRAIT_CHANNEL = "portraitChannel";
    static final String PORTRAIT_TIMES_LEFT = "portraitTimesLeft";
    /** 肖像认证 (LivenessResultActivity): 0 未认证, 1 已提交, 2 认证通过, 3 未通过 */
    static final String PORTRAIT = "portrait";
    /** 法大大电子签章授权 (12020): 1 已授权 */
    static final String FADADA = "fadada";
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

    /** The card's fields as the scan sent them (17005, 506). */
    private static ApiState.IdCard card(ApiCall call, int ocrChannel) {
        ApiState.IdCard card = new ApiState.IdCard();
        card.sex = call.integer("sex", 0);
        card.nation = call.text("nation");
        card.birthday = call.text("birthday");
        card.address = call.text("address");
        card.signingAuthority = call.text("signingAuthority");
        card.startDate = cardDate(call.text("startDate"));
        card.endDate = cardDate(call.text("endDate"));
        card.ocrChannel = ocrChannel;
        return card;
    }

    /** An ID card date as yyyy-MM-dd from what the scan gives (20250301, 2025.03.01, 2025-03-01), or "长期". */
    static String cardDate(String text) {
        String digits = text.replaceAll("\\D", "");
        return digits.length() == 8 ? digits.substring(0, 4) + "-" + digits.substring(4, 6) + "-" + digits.substring(6) : text;
    }

    /** 2 expired, 1 ending within 30 days, 0 valid (UserIdentityBean.idCardExpiredStatus). */
    static int expiredStatus(ApiState state, String endDate) {
        if (!endDate.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return 0;
        }
        try {
            long end = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(endDate).getTime() + 24L * 60 * 60 * 1000;
            return end <= state.now() ? 2 : end - state.now() <= 30L * 24 * 60 * 60 * 1000 ? 1 : 0;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    private static final int[] ID_WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String ID_CHECK_CODES = "10X98765432";

    /** An 18-character ID number whose last character is its check code. */
    static boolean isIdCardNo(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
        }
        return ID_CHECK_CODES.charAt(sum % 11) == id.charAt(17);
    }

    static byte[] decode(String base64) {
        try {
            return base64.isEmpty() ? new byte[0] : java.util.Base64.getMimeDecoder().decode(base64);
        } catch (IllegalArgumentException e) {
            return new byte[0];
        }
    }

    /** JPEG or PNG bytes. */
    static boolean isImage(byte[] bytes) {
        return bytes.length > 4 && ((bytes[0] & 0xff) == 0xFF && (bytes[1] & 0xff) == 0xD8
                || (bytes[0] & 0xff) == 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G');
    }

    /**
     * Checks and stores a submitted identity (17005, 506): the name and ID number, the card's fields
     * and both card photos (new Base64 images, or the ids of the photos on file; photoBytes null: no
     * photos, as the real-name screen sends). Refusals carry the codes IdentityInfoActivity switches
     * on; null data on success.
     */
    static Reply submitIdentity(ApiState state, ApiCall call, String name, String idCardNo, ApiState.IdCard card,
                                String[] photoBytes, String[] photoIds, String prefix) {
        ApiState.User user = call.user;
        if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
            return Reply.fail(prefix + "19031", "姓名格式不正确");
        }
        if (!isIdCardNo(idCardNo)) {
            return Reply.fail(prefix + "19032", "身份证号格式不正确");
        }
        if (card.sex != 0 && card.sex != ((idCardNo.charAt(16) - '0') % 2 == 1 ? 1 : 2)) {
            return Reply.fail(prefix + "19033", "性别与身份证号不符");
        }
        if (expiredStatus(state, card.endDate) == 2) {
            return Reply.fail(prefix + "19065", "身份证已过期");
        }
        synchronized (state) {
            if (user.forbidden) {
                return Reply.fail(prefix + "19035", "您的身份认证被禁止，若有疑问请联系客服");
            }
            ApiState.User owner = state.userByIdCardNo(idCardNo);
            if (owner != null && owner != user) {
                return Reply.fail(prefix + "19034", "该身份证号已绑定其他手机号");
            }
            if (user.idCardNo != null && (!user.idCardNo.equalsIgnoreCase(idCardNo) || !name.equals(user.realName))) {
                return Reply.fail(prefix + "19030", "姓名或身份证信息与您实名信息不符");
            }
            String[] stored = state.identityPhotos.get(user.userId);
            String[] photos = stored == null ? new String[3] : stored.clone();
            String[] sides = {"正面", "反面"};
            for (int i = 0; photoBytes != null && i < 2; i++) {
                byte[] image = decode(photoBytes[i]);
                if (isImage(image)) {
                    photos[i] = "idcard_" + user.userId + "_" + i + "_" + state.now() + ".jpg";
                    state.putFile(photos[i], image);
                } else if (!photoBytes[i].isEmpty() || stored == null || !photoIds[i].equals(stored[i])) {
                    return Reply.fail(prefix + "19036", "请上传身份证" + sides[i] + "照片");
                }
            }
            if (photoBytes != null) {
                state.identityPhotos.put(user.userId, photos);
            }
            state.recordIdentity(user, name, idCardNo, card);
        }
        return Reply.ok();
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

        // 17004 身份信息 (UserIdentityBean): a verified name and ID lock the inputs (twoFactorStatus 1);
        // the card on file (fields and both photos, from 17005 / 506) is ocrStatus 1
        server.route("url_user_identity_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                boolean verified = user.realName != null && user.idCardNo != null;
                String[] photos = state.identityPhotos.get(user.userId);
                String[] slots = {"front", "back", "hand"};
                for (int i = 0; i < 3; i++) {
                    boolean stored = photos != null && photos[i] != null;
                    data.put(slots[i] + "PhotoId", stored ? photos[i] : "");
                    data.put(slots[i] + "PhotoUrl", stored ? call.origin() + "/civet/files/" + photos[i] : "");
                }
                ApiState.IdCard card = user.idCard;
                boolean onFile = verified && card != null && photos != null && photos[0] != null && photos[1] != null;
                data.put("twoFactorStatus", verified ? 1 : 0);
                data.put("ocrStatus", onFile ? 1 : 0);
                data.put("orcIdCardChannel", status(user, OCR_CHANNEL, 1));
                data.put("lastOCRIdCardChannel", card == null ? 0 : card.ocrChannel);
                data.put("orcBankCardChannel", 1);
                data.put("portraitStatus", status(user, PORTRAIT, 0));
                data.put("idCardExpiredStatus", card == null ? 0 : expiredStatus(state, card.endDate));
                data.put("identityAuthForbidStatus", user.forbidden ? 1 : 0);
                data.put("name", verified ? user.realName : "");
                data.put("idCard", verified ? user.idCardNo : "");
                data.put("bankCardNo", user.bankCardNo == null ? "" : user.bankCardNo);
                data.put("bankCardMobileNo", user.bankCardMobileNo == null ? "" : user.bankCardMobileNo);
                if (card != null) {
                    data.put("sex", card.sex);
                    data.put("nation", card.nation);
                    data.put("birthday", card.birthday);
                    data.put("address", card.address);
                    data.put("signingAuthority", card.signingAuthority);
                    data.put("startDate", card.startDate);
                    data.put("endDate", card.endDate);
                }
            }
            return Reply.ok(data);
        });

        // 17005 提交身份信息 (UserIdentityBean.UserIdCardInfo): the card as scanned, each photo as new
        // Base64 bytes or the id of the one on file
        server.route("url_post_user_identity_info", Style.CG, Auth.REQUIRED, call -> {
            ApiState.IdCard card = card(call, call.integer("ocrChannel", 0));
            return submitIdentity(state, call, call.text("name"), call.text("idCard").toUpperCase(), card,
                    new String[]{call.text("frontPhotoByte"), call.text("backPhotoByte")},
                    new String[]{call.text("frontPhotoId"), call.text("backPhotoId")}, "USR");
        });

        // 17008 肖像认证 (FaceRequestBean → PortraitResultBean): the live image of a user whose identity is
        // verified passes; every attempt uses one of the day's tries
        server.route("url_user_data_portraitAuth", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (user.realName == null || user.idCardNo == null) {
                    return Reply.fail("USR19046", "请先完成身份认证");
                }
                int left = status(user, PORTRAIT_TIMES_LEFT, 3);
                if (left <= 0) {
                    return Reply.fail("USR19047", "今日肖像认证次数已用完，请明天再试");
                }
                user.authStatus.put(PORTRAIT_TIMES_LEFT, --left);
                boolean image = isImage(decode(call.text("liveImageBase64")));
                user.authStatus.put(PORTRAIT, image ? 2 : 3);
                if (!image) {
                    return Reply.fail("USR19048", "照片异常，请重新认证");
                }
                data.put("portraitAuthStatus", "2");
                data.put("leftPortraitAuthTimes", String.valueOf(left));
            }
            return Reply.ok(data);
        });

        // 12025 信用卡认证页 (CreditCardAuthBean)
        server.route("url_get_credit_card_auth_url", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int card = status(call.user, CREDIT_CARD, 0);
                if (card == 1 || card == 2) {
                    return Reply.fail("AUT12025", "信用卡已授权");
                }
                data.put("url", call.origin() + "/civet/h5/auth/creditcard?userId=" + call.user.userId);
            }
            return Reply.ok(data);
        });

        // 12020 法大大电子签章授权 (FadadaStatusBean, no fields): needs the verified identity
        server.route("url_fadada_auth", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (call.user.realName == null || call.user.idCardNo == null) {
                    return Reply.fail("AUT12020", "请先完成实名认证");
                }
                call.user.authStatus.put(FADADA, 1);
            }
            return Reply.ok(new JSONObject());
        });

        registerRealName(server);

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

    /** AccountRequest's real-name calls (legacy envelope): OCR state 990, ID check 601, confirmation 506. */
    static void registerRealName(ApiServer server) {
        ApiState state = server.state();

        // 990 OCR开启状态 {"OcrType","TerminalType"}: the user's ID card OCR channel (0 = none)
        server.route("url_ocr_open_state", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                int channel = status(call.user, OCR_CHANNEL, 1);
                data.put("OcrType", call.integer("OcrType", 0));
                data.put("OpenState", channel == 0 ? 0 : 1);
                data.put("Channel", channel);
            }
            return Reply.ok(data);
        });

        // 601 验证身份证 {"RealName","IdCard","IdCardEndDate" yyyy-MM-dd}; a card ending within 30 days
        // passes with a warning
        server.route("url_validate_idcard", Style.LEGACY, Auth.REQUIRED, call -> {
            String name = call.text("RealName");
            String idCardNo = call.text("IdCard").toUpperCase();
            if (!name.matches("[\\u4e00-\\u9fa5·]{2,15}")) {
                return Reply.fail("ACC19031", "姓名格式不正确");
            }
            if (!isIdCardNo(idCardNo)) {
                return Reply.fail("ACC19032", "身份证号格式不正确");
            }
            int expired = expiredStatus(state, cardDate(call.text("IdCardEndDate")));
            if (expired == 2) {
                return Reply.fail("ACC19065", "身份证已过期，请使用有效证件");
            }
            synchronized (state) {
                ApiState.User owner = state.userByIdCardNo(idCardNo);
                if (owner != null && owner != call.user) {
                    return Reply.fail("ACC19034", "该身份证号已绑定其他手机号");
                }
            }
            return Reply.okMessage("", expired == 1 ? "身份证即将过期，请及时更换" : "验证通过");
        });

        // 506 确认实名 (IDCardBean: name, identityCard, sex 1/2, nation, address, signingAuthority,
        // birthday, startDate, endDate, imageFace, imageBack); without images: the name and ID number
        // typed on RealNameAuthActivity
        server.route("url_confirm_real_name", Style.LEGACY, Auth.REQUIRED, call -> {
            ApiState.IdCard card = card(call, 2);
            String[] images = {call.text("imageFace"), call.text("imageBack")};
            Reply reply = submitIdentity(state, call, call.text("name"), call.text("identityCard").toUpperCase(), card,
                    images[0].isEmpty() && images[1].isEmpty() ? null : images, new String[]{"", ""}, "ACC");
            return reply.isOk() ? Reply.okMessage("", "实名认证成功") : reply;
        });
    }
}
