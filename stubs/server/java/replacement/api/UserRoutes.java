package replacement.api;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Base64;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The calls of controller_cg.UserBasicController: SMS codes, register, login (password, SMS,
 * lock after five failures), third-party login, basic info, My-tab index, nickname, head image,
 * personal sign, passwords, the forbidden-action check.
 */
final class UserRoutes {

    /** UserBasicController.requestSmsCode bizType: 1 注册, 2 登录, 3 找回登录密码 */
    static final int SMS_REGISTER = 1;
    static final int SMS_LOGIN = 2;
    static final int SMS_RESET_PASSWORD = 3;

    /** ModifyNickNameActivity: 每180天允许修改一次昵称 */
    static final long NICK_NAME_INTERVAL = 180L * 24 * 60 * 60 * 1000;
    private static final String[] NICK_NAME_WORDS = {"客服", "官方", "管理员", "admin", "系统"};

    private UserRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 16001 短信验证码
        server.route("url_user_basic_sms", Style.CG, Auth.NONE, call -> {
            String mobile = digits(call, "loginMobileNo");
            int bizType = call.integer("bizType", 0);
            if (!isMobile(mobile)) {
                return Reply.fail("USR19003", "手机号格式不正确");
            }
            ApiState.User user = state.userByMobile(mobile);
            if (bizType == SMS_REGISTER && user != null) {
                return Reply.fail("USR19005", "该手机号已注册，请直接登录");
            }
            if ((bizType == SMS_LOGIN || bizType == SMS_RESET_PASSWORD) && user == null) {
                return Reply.fail("USR10001", "该手机号尚未注册");
            }
            if (bizType < SMS_REGISTER || bizType > SMS_RESET_PASSWORD) {
                return Reply.fail("USR19004", "不支持的短信业务类型");
            }
            ApiState.SmsCode sms = state.issueSmsCode(mobile, bizType);
            server.log("SMS code for " + mobile + " (bizType " + bizType + "): " + sms.code);
            return Reply.ok();
        });

        // AccountRequest (legacy envelope): 注册短信验证码 {"Phone"}
        server.route("url_register_phoneCode", Style.LEGACY, Auth.NONE, call -> {
            String mobile = digits(call, "Phone");
            if (!isMobile(mobile)) {
                return Reply.fail("USR19003", "手机号格式不正确");
            }
            if (state.userByMobile(mobile) != null) {
                return Reply.fail("USR19005", "该手机号已注册，请直接登录");
            }
            ApiState.SmsCode sms = state.issueSmsCode(mobile, SMS_REGISTER);
            server.log("SMS code for " + mobile + " (bizType " + SMS_REGISTER + "): " + sms.code);
            return Reply.okMessage("", "验证码已发送");
        });

        // AccountRequest (legacy envelope): 注册短信验证码校验 {"Phone","MsgCode"}; the code stays usable for register
        server.route("url_register_check_code", Style.LEGACY, Auth.NONE, call -> {
            Reply refusal = smsRefusal(state.checkSmsCode(digits(call, "Phone"), SMS_REGISTER, digits(call, "MsgCode"), false));
            return refusal != null ? refusal : Reply.okMessage("", "验证通过");
        });

        // 16012 登录是否需要短信验证码
        server.route("url_get_sms_status", Style.CG, Auth.NONE, call -> {
            ApiState.User user = state.userByMobile(digits(call, "loginMobileNo"));
            if (user != null && user.smsLoginRequired) {
                return Reply.fail("USR19010", "为了您的账户安全，请输入短信验证码");
            }
            return Reply.ok();
        });

