package replacement.web;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import replacement.api.ApiServer;
import replacement.api.ApiState;

/**
 * Replacement of the depository bank's pages (an outside server that can't be had): the forms
 * that FormWebViewActivity posts the platform's signed parameters to (the {url, params} of 22001,
 * 22002, 22004, 16019, 16020, 16025 and 23004; bank/noPasswordInvest for 16021). The bank keeps
 * each posted request, shows a plain form, and on submit does its part on the server's state
 * (opens or activates the account and sets its trade password, changes the reserved mobile,
 * confirms a withdrawal with the trade password, ...); the returned page then calls
 * CallbackHandler.postMessage with respCode 0000 and the data the app reads (HostBankResponse for
 * the account and withdrawal pages).
 */
final class DepositBank {

    private final ApiServer server;
    private final ApiState state;
    /** The requests the platform posted, by page and request number, until they are done. */
    private final Map<String, Map<String, String>> requests = new ConcurrentHashMap<String, Map<String, String>>();

    DepositBank(ApiServer server) {
        this.server = server;
        this.state = server.state();
    }

    /** One of the bank's pages: what it shows of the posted request, what the user fills in, its part. */
    private abstract class Step {
        final String name;
        final String title;
        final String idParam;
        final String button;

        Step(String name, String title, String idParam, String button) {
            this.name = name;
            this.title = title;
            this.idParam = idParam;
            this.button = button;
        }

        abstract String details(Map<String, String> posted);

        abstract String fields(Map<String, String> posted);

