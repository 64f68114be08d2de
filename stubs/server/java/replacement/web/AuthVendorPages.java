package replacement.web;

import java.util.LinkedHashMap;
import java.util.Map;

import replacement.api.ApiState;
import replacement.api.AuthRoutes;

/**
 * Replacements of the identity vendors' pages (outside services that can't be had) that the auth
 * routes hand the app under /civet/h5/auth/: the mobile operator's (12021, MobileOperatorActivity),
 * the social-security (12022), Sesame credit (12015) and credit-card (12025) authorisations
 * (NWWebViewActivity). Each shows a plain form; on submit it does the vendor's part on the user's
 * state (User.authStatus) and answers the app: the operator page with the 10010 command its screen
 * reads, the others with CallbackHandler.postMessage.
 */
final class AuthVendorPages {

    private AuthVendorPages() {
    }

    static void register(WebPages web) {
        ApiState state = web.state;

        // 运营商认证 ?mobileNo=: the carrier's service password authorises reading the operator data
        web.page("h5/auth/operator", request -> {
            ApiState.User user = state.userByMobile(request.get("mobileNo"));
            if (user == null) {
                return Html.page("运营商认证", Html.error("该手机号尚未注册"));
            }
            String error = null;
            if (request.isPost()) {
                if (!request.get("password").matches("\\d{6,8}")) {
                    error = "服务密码为6至8位数字";
                } else {
                    synchronized (state) {
                        user.authStatus.put(AuthRoutes.OPERATOR, 1);
                    }
                    return Html.page("授权成功", Html.p("运营商数据授权成功"),
                            Html.call("WebViewJavascriptBridge", "callHandler", "10010", "{}", ""));
                }
            }
            Map<String, String> hidden = new LinkedHashMap<String, String>();
            hidden.put("mobileNo", user.mobileNo);
            return Html.page("运营商认证", error == null ? "" : Html.error(error),
                    Html.p("手机号：" + user.mobileNo),
                    Html.form("/civet/h5/auth/operator", hidden, Html.input("服务密码", "password", "password", ""), "授权"));
        });

        // 社保认证 ?userId=: the social-security account is the holder's ID number
        web.page("h5/auth/social", request -> vendor(web, request, "社保认证", "/civet/h5/auth/social",
                Html.input("参保城市", "city", "text", request.get("city")) + Html.input("社保账号", "account", "text", "")
                        + Html.input("查询密码", "password", "password", ""),
                user -> {
                    if (request.get("city").isEmpty()) {
                        return "请填写参保城市";
                    }
                    if (!request.get("account").equalsIgnoreCase(user.idCardNo)) {
                        return "社保账号或密码错误";
                    }
                    if (request.get("password").isEmpty()) {
                        return "请填写查询密码";
                    }
                    user.authStatus.put(AuthRoutes.SOCIAL, 1);
                    return null;
                }));

        // 芝麻信用授权 ?userId=: the score follows the user's record on this platform
        web.page("h5/auth/zhima", request -> vendor(web, request, "芝麻信用授权", "/civet/h5/auth/zhima",
                Html.checkbox("同意授权查询芝麻信用分", "agree"),
                user -> {
                    if (!"1".equals(request.get("agree"))) {
                        return "请同意授权";
                    }
                    user.authStatus.put(AuthRoutes.SESAME, 2);
                    user.authStatus.put(AuthRoutes.SESAME_SCORE, sesameScore(state, user));
                    user.sesameAuthTime = state.now();
                    return null;
                }));

        // 信用卡认证 ?userId=: the holder's own card (name as verified, a valid card number)
        web.page("h5/auth/creditcard", request -> vendor(web, request, "信用卡认证", "/civet/h5/auth/creditcard",
                Html.input("持卡人", "holder", "text", "") + Html.input("信用卡卡号", "cardNo", "text", ""),
                user -> {
                    if (!request.get("holder").equals(user.realName)) {
                        return "持卡人须为本人";
                    }
                    if (!luhn(request.get("cardNo").replace(" ", ""))) {
                        return "信用卡卡号有误";
                    }
                    user.authStatus.put(AuthRoutes.CREDIT_CARD, 1);
                    return null;
                }));
    }

    /** What a vendor does with the form for the user: the error to show, or null once done. */
    interface Step {
        String apply(ApiState.User user);
    }

    /** A vendor page of the user of ?userId= (who needs a verified identity): its form, or its result. */
    private static String vendor(WebPages web, WebPages.Request request, String title, String action, String fields, Step step) {
        ApiState.User user = web.user(request.get("userId"));
        if (user == null) {
            return Html.page(title, Html.error("授权信息无效，请返回重试"));
        }
        if (user.realName == null || user.idCardNo == null) {
            return Html.page(title, Html.error("请先完成实名认证"));
        }
        String error = null;
        if (request.isPost()) {
            synchronized (web.state) {
                error = step.apply(user);
            }
            if (error == null) {
                return Html.page("授权成功", Html.p(title + "已完成"),
                        Html.call("CallbackHandler", "postMessage", Html.result("授权成功", null)));
            }
        }
        Map<String, String> hidden = new LinkedHashMap<String, String>();
        hidden.put("userId", user.userId);
        return Html.page(title, error == null ? "" : Html.error(error), Html.p("姓名：" + WebPages.maskName(user.realName)),
                Html.form(action, hidden, fields, "授权"));
    }

    /** 350-950: 600, more for periods repaid on this platform, less for periods overdue. */
    static int sesameScore(ApiState state, ApiState.User user) {
        int score = 600;
        for (ApiState.Loan loan : state.loansOf(user.userId)) {
            for (ApiState.RefundPlan plan : loan.plans) {
                score += plan.paid && !plan.advanced ? 10 : !plan.paid && plan.refundDate < state.now() ? -60 : 0;
            }
        }
        return Math.max(350, Math.min(950, score));
    }

    static boolean luhn(String number) {
        if (!number.matches("\\d{16}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int digit = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