        // 16002 注册
        server.route("url_user_register", Style.CG, Auth.NONE, call -> {
            String mobile = digits(call, "loginMobileNo");
            String password = call.str("password");
            if (!isMobile(mobile)) {
                return Reply.fail("USR19003", "手机号格式不正确");
            }
            if (state.userByMobile(mobile) != null) {
                return Reply.fail("USR19005", "该手机号已注册，请直接登录");
            }
            String check = state.useSmsCode(mobile, SMS_REGISTER, digits(call, "smsCode"));
            Reply smsRefusal = smsRefusal(check);
            if (smsRefusal != null) {
                return smsRefusal;
            }
            if (!isPassword(password)) {
                return Reply.fail("USR19007", "密码为6-16位字母和数字的组合");
            }
            String inviter = call.text("inviterMobileNo").replace(" ", "");
            ApiState.User inviterUser = null;
            if (!inviter.isEmpty()) {
                inviterUser = state.userByMobile(inviter);
                if (inviterUser == null) {
                    return Reply.fail("USR19006", "邀请人手机号未注册");
                }
            }
            ApiState.User user = state.createUser(mobile, password);
            if (inviterUser != null) {
                user.inviterUserId = inviterUser.userId;
            }
            JSONObject data = new JSONObject(true);
            data.put("userId", user.userId);
            return Reply.ok(data);
        });

        // 16003 登录
        server.route("url_user_login", Style.CG, Auth.NONE, call -> {
            String mobile = digits(call, "loginMobileNo");
            ApiState.User user = state.userByMobile(mobile);
            if (user == null) {
                return Reply.fail("USR10001", "该手机号尚未注册");
            }
            if (user.forbidden) {
                return Reply.fail("USR10007", "您的账户已被冻结，如有疑问请联系客服");
            }
            if (user.lockedUntil > state.now()) {
                return Reply.fail("USR19009", "登录密码错误已达" + ApiState.MAX_PASSWORD_FAILURES + "次，账户已锁定24小时");
            }
            if (user.smsLoginRequired) {
                String smsCode = digits(call, "smsCode");
                if (smsCode.isEmpty()) {
                    return Reply.fail("USR19010", "为了您的账户安全，请输入短信验证码");
                }
                if (!"ok".equals(state.useSmsCode(mobile, SMS_LOGIN, smsCode))) {
                    return Reply.fail("USR19012", "短信验证码错误或已失效");
                }
            }
            if (!state.checkPassword(user, call.str("password"))) {
                synchronized (state) {
                    user.passwordFailures++;
                    int left = ApiState.MAX_PASSWORD_FAILURES - user.passwordFailures;
                    if (left <= 0) {
                        user.lockedUntil = state.now() + ApiState.LOCK_MILLIS;
                        user.passwordFailures = 0;
                        return Reply.fail("USR19009", "登录密码错误已达" + ApiState.MAX_PASSWORD_FAILURES + "次，账户已锁定24小时");
                    }
                    if (left == 1) {
                        return Reply.fail("USR19057", "密码错误，您还有1次机会");
                    }
                    return Reply.fail("USR19008", "登录密码错误，您还有" + left + "次机会");
                }
            }
            synchronized (state) {
                user.passwordFailures = 0;
                user.lockedUntil = 0;
                user.smsLoginRequired = false;
            }
            ApiState.Session session = state.login(user, emptyToNull(call.text("deviceId")));
            JSONObject data = new JSONObject(true);
            data.put("token", session.token);
            data.put("userId", user.userId);
            return Reply.ok(data);
        });

        // 16013 第三方登录: bindType 1 已绑定(直接登录), 2 未绑定
        server.route("url_third_login", Style.CG, Auth.NONE, call -> {
            String openId = call.text("openId");
            int platformId = call.integer("platformId", 0);
            if (openId.isEmpty()) {
                return Reply.fail("USR19020", "第三方授权信息缺失");
            }
            ApiState.User user = state.userByThirdBinding(platformId, openId);
            JSONObject data = new JSONObject(true);
            if (user == null) {
                data.put("bindType", 2);
                return Reply.ok(data);
            }
            if (user.forbidden) {
                return Reply.fail("USR10007", "您的账户已被冻结，如有疑问请联系客服");
            }
            ApiState.Session session = state.login(user, emptyToNull(call.text("deviceId")));
            data.put("bindType", 1);
            data.put("token", session.token);
            data.put("userId", user.userId);
            return Reply.ok(data);
        });

