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
    /** The social-security data source: 0 usable, 3 the last query failed, 5 out of service. */
    static final String SOCIAL_DATA = "socialSecurityData";
    /** 0 closed, 1 Face++, 2 Linkface */
    static final String PORTRAIT_CHANNEL = "portraitChannel";
    static final String PORTRAIT_TIMES_LEFT = "portraitTimesLeft";

    private AuthRoutes() {
    }

    static int status(ApiState.User user, String key, int defaultValue) {
        Integer value = user.authStatus.get(key);
        return value == null ? defaultValue : value;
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
    }
}
