package replacement.api;

import com.alibaba.fastjson.JSONObject;

import replacement.api.ApiServer.Auth;
import replacement.api.ApiServer.Style;

/**
 * The security center's calls (MySafeCenterActivity): the trade password and the auto-repayment
 * authorisation are set on the deposit bank's own page, so these answer with that page's form
 * (DepositPostBean {"url","params"}) for an opened deposit account; and the legacy check of
 * which ways a forgotten pay password may be reset.
 */
final class SecurityRoutes {

    private SecurityRoutes() {
    }

    static void register(ApiServer server) {
        ApiState state = server.state();

        // 16019 修改交易密码: the bank's password page
        server.route("url_modify_trade_password", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (!AccountRoutes.hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                params.put("userId", call.user.userId);
                params.put("accountId", AccountRoutes.loanAccountId(call.user));
                params.put("requestNo", "MTP" + call.user.userId + "-" + state.now());
            }
            return Reply.ok(bankForm(call, "bank/modifyTradePassword", params));
        });

        // 16025 开通自动还款: the bank's authorisation page
        server.route("url_enable_auto_repayment", Style.CG, Auth.REQUIRED, call -> {
            JSONObject params = new JSONObject(true);
            synchronized (state) {
                if (!AccountRoutes.hasDeposit(call.user)) {
                    return Reply.fail("CGT10001", "您尚未开通存管账户");
                }
                if (call.user.autoRepayment) {
                    return Reply.fail("CGT10004", "您已开通自动还款");
                }
                params.put("userId", call.user.userId);
                params.put("accountId", AccountRoutes.loanAccountId(call.user));
                params.put("requestNo", "EAR" + call.user.userId + "-" + state.now());
            }
            return Reply.ok(bankForm(call, "bank/autoRepayment", params));
        });