        // 16014 绑定第三方账号到当前用户
        server.route("url_third_bind_open_id", Style.CG, Auth.REQUIRED, call -> {
            String openId = call.text("openId");
            int platformId = call.integer("platformId", 0);
            if (openId.isEmpty()) {
                return Reply.fail("USR19020", "第三方授权信息缺失");
            }
            ApiState.User other = state.userByThirdBinding(platformId, openId);
            if (other != null && !other.userId.equals(call.user.userId)) {
                return Reply.fail("USR19021", "该第三方账号已绑定其他用户");
            }
            synchronized (state) {
                ApiState.ThirdBinding binding = new ApiState.ThirdBinding();
                binding.platformId = platformId;
                binding.openId = openId;
                binding.thirdNickName = call.text("thirdNickName");
                call.user.thirdBindings.put(platformId, binding);
            }
            JSONObject data = new JSONObject(true);
            data.put("userId", call.user.userId);
            return Reply.ok(data);
        });

        // 16015 解绑
        server.route("url_third_unbind_open_id", Style.CG, Auth.REQUIRED, call -> {
            int platformId = call.integer("platformId", 0);
            synchronized (state) {
                ApiState.ThirdBinding binding = call.user.thirdBindings.get(platformId);
                if (binding == null || !binding.openId.equals(call.text("openId"))) {
                    return Reply.fail("USR19022", "未绑定该第三方账号");
                }
                call.user.thirdBindings.remove(platformId);
            }
            return Reply.ok();
        });

        // 16016 已绑定的第三方账号 (MyBindThirdBean 列表)
        server.route("url_third_get_bind_list", Style.CG, Auth.REQUIRED, call -> {
            JSONArray list = new JSONArray();
            synchronized (state) {
                for (ApiState.ThirdBinding binding : call.user.thirdBindings.values()) {
                    JSONObject item = new JSONObject(true);
                    item.put("platformId", binding.platformId);
                    item.put("openId", binding.openId);
                    item.put("thirdNickName", binding.thirdNickName);
                    list.add(item);
                }
            }
            return Reply.ok(list);
        });

        // 16004 用户基本信息 (UserBasicInfoResponseBean)
        server.route("url_user_basic_info", Style.CG, Auth.REQUIRED, call -> Reply.ok(basicInfo(state, call.user)));

        // 16008 我的 首页 (MyselfIndexBean)
        server.route("url_myself_index", Style.CG, Auth.REQUIRED, call -> Reply.ok(myselfIndex(state, call.user)));

        // 16005 头像: base64 图片, 存为本服务的文件
        server.route("url_user_set_head_image", Style.CG, Auth.REQUIRED, call -> {
            String image = call.text("headImage");
            int comma = image.indexOf(',');
            if (image.startsWith("data:") && comma > 0) {
                image = image.substring(comma + 1);
            }
            byte[] bytes;
            try {
                bytes = Base64.getMimeDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                bytes = new byte[0];
            }
            if (bytes.length == 0) {
                return Reply.fail("USR10020", "头像图片无效");
            }
            String name = "head-" + call.user.userId + "-" + state.now() + (isPng(bytes) ? ".png" : ".jpg");
            state.putFile(name, bytes);
            synchronized (state) {
                call.user.headImage = call.origin() + "/civet/files/" + name;
            }
            JSONObject data = new JSONObject(true);
            data.put("headImage", call.user.headImage);
            return Reply.ok(data);
        });

        // 16006 昵称: updateType 1 注册时设置, 2 修改 (每180天一次)
        server.route("url_user_update_nick_name", Style.CG, Auth.REQUIRED, call -> {
            String nickName = call.text("nickName");
            int updateType = call.integer("updateType", 2);
            if (nickName.length() < 2 || nickName.length() > 16) {
                return Reply.fail("USR10011", "昵称长度为2-16个字符");
            }
            for (String word : NICK_NAME_WORDS) {
                if (nickName.toLowerCase().contains(word.toLowerCase())) {
                    return Reply.fail("USR10029", word);
                }
            }
            synchronized (state) {
                ApiState.User owner = state.userByNickName(nickName);
                if (owner != null && !owner.userId.equals(call.user.userId)) {
                    return Reply.fail("USR10008", "昵称已被占用");
                }
                if (updateType == 2 && call.user.nickNameUpdatedAt > 0
                        && state.now() < call.user.nickNameUpdatedAt + NICK_NAME_INTERVAL) {
                    return Reply.fail("USR10012", "180天内只能修改一次昵称");
                }
                call.user.nickName = nickName;
                call.user.nickNameUpdates++;
                if (updateType == 2) {
                    call.user.nickNameUpdatedAt = state.now();
                }
            }
            return Reply.ok();
        });