        /** Does the bank's part and fills the answer's data; the error the page shows, or null. */
        abstract String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data);
    }

    void register(WebPages web) {
        step(web, new Step("personalRegister", "开通存管账户", "requestNo", "确认开户") {
            String details(Map<String, String> posted) {
                return Html.p("姓名：" + WebPages.maskName(posted.get("realName")))
                        + Html.p("身份证号：" + mask(posted.get("idCardNo"), 4, 4))
                        + Html.p("银行卡：尾号" + WebPages.tail(posted.get("bankcardNo")))
                        + Html.p("银行预留手机号：" + mask(posted.get("mobile"), 3, 4));
            }

            String fields(Map<String, String> posted) {
                return newPasswordFields();
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                String error = newPasswordError(input);
                ApiState.User user = state.user(posted.get("platformUserNo"));
                if (error != null) {
                    return error;
                }
                if (user == null || user.depositInfo == 1 || user.depositInfo == 3) {
                    return "该用户已开户或不存在";
                }
                if (!server.openDepositAccount(user.userId, posted.get("realName"), posted.get("idCardNo"),
                        posted.get("bankcardNo"), posted.get("mobile"))) {
                    return "暂不支持该银行卡";
                }
                state.setPayPassword(user, input.get("password"));
                accountAnswer(data, "PERSONAL_REGISTER", posted.get("requestNo"));
                return null;
            }
        });

        step(web, new Step("activateAccount", "激活存管账户", "requestNo", "确认激活") {
            String details(Map<String, String> posted) {
                return Html.p("姓名：" + WebPages.maskName(posted.get("realName")))
                        + Html.p("银行卡：尾号" + WebPages.tail(posted.get("bankcardNo")));
            }

            String fields(Map<String, String> posted) {
                return newPasswordFields();
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                String error = newPasswordError(input);
                if (error != null) {
                    return error;
                }
                ApiState.User user = state.user(posted.get("platformUserNo"));
                synchronized (state) {
                    if (user == null || user.depositInfo != 2) {
                        return "该账户无需激活";
                    }
                    user.depositInfo = 1;
                }
                state.setPayPassword(user, input.get("password"));
                accountAnswer(data, "ACTIVATE", posted.get("requestNo"));
                return null;
            }
        });

        step(web, new Step("bindCard", "关联存管账户", "requestNo", "确认关联") {
            String details(Map<String, String> posted) {
                return Html.p("请填写您在存管银行开户时的信息。");
            }

            String fields(Map<String, String> posted) {
                return Html.input("姓名", "realName", "text", "") + Html.input("身份证号", "idCardNo", "text", "")
                        + Html.input("银行卡号", "bankcardNo", "text", "") + Html.input("银行预留手机号", "mobile", "tel", "")
                        + newPasswordFields();
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                if (!input.get("realName").matches("[\\u4e00-\\u9fa5·]{2,15}")
                        || !input.get("idCardNo").toUpperCase().matches("\\d{17}[0-9X]")
                        || !input.get("mobile").matches("1\\d{10}")) {
                    return "开户信息格式不正确";
                }
                String error = newPasswordError(input);
                if (error != null) {
                    return error;
                }
                ApiState.User user = state.user(posted.get("platformUserNo"));
                if (user == null || user.depositInfo == 1 || user.depositInfo == 3) {
                    return "该用户已开户或不存在";
                }
                if (!server.openDepositAccount(user.userId, input.get("realName"), input.get("idCardNo").toUpperCase(),
                        input.get("bankcardNo"), input.get("mobile"))) {
                    return "暂不支持该银行卡";
                }
                state.setPayPassword(user, input.get("password"));
                accountAnswer(data, "GROUP_RELEVANCE", posted.get("requestNo"));
                return null;
            }
        });

        step(web, new Step("modifyMobile", "预留信息更新", "requestNo", "确认修改") {
            String details(Map<String, String> posted) {
                return Html.p("当前预留手机号：" + mask(posted.get("mobile"), 3, 4));
            }

            String fields(Map<String, String> posted) {
                return Html.input("新预留手机号", "newMobile", "tel", "") + Html.input("交易密码", "password", "password", "");
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                ApiState.User user = state.user(posted.get("platformUserNo"));
                String mobile = input.get("newMobile");
                if (!mobile.matches("1\\d{10}")) {
                    return "手机号格式不正确";
                }
                if (user == null || !state.checkPayPassword(user, input.get("password"))) {
                    return "交易密码错误";
                }
                synchronized (state) {
                    if (mobile.equals(user.bankCardMobileNo)) {
                        return "新手机号不能与原手机号相同";
                    }
                    user.bankCardMobileNo = mobile;
                }
                data.put("requestNo", posted.get("requestNo"));
                return null;
            }
        });

        step(web, new Step("withdraw", "输入交易密码", "orderNo", "确认提现") {
            String details(Map<String, String> posted) {
                return Html.p("提现金额：" + posted.get("amount") + "元") + Html.p("手续费：" + posted.get("fee") + "元");
            }

            String fields(Map<String, String> posted) {
                return Html.input("交易密码", "password", "password", "");
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                ApiState.User user = state.user(posted.get("userId"));
                if (user == null || !state.checkPayPassword(user, input.get("password"))) {
                    return "交易密码错误";
                }
                synchronized (state) {
                    ApiState.Withdrawal order = null;
                    for (ApiState.Withdrawal each : state.withdrawals(user.userId)) {
                        if (each.orderNo.equals(posted.get("orderNo")) && each.status == 3) {
                            order = each;
                        }
                    }
                    if (order == null) {
                        return "提现订单不存在或已处理";
                    }
                    if (order.amount > user.balanceAmount) {
                        order.status = 2;
                        return "账户余额不足，提现失败";
                    }
                    order.status = 1;
                    state.addBill(user, ApiState.BILL_WITHDRAW, "账户提现", order.amount, -1, state.now());
                    for (ApiState.Prize prize : state.usablePrizes(user.userId)) {
                        if (prize.prizeId == order.prizeId) {
                            prize.used = true;
                        }
                    }
                }
                accountAnswer(data, "WITHDRAW", posted.get("orderNo"));
                return null;
            }
        });

        step(web, new Step("modifyTradePassword", "修改交易密码", "requestNo", "确认修改") {
            String details(Map<String, String> posted) {
                return Html.p("交易密码为6位数字，用于提现、出借等操作。");
            }

            String fields(Map<String, String> posted) {
                return Html.input("原交易密码", "oldPassword", "password", "") + newPasswordFields();
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                ApiState.User user = state.user(posted.get("userId"));
                if (user == null || !state.checkPayPassword(user, input.get("oldPassword"))) {
                    return "原交易密码错误";
                }
                String error = newPasswordError(input);
                if (error != null) {
                    return error;
                }
                state.setPayPassword(user, input.get("password"));
                data.put("requestNo", posted.get("requestNo"));
                return null;
            }
        });

        authorization(web, "autoRepayment", "自动还款授权", "授权后，还款日将从您的存管账户自动划扣应还金额。",
                user -> user.autoRepayment = true);
        // the no-password invest authorisation (key_no_password), for the {url, params} that 16021 answers
        authorization(web, "noPasswordInvest", "免密投资授权", "授权后，出借时无需再输入交易密码。",
                user -> user.noPasswordInvest = true);
    }

    /** An authorisation (key_auto_repay, key_no_password) that the user confirms with the trade password. */
    private void authorization(WebPages web, String name, String title, String text,
                               java.util.function.Consumer<ApiState.User> grant) {
        step(web, new Step(name, title, "requestNo", "确认授权") {
            String details(Map<String, String> posted) {
                return Html.p(text);
            }

            String fields(Map<String, String> posted) {
                return Html.input("交易密码", "password", "password", "");
            }

            String confirm(Map<String, String> posted, WebPages.Request input, Map<String, Object> data) {
                ApiState.User user = state.user(posted.get("userId"));
                if (user == null || !state.checkPayPassword(user, input.get("password"))) {
                    return "交易密码错误";
                }
                synchronized (state) {
                    grant.accept(user);
                }
                data.put("requestNo", posted.get("requestNo"));
                return null;
            }
        });
    }

    /** bank/<name> shows the form for the posted request; bank/<name>/confirm does the bank's part. */
    private void step(WebPages web, Step step) {
        web.page("bank/" + step.name, request -> {
            String id = request.get(step.idParam);
            if (!request.isPost() || id.isEmpty()) {
                return Html.page(step.title, Html.error("请求无效，请返回重试"));
            }
            requests.put(step.name + ":" + id, new LinkedHashMap<String, String>(request.params));
            return form(step, request.params, id, null);
        });
        web.page("bank/" + step.name + "/confirm", request -> {
            String id = request.get(step.idParam);
            Map<String, String> posted = requests.get(step.name + ":" + id);
            if (posted == null) {
                return Html.page(step.title, Html.error("请求已失效，请返回重试"));
            }
            Map<String, Object> data = new LinkedHashMap<String, Object>();
            String error = step.confirm(posted, request, data);
            if (error != null) {
                return form(step, posted, id, error);
            }
            requests.remove(step.name + ":" + id);
            return Html.page(step.title, Html.p("操作成功"),
                    Html.call("CallbackHandler", "postMessage", Html.result(step.title + "成功", data)));
        });
    }

    private static String form(Step step, Map<String, String> posted, String id, String error) {
        Map<String, String> hidden = new LinkedHashMap<String, String>();
        hidden.put(step.idParam, id);
        return Html.page(step.title, error == null ? "" : Html.error(error), step.details(posted),
                Html.form("/civet/bank/" + step.name + "/confirm", hidden, step.fields(posted), step.button));
    }

    private static String newPasswordFields() {
        return Html.input("设置交易密码", "password", "password", "") + Html.input("确认交易密码", "confirmPassword", "password", "");
    }

    private static String newPasswordError(WebPages.Request input) {
        if (!input.get("password").matches("\\d{6}")) {
            return "交易密码为6位数字";
        }
        if (!input.get("password").equals(input.get("confirmPassword"))) {
            return "两次输入的交易密码不一致";
        }
        return null;
    }

    /** HostBankResponse: the audit of the request is passed. */
    private static void accountAnswer(Map<String, Object> data, String auditType, String requestNo) {
        data.put("auditType", auditType);
        data.put("auditStatus", "PASS");
        data.put("requestNo", requestNo);
    }

    private static String mask(String value, int head, int tail) {
        if (value == null || value.length() <= head + tail) {
            return value == null ? "" : value;
        }
        StringBuilder masked = new StringBuilder(value.substring(0, head));
        for (int i = head; i < value.length() - tail; i++) {
            masked.append('*');
        }
        return masked.append(value.substring(value.length() - tail)).toString();
    }
}