        registerLegacy(server);
        registerPayPassword(server);
    }

    /** AccountRequest 555 (legacy envelope): 找回支付密码可用的验证方式 (SafetyResponse) */
    static void registerLegacy(ApiServer server) {
        ApiState state = server.state();
        server.route("url_post_account_safety", Style.LEGACY, Auth.REQUIRED, call -> {
            if (!call.user.userId.equals(call.text("UserId"))) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                data.put("identityCard", call.user.idCardNo == null ? "" : call.user.idCardNo);
                data.put("realName", call.user.realName == null ? "" : call.user.realName);
                data.put("isSafetySet", call.user.securityAnswers.isEmpty() ? 0 : 1);
            }
            return Reply.ok(data);
        });

        // AccountRequest 516 (legacy envelope): 修改交易密码 {"UserId","PayPwd","NewPayPwd"}
        server.route("url_update_pay_psw", Style.LEGACY, Auth.REQUIRED, call -> {
            if (!call.user.userId.equals(call.text("UserId"))) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            String newPayPwd = call.text("NewPayPwd");
            synchronized (state) {
                if (call.user.payPasswordHash == null) {
                    return Reply.fail("ACC10001", "您尚未设置交易密码");
                }
                if (!state.checkPayPassword(call.user, call.text("PayPwd"))) {
                    return Reply.fail("ACC10002", "原交易密码错误");
                }
                if (!newPayPwd.matches("\\d{6}")) {
                    return Reply.fail("ACC10003", "交易密码为6位数字");
                }
                state.setPayPassword(call.user, newPayPwd);
            }
            return Reply.okMessage("", "修改成功");
        });
    }

    /** SMS business type of the pay-password reset codes (AccountRequest 544). */
    static final int SMS_RESET_PAY = 544;
    static final int SMS_DAILY_LIMIT = 5;
    static final int SECURITY_LOCK_FAULT = 5;

    /** AccountRequest 545/544/546/744 (legacy envelope): 校验支付密码 and the forgotten pay password's reset. */
    static void registerPayPassword(ApiServer server) {
        ApiState state = server.state();

        // 545 校验支付密码 {"PayPwd","UserId"}
        server.route("url_check_pay_pwd", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (call.user.payPasswordHash == null) {
                    return Reply.fail("ACC10001", "您尚未设置交易密码");
                }
                if (!state.checkPayPassword(call.user, call.text("PayPwd"))) {
                    return Reply.fail("ACC10002", "交易密码错误，请重新输入");
                }
            }
            return Reply.okMessage("", "验证通过");
        });

        // 459 开通免密投资 (ProjectBusiness, legacy envelope) {"PayPwd"}: the pay password opens it
        server.route("url_open_free_pwd_invest", Style.LEGACY, Auth.REQUIRED, call -> {
            synchronized (state) {
                if (call.user.payPasswordHash == null) {
                    return Reply.fail("ACC10001", "您尚未设置交易密码");
                }
                if (!state.checkPayPassword(call.user, call.text("PayPwd"))) {
                    return Reply.fail("ACC10002", "交易密码错误，请重新输入");
                }
                call.user.noPasswordInvest = true;
            }
            return Reply.okMessage("", "已开启免密投资");
        });

        // 544 重置支付密码短信验证码 {"UserId","Phone"}: Data 1 sent, 2 no such user, 3 over the daily limit
        server.route("url_reset_pay_phone_code", Style.LEGACY, Auth.REQUIRED, call -> {
            String phone = UserRoutes.digits(call, "Phone");
            synchronized (state) {
                if (!call.user.mobileNo.equals(phone)) {
                    return Reply.ok("2");
                }
                long dayStart = state.now() - 24L * 3600 * 1000;
                int sent = 0;
                for (ApiState.SmsCode sms : state.smsCodes()) {
                    if (sms.mobileNo.equals(phone) && sms.bizType == SMS_RESET_PAY && sms.issuedAt > dayStart) {
                        sent++;
                    }
                }
                if (sent >= SMS_DAILY_LIMIT) {
                    return Reply.ok("3");
                }
                ApiState.SmsCode sms = state.issueSmsCode(phone, SMS_RESET_PAY);
                server.log("SMS code for " + phone + " (bizType " + SMS_RESET_PAY + "): " + sms.code);
            }
            return Reply.ok("1");
        });

        // 546 重置支付密码验证码校验 {"UserId","Phone","MsgCode"}; the code stays usable for 744
        server.route("url_reset_pay_check_code", Style.LEGACY, Auth.REQUIRED, call -> {
            String phone = UserRoutes.digits(call, "Phone");
            if (!call.user.mobileNo.equals(phone)) {
                return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
            }
            Reply refusal = UserRoutes.smsRefusal(state.checkSmsCode(phone, SMS_RESET_PAY, UserRoutes.digits(call, "MsgCode"), false));
            return refusal != null ? refusal : Reply.okMessage("", "验证通过");
        });

        // 732 重置支付密码身份证校验: {"Phone","IdentityCard","MsgCode"} (with the 544 code, which
        // stays usable for 744) or {"RealName","IdentityCard"}
        server.route("url_reset_pay_pwd_check_id_card", Style.LEGACY, Auth.REQUIRED, call -> {
            String idCard = call.text("IdentityCard").replace(" ", "");
            synchronized (state) {
                if (call.user.idCardNo == null || !call.user.idCardNo.equalsIgnoreCase(idCard)) {
                    return Reply.fail("ACC10005", "身份证号码与实名信息不一致");
                }
                String realName = call.text("RealName");
                if (!realName.isEmpty() && !realName.equals(call.user.realName)) {
                    return Reply.fail("ACC10005", "身份证号码与实名信息不一致");
                }
                if (!call.text("MsgCode").isEmpty() || !call.text("Phone").isEmpty()) {
                    String phone = UserRoutes.digits(call, "Phone");
                    if (!call.user.mobileNo.equals(phone)) {
                        return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
                    }
                    Reply refusal = UserRoutes.smsRefusal(state.checkSmsCode(phone, SMS_RESET_PAY, UserRoutes.digits(call, "MsgCode"), false));
                    if (refusal != null) {
                        return refusal;
                    }
                }
            }
            return Reply.okMessage("", "验证通过");
        });

        // 730 我的密保问题 (SecurityQuestionSet): the user's three questions, in the order set
        server.route("url_get_my_security_questions", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (call.user.securityAnswers.size() < 3) {
                    return Reply.fail("ACC10006", "您尚未设置密保问题");
                }
                int i = 0;
                for (String question : call.user.securityAnswers.keySet()) {
                    if (++i > 3) {
                        break;
                    }
                    data.put("id" + i, String.valueOf(i));
                    data.put("sortCode" + i, String.valueOf(i));
                    data.put("sortName" + i, question);
                }
            }
            return Reply.ok(data);
        });

        // 731 校验密保答案 {"UserId","Answer1".."Answer3"} (SecurityQuestionResponse): result 1 per
        // right answer; fault counts wrong checks in a row, locked at lockFault
        server.route("url_check_my_security_questions", Style.LEGACY, Auth.REQUIRED, call -> {
            JSONObject data = new JSONObject(true);
            synchronized (state) {
                if (call.user.securityAnswers.size() < 3) {
                    return Reply.fail("ACC10006", "您尚未设置密保问题");
                }
                boolean locked = call.user.securityFaults >= SECURITY_LOCK_FAULT;
                boolean allRight = true;
                int i = 0;
                for (String answer : call.user.securityAnswers.values()) {
                    if (++i > 3) {
                        break;
                    }
                    boolean right = !locked && answer.equals(call.text("Answer" + i));
                    allRight &= right;
                    data.put("result" + i, right ? 1 : 0);
                }
                if (!locked) {
                    call.user.securityFaults = allRight ? 0 : call.user.securityFaults + 1;
                }
                data.put("lockFault", SECURITY_LOCK_FAULT);
                data.put("fault", call.user.securityFaults);
            }
            return Reply.ok(data);
        });

        // 744 重置支付密码 {"NewPayPwd","Phone","MsgCode"}
        server.route("url_reset_pay_pwd", Style.LEGACY, Auth.REQUIRED, call -> {
            String phone = UserRoutes.digits(call, "Phone");
            String newPayPwd = call.text("NewPayPwd");
            synchronized (state) {
                if (!call.user.mobileNo.equals(phone)) {
                    return Reply.fail(ApiServer.CODE_BAD_PARAMS, "用户信息不一致");
                }
                if (newPayPwd == null || !newPayPwd.matches("\\d{6}")) {
                    return Reply.fail("ACC10003", "交易密码为6位数字");
                }
                Reply refusal = UserRoutes.smsRefusal(state.useSmsCode(phone, SMS_RESET_PAY, UserRoutes.digits(call, "MsgCode")));
                if (refusal != null) {
                    return refusal;
                }
                state.setPayPassword(call.user, newPayPwd);
            }
            return Reply.okMessage("", "提交成功");
        });
    }

    private static JSONObject bankForm(ApiCall call, String page, JSONObject params) {
        JSONObject data = new JSONObject(true);
        data.put("url", call.origin() + "/civet/" + page);
        data.put("params", params);
        return data;
    }
}