        // 16011 昵称能否修改 (NickNameStateResponseBean)
        server.route("url_user_get_nick_name_state", Style.CG, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                long next = call.user.nickNameUpdatedAt == 0 ? 0 : call.user.nickNameUpdatedAt + NICK_NAME_INTERVAL;
                data.put("isModify", next <= state.now() ? 1 : 0);
                data.put("updateDate", next);
            }
            return Reply.ok(data);
        });

        // 16010 个性签名
        server.route("url_user_update_personal_sign", Style.CG, Auth.REQUIRED, call -> {
            String sign = call.text("personalSign");
            if (sign.length() > 30) {
                return Reply.fail("USR10013", "个性签名不能超过30个字");
            }
            synchronized (state) {
                call.user.personalSign = sign;
            }
            return Reply.ok();
        });

        // 16007 短信验证后重置登录密码
        server.route("url_login_pwd_sms_reset", Style.CG, Auth.NONE, call -> {
            String mobile = digits(call, "loginMobileNo");
            ApiState.User user = state.userByMobile(mobile);
            if (user == null) {
                return Reply.fail("USR10001", "该手机号尚未注册");
            }
            Reply smsRefusal = smsRefusal(state.useSmsCode(mobile, SMS_RESET_PASSWORD, digits(call, "smsCode")));
            if (smsRefusal != null) {
                return smsRefusal;
            }
            String password = call.str("password");
            if (!isPassword(password)) {
                return Reply.fail("USR19007", "密码为6-16位字母和数字的组合");
            }
            synchronized (state) {
                state.setPassword(user, password);
                user.passwordFailures = 0;
                user.lockedUntil = 0;
            }
            state.expireTokensOf(user.userId);
            return Reply.ok();
        });

        // 16018 修改登录密码
        server.route("url_modify_password", Style.CG, Auth.REQUIRED, call -> {
            String oldPassword = call.str("oldPassword");
            String newPassword = call.str("newPassword");
            if (!state.checkPassword(call.user, oldPassword)) {
                return Reply.fail("USR19011", "原登录密码错误");
            }
            if (newPassword == null || !newPassword.equals(call.str("newPasswordTwice"))) {
                return Reply.fail("USR19013", "两次输入的新密码不一致");
            }
            if (!isPassword(newPassword)) {
                return Reply.fail("USR19007", "密码为6-16位字母和数字的组合");
            }
            state.setPassword(call.user, newPassword);
            return Reply.ok();
        });

        // 16017 密码管理 (PasswordManagementResponseBean); 手势和指纹密码只在手机上
        server.route("url_password_management", Style.CG, Auth.REQUIRED, call -> {
            ApiState.User user = call.user;
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("loginPwdSettingStatus", user.passwordHash != null ? 1 : 0);
                data.put("gesturePwdSettingStatus", 0);
                data.put("nonePwdInvestStatus", user.noPasswordInvest ? 1 : 0);
                data.put("accountStatus", AccountRoutes.accountStatus(user));
                data.put("fingerPrintPwdSettingStatus", 0);
                data.put("autoRepaymentStatus", user.autoRepayment ? 1 : 0);
                data.put("existNotSettlementLoan", user.hasUnsettledLoan ? 1 : 0);
            }
            return Reply.ok(data);
        });

        // 16024 操作是否被禁止 (forbidType: recharge / withdraw ...)
        server.route("url_user_forbidden", Style.CG, Auth.REQUIRED, call -> {
            String type = call.text("forbidType");
            synchronized (state) {
                if (call.user.forbidden || call.user.forbiddenTypes.contains(type)) {
                    return Reply.fail("USR10007", "您的账户暂不能进行该操作，如有疑问请联系客服");
                }
            }
            return Reply.ok();
        });

        // 登录后上报: 应用列表 (BackFlowUploader 9801), 设备信息 (9802), 同盾 blackBox (TongDunUtil 9803)
        server.route("url_upload_app_list", Style.CG, Auth.REQUIRED, call -> {
            Object apps = com.alibaba.fastjson.JSON.parse(call.text("appList").isEmpty() ? "[]" : call.text("appList"));
            if (!(apps instanceof JSONArray)) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "应用列表格式错误");
            }
            java.util.Map<String, Object> data = new java.util.LinkedHashMap<String, Object>();
            data.put("appList", apps);
            state.addDeviceReport(call.user.userId, "appList", data);
            return Reply.ok();
        });
        server.route("url_upload_basic_info", Style.CG, Auth.REQUIRED, call -> {
            state.addDeviceReport(call.user.userId, "basicInfo", new java.util.LinkedHashMap<String, Object>(call.params));
            return Reply.ok();
        });
        server.route("url_upload_black_box", Style.CG, Auth.REQUIRED, call -> {
            if (call.text("blackBox").isEmpty()) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "blackBox为空");
            }
            java.util.Map<String, Object> data = new java.util.LinkedHashMap<String, Object>();
            data.put("blackBox", call.text("blackBox"));
            data.put("os", call.text("os"));
            state.addDeviceReport(call.user.userId, "blackBox", data);
            return Reply.ok();
        });

        // AccountRequest 515 (legacy envelope): 我的资料项 {"UserId","list":[{"Type","TypeValue"}]}
        server.route("url_my_myinfo_item", Style.LEGACY, Auth.REQUIRED, call -> {
            if (!call.user.userId.equals(call.text("UserId"))) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            Object list = call.params.get("list");
            if (list instanceof String) {
                list = com.alibaba.fastjson.JSON.parse((String) list);
            }
            if (!(list instanceof JSONArray) || ((JSONArray) list).isEmpty()) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "资料项不能为空");
            }
            java.util.Map<Integer, String> items = new java.util.LinkedHashMap<Integer, String>();
            for (Object each : (JSONArray) list) {
                JSONObject item = each instanceof JSONObject ? (JSONObject) each : null;
                int type = item == null ? 0 : item.getIntValue("Type");
                String value = item == null ? "" : item.getString("TypeValue");
                if (type < 2 || type > 5 || value == null || value.trim().isEmpty()) {
                    return Reply.fail(ApiServer.CODE_BAD_PARAMS, "资料项无效");
                }
                if (type == 5 && value.trim().length() > 10) {
                    return Reply.fail("USR10030", "职位最多10个字符");
                }
                items.put(type, value.trim());
            }
            synchronized (state) {
                call.user.myInfoItems.putAll(items);
            }
            return Reply.okMessage("", "保存成功");
        });

        // 16023 弹窗已展示
        server.route("url_show_window_callback", Style.CG, Auth.REQUIRED, call -> {
            synchronized (state) {
                call.user.windowFlag = 0;
            }
            return Reply.ok();
        });

        registerBindPhone(server);
        registerThirdBind(server);
    }

    /** SMS business type of the bind-phone codes (BindPhoneRequest 704). */
    static final int SMS_BIND_PHONE = 704;

    /**
     * BindPhoneRequest 704/705 (legacy envelope), both on one path: {"UserId","Phone"} sends a code
     * (Data 1 sent, 2 already this user's, 3 another user's, 4 over 5 a day); {"UserId","TelNo",
     * "TelAuthenCode"} binds the number with it.
     */
    static void registerBindPhone(ApiServer server) {
        ApiState state = server.state();
        server.route("url_login_bind_phone_get_code", Style.LEGACY, Auth.REQUIRED, call -> {
            if (!call.user.userId.equals(call.text("UserId"))) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            synchronized (state) {
                if (!call.text("TelAuthenCode").isEmpty()) {
                    String phone = digits(call, "TelNo");
                    ApiState.User owner = state.userByMobile(phone);
                    if (owner != null && owner != call.user) {
                        return Reply.fail("USR19020", "该手机号码已绑定其他用户");
                    }
                    Reply refusal = smsRefusal(state.useSmsCode(phone, SMS_BIND_PHONE, digits(call, "TelAuthenCode")));
                    if (refusal != null) {
                        return refusal;
                    }
                    state.changeMobile(call.user, phone);
                    return Reply.okMessage("", "绑定成功");
                }
                String phone = digits(call, "Phone");
                if (!isMobile(phone)) {
                    return Reply.fail("USR19003", "手机号格式不正确");
                }
                if (phone.equals(call.user.mobileNo)) {
                    return Reply.ok("2");
                }
                if (state.userByMobile(phone) != null) {
                    return Reply.ok("3");
                }
                long dayStart = state.now() - 24L * 3600 * 1000;
                int sent = 0;
                for (ApiState.SmsCode sms : state.smsCodes()) {
                    if (sms.mobileNo.equals(phone) && sms.bizType == SMS_BIND_PHONE && sms.issuedAt > dayStart) {
                        sent++;
                    }
                }
                if (sent >= 5) {
                    return Reply.ok("4");
                }
                ApiState.SmsCode sms = state.issueSmsCode(phone, SMS_BIND_PHONE);
                server.log("SMS code for " + phone + " (bizType " + SMS_BIND_PHONE + "): " + sms.code);
            }
            return Reply.ok("1");
        });

        // ThirdLoginRequest 8695 (legacy envelope): 第三方账号绑定手机号 {"Phone","Password","MsgCode"},
        // with the code the register SMS (535) sent to the new number; Data is the bound number
        server.route("url_external_bind_mobile", Style.LEGACY, Auth.REQUIRED, call -> {
            String phone = digits(call, "Phone");
            String password = call.text("Password");
            if (!isMobile(phone)) {
                return Reply.fail("USR19003", "手机号格式不正确");
            }
            if (password.isEmpty()) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "请设置登录密码");
            }
            synchronized (state) {
                ApiState.User owner = state.userByMobile(phone);
                if (owner != null && owner != call.user) {
                    return Reply.fail("USR19020", "该手机号码已绑定其他用户");
                }
                Reply refusal = smsRefusal(state.useSmsCode(phone, SMS_REGISTER, digits(call, "MsgCode")));
                if (refusal != null) {
                    return refusal;
                }
                state.changeMobile(call.user, phone);
                state.setPassword(call.user, password);
            }
            return Reply.okMessage(phone, "绑定成功");
        });
    }

    /** ThirdLoginRequest's Platform names → the platformId of the bindings (1 QQ, 2 微信, 3 微博). */
    static int platformId(String platform) {
        switch (platform) {
            case "QQ":
                return 1;
            case "WeiXin":
                return 2;
            case "WeiBo":
                return 3;
            default:
                return 0;
        }
    }

    /**
     * ThirdLoginRequest 8691 (legacy envelope): 第三方账号绑定手机号并登录 {"Platform","OpenId","NickName",
     * "HeadImage","Phone","MsgCode","Password"}, with the code the register SMS (535) sent. The phone's
     * user is found or created (with the password), the binding stored; Data is the login
     * {"userToken","user":{LoginResponse}}.
     */
    static void registerThirdBind(ApiServer server) {
        ApiState state = server.state();
        server.route("url_external_user_bind", Style.LEGACY, Auth.NONE, call -> {
            int platformId = platformId(call.text("Platform"));
            String openId = call.text("OpenId");
            String phone = digits(call, "Phone");
            if (platformId == 0 || openId.isEmpty()) {
                return Reply.fail("USR19020", "第三方授权信息缺失");
            }
            if (!isMobile(phone)) {
                return Reply.fail("USR19003", "手机号格式不正确");
            }
            ApiState.Session session;
            ApiState.User user;
            synchronized (state) {
                user = state.userByMobile(phone);
                ApiState.User bound = state.userByThirdBinding(platformId, openId);
                if (bound != null && bound != user) {
                    return Reply.fail("USR19021", "该第三方账号已绑定其他用户");
                }
                if (user == null && !isPassword(call.str("Password"))) {
                    return Reply.fail("USR19007", "密码为6-16位字母和数字的组合");
                }
                Reply refusal = smsRefusal(state.useSmsCode(phone, SMS_REGISTER, digits(call, "MsgCode")));
                if (refusal != null) {
                    return refusal;
                }
                if (user == null) {
                    user = state.createUser(phone, call.str("Password"));
                    // the platform's nickname, unless another user already has it
                    user.nickName = state.userByNickName(call.text("NickName")) == null ? call.text("NickName") : "";
                    user.headImage = call.text("HeadImage");
                }
                if (user.forbidden) {
                    return Reply.fail("USR10007", "您的账户已被冻结，如有疑问请联系客服");
                }
                ApiState.ThirdBinding binding = new ApiState.ThirdBinding();
                binding.platformId = platformId;
                binding.openId = openId;
                binding.thirdNickName = call.text("NickName");
                user.thirdBindings.put(platformId, binding);
                session = state.login(user, emptyToNull(call.text("DeviceId")));
            }
            JSONObject login = new JSONObject(true);
            login.put("userId", user.userId);
            login.put("nickName", user.nickName);
            login.put("headImage", user.headImage);
            login.put("mobileNo", user.mobileNo);
            // LoginResponse.status "00": 登录成功 (BaseLoginActivity.handleLoginSuccess)
            login.put("status", "00");
            login.put("isValidateIdentity", user.realName != null);
            login.put("isBank", user.bankCardNo != null);
            login.put("isValidateMobile", true);
            JSONObject data = new JSONObject(true);
            data.put("userToken", session.token);
            data.put("user", login);
            return Reply.okMessage(data, "绑定成功");
        });
    }

    static JSONObject basicInfo(ApiState state, ApiState.User user) {
        JSONObject data = new JSONObject(true);
        synchronized (state) {
            data.put("depositInfo", user.depositInfo);
            data.put("nickName", user.nickName);
            data.put("headImage", user.headImage);
            data.put("mobileNo", user.mobileNo);
            data.put("userId", user.userId);
            data.put("windowFlag", user.windowFlag);
            data.put("gender", user.gender);
            data.put("belvoriaCode", user.belvoriaCode);
            data.put("personalSign", user.personalSign);
        }
        return data;
    }

    static JSONObject myselfIndex(ApiState state, ApiState.User user) {
        JSONObject data = new JSONObject(true);
        synchronized (state) {
            data.put("borrowTip", user.borrowTip);
            data.put("giftTip", user.giftTip);
            // 1 = 存管已开户并激活 (UIHelper.jumpToAutoInvest)
            data.put("investorActive", AccountRoutes.hasDeposit(user) ? 1 : 2);
            data.put("belvoriaScoreTip", user.belvoriaScore > 0 ? 2 : 1);
            data.put("belvoriaScore", user.belvoriaScore);
            data.put("borrowerActive", user.hasBorrowed ? 1 : 2);
            data.put("guaranteeRecordNum", user.guaranteeRecordNum);
            data.put("headImage", user.headImage);
            data.put("nickName", user.nickName);
            data.put("balanceAmount", user.balanceAmount);
            data.put("wealthAmountTotal", user.balanceAmount + user.frozenAmount + user.investedAmount);
            data.put("evaluationLevel", user.evaluationLevel);
            data.put("isFreeInvest", user.noPasswordInvest ? 1 : 0);
            data.put("isOpenAutoInvest", user.autoInvest ? 1 : 0);
        }
        return data;
    }

    static Reply smsRefusal(String check) {
        switch (check) {
            case "ok":
                return null;
            case "expired":
                return Reply.fail("USR19015", "验证码已失效，请重新获取");
            case "missing":
                return Reply.fail("USR19014", "请先获取短信验证码");
            default:
                return Reply.fail("USR19016", "验证码错误，请重新输入");
        }
    }

    /** A number or code as the app's inputs show it, grouped with spaces (138 0013 8000, 123 456). */
    static String digits(ApiCall call, String name) {
        return call.text(name).replace(" ", "");
    }

    static boolean isMobile(String mobile) {
        return mobile != null && mobile.matches("1[3-9]\\d{9}");
    }

    /** 6-16 printable ASCII characters with both letters and digits (the app's rule too). */
    static boolean isPassword(String password) {
        return password != null && password.matches("(?=.*[A-Za-z])(?=.*\\d)[\\x21-\\x7E]{6,16}");
    }

    private static boolean isPng(byte[] bytes) {
        return bytes.length > 4 && bytes[0] == (byte) 0x89 && bytes[1] == 'P' && bytes[2] == 'N' && bytes[3] == 'G';
    }

    private static String emptyToNull(String value) {
        return value == null || value.isEmpty() ? null : value;
    }
}
